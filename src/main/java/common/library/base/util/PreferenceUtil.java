/*
 * Keeps one SharedPreferences for the "grammer" file in a static field, the same file
 * MemorizationDatabase reads directly, and wraps get and put for strings and ints.
 */
package common.library.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's shared preferences. {@link #init(Context)} is called once at start.
 */
public final class PreferenceUtil {

    private static SharedPreferences preferences;

    private PreferenceUtil() {
    }

    public static void init(Context context) {
        // Uses the application context, so the static field holds no activity. Any getter or put
        // called before init throws NullPointerException.
        preferences = context.getApplicationContext().getSharedPreferences("grammer", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        // commit writes synchronously, so a read made right after this returns sees the value.
        preferences.edit().putString(key, value).commit();
    }

    public static int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }
}
