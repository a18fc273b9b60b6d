package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The analytics part's own settings (source channel, user id, check switches, cached MACs), one
 * SharedPreferences file of the app.
 */
public class PrefsStore {

    private static final String NAME = "ext_analysis";

    private final SharedPreferences prefs;

    private PrefsStore(Context context) {
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static PrefsStore getInstance(Context context) {
        return new PrefsStore(context.getApplicationContext());
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
