/*
 * Wraps the private preferences file extscreenad_config with typed getters that fall back to the
 * given default, and setters that each open their own editor. Wrappers made for the same context
 * read and write that one file, so they see each other's values. Every write goes through apply,
 * which updates the in-memory values at once and saves to disk in the background.
 */
package tv.scene.extscreenad.opensdk.image;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings, kept in the SharedPreferences of the context it is asked with. Nothing is
 * held between calls.
 */
public class ConfigManager {
    private final SharedPreferences prefs;

    private ConfigManager(Context context) {
        prefs = context.getSharedPreferences("extscreenad_config", Context.MODE_PRIVATE);
    }

    /**
     * A fresh wrapper on every call; the file, not the object, holds the settings.
     */
    public static ConfigManager getInstance(Context context) {
        return new ConfigManager(context);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Keys and values pair by index, and all of them go through one editor so they are applied
     * together. If values is shorter than keys, the loop throws ArrayIndexOutOfBoundsException
     * before apply is reached, and none of the pairs is written.
     */
    public void putInts(String[] keys, int[] values) {
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < keys.length; i++) {
            editor.putInt(keys[i], values[i]);
        }
        editor.apply();
    }
}
