/*
 * Shows one indeterminate, non-cancelable progress dialog at a time on the activity given to the
 * latest constructor call, plus plain OK message dialogs on a caller-given activity.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

import androidx.appcompat.app.AlertDialog;

public class ProgressDialogs {
	private static Activity activity;
	private static ProgressDialog progressDialog;

	public ProgressDialogs(Activity mainActivity) {
		activity = mainActivity;
	}

	public static void showProgress(String message) {
		// Closes any dialog still showing so only one stays on screen. The constructor must have
		// run first, because the activity is static.
		dismissProgress();
		progressDialog = ProgressDialog.show(activity, null, message, true, false);
	}

	public static void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public static void showMessageDialog(int icon, String title, String message, Activity activity) {
		new AlertDialog.Builder(activity)
				.setIcon(icon)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
	}
}
