// Stand-in for the Ping++ payment client. No payment channel is installed here, so every payment
// ends unpaid: the calling Activity's onActivityResult gets REQUEST_CODE_PAYMENT, RESULT_OK and
// pay_result "invalid" (支付插件未安装), posted to the main thread. It never answers "success".
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class Pingpp {

    public static final int REQUEST_CODE_PAYMENT = 1;

    public static void createPayment(final Activity activity, String charge) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("pay_result", "invalid");
                try {
                    // onActivityResult is protected; the app's override is what gets called
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
