/*
 * Reads and writes long and string values in one private SharedPreferences file, looked up through
 * the application context on every call. Writes use apply, so they are saved in the background,
 * but a read right after already sees the new value.
 */
package com.renvivex.en.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvivex.en.App;

/**
 * The app's preferences, one SharedPreferences file.
 */
public class PrefUtils {

    private static final String PREFS_NAME = "en_prefs";

    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putValue(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void putValue(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Removing a key that is not stored changes nothing.
     */
    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
