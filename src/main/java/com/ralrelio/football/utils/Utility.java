/*
 * Small static helpers: a global double-click guard and conversions that use display metrics.
 */
package com.ralrelio.football.utils;

import android.content.Context;

/**
 * 通用小工具
 */
public class Utility {
    private static long lastClickTime;

    /**
     * 距上次调用不足 time 毫秒时返回 true（连击）
     */
    public static synchronized boolean isFastDoubleClick(int time) {
        long now = System.currentTimeMillis();
        // One shared timestamp serves all callers, so a tap on one button counts against a tap on
        // another; a backward clock jump gives a negative interval, treated as not fast.
        long interval = now - lastClickTime;
        lastClickTime = now;
        return interval >= 0 && interval < time;
    }

    public static int dp2px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel, e.g. 10 dp at density 1.5 gives 15.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
