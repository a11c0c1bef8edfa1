/*
 * Keeps one IM client per app that binds the background service, opens and authenticates a socket
 * for a user id, and caches that user's conversations, user infos and groups over a per-user
 * database. Connecting goes address lookup, then socket connect and AUTH write, then on success
 * connectSuccess and the offline-message pull, and only after that pull is the caller's
 * ConnectListener told. Every status change goes through setConnectStatus, which notifies the
 * status listener and may queue a delayed reconnect broadcast on the main thread. Socket writes
 * run on the BMOB_WORK handler thread. init must run first in the main process, and the cache
 * lookups need a connected user.
 */
package cn.bmob.newim.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMConversationType;
import cn.bmob.newim.bean.BmobIMGroup;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMUserInfo;
import cn.bmob.newim.core.aidl.IConnect;
import cn.bmob.newim.core.command.CommandAuthReply;
import cn.bmob.newim.core.command.CommandFactory;
import cn.bmob.newim.core.command.CommandHandShakeReply;
import cn.bmob.newim.core.command.CommandReceiveMessage;
import cn.bmob.newim.core.command.CommandSendMessageReply;
import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.config.ResponseCode;
import cn.bmob.newim.core.handle.ReceiveDataHandler;
import cn.bmob.newim.core.packet.request.RequestManager;
import cn.bmob.newim.core.packet.request.RequestObject;
import cn.bmob.newim.core.service.BmobIMService;
import cn.bmob.newim.db.BmobIMDBManager;
import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.event.OfflineMessageEvent;
import cn.bmob.newim.listener.AuthListener;
import cn.bmob.newim.listener.BmobListener1;
import cn.bmob.newim.listener.ConnectListener;
import cn.bmob.newim.listener.ConnectStatusChangeListener;
import cn.bmob.newim.listener.ConversationListener;
import cn.bmob.newim.listener.MessageListener;
import cn.bmob.newim.listener.OfflineMessagesQueryListener;
import cn.bmob.newim.listener.QueryListener;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.newim.util.LocalBroadcastManager;
import cn.bmob.newim.util.PreferenceHelper;
import cn.bmob.newim.util.Utils;
import cn.bmob.v3.Bmob;
import cn.bmob.v3.exception.BmobException;

import com.koushikdutta.async.AsyncNetworkSocket;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.ConnectCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IM客户端Api
 */
public class BmobIMClient {
    /**
     * Name of the manifest meta-data entry that holds the app key, as spelled out in init's error
     * message.
     */
    public static final String BMOB_KEY = "Bmob_APP_KEY";
    /**
     * The authenticated socket; assigned only in connectSuccess and cleared by closeSocket.
     * Heartbeats and message sends write to it.
     */
    AsyncNetworkSocket mSocket;
    /**
     * Proxy to BmobIMService. It is set when the binding connects and set back to null when it
     * drops.
     */
    IConnect mAidlService;
    /**
     * Preference key under which the last connected uid is kept, so getCurrentUid can recover it
     * when mCurrentUid is empty.
     */
    private static final String SP_UID = "uid";
    public static final String SP_VERSION = "version";
    public static final String PREF_NAME = "bmobim";
    public static final String SP_HANDSHAKE = "handshake";
    Context mContext;

    /**
     * Set only in IMServiceConnect. bindService skips binding while it is true.
     */
    private boolean isBound = false;//是否已绑定服务
    /**
     * Read by the socket close callback: true means a close triggers reConnect. disconnect sets it
     * false so a requested close stays closed, and connectSuccess sets it true again.
     */
    private boolean isReboot = true;//是否需要重连
    private String appKey;//应用的appKey
    /**
     * Error codes after which a failed send queues a reconnect 1000 ms later; filled once in the
     * static block below.
     */
    private static List<Integer> mReconnectCodes = new ArrayList<>();
    ConnectStatusChangeListener mStatusChangeListener;
    /**
     * Handler on the BMOB_WORK thread, used so socket writes and disconnect cleanup run off the
     * caller's thread and in posting order.
     */
    private Handler mWorkHandler;
    private HandlerThread mWorkThread;
    /**
     * Main-thread handler that holds the delayed ReConnectRunnable, so it can be removed by
     * reference.
     */
    private Handler mMainHandler;
    /**
     * Starts as DISCONNECT and is assigned only inside setConnectStatus, which can leave it
     * unchanged while a reconnect is pending.
     */
    ConnectionStatus mCurrentStatus = ConnectionStatus.DISCONNECT;
    /**
     * The reconnect currently queued on mMainHandler, or null when none is queued.
     * ReConnectRunnable clears it when it runs.
     */
    private ReConnectRunnable mReconnectRunnable;
    /**
     * Counts reconnects queued by setConnectStatus for NETWORK_UNAVAILABLE; capped at 6 there.
     */
    private int mCurrentReconnectCount = 0;//当前重连的次数
    /**
     * Uid of the live session; null means getCacheUserInfo, getConversation and the
     * start*Conversation methods throw.
     */
    private String mCurrentUid;//当前用户的uId
    /**
     * Caches keyed by conversation id, user id and group id. The first two are refilled from the
     * database on each connect success.
     */
    ConcurrentHashMap<String, BmobIMConversation> conversationCacheMap = new ConcurrentHashMap<>();
    ConcurrentHashMap<String, BmobIMUserInfo> uIdCacheMap = new ConcurrentHashMap<>();
    ConcurrentHashMap<String, BmobIMGroup> uGroupCacheMap = new ConcurrentHashMap<>();
    private BmobIMDBManager dbManager;
    private ConnectChangeReceiver mConnectChangeReceiver;

    /**
     * volatile so the double-checked locking in create never hands out a reference to a half-built
     * instance.
     */
    private volatile static BmobIMClient INSTANCE;

