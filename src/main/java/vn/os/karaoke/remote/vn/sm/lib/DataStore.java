package vn.os.karaoke.remote.vn.sm.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store (App's ip, codes, language, app config ...), a preferences file of its
 * own. A save is applied at once; the returned editor may still be committed.
 */
public class DataStore {
    private static final String PREFERENCES_NAME = "data_store";
    private static DataStore instance;

    private SharedPreferences preferences;

    private DataStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new DataStore(context);
    }

    public static DataStore getInstance() {
        return instance;
    }

    public SharedPreferences.Editor saveString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit().putString(key, value);
        editor.apply();
        return editor;
    }

    public SharedPreferences.Editor saveInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit().putInt(key, value);
        editor.apply();
        return editor;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }
}
