/*
 * Static helpers for the IM library: read the app key from manifest meta-data, find the current
 * process name, check the network and running processes, group message events by conversation, and
 * run a repeating heartbeat on the main looper. The heartbeat Runnable re-posts itself through the
 * shared heartbeatHandler field, so starting and cancelling both go through that one field and are
 * synchronized.
 */
package cn.bmob.newim.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.event.MessageEvent;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * IM库的工具方法
 */
public class Utils {

    /** 心跳间隔 */
    static final long HEARTBEAT_INTERVAL = 30 * 1000;
    /**
     * Replaced on every start; the runnable always reposts onto whichever handler is current.
     */
    private static Handler heartbeatHandler;
    private static final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            BmobIMClient client = BmobIMClient.getInstance();
            if (client != null) {
                client.sendHeartbeat();
            }
            // Reposts even when no client exists, so the timer keeps running until
            // cancelHeartbeatTask removes it.
            heartbeatHandler.postDelayed(this, HEARTBEAT_INTERVAL);
        }
    };

    /** AndroidManifest.xml中的meta-data Bmob_APP_KEY */
    public static String getAppkey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Null when the manifest has no meta-data block or the package lookup fails.
            return info.metaData == null ? null : info.metaData.getString(BmobIMClient.BMOB_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 当前进程名 */
    public static String getMyProcessName() {
        // API 28 and later expose the name directly; older versions read it from /proc.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        try {
            FileInputStream in = new FileInputStream("/proc/self/cmdline");
            byte[] buf = new byte[256];
            int n = in.read(buf);
            in.close();
            int len = 0;
            // cmdline is NUL-separated, so the name ends at the first NUL; if read returns -1, len
            // stays 0 and the result is an empty string, and names longer than 256 bytes are cut
            // off.
            while (len < n && buf[len] != 0) {
                len++;
            }
            return new String(buf, 0, len, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** 每隔HEARTBEAT_INTERVAL调用一次BmobIMClient.sendHeartbeat，重复调用只保留一个 */
    public static synchronized void startHeartbeatTask(Context context) {
        // Removing the old callback first means a second start leaves only one pending heartbeat,
        // timed from this call.
        cancelHeartbeatTask(context);
        heartbeatHandler = new Handler(Looper.getMainLooper());
        heartbeatHandler.postDelayed(heartbeat, HEARTBEAT_INTERVAL);
    }

    public static synchronized void cancelHeartbeatTask(Context context) {
        if (heartbeatHandler != null) {
            heartbeatHandler.removeCallbacks(heartbeat);
        }
    }

    public static boolean isAppProcessesRunning(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Exact, case-sensitive match on the process name; a missing service or process
                // list gives false.
                if (info.processName.equals(processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 按会话id分组，保持原有顺序 */
    public static Map<String, List<MessageEvent>> list2Map(List<MessageEvent> events) {
        // LinkedHashMap keeps conversations in order of first appearance: events for conversations
        // A, B, A give {A: [1st, 3rd], B: [2nd]}.
        Map<String, List<MessageEvent>> map = new LinkedHashMap<String, List<MessageEvent>>();
        for (MessageEvent event : events) {
            String id = event.getConversation().getConversationId();
            List<MessageEvent> list = map.get(id);
            if (list == null) {
                list = new ArrayList<MessageEvent>();
                map.put(id, list);
            }
            list.add(event);
        }
        return map;
    }
}