    static {
        // Auth failure, connect failure, no network and closed socket: the errors a retry can
        // plausibly cure.
        mReconnectCodes.add(ResponseCode.ERROR_SDK_AUTH_ERROR.getValue());
        mReconnectCodes.add(ResponseCode.ERROR_SDK_CONNECT_ERROR.getValue());
        mReconnectCodes.add(ResponseCode.ERROR_SDK_NO_NETWORK.getValue());
        mReconnectCodes.add(ResponseCode.ERROR_SDK_SOCKET_CLOSE.getValue());
    }

    /**
     * Builds the AUTH, HAND_SHAKE and send-message request packets written to the socket.
     */
    public RequestManager requestManager;

    /**
     * Process names are cached statically so init only has to look them up once per process.
     */
    private static String mCurrentProcessName;
    private static String mMainProcessName;

    /**
     * The work thread is started and its looper taken before anything can post to it, and the
     * command classes are registered with CommandFactory before bindService is requested.
     * Bmob.initialize runs last, with the caller's context rather than the application context.
     */
    private BmobIMClient(Context context, String appkey) {
        // The application context is kept so the singleton never holds on to an Activity.
        mContext = context.getApplicationContext();
        this.mMainHandler = new Handler(Looper.getMainLooper());//注意一定要获取主线成的Looper
        this.mWorkThread = new HandlerThread("BMOB_WORK");
        // HandlerThread.getLooper returns null for a thread that has not been started, so start
        // must come first.
        mWorkThread.start();
        this.mWorkHandler = new Handler(mWorkThread.getLooper());//子线程的Looper

        this.requestManager = RequestManager.getInstance(mContext);
        this.mConnectChangeReceiver = new ConnectChangeReceiver();
        this.appKey = appkey;
        this.isReboot = true;

        registerCommand();
        bindService();

        Bmob.initialize(context,appkey);//初始化Bmob
    }

    /**获取IM客户端操作类实例。
     * 注意在调用该方法前，必须已经调用了{@link BmobIM#init(Context)}方法
     * */
    public static BmobIMClient getInstance() {
        // Returns null until init has run in the main process; connect and getContext dereference
        // it without a check.
        return INSTANCE;
    }

    /**创建IM客户端操作类实例
     */
    private static BmobIMClient create(Context context, String appKey) {
        // Double-checked locking: the unsynchronized check keeps the common path lock-free, and
        // the second check stops two racing threads from both constructing.
        if (INSTANCE == null) {
            synchronized (BmobIMClient.class) {
                if (INSTANCE == null){
                    INSTANCE = new BmobIMClient(context, appKey);
                }
            }
        }
        return INSTANCE;
    }


    /** 初始化IM
     */
    public static void init(Context context) {
        // The app key is read before the null check on context.
        String appkey=Utils.getAppkey(context);
        if(context==null){
            throw new IllegalArgumentException("context is null");
        }
        if(TextUtils.isEmpty(appkey)){
            throw new RuntimeException("Bmob_APP_KEY not defined. You must write Bmob_APP_KEY in AndroidManifest.xml.\n<meta-data\n"
                    + "    android:name=\"Bmob_APP_KEY\"\n"
                    +"    android:value=\"<Your Bmob Application ID>\" />");
        }
        // Fixed at the first init in this process and reused by later calls.
        if (mCurrentProcessName == null) {
            mCurrentProcessName = Utils.getMyProcessName();
        }
        if (mMainProcessName == null) {
            mMainProcessName = context.getPackageName();
        }

        IMLogger.e("current:" + mCurrentProcessName + "\nmain:" + mMainProcessName);

        // The client exists only in the process whose name equals the package name. Example: in a
        // process named "com.example.app:remote" with package "com.example.app" the names differ,
        // so init does nothing there.
        if (mMainProcessName == null || mMainProcessName.equals(mCurrentProcessName)) {
            if (INSTANCE == null) {
                INSTANCE = create(context, appkey);
            }else{
                // A repeated init on an existing client only asks for the service binding again;
                // bindService returns early when already bound.
                INSTANCE.bindService();
            }
        }
    }

    /**注册命令
     */
    private void registerCommand() {
        // Maps each reply or incoming command type to the class that CommandFactory will use for
        // it.
        CommandFactory.initClass(CommandType.AUTH_REPLY, CommandAuthReply.class);
        CommandFactory.initClass(CommandType.HAND_SHAKE_REPLY, CommandHandShakeReply.class);
        CommandFactory.initClass(CommandType.MESSAGE_REPLY, CommandSendMessageReply.class);
        CommandFactory.initClass(CommandType.RECEIVE_MESSAGE, CommandReceiveMessage.class);
    }

