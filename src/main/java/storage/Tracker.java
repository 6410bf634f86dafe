/*
 * Stores app state as strings and ints in a private SharedPreferences file named "tracker". Reads
 * return an empty string or 0 for absent keys, so those cannot be told from stored values. Writes
 * use apply, which saves in the background but updates memory at once.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store of the app's state (user, first run, config) on SharedPreferences.
 */
public class Tracker {
    private final SharedPreferences preferences;

    public Tracker(Context context) {
        preferences = context.getSharedPreferences("tracker", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
