/*
 * Thin wrapper over a named private SharedPreferences file obtained from the IM client's context;
 * getInstance builds a new wrapper on each call, so the client's context must already be set.
 */
package cn.bmob.newim.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.bmob.newim.core.BmobIMClient;

/**
 * 按名称取的SharedPreferences
 */
public class PreferenceHelper {

    private final SharedPreferences sp;

    private PreferenceHelper(SharedPreferences sp) {
        this.sp = sp;
    }

    public static PreferenceHelper getInstance(String prefName) {
        return new PreferenceHelper(BmobIMClient.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE));
    }

    /** 支持String、long、int和boolean */
    public void saveValue(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        // Long, Integer and Boolean keep their types; anything else is stored as its toString
        // text, and a null value goes to putString with null, which the platform treats as
        // removing the key.
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply commits to memory at once and writes to disk in the background.
        editor.apply();
    }

    public String getStringValue(String key) {
        // Returns null when the key is missing; keys saved as Long, Integer or Boolean are not
        // strings and cannot be read back here.
        return sp.getString(key, null);
    }
}
