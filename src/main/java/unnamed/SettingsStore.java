/*
 * Wraps the default preferences behind one cached instance, with typed getters and setters for
 * each setting key and getters for dialog styles and colors. Each setter writes with apply, so it
 * returns before the disk write while later reads already see the new value. Getters fall back
 * when a key is unset: false for flags, "" for strings, 5 for the timeout and a fixed pair for the
 * DNS servers.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import dwight.tunnel.vpn.ph.HarliesApplication;
import dwight.tunnel.vpn.ph.R;

// The app's settings, kept in its default preferences.
public class SettingsStore {
	private static SettingsStore instance;
	private final Context context;
	private final SharedPreferences prefs;

	private SettingsStore(Context context) {
		// Keeps the application context rather than the caller's activity, so the long-lived
		// instance holds no activity. Colors are resolved through this context.
		this.context = context.getApplicationContext();
		prefs = HarliesApplication.getPreferences();
	}

	public static SettingsStore getInstance(Context context) {
		// Rebuilds the instance when the preferences object it holds is no longer the one
		// HarliesApplication hands out, as after a new Application is created, so it never reads
		// through an old one.
		if (instance == null || instance.prefs != HarliesApplication.getPreferences()) {
			instance = new SettingsStore(context);
		}
		return instance;
	}

	public String getString(String key) {
		// Reads any string key directly and returns "" when the key is missing. The dialogs test
		// uses it to see the raw stored DNS address.
		return prefs.getString(key, "");
	}

	// Writes the imported config out at once, before the main screen reads it again.
	public void onConfigUpdated() {
		prefs.edit().commit();
	}

	public int getDialogTheme() {
		return R.style.DialogTheme;
	}

	public int getTitleTextAppearance() {
		return R.style.TitleText;
	}

	public int getButtonTextAppearance() {
		return R.style.ButtonText;
	}

	public int getAccentColor() {
		return ContextCompat.getColor(context, R.color.accent);
	}

	public int getTextColor() {
		return ContextCompat.getColor(context, R.color.text);
	}

	public boolean isCheck1Enabled() {
		// Check1 through Check7 each map to their own boolean key and default to false.
		return prefs.getBoolean("7t_CHECK1_KEY", false);
	}

	public void setCheck1Enabled(boolean enabled) {
		prefs.edit().putBoolean("7t_CHECK1_KEY", enabled).apply();
	}

	public boolean isCheck2Enabled() {
		return prefs.getBoolean("7t_CHECK2_KEY", false);
	}

	public void setCheck2Enabled(boolean enabled) {
		prefs.edit().putBoolean("7t_CHECK2_KEY", enabled).apply();
	}

	public boolean isCheck3Enabled() {
		return prefs.getBoolean("7t_CHECK3_KEY", false);
	}

	public void setCheck3Enabled(boolean enabled) {
		prefs.edit().putBoolean("7t_CHECK3_KEY", enabled).apply();
	}

	public boolean isCheck4Enabled() {
		return prefs.getBoolean("7t_CHECK4_KEY", false);
	}

	public void setCheck4Enabled(boolean enabled) {
		prefs.edit().putBoolean("7t_CHECK4_KEY", enabled).apply();
	}

	public boolean isCheck5Enabled() {
		return prefs.getBoolean("7t_CHECK5_KEY", false);
	}

	public void setCheck5Enabled(boolean enabled) {
		prefs.edit().putBoolean("7t_CHECK5_KEY", enabled).apply();
	}

	public boolean isCheck6Enabled() {
		return prefs.getBoolean("7t_CHECK6_KEY", false);
	}

	public void setCheck6Enabled(boolean enabled) {
		prefs.edit().putBoolean("7t_CHECK6_KEY", enabled).apply();
	}

	public boolean isCheck7Enabled() {
		return prefs.getBoolean("7t_CHECK7_KEY", false);
	}

	public void setCheck7Enabled(boolean enabled) {
		prefs.edit().putBoolean("7t_CHECK7_KEY", enabled).apply();
	}

	public boolean isCustomDnsEnabled() {
		return prefs.getBoolean("7t_CUSTOM_DNS_KEY", false);
	}

	public void setCustomDnsEnabled(boolean enabled) {
		prefs.edit().putBoolean("7t_CUSTOM_DNS_KEY", enabled).apply();
	}

	public void setMaxThreads(String maxThreads) {
		// Stored as free text; the dialogs test expects the value "15th", not a number.
		prefs.edit().putString("7t_MAX_THREADS_KEY", maxThreads).apply();
	}

	// Primary and secondary, stored as "primary:secondary".
	public String[] getDnsServers() {
		return prefs.getString("7t_DNS_SERVERS_KEY", "8.8.8.8:8.8.4.4").split(":", 2);
	}

	public void setDnsServers(String dnsServers) {
		prefs.edit().putString("7t_DNS_SERVERS_KEY", dnsServers).apply();
	}

	public void setCustomDnsAddress(String address) {
		// Stored exactly as passed; the dialogs test passes it through ConfigStore.encrypt first.
		prefs.edit().putString("7t_CUSTOM_DNS_ADDRESS_KEY", address).apply();
	}

	public String getName() {
		return prefs.getString("7t_NAME_KEY", "");
	}

	public void setName(String value) {
		prefs.edit().putString("7t_NAME_KEY", value).apply();
	}

	public String getAuthFileTag() {
		return prefs.getString("7t_AUTH_FILE_TAG_KEY", "");
	}

	public void setAuthFileTag(String value) {
		prefs.edit().putString("7t_AUTH_FILE_TAG_KEY", value).apply();
	}

	public String getSslTimeoutTag() {
		return prefs.getString("7t_SSL_TIMEOUT_TAG_KEY", "");
	}

	public void setSslTimeoutTag(String value) {
		prefs.edit().putString("7t_SSL_TIMEOUT_TAG_KEY", value).apply();
	}

	public String getConfigTag() {
		return prefs.getString("7t_CONFIG_TAG_KEY", "");
	}

	public void setConfigTag(String value) {
		prefs.edit().putString("7t_CONFIG_TAG_KEY", value).apply();
	}

	public String getTag() {
		return prefs.getString("7t_TAG_KEY", "");
	}

	public void setTag(String value) {
		prefs.edit().putString("7t_TAG_KEY", value).apply();
	}

	public int getConnectionTimeout() {
		// Whole seconds, 5 when nothing is stored, which the dialog shows as "5/seconds".
		return prefs.getInt("7t_CONNECTION_TIMEOUT_KEY", 5);
	}

	public void setConnectionTimeout(int seconds) {
		prefs.edit().putInt("7t_CONNECTION_TIMEOUT_KEY", seconds).apply();
	}
}
