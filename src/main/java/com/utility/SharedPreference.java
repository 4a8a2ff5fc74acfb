/*
 * Each call looks up the preferences file by name, so callers can pass any context. The platform
 * keeps one instance per name, so reads and writes made through different contexts see the same
 * data.
 */
package com.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's shared preferences (MODE_DEFAULT: the package's default preferences
 * file). A null context reads the default value and writes nothing.
 */
public final class SharedPreference {

    public enum PreferenceMode {
        MODE_DEFAULT
    }

    private static PreferenceMode preferenceMode = PreferenceMode.MODE_DEFAULT;

    private SharedPreference() {
    }

    public static void setPreferenceMode(Context context, PreferenceMode mode) {
        preferenceMode = mode;
    }

    private static SharedPreferences prefs(Context context) {
        if (context == null) return null;
        // This is the same name PreferenceManager uses for its default file, so values written
        // through either one are seen by both.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences p = prefs(context);
        // A key stored as another type makes the platform getter throw ClassCastException; only a
        // missing key gives defValue.
        return p == null ? defValue : p.getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences p = prefs(context);
        return p == null ? defValue : p.getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences p = prefs(context);
        return p == null ? defValue : p.getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences p = prefs(context);
        return p == null ? defValue : p.getString(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences p = prefs(context);
        // apply changes memory at once and writes to disk in the background. A read right after
        // sees the new value, but a process kill just then can lose the write.
        if (p != null) p.edit().putBoolean(key, value).apply();
    }

    public static void setInt(Context context, String key, int value) {
        SharedPreferences p = prefs(context);
        if (p != null) p.edit().putInt(key, value).apply();
    }

    public static void setLong(Context context, String key, long value) {
        SharedPreferences p = prefs(context);
        if (p != null) p.edit().putLong(key, value).apply();
    }

    public static void setString(Context context, String key, String value) {
        SharedPreferences p = prefs(context);
        if (p != null) p.edit().putString(key, value).apply();
    }
}
