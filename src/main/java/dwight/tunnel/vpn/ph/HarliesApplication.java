/*
 * Keeps the app-wide default SharedPreferences in a static field set in onCreate. getPreferences
 * returns null until the Application has been created.
 */
package dwight.tunnel.vpn.ph;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class HarliesApplication extends Application {
	private static SharedPreferences preferences;

	@Override
	public void onCreate() {
		super.onCreate();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
	}

	public static SharedPreferences getPreferences() {
		return preferences;
	}
}
