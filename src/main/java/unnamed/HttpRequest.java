/*
 * Runs one HTTP GET per execute call on a new thread and reads the whole body as UTF-8. It then
 * posts either the body or the error text through a Handler on the context's main looper, so the
 * callbacks run on the main thread and may touch views. Connect and read each time out after 15000
 * ms.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

// An HTTP GET on its own thread; the callback runs on the main thread.
public class HttpRequest {
	public interface ResponseCallback {
		void onResponse(String response);

		void onError(String error);
	}

	private final Handler mainHandler;
	private final String url;
	private final ResponseCallback callback;

	public HttpRequest(Context context, String url, ResponseCallback callback) {
		mainHandler = new Handler(context.getMainLooper());
		this.url = url;
		this.callback = callback;
	}

	public void execute() {
		new Thread(() -> {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				int code = connection.getResponseCode();
				// Only 2xx counts as success; for example, a 404 reaches onError as
				// "java.io.IOException: HTTP 404".
				if (code < 200 || code > 299) {
					throw new IOException("HTTP " + code);
				}
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				try (InputStream in = connection.getInputStream()) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1; ) {
						body.write(buffer, 0, n);
					}
				}
				String response = body.toString(StandardCharsets.UTF_8.name());
				mainHandler.post(() -> callback.onResponse(response));
			} catch (Exception e) {
				// An empty or malformed URL, a timeout or a non-2xx code all end here as one
				// onError post rather than escaping the thread.
				mainHandler.post(() -> callback.onError(String.valueOf(e)));
			}
		}).start();
	}
}
