/*
 * Drives the main screen under Robolectric and checks the settings, DNS and import dialogs through
 * the views of the most recent dialog. It also checks HttpRequest against a local HTTP server and
 * ConfigStore round trips. setUp stores config version "2" before building the activity, so both
 * the label and the up-to-date check see it. The view helpers always read the latest dialog, so
 * each check must follow the click that opens it. waitFor lets background threads finish by idling
 * the main looper between short sleeps.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import dwight.tunnel.vpn.ph.HarlieMain;
import dwight.tunnel.vpn.ph.HarliesApplication;
import dwight.tunnel.vpn.ph.R;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsDialogsTest {
	private SharedPreferences prefs;
	private SettingsStore settings;
	private HarlieMain main;

	@Before
	public void setUp() {
		prefs = HarliesApplication.getPreferences();
		// Stored before setup so onCreate fills the label with it. apply is enough here, because
		// reads see the in-memory value.
		prefs.edit().putString("7t_CONFIG_VERSION", "2").apply();
		main = Robolectric.buildActivity(HarlieMain.class).setup().get();
		settings = SettingsStore.getInstance(main);
	}

	private static Dialog latest() {
		// The dialog shown most recently, so after a nested dialog opens the helpers look inside
		// that one.
		return ShadowDialog.getLatestDialog();
	}

	private static <T extends View> T view(int id) {
		return latest().findViewById(id);
	}

	private static String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private static void setText(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 rounds of 25 ms, about 5 s, then returns without failing, leaving the caller's
		// assert to report a timeout.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			// Runs tasks posted to the main looper, such as HttpRequest callbacks, so the
			// condition can become true.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String config(String version) {
		// Builds an encrypted config whose Version and release notes carry the given number, so
		// importing "3" is newer than the stored "2" and importing "2" equals it.
		return ConfigStore.encrypt("{\"Version\":\"" + version + "\",\"ReleaseNotes\":\"notes " + version
				+ "\",\"contactSupport\":\"support\",\"Ovpn_Cert\":\"cert\",\"HTTPNetworks\":[{\"n\":\"http\"}],"
				+ "\"SSLNetworks\":[{\"n\":\"ssl\"}],\"Servers\":[{\"s\":1}]}");
	}

	private void importConfig(String text) {
		main.findViewById(R.id.import_config_button).performClick();
		setText(R.id.clipdialogTextInputEditText, text);
		view(R.id.btn_ok).performClick();
	}

	@Test
	public void mainScreenShowsStoredConfigVersion() {
		assertEquals("Config version: 2", ((TextView) main.findViewById(R.id.config_version)).getText().toString());
	}

	@Test
	public void advanceSettingsShowStoredValuesAndSaveEdits() {
		settings.setName("alpha");
		settings.setCustomDnsAddress(ConfigStore.encrypt("1.2.3.4"));
		main.findViewById(R.id.advance_settings_button).performClick();
		assertEquals("alpha", text(R.id.set_ed1));
		assertEquals("1.2.3.4", text(R.id.set_ed4));
		// Shown with its unit, since the unset timeout defaults to 5.
		assertEquals("5/seconds", text(R.id.con_time_ed));

		// Edits are saved as the text changes, with no save button, so each assert directly
		// follows its setText.
		setText(R.id.set_ed1, "beta");
		assertEquals("beta", settings.getName());
		setText(R.id.set_ed2, "9.9.9.9");
		assertArrayEquals(new String[]{"9.9.9.9", "8.8.4.4"}, settings.getDnsServers());
		setText(R.id.con_time_ed, "12/seconds");
		assertEquals(12, settings.getConnectionTimeout());
		setText(R.id.con_time_ed, "soon");
		// Text with no number leaves the timeout reading 5.
		assertEquals(5, settings.getConnectionTimeout());
		setText(R.id.set_ed4, "10.1.1.1");
		// The address is stored encrypted, so the raw value differs from the typed text but
		// decrypts back to it.
		assertNotEquals("10.1.1.1", settings.getString("7t_CUSTOM_DNS_ADDRESS_KEY"));
		assertEquals("10.1.1.1", ConfigStore.decrypt(settings.getString("7t_CUSTOM_DNS_ADDRESS_KEY")));

		view(R.id.set3).performClick();
		assertTrue(((CheckBox) view(R.id.check3)).isChecked());
		assertTrue(settings.isCheck3Enabled());
		view(R.id.check9).performClick();
		assertTrue(prefs.getBoolean("_custom_slowdns", false));
		view(R.id.check1).performClick();
		assertTrue(settings.isCheck1Enabled());

		view(R.id.set7).performClick();
		assertEquals(View.VISIBLE, view(R.id.mx_thread_lay).getVisibility());
		// This radio button stores the thread text "15th" and the index 2.
		view(R.id.rbt3).performClick();
		assertEquals("15th", prefs.getString("7t_MAX_THREADS_KEY", ""));
		assertEquals(2, prefs.getInt("threadRadioChecked", 1));

		view(R.id.showAdvance).performClick();
		assertEquals(View.VISIBLE, view(R.id.advancesettingsLinearLayout).getVisibility());
		view(R.id.btn_close).performClick();
		assertFalse(latest().isShowing());
	}

	@Test
	public void lockedAppKeepsAdvanceSettingsReadOnly() {
		// While the app is locked, the fields are disabled and clicking a row changes neither the
		// check box nor the setting.
		prefs.edit().putBoolean("isAppLocked", true).apply();
		main.findViewById(R.id.advance_settings_button).performClick();
		assertFalse(view(R.id.set_ed1).isEnabled());
		assertFalse(view(R.id.check2).isEnabled());
		view(R.id.set2).performClick();
		assertFalse(((CheckBox) view(R.id.check2)).isChecked());
		assertFalse(settings.isCheck2Enabled());
	}

	@Test
	public void customDnsSavesPairAndCancelTurnsItOff() {
		settings.setDnsServers("1.1.1.1:1.0.0.1");
		main.findViewById(R.id.custom_dns_button).performClick();
		assertEquals("1.1.1.1", text(R.id.PrimaryInputEd));
		assertEquals("1.0.0.1", text(R.id.SecondaryInputEd));
		setText(R.id.PrimaryInputEd, "9.9.9.9");
		setText(R.id.SecondaryInputEd, "");
		view(R.id.btn_ok).performClick();
		assertFalse(latest().isShowing());
		assertArrayEquals(new String[]{"9.9.9.9", ""}, settings.getDnsServers());
		assertTrue(settings.isCustomDnsEnabled());

		main.findViewById(R.id.custom_dns_button).performClick();
		assertEquals("", text(R.id.SecondaryInputEd));
		view(R.id.btn_close).performClick();
		assertFalse(settings.isCustomDnsEnabled());
	}

	@Test
	public void importStoresNewerConfigAndShowsReleaseNote() {
		prefs.edit().putInt("7t_SERVER_POSITION", 3).putInt("7t_NETWORK_POSITION", 4).apply();
		importConfig(config("3"));
		assertEquals("Release Note", text(R.id.noteTv));
		assertEquals("notes 3", text(R.id.noteTextView1));
		assertEquals("Config version: 3", ((TextView) main.findViewById(R.id.config_version)).getText().toString());
		assertEquals("[{\"n\":\"http\"},{\"n\":\"ssl\"}]", main.getSharedPreferences("mNetwrokData", Context.MODE_PRIVATE).getString("1", ""));
		assertEquals("[{\"s\":1}]", main.getSharedPreferences("mServerData", Context.MODE_PRIVATE).getString("1", ""));
		assertEquals("cert", prefs.getString("7t_SINGLE_CERT", ""));
		assertEquals("support", prefs.getString("7_CONTACT_SUPPORT", ""));
		// The positions start at 3 and 4, and the import must bring their stored sum to 0.
		assertEquals(0, prefs.getInt("7t_SERVER_POSITION", -1) + prefs.getInt("7t_NETWORK_POSITION", -1));
		view(R.id.btn_ok).performClick();
		assertFalse(latest().isShowing());
	}

	@Test
	public void importRejectsEmptyOldAndBadText() {
		importConfig("");
		assertEquals("Config editext is empty!", text(android.R.id.message));
		importConfig(config("2"));
		assertEquals("Your config is up to date", text(R.id.noteTv));
		// Version "2" equals the stored one, so no release note is stored.
		assertEquals("", prefs.getString("7t_RELEASE_NOTE_KEY", ""));
		importConfig("not a config");
		// Text that is not an encrypted config ends in a dialog titled "Error!".
		assertEquals("Error!", text(androidx.appcompat.R.id.alertTitle));
	}

	@Test
	public void checkForUpdateClosesProgressWhenRequestFails() throws Exception {
		// The update check shows a progress dialog at once, and waitFor then gives it up to about
		// 5 s to close.
		main.findViewById(R.id.check_update_button).performClick();
		Dialog progress = latest();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		waitFor(() -> !progress.isShowing());
		assertFalse(progress.isShowing());
	}

	@Test
	public void httpRequestHandsBodyOrErrorToMainThread() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "config body".getBytes(StandardCharsets.UTF_8);
			// /ok returns 200 and every other path returns 404, both with the same body, so only
			// the status code separates success from error.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			// Three cases: a 200, a 404, and an empty URL that fails before any connection is
			// made.
			for (String url : new String[]{base + "/ok", base + "/missing", ""}) {
				// A one-element array lets the anonymous callback write a result that the test
				// thread then reads.
				String[] result = new String[1];
				new HttpRequest(main, url, new HttpRequest.ResponseCallback() {
					@Override
					public void onResponse(String response) {
						result[0] = "body: " + response;
					}

					@Override
					public void onError(String error) {
						result[0] = "error";
					}
				}).execute();
				waitFor(() -> result[0] != null);
				assertEquals(url.endsWith("/ok") ? "body: config body" : "error", result[0]);
			}
		} finally {
			// Stops at once in finally, so the port is freed even when an assert fails.
			server.stop(0);
		}
	}

	@Test
	public void configStoreRoundTripsAndRefusesForeignText() {
		assertEquals("{\"a\":1}", ConfigStore.decrypt(ConfigStore.encrypt("{\"a\":1}")));
		// Base64 that encrypt did not produce, and text that is not Base64 at all, both give ""
		// rather than throwing.
		assertEquals("", ConfigStore.decrypt("bm90IG91cnM="));
		assertEquals("", ConfigStore.decrypt("%%%"));
	}
}
