/*
 * In-process broadcast bus kept as one process-wide instance: receivers are stored with their
 * filters, and sendBroadcast walks them in registration order, calling onReceive directly on the
 * sender's thread for each filter that lists the intent's action.
 */
package cn.bmob.newim.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 进程内广播：按action匹配，在发送者的线程上同步投递
 */
public class LocalBroadcastManager {

    private static LocalBroadcastManager instance;
    private final Context context;
    /**
     * Each entry is {receiver, filter}; the copy-on-write list lets receivers register or
     * unregister during delivery without disturbing the loop in progress.
     */
    private final List<Object[]> receivers = new CopyOnWriteArrayList<Object[]>();

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            // Only the first call's context is used, and its application context is kept rather
            // than the caller's; later contexts are ignored.
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(new Object[]{receiver, filter});
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        for (Object[] entry : receivers) {
            // Identity match removes every registration of this receiver, including duplicates
            // from registering it twice.
            if (entry[0] == receiver) {
                receivers.remove(entry);
            }
        }
    }

    /** 有接收者收到时返回true */
    public boolean sendBroadcast(Intent intent) {
        boolean delivered = false;
        for (Object[] entry : receivers) {
            // An intent without an action matches no filter, so it is delivered to nobody and
            // false is returned.
            if (intent.getAction() != null && ((IntentFilter) entry[1]).hasAction(intent.getAction())) {
                ((BroadcastReceiver) entry[0]).onReceive(context, intent);
                delivered = true;
            }
        }
        return delivered;
    }
}
