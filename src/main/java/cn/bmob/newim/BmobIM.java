/*
 * Static front door of the IM layer: init, connect and getInstance pass straight to BmobIMClient,
 * and incoming online and offline message events go to the one MessageHandler the application
 * registers. The handler sits in a single volatile static field shared by all threads, so a
 * handler set on one thread is seen by the next delivery on any other. init is meant to run before
 * connect.
 */
package cn.bmob.newim;

import android.content.Context;

import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.event.OfflineMessageEvent;
import cn.bmob.newim.listener.ConnectListener;
import cn.bmob.newim.listener.MessageHandler;
import cn.bmob.newim.util.IMLogger;

/**
 * IM入口：初始化、连接，并把收到的消息交给应用注册的MessageHandler
 */
public class BmobIM {

    private static volatile MessageHandler messageHandler;

    /** 在Application的onCreate中调用，需在AndroidManifest.xml中配置Bmob_APP_KEY */
    public static void init(Context context) {
        BmobIMClient.init(context);
    }

    public static BmobIMClient connect(String uid, ConnectListener listener) {
        return BmobIMClient.connect(uid, listener);
    }

    public static BmobIMClient getInstance() {
        return BmobIMClient.getInstance();
    }

    /** 注册消息处理者，传null取消 */
    public static void setMessageHandler(MessageHandler handler) {
        messageHandler = handler;
    }

    /** 在线消息 */
    public static void handlerMessage(MessageEvent event) {
        // Reading the field once into a local keeps the null check and the call on the same
        // handler, even if another thread clears it in between.
        MessageHandler handler = messageHandler;
        if (handler != null) {
            handler.onMessage(event);
        } else {
            IMLogger.i("no MessageHandler:" + event.getMessage().getContent());
        }
    }

    /** 离线消息 */
    public static void handlerMessage(OfflineMessageEvent event) {
        MessageHandler handler = messageHandler;
        if (handler != null) {
            handler.onOfflineMessages(event);
        } else {
            IMLogger.i("no MessageHandler, offline messages:" + event.getTotal());
        }
    }
}
