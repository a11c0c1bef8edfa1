/*
 * One-shot local broadcast receiver: onReceive passes the intent to the subclass's execute and
 * then unregisters itself.
 */
package cn.bmob.newim.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.bmob.newim.util.LocalBroadcastManager;

/**
 * 只接收一次的本地广播接收者：收到后执行execute并注销自己
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

    private final Context context;

    /** context为空时用投递广播的Context注销 */
    public BaseBroadcastReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        execute(intent);
        // Unregistering happens only after execute returns.
        LocalBroadcastManager.getInstance(context != null ? context : c).unregisterReceiver(this);
    }

    public abstract void execute(Intent intent);
}
