/*
 * Builds the main screen by wiring its four buttons to one SettingsDialogs made for this activity.
 * It then fills the config-version label from the app's default preferences through handleEvent.
 */
package dwight.tunnel.vpn.ph;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.SettingsDialogs;

public class HarlieMain extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		SettingsDialogs settingsDialogs = new SettingsDialogs(this);
		findViewById(R.id.advance_settings_button).setOnClickListener(v -> settingsDialogs.showAdvanceSettings());
		findViewById(R.id.custom_dns_button).setOnClickListener(v -> settingsDialogs.showAddDnsDialog());
		findViewById(R.id.import_config_button).setOnClickListener(v -> settingsDialogs.showClipDialog());
		findViewById(R.id.check_update_button).setOnClickListener(v -> settingsDialogs.checkConfigUpdate());
		// Runs once here so the label is filled on start. handleEvent is static and takes any
		// Activity, so other code can refresh the label the same way.
		handleEvent(this, "_CONFIG_RESULT_VIEW");
	}

	public static void handleEvent(Activity activity, String event) {
		if (event.equals("_CONFIG_RESULT_VIEW")) {
			TextView versionView = activity.findViewById(R.id.config_version);
			// With no version stored the label reads "Config version: none loaded". With "2"
			// stored it reads "Config version: 2". The activity must contain a config_version
			// view.
			versionView.setText("Config version: " + HarliesApplication.getPreferences().getString("7t_CONFIG_VERSION", "none loaded"));
		}
	}
}