    /**绑定服务
     */
    private void bindService() {
        if (!isBound) {
            try {
                Intent intent = new Intent(mContext, BmobIMService.class);
                // BIND_AUTO_CREATE starts the service if needed. A fresh IMServiceConnect is
                // passed on each call.
                mContext.bindService(intent, new IMServiceConnect(), Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bridges the service binding to the client: on connect it initializes the service, listens
     * for connectivity broadcasts and reconnects with the stored uid; on disconnect it marks the
     * client disconnected and calls init again.
     */
    class IMServiceConnect implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mAidlService = IConnect.Stub.asInterface(service);
            isBound = true;
            // A new binding starts with a zero count, so setConnectStatus may queue its full 6
            // reconnects again.
            mCurrentReconnectCount = 0;
            registerConnectChangeReceiver();
            try {
                mAidlService.init();
            } catch (RemoteException e) {
                IMLogger.e("onServiceConnected-->init error：" + e.getMessage());
                e.printStackTrace();
            }
            // reConnect(null) uses the current or stored uid, so a user who connected before still
            // gets a socket back after the service restarts. With no listener, failures are only
            // logged.
            if (mCurrentStatus != ConnectionStatus.CONNECTED && mCurrentStatus != ConnectionStatus.CONNECTING) {
                reConnect(null);
            }
            try {
                // linkToDeath makes binderDied run when the service process dies.
                service.linkToDeath(mDeathRecipient, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            IMLogger.e("onServiceDisconnected:" + mCurrentStatus);
            mAidlService = null;
            isBound = false;
            // The status is set to DISCONNECT before the receiver is unregistered and init runs
            // again.
            setConnectStatus(ConnectionStatus.DISCONNECT);
            unRegisterConnectChangeReceiver();
            // init rebinds because isBound is now false, but only while the app's processes are
            // still running.
            if (Utils.isAppProcessesRunning(mContext, mContext.getPackageName())) {
                init(mContext);
            }
        }
    }

    /**
     * On binder death only the status listener is dropped, through clear().
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            IMLogger.e("----binderDied----");
            clear();
        }
    };

    /**注册连接状态的广播接收者
     */
    private void registerConnectChangeReceiver() {
        // Registers for three actions: connectivity changes, the user unlocking the device, and
        // the custom reconnect action that ReConnectRunnable broadcasts.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction("cn.bmob.action.RECONNECT");
        mContext.registerReceiver(mConnectChangeReceiver, intentFilter);
    }

    /**取消注册连接状态的广播接收者
     */
    private void unRegisterConnectChangeReceiver() {
        // Android throws IllegalArgumentException when a receiver that is not registered is
        // unregistered; it is caught so an extra unregister call is harmless.
        try {
            if (mConnectChangeReceiver != null) {
                mContext.unregisterReceiver(mConnectChangeReceiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        if (INSTANCE.mContext == null) {
            throw new IllegalArgumentException("Context is null");
        }
        return INSTANCE.mContext;
    }

    /**检查Context
     */
    private boolean checkContext(String uid, ConnectListener listener) {
        // Checks run in order and only the first failure is reported: context, then uid, then
        // network. An empty uid or no network also cancels the heartbeat task, and no network
        // moves the status to NETWORK_UNAVAILABLE, which may queue a reconnect.
        boolean isOk = false;
        if (mContext == null) {
            if (listener != null) {
                listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_PARAMS_NULL.getValue(), "context is null,You must call BmobIM.init(context) before using BmobIM library."));
            } else {
                IMLogger.e("Context is null");
            }
        } else if (TextUtils.isEmpty(uid)) {
            if (listener != null) {
                listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_PARAMS_NULL.getValue(), "uId is null，can`t reconnect server"));
            } else {
                IMLogger.e("uId is null，can`t reconnect server");
            }
            Utils.cancelHeartbeatTask(mContext);
        } else if (!Utils.isNetworkAvailable(mContext)) {
            Utils.cancelHeartbeatTask(mContext);
            setConnectStatus(ConnectionStatus.NETWORK_UNAVAILABLE);
            if (listener != null) {
                listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_NO_NETWORK.getValue(), ResponseCode.ERROR_SDK_NO_NETWORK.getMsg()));
            } else {
                IMLogger.e("no network");
            }
        } else {
            isOk = true;
        }
        return isOk;
    }

    /**
     * The uid is known to be non-empty once checkContext passes, so uid.equals below cannot fail
     * on null.
     */
    private void checkConnect(final String uid, final ConnectListener listener) {
        if (!checkContext(uid, listener)) return;
        // Any queued reconnect is dropped because a connect decision is made right here.
        this.clearReconnectRunnable();
        String currentUid = getCurrentUid();
        // Example: with stored uid "a", connect("b") resets the session, which closes the socket
        // and clears "a", and then connects as "b".
        if (!uid.equals(currentUid)) {
            //当前uId不等于新的uId，则直接断开当前连接，然后重新进行连接
            reset();
            connectServer(uid, listener);
        } else if (mSocket != null && mSocket.isOpen()) {
            IMLogger.i("BmobClient-->socket is connected");
            if (listener != null) {
                listener.internalDone(uid, null);
            }
        } else {
            // A null or closed socket with a status other than DISCONNECT is treated as
            // disconnected before the new connect.
            if (mCurrentStatus != ConnectionStatus.DISCONNECT) {
                setConnectStatus(ConnectionStatus.DISCONNECT);
            }
            IMLogger.i("BmobClient-->socket is closed，do reConnect:" + mCurrentStatus);
            if (mCurrentStatus == ConnectionStatus.CONNECTED || mCurrentStatus == ConnectionStatus.CONNECTING) {
                IMLogger.i("BmobClient-->reConnecting...");
            } else {
                connectServer(uid, listener);
            }
        }
    }

    /**
     * 连接服务器
     *
     * @param uid 唯一标识用户的id
     * @param listener 连接回调监听
     * @return 返回BmobIMClient实例引用，用于实现链式调用
     */
    public static BmobIMClient connect(String uid, ConnectListener listener) {
        // INSTANCE must already exist; see init.
        INSTANCE.checkConnect(uid, listener);
        return INSTANCE;
    }

    /**
     * This skips the network check and the same-user shortcut. Only CONNECTING is refused. In any
     * other status, including CONNECTED, a new address lookup and socket are started. When
     * CONNECTED, the current socket is closed first, as on a user switch.
     */
    public static BmobIMClient connectWithoutCheck(String uid, ConnectListener listener) {
        if (INSTANCE == null) {
            throw new RuntimeException("you must be call BmobIM.init(context) method before connect");
        }
        if (TextUtils.isEmpty(uid)) {
            if (listener != null) {
                listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_PARAMS_NULL.getValue(), "uId is null，can`t connect server"));
            }
        } else {
            if (INSTANCE.mCurrentStatus == ConnectionStatus.CONNECTING) {
                IMLogger.d("BmobIMClient is connecting");
            } else {
                if (INSTANCE.mCurrentStatus == ConnectionStatus.CONNECTED) {
                    INSTANCE.reset();
                }
                INSTANCE.connectServer(uid, listener);
            }
        }
        return INSTANCE;
    }

    /**连接服务器
     */
    private void connectServer(final String uid, final ConnectListener listener) {
        // On success the session is recorded first and the listener is told only after the offline
        // pull. On failure reset clears the status, the uid and the socket.
        connectAndAuth(uid, new AuthListener() {
            @Override
            public void done(AsyncSocket socket, BmobException e) {
                if (e == null) {
                    connectSuccess(uid, socket);
                    syncMsg(uid,listener);
                } else {
                    // reset also clears the stored uid, so a later reConnect(null) stops at the
                    // empty-uid check until connect is called with a uid.
                    reset();
                    if (listener != null) {
                        listener.internalDone(e);
                    } else {
                        IMLogger.e(e);
                    }
                }
            }
        });
    }

    /**拉取离线消息
     */
    private void syncMsg(final String uid,final ConnectListener listener){
        //先拉取消息、再发送通知
        RequestManager.getInstance(mContext).getOfflineMsg(uid, new OfflineMessagesQueryListener() {
            @Override
            public void done(List<MessageEvent> ary, BmobException e1) {
                // A failed offline fetch is only logged; the connect still counts as successful
                // below.
                if (e1 == null) {
                    if (ary != null && ary.size() > 0) {
                        IMLogger.i("offline size:" + ary.size());
                        // The messages are grouped by Utils.list2Map and handed to BmobIM as one
                        // OfflineMessageEvent, whose first argument is the total count.
                        Map<String, List<MessageEvent>> map = Utils.list2Map(ary);
                        OfflineMessageEvent offlinePrivate = new OfflineMessageEvent(ary.size(), map);
                        BmobIM.handlerMessage(offlinePrivate);
                        Intent intent = new Intent();
                        intent.putExtra("", "");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    } else {
                        IMLogger.e("no offline");
                    }
                } else {
                    try {
                        IMLogger.e("msg:" + e1.getMessage() + ",code:" + e1.getErrorCode());
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                // Reached on every outcome of the fetch, so the caller is always told the connect
                // succeeded once the socket is authenticated.
                if (listener != null) {
                    listener.internalDone(uid, null);
                } else {
                    IMLogger.i("BmobIMClient-->connect:成功");
                }
            }
        });
    }

    private void connectSuccess(String uid, AsyncSocket socket) {
        mCurrentUid = uid;
        // Persisted so getCurrentUid can return this user after the process restarts.
        PreferenceHelper.getInstance(PREF_NAME).saveValue(SP_UID, uid);
        // The cast relies on the socket coming from connectAuth's AsyncServer connection.
        mSocket = (AsyncNetworkSocket) socket;
        isReboot = true;//disConnect关掉了自动重连，重新登录后恢复
        mCurrentReconnectCount = 0;
        setConnectStatus(ConnectionStatus.CONNECTED);
        // Any later close of this socket, with or without an error, calls reConnect with the
        // current uid unless disconnect has cleared isReboot.
        mSocket.setClosedCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception e) {
                if (e == null) {
                    IMLogger.e("setClosedCallback");
                } else {
                    IMLogger.e(e);
                }
                IMLogger.i("need reconnect：" + isReboot);
                if (isReboot) {
                    reConnect(null);
                }
            }
        });

        //1、将会话信息全部拿到内存来
        this.dbManager = BmobIMDBManager.getInstance(uid);
        // The caches are filled from this user's database. Conversations and user infos of a
        // previous user are dropped first: they and their ids belong to that user's database.
        conversationCacheMap.clear();
        uIdCacheMap.clear();
        // All conversations and user infos of this user are loaded into memory once per successful
        // connect.
        List<BmobIMConversation> locals = this.dbManager.getAllConversation();
        for (BmobIMConversation c : locals) {
            conversationCacheMap.put(c.getConversationId(), c);
        }
        //2、将用户Info放在内存中
        List<BmobIMUserInfo> us = this.dbManager.getAllUserInfo();
        for (BmobIMUserInfo info : us) {
            uIdCacheMap.put(info.getUserId(), info);
        }

        //3、向服务器发送心跳包
        Utils.startHeartbeatTask(mContext);
        // Drops any reconnect that was queued while this attempt was under way.
        clearReconnectRunnable();
    }

    //在连接服务器之前根据uid进行地址查询
    private void connectAndAuth(final String uid, final AuthListener listener) {
        clearReconnectRunnable();
        // CONNECTING makes connectWithoutCheck refuse a second attempt until this one ends.
        setConnectStatus(ConnectionStatus.CONNECTING);
        RequestManager.getInstance(mContext).getServiceAddress(uid, new QueryListener() {
            @Override
            public void done(String s, BmobException e) {
                if (e == null) {
                    try {
                        String[] ary = s.split(":");
                        if (ary != null && ary.length > 1) {
                            String host = ary[0];
                            int port = Integer.parseInt(ary[1]);
                            connectAuth(host, port, uid, listener);
                        } else {
                            listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_CONNECT_ERROR.getValue(), "invalid service address:" + s));
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_CONNECT_ERROR.getValue(), e1.getMessage()));
                    }
                } else {
                    listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_CONNECT_ERROR.getValue(), e.getMessage()));
                }
            }
        });
    }

    private void connectAuth(String host, int port, String uid, final AuthListener listener) {
        // Connects on AsyncServer's shared thread; the callback fires with either an exception or
        // a socket.
        AsyncServer.getDefault().connectSocket(host, port, new ConnectCallback() {
            @Override
            public void onConnectCompleted(Exception e, AsyncSocket asyncSocket) {
                if (e == null) {
                    IMLogger.i("socket服务器连接成功，正在发送auth请求...");
                    // An AUTH request already known to the request manager is reused; a new one,
                    // tied to this listener, is created only when there is none.
                    RequestObject authObject = requestManager.getRequestByCommandType(CommandType.AUTH);
                    if (authObject == null) {
                        authObject = requestManager.createAuthRequest(appKey, uid, listener);
                    }
                    asyncSocket.write(authObject.getRequestPacket());
                    // All incoming data on this socket, from here on, is parsed by a
                    // ReceiveDataHandler bound to it.
                    asyncSocket.setDataCallback(new ReceiveDataHandler(mContext, (AsyncNetworkSocket) asyncSocket));
                } else {
                    IMLogger.e(e);
                    // CONNECT_ERROR is one of mReconnectCodes.
                    listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_CONNECT_ERROR.getValue(), e.getMessage()));
                }
            }
        });
    }

    /**向服务器发心跳包
     */
    public void sendHeartbeat() {
        if (mContext == null) {
            IMLogger.e("context is null");
            return;
        }
        // A missing or closed socket triggers a reconnect instead of a heartbeat.
        if (mSocket == null || !mSocket.isOpen()) {
            IMLogger.e("sendHeartbeat，socket is closed");
            reConnect(null);
        } else {
            // The socket is taken now: mSocket may be changed or cleared on another thread before
            // the work thread runs.
            final AsyncNetworkSocket socket = mSocket;
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    IMLogger.i("BmobIMClient-->sendHeartbeat...");
                    // A pending HAND_SHAKE request is reused, otherwise a new one is created.
                    RequestObject heartObject = requestManager.getRequestByCommandType(CommandType.HAND_SHAKE);
                    if (heartObject == null) {
                        heartObject = BmobIMClient.getInstance().requestManager.createHandShakeRequest();
                    }
                    socket.write(heartObject.getRequestPacket());
                    //监听心跳请求回应的广播
                    BaseBroadcastReceiver receiver = new BaseBroadcastReceiver(null) {
                        @Override
                        public void execute(Intent intent) {
                            if (intent.hasExtra("object")) {
                                Serializable obj = intent.getSerializableExtra("object");
                                IMLogger.i("handshakeReply error" + ((BmobException) obj).getErrorCode() + "," + ((BmobException) obj).getMessage());
                            } else {
                                IMLogger.i("handshakeReply success");
                            }
                        }
                    };
                    LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, new IntentFilter(heartObject.getCommandId() + ""));
                }
            });
        }
    }


    /**进行重连
     * @param listener
     */
    public void reConnect(ConnectListener listener) {
        // Uses the live uid, or the stored one after a restart; an empty value ends in
        // checkContext's uid error.
        String uid = getCurrentUid();
        checkConnect(uid, listener);
    }

    /**断开连接
     */
    public void disConnect() {
        // Does nothing without an open socket.
        if (mSocket == null || !mSocket.isOpen()) return;
        disconnect();
    }

    /**断开连接
     */
    private void disconnect() {
        // The reconnect count returns to 0, so a later NETWORK_UNAVAILABLE can queue reconnects
        // again.
        clearReconnectRunnable();
        mCurrentReconnectCount = 0;
        IMLogger.i("current status：" + mCurrentStatus);
        if (mCurrentStatus == ConnectionStatus.CONNECTED || mCurrentStatus == ConnectionStatus.CONNECTING) {
            // Posted to the work thread so it runs after any socket writes already queued there.
            // isReboot is cleared before reset closes the socket, so the close callback does not
            // reconnect.
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    isReboot = false;
                    reset();
                    Utils.cancelHeartbeatTask(mContext);
                    conversationCacheMap.clear();
                }
            });
        } else if (mCurrentStatus != ConnectionStatus.DISCONNECT) {
            setConnectStatus(ConnectionStatus.DISCONNECT);
            resetCurrentUid();
        }
    }

    /**断开连接
     */
    private void reset() {
        // The status drops first, then the uid is forgotten, then the socket is closed.
        setConnectStatus(ConnectionStatus.DISCONNECT);
        resetCurrentUid();
        closeSocket();
    }

    /**关闭Socket
     */
    private void closeSocket() {
        // The reference is cleared only when the socket was open; a socket that is already closed
        // stays referenced.
        if (mSocket != null && mSocket.isOpen()) {
            mSocket.close();
            mSocket = null;
        }
    }

    /**设置连接状态
     */
    private void setConnectStatus(ConnectionStatus status) {
        // A null status is logged and ignored.
        if (status == null) {
            IMLogger.e("setConnectStatus--->status is null");
            return;
        }
        // The listener hears every change, and every CONNECTED even when the status already was
        // CONNECTED.
        if (INSTANCE.mStatusChangeListener != null && (mCurrentStatus != status || status == ConnectionStatus.CONNECTED)) {
            INSTANCE.mStatusChangeListener.internalDone(status, null);
        }
        // Reaching CONNECTED cancels a queued reconnect, which also lets this call store the
        // status below.
        if (status.equals(ConnectionStatus.CONNECTED) && mReconnectRunnable != null) {
            IMLogger.d("setConnectStatus--->server is connected ,just remove ReconnectRunnable");
            mMainHandler.removeCallbacks(mReconnectRunnable);
            mReconnectRunnable = null;
        }
        // While a reconnect is queued, the listener is told but mCurrentStatus keeps its old
        // value.
        if (mReconnectRunnable != null) {
            //已经有ReConnectRunnable任务在执行，统一由ReConnectRunnable控制
            IMLogger.d("setConnectStatus--->ReconnectRunnable is continue");
        } else {
            // A reconnect is scheduled only on a transition into NETWORK_UNAVAILABLE (set when the
            // Utils check finds no network), and at most 6 times in a row. Each one is delayed
            // 3000 ms. Example: the sixth scheduled attempt raises the count to 6, and after that
            // no more are scheduled. The count returns to 0 on service connect, on connect success
            // and on disconnect.
            if (status == ConnectionStatus.NETWORK_UNAVAILABLE && mCurrentReconnectCount < 6) {
                if (mCurrentStatus != status) {
                    mReconnectRunnable = new ReConnectRunnable();
                    int interval = 3000;
                    if (mCurrentReconnectCount < 6) {
                        mCurrentReconnectCount++;
                    }
                    IMLogger.d("setConnectStatus--->mReconnectCount + " + mCurrentReconnectCount + "+, will reconnect.");
                    mMainHandler.postDelayed(mReconnectRunnable, interval);
                }
            }
            // Written through INSTANCE, which is this object once init has run.
            INSTANCE.mCurrentStatus = status;
            IMLogger.i("setConnectStatus--->mCurrentReconnectCount=" + mCurrentReconnectCount + ",status=" + status.getMsg() + ",mCurrentStatus=" + mCurrentStatus.getMsg());
        }
    }

    /**连接状态回调监听
     * @param listener
     */
    public void setOnConnectStatusChangeListener(ConnectStatusChangeListener listener) {
        // Only one status listener is held; a new one replaces the old, and clear() drops it.
        this.mStatusChangeListener = listener;
    }

    /**获取当前的连接状态
     */
    public ConnectionStatus getCurrentConnectStatus() {
        return this.mCurrentStatus;
    }

    /**当前登陆的用户的uid
     */
    public String getCurrentUid() {
        // Falls back to the stored uid, which is an empty string after resetCurrentUid, so callers
        // must treat an empty result as no user.
        if(TextUtils.isEmpty(mCurrentUid)){
            IMLogger.e("current preference uid"+getPreferenceUId());
            return getPreferenceUId();
        }else{
            IMLogger.e("current uid"+mCurrentUid);
            return mCurrentUid;
        }
    }

    private String getPreferenceUId(){
        return PreferenceHelper.getInstance(PREF_NAME).getStringValue(SP_UID);
    }

    private void resetCurrentUid() {
        mCurrentUid = null;
        // Saved as an empty string rather than removed; getCurrentUid and TextUtils.isEmpty treat
        // both alike.
        PreferenceHelper.getInstance(PREF_NAME).saveValue(SP_UID, "");
    }

    /**
     * Only the status listener is dropped; the socket, status and caches are left as they are.
     */
    public void clear() {
        if (mStatusChangeListener != null) {
            mStatusChangeListener = null;
        }
    }

    private void clearReconnectRunnable() {
        if (mReconnectRunnable != null) {
            mMainHandler.removeCallbacks(mReconnectRunnable);
            mReconnectRunnable = null;
        }
    }

    /**根据错误码来决定是否重联
     * @param errorCode
     */
    private void checkReconnectByCode(int errorCode) {
        // Example: a send failing with SOCKET_CLOSE replaces any queued reconnect with a new one
        // 1000 ms later; any code outside the list is only logged.
        if (mReconnectCodes != null && mReconnectCodes.contains(errorCode)) {
            clearReconnectRunnable();
            mReconnectRunnable = new ReConnectRunnable();
            mMainHandler.postDelayed(mReconnectRunnable, 1000L);
        } else {
            IMLogger.e("this error(" + errorCode + ") cannot notify ReconnectRunnable.");
        }
    }

    /**
     * Turns an incoming private message into an event: the sender id becomes the conversation id,
     * and the logged-in id the recipient. A transient message is neither stored nor saved as a
     * conversation. getCacheUserInfo throws when no session uid is set.
     */
    public MessageEvent getOrCreateMessageEvent(String loginId, BmobIMMessage msg) {

        String fromId = msg.getFromId();
        msg.setConversationId(fromId);//设置会话Id
        msg.setToId(loginId);
        // An unknown sender gets a placeholder with an empty name and avatar, which is inserted
        // into the database and cached.
        BmobIMUserInfo local = getCacheUserInfo(fromId, new BmobIMUserInfo(fromId, "", ""));

        //以fromId作为会话Id新建会话对象
        BmobIMConversation newC = new BmobIMConversation(BmobIMConversationType.PRIVATE.getValue(), fromId, fromId, "", msg.isTransient());

        BmobIMConversation conversation;
        if (!msg.isTransient()) {
            conversation = BmobIMDBManager.getInstance(loginId).getOrCreateConversation(newC, null);
            // The message points at the database row id of the sender's user info.
            msg.setUKeyId(local.getId());
            msg.setBmobIMConversation(conversation);
            // The contains check keeps a message that is delivered twice from being inserted
            // twice.
            if (!BmobIMDBManager.getInstance(loginId).containMessage(msg)) {
                BmobIMDBManager.getInstance(loginId).insertOrUpdateMessage(msg);
            }
        } else {
            IMLogger.i("this msg is transient");
            conversation = newC;
        }
        return new MessageEvent(msg, conversation, local);
    }

    /**发送消息
     */
    public void sendMessage(final BmobIMMessage msg, final MessageListener listener) {
        // The wrapper lets send failures trigger reconnects before the caller's listener is
        // called.
        internalSendMessage(msg, new MessageListener() {
            @Override
            public void done(BmobException e) {
                if (e != null) {
                    // Both errors raised here, no network and socket closed, are in
                    // mReconnectCodes, so either queues a reconnect 1000 ms later.
                    checkReconnectByCode(e.getErrorCode());
                }
                if (listener != null) {
                    listener.done(e);
                }
            }
        });
    }

    /**发送消息
     */
    private void internalSendMessage(final BmobIMMessage msg, final MessageListener listener) {
        // The network is checked first so an offline send fails at once without touching the
        // socket.
        if (!Utils.isNetworkAvailable(mContext)) {
            listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_NO_NETWORK.getValue(), ResponseCode.ERROR_SDK_NO_NETWORK.getMsg()));
        } else {
            executeSend(msg, listener);
        }
    }

    /**执行发送动作
     */
    private void executeSend(final BmobIMMessage msg, final MessageListener listener) {
        // Needs both a socket and CONNECTED status; a socket left behind after a failed reset does
        // not pass the status check.
        if (mSocket != null && mCurrentStatus == ConnectionStatus.CONNECTED) {
            // The socket is taken now: mSocket may be changed or cleared on another thread before
            // the work thread runs.
            final AsyncNetworkSocket socket = mSocket;
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    IMLogger.i("BmobIMClient-->sendMessage...");
                    // The request is built on the work thread, just before it is written.
                    RequestObject messageObject = requestManager.createSendMessageRequest(msg, listener);
                    // The ReceiveDataHandler set at auth stays, so a half-received frame survives.
                    socket.write(messageObject.getRequestPacket());
                }
            });
        } else {
            listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_SOCKET_CLOSE.getValue(), "please call connect first"));
        }
    }


    /**获取用户信息
     */
    public BmobIMUserInfo getCacheUserInfo(String uid, BmobIMUserInfo newInfo) {
        // Looks in the memory cache, then the database, and inserts newInfo only when neither has
        // the uid.
        if(mCurrentUid==null){
            throw new IllegalArgumentException("current connect status is "+getCurrentConnectStatus().getMsg());
        }
        BmobIMUserInfo info = uIdCacheMap.get(uid);
        IMLogger.e("uid:"+uid);

        if (info == null) {
            BmobIMUserInfo local = BmobIMDBManager.getInstance(mCurrentUid).getUserInfo(uid);
            IMLogger.e("mCurrentUid:"+mCurrentUid);
            if (local != null) {
                // putIfAbsent keeps whichever object reached the cache first when two threads load
                // the same uid.
                BmobIMUserInfo old = uIdCacheMap.putIfAbsent(uid, local);
                IMLogger.e("old");
                if (old != null) {
                    info = old;
                } else {
                    info = local;
                }
            } else {
                // newInfo itself gets the new row id and becomes the cached object.
                long dbId = BmobIMDBManager.getInstance(mCurrentUid).insertUserInfo(newInfo);
                IMLogger.e("dbId:"+dbId);
                newInfo.setId(dbId);
                uIdCacheMap.put(newInfo.getUserId(), newInfo);
                info = newInfo;
            }
        }
        return info;
    }


    /**从缓存中获取群组信息
     */
    public BmobIMGroup getCacheGroupInfo(String groupId) {
        // Only startGroupConversation fills this cache, so null means no group with this id was
        // started since the client was created.
        return uGroupCacheMap.get(groupId);
    }

    /**检查数据是否完整
     */
    private boolean checkInfo(boolean isGroup, String id, String name, BmobListener1 listener) {
        // Checks the id before the name. With no listener a missing value throws; with one, the
        // listener gets PARAMS_NULL and false is returned.
        boolean isCanContinue = true;
        if (TextUtils.isEmpty(id)) {
            if (listener == null) {
                throw new IllegalArgumentException(isGroup ? "groupId is null" : "uid is null");
            } else {
                listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_PARAMS_NULL.getValue(), isGroup ? "groupId is null " : "uid is null"));
            }
            isCanContinue = false;
        } else if (TextUtils.isEmpty(name)) {
            if (listener == null) {
                throw new IllegalArgumentException(isGroup ? "groupName is null" : "username is null");
            } else {
                listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_PARAMS_NULL.getValue(), isGroup ? "groupName is null " : "username is null"));
            }
            isCanContinue = false;
        }
        return isCanContinue;
    }

    /**获取已有的会话或者创建一个新的会话
     */
    public BmobIMConversation getConversation(String conversationId) {
        // Serves from the cache first; on a miss the database row is wrapped by
        // BmobIMConversation.obtain with this client and cached.
        if(mCurrentUid==null){
            throw new IllegalArgumentException("current connect status is "+getCurrentConnectStatus().getMsg());
        }
        BmobIMConversation tempC = conversationCacheMap.get(conversationId);
        BmobIMConversation result;
        if (tempC != null) {
            result = tempC;
        } else {
            BmobIMConversation newC = BmobIMDBManager.getInstance(mCurrentUid).getConversation(conversationId);
            tempC = BmobIMConversation.obtain(this, newC);
            // putIfAbsent makes concurrent misses for the same id return one shared object.
            BmobIMConversation old = conversationCacheMap.putIfAbsent(conversationId, tempC);
            if (old != null) {
                result = old;
            } else {
                result = tempC;
            }
        }
        return result;
    }

    /**通过类型来创建对应的会话
     */
    public BmobIMConversation createConversation(BmobIMConversationType type, String cId, String cName, String cUrl, String creater, boolean isTransient, ConversationListener listener) {
        // Types other than PRIVATE and GROUP return null. creater only matters for groups and
        // isTransient only for private chats.
        BmobIMConversation c = null;
        if (type == BmobIMConversationType.PRIVATE) {
            BmobIMUserInfo info = new BmobIMUserInfo(cId, cName, cUrl);
            c = startPrivateConversation(info, isTransient, listener);
        } else if (type == BmobIMConversationType.GROUP) {
            BmobIMGroup group = new BmobIMGroup(cId, cName, cUrl, creater);
            c = startGroupConversation(group, listener);
        }
        return c;
    }

    /**创建一个群聊会话
     */
    public BmobIMConversation startGroupConversation(BmobIMGroup group, final ConversationListener listener) {
        if(mCurrentUid==null){
            throw new IllegalArgumentException("current connect status is "+getCurrentConnectStatus().getMsg());
        }
        if (!checkInfo(true, group.getGroupId(), group.getGroupName(), listener)) {
            return null;
        }
        // The first group object for an id stays cached; later calls with the same id do not
        // replace it.
        if (!uGroupCacheMap.containsKey(group.getGroupId())) {
            uGroupCacheMap.put(group.getGroupId(), group);
        }

        BmobIMConversation c = new BmobIMConversation(BmobIMConversationType.GROUP.getValue(), group.getGroupId(), group.getGroupName(), group.getGroupUrl(), false);
        // Group conversations are never transient. The callback caches the saved conversation and
        // then tells the listener.
        return BmobIMDBManager.getInstance(mCurrentUid).getOrCreateConversation(c, new BmobIMDBManager.DBQueryCallback() {
            @Override
            public void done(BmobIMConversation c) {
                conversationCacheMap.put(c.getConversationId(), c);
                if (listener != null) {
                    listener.internalDone(c, null);
                }
            }
        });
    }

    /**创建一个私聊会话,可以创建临时会话
     */
    public BmobIMConversation startPrivateConversation(BmobIMUserInfo info, boolean isTransient, final ConversationListener listener) {
        if(mCurrentUid==null){
            throw new IllegalArgumentException("current connect status is "+getCurrentConnectStatus().getMsg());
        }
        if (!checkInfo(false, info.getUserId(), info.getName(), listener)) {
            return null;
        }

        //更新本地库和缓存库
        BmobIMUserInfo temp = BmobIMDBManager.getInstance(mCurrentUid).getUserInfo(info.getUserId());
        // An existing row's id is copied onto info so the update targets that row instead of
        // adding a second one.
        if(temp!=null){
            info.setId(temp.getId());
            long dbId = BmobIMDBManager.getInstance(mCurrentUid).updateUserInfo(info);
            IMLogger.e("update dbId:"+dbId);
        }else{
            long dbId = BmobIMDBManager.getInstance(mCurrentUid).insertUserInfo(info);
            IMLogger.e("insert dbId:"+dbId);
        }
        // Unlike getCacheUserInfo, this always replaces the cached entry with the caller's info.
        uIdCacheMap.put(info.getUserId(), info);

        //再检查会话表
        BmobIMConversation c = new BmobIMConversation(BmobIMConversationType.PRIVATE.getValue(), info.getUserId(), info.getName(), info.getAvatar(), isTransient);
        // A transient conversation is not saved or cached; the listener gets the unsaved object at
        // once.
        if (isTransient) {
            if (listener != null) {
                listener.internalDone(c, null);
            }
        } else {
            // The saved conversation is cached in the callback, and the method returns what
            // getOrCreateConversation returns.
            c = BmobIMDBManager.getInstance(mCurrentUid).getOrCreateConversation(c, new BmobIMDBManager.DBQueryCallback() {
                @Override
                public void done(BmobIMConversation c) {
                    conversationCacheMap.put(c.getConversationId(), c);
                    if (listener != null) {
                        listener.internalDone(c, null);
                    }
                }
            });
        }
        return c;
    }

    /**创建一个私聊会话,是公开会话
     */
    public BmobIMConversation startPrivateConversation(BmobIMUserInfo info, final ConversationListener listener) {
        // Same as the three-argument overload with isTransient false.
        return startPrivateConversation(info, false, listener);
    }


    /**获取所有的会话
     */
    public List<BmobIMConversation> loadAllConversation() {
        // This method and the ones after it use getCurrentUid, so they also work from the stored
        // uid with no live socket. An empty uid gives null, 0 or no action.
        String uid = getCurrentUid();
        return TextUtils.isEmpty(uid) ? null : BmobIMDBManager.getInstance(uid).getAllConversation();
    }

    /**根据会话id删除会话
     */
    public void deleteConversation(String conversationId) {
        String currentUid = getCurrentUid();
        if (!TextUtils.isEmpty(currentUid)) {
            // Only the database row is deleted; conversationCacheMap keeps its entry.
            BmobIMDBManager.getInstance(currentUid).deleteConversation(conversationId);
        }
    }

    /**参考deleteConversation(String conversationId)
     */
    public void deleteConversation(BmobIMConversation c) {
        deleteConversation(c.getConversationId());
    }

    /**清空所有的会话
     */
    public void clearAllConversation() {
        String currentUid = getCurrentUid();
        if (!TextUtils.isEmpty(currentUid)) {
            BmobIMDBManager.getInstance(currentUid).clearAllConversion();
        }
    }

    /**更新会话的状态
     */
    public void updateConversation(BmobIMConversation c) {
        String currentUid = getCurrentUid();
        if (!TextUtils.isEmpty(currentUid)) {
            // Insert-or-replace, so this works for a new conversation as well as an existing one.
            BmobIMDBManager.getInstance(currentUid).insertOrReplaceConversation(c);
        }
    }

    /**获取单个会话中的未读数量
     */
    public long getUnReadCount(String conversationId) {
        String currentUid = getCurrentUid();
        // Returns 0 when no user is known, the same as a conversation with nothing unread.
        return TextUtils.isEmpty(currentUid) ? 0 : BmobIMDBManager.getInstance(currentUid).getUnReadCount(conversationId);
    }

    /**获取所有的未读数量
     */
    public long getAllUnReadCount() {
        String currentUid = getCurrentUid();
        return TextUtils.isEmpty(currentUid) ? 0 : BmobIMDBManager.getInstance(currentUid).getAllUnReadCount();
    }


    /**更新多个用户信息
     */
    public void updateBatchUserInfo(List<BmobIMUserInfo> infoList) {
        String currentUid = getCurrentUid();
        if (!TextUtils.isEmpty(currentUid)) {
            BmobIMDBManager.getInstance(currentUid).updateBatchUserInfo(infoList);
        }
    }

    /**通过好友的objectId来获取相应的好友信息
     */
    public BmobIMUserInfo getUserInfo(String objectId) {
        String currentUid = getCurrentUid();
        return TextUtils.isEmpty(currentUid) ? null : BmobIMDBManager.getInstance(currentUid).getUserInfo(objectId);
    }
    /**
     * Queued on the main handler by setConnectStatus or checkReconnectByCode. It broadcasts the
     * app's reconnect action instead of connecting directly.
     */
    private class ReConnectRunnable implements Runnable {
        public ReConnectRunnable() {
        }

        @Override
        public void run() {
            //发送重连广播
            IMLogger.d("ReconnectRunnable--->send reconnecting broadcast...");
            // An explicit-component intent reaches only manifest receivers, not mConnectChangeReceiver.
            Intent reIntent = new Intent().setPackage(mContext.getPackageName());
            reIntent.setAction("cn.bmob.action.RECONNECT");
            mContext.sendBroadcast(reIntent);
            // Clearing the field lets setConnectStatus store statuses and queue reconnects again.
            mReconnectRunnable = null;
        }
    }
}
