/*
 * Bound service that hands every client the same IConnect binder, whose init call only writes a
 * log line.
 */
package cn.bmob.newim.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.bmob.newim.core.aidl.IConnect;
import cn.bmob.newim.util.IMLogger;

/**
 * IM服务：BmobIMClient绑定它，以服务的生命周期维持连接
 */
public class BmobIMService extends Service {

    /**
     * Created once per service instance and returned by each onBind.
     */
    private final IConnect.Stub binder = new IConnect.Stub() {
        @Override
        public void init() {
            IMLogger.i("BmobIMService-->init");
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
