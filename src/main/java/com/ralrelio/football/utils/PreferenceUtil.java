/*
 * Reads and writes string and boolean values in one private preferences file named football,
 * opened through the application context so no activity is held.
 */
package com.ralrelio.football.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置存取
 */
public class PreferenceUtil {
    private static final String NAME = "football";
    private SharedPreferences preferences;

    private PreferenceUtil(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceUtil getInstance(Context context) {
        // Each call builds a new wrapper, but all wrappers share the same underlying preferences
        // file.
        return new PreferenceUtil(context);
    }

    public String getStringValue(String key) {
        // A missing key yields an empty string rather than null.
        return preferences.getString(key, "");
    }

    public void setStringValue(String key, String value) {
        // commit writes synchronously on the calling thread and blocks until the write finishes.
        preferences.edit().putString(key, value).commit();
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }
}
