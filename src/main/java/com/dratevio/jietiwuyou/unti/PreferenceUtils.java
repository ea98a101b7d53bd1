/*
 * Reads and writes strings and booleans by key in the app's default SharedPreferences.
 */
package com.dratevio.jietiwuyou.unti;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 默认 SharedPreferences 的读写
 */
public class PreferenceUtils {

    public static String getPrefString(Context context, String key, String defaultValue) {
        // Returns defaultValue when the key is missing; a key holding a non-string value throws
        // ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void setPrefString(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk asynchronously, so an immediate get
        // sees the value but a crash before the write can lose it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Removing a key that is not there changes nothing.
     */
    public static void removePregerence(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply();
    }
}
