/*
 * Saves string entries to a private preferences file named by the caller, writing each one with an
 * asynchronous apply.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheStore {
	private final SharedPreferences cache;

	public CacheStore(Context context, String name) {
		cache = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void save(String key, String value) {
		cache.edit().putString(key, value).apply();
	}
}
