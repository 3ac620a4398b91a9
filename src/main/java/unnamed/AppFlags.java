/*
 * Reports the "isAppLocked" flag from the default preferences, false when unset.
 */
package unnamed;

import dwight.tunnel.vpn.ph.HarliesApplication;

public class AppFlags {
	public static boolean isAppLocked() {
		return HarliesApplication.getPreferences().getBoolean("isAppLocked", false);
	}
}
