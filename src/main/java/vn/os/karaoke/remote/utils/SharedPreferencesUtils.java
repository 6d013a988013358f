package vn.os.karaoke.remote.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings kept in the app's default preferences (admin password, room code, box IP, unzipped db
 * version). DataStore uses a file of its own.
 */
public class SharedPreferencesUtils {

    public static String getSetting(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void saveSetting(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void saveIntSetting(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
