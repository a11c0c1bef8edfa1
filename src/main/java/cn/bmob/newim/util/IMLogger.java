/*
 * Static log helpers that send every message to the platform Log under one fixed tag.
 */
package cn.bmob.newim.util;

import android.util.Log;

/**
 * IM库的日志
 */
public class IMLogger {

    private static final String TAG = "BmobIM";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable e) {
        // String.valueOf turns a null message into the text "null", and the throwable is passed so
        // its stack trace is logged.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
