/*
 * Broadcast receiver that asks the shared BmobIMClient to reconnect, with no listener, for every
 * intent it receives; the action is not checked.
 */
package cn.bmob.newim.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 网络变化、解锁和重连广播：用保存的uid重连（无网络或无uid时只记录状态）
 */
public class ConnectChangeReceiver extends BroadcastReceiver {

    public ConnectChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BmobIMClient client = BmobIMClient.getInstance();
        // Skipped while no client instance exists.
        if (client != null) {
            client.reConnect(null);
        }
    }
}
