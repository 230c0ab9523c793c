/*
 * Reads and writes strings in one private preferences file; save uses apply, so the disk write
 * happens later but get sees the new value at once.
 */
package com.alvatix.jinglingu.utils;

import android.content.Context;

/**
 * String values kept in the app's shared preferences.
 */
public class MySharedPreference {
    private static final String NAME = "jinglingu";

    public static void save(String key, String value, Context context) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String get(String key, String defValue, Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
