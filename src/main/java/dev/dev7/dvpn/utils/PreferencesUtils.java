/*
 * Wraps one private SharedPreferences file, app_prefs, for single string values. init must run
 * before any get or set, because until then preferences is null and every call throws
 * NullPointerException.
 */
package dev.dev7.dvpn.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferencesUtils {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static String getStringSinglePrefs(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void setStringSinglePref(String key, String value) {
        // apply writes to disk in the background, but the new value can be read at once.
        preferences.edit().putString(key, value).apply();
    }
}
