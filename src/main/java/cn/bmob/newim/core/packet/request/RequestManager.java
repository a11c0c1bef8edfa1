/*
 * Process-wide manager for outgoing requests. The create methods build a JSON body, give it the
 * next sequence number and keep the RequestObject in a map until removeRequest, so reply commands
 * can find the listener by that number. Two HTTP lookups, the service address and offline
 * messages, run one at a time on one background thread and report to their listeners on that
 * thread. toJson and parseMessage define the message's JSON form in both directions.
 */
package cn.bmob.newim.core.packet.request;

import android.content.Context;

import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMReceiveStatus;
import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.config.ResponseCode;
import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.listener.AuthListener;
import cn.bmob.newim.listener.BmobListener1;
import cn.bmob.newim.listener.MessageListener;
import cn.bmob.newim.listener.OfflineMessagesQueryListener;
import cn.bmob.newim.listener.QueryListener;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.newim.util.Utils;
import cn.bmob.v3.exception.BmobException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 请求管理：生成socket请求并按序号保存到收到应答为止；服务地址和离线消息走HTTP（后台线程）。
 * HTTP地址取自系统属性football.im.server，默认http://localhost:8088/。
 */
public class RequestManager {

    private static volatile RequestManager instance;
    private final Context context;
    /**
     * Keyed by the sequence number as an int. Entries stay until removeRequest, so each finished
     * request has to be removed or the map keeps growing.
     */
    private final Map<Integer, RequestObject> requests = new ConcurrentHashMap<Integer, RequestObject>();
    /**
     * One worker thread, so address and offline queries run in submission order and never overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private int lastId;

    private RequestManager(Context context) {
        // Only the application context is kept, so the singleton does not hold an Activity; the
        // context passed on later calls is ignored.
        this.context = context.getApplicationContext();
    }

    public static RequestManager getInstance(Context context) {
        // Double-checked locking on the volatile field creates the instance once, even when
        // threads race.
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager(context);
                }
            }
        }
        return instance;
    }

    /** 序号在1..32767之间循环，0留给服务器推送 */
    private synchronized short nextId() {
        // For example, 0 gives 1, 32766 gives 32767, and 32767 wraps to 32767 % 32767 + 1 = 1; a
        // number recurs after 32767 further requests.
        lastId = lastId % Short.MAX_VALUE + 1;
        return (short) lastId;
    }

    private RequestObject create(CommandType type, BmobListener1 listener, JSONObject body) {
        RequestObject request = new RequestObject(nextId(), type, listener);
        try {
            request.setBody(body.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            IMLogger.e(e);
        }
        // The request is stored before it is returned, so a reply that arrives right after sending
        // can already find it.
        requests.put((int) request.getCommandId(), request);
        return request;
    }

    public RequestObject createAuthRequest(String appKey, String uid, AuthListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("appKey", appKey).put("uid", uid);
        } catch (JSONException e) {
            IMLogger.e(e);
        }
        return create(CommandType.AUTH, listener, body);
    }

    public RequestObject createHandShakeRequest() {
        JSONObject body = new JSONObject();
        try {
            // Uses the client's current uid at creation time. The heartbeat has no listener
            // because CommandHandShakeReply broadcasts its outcome.
            body.put("uid", BmobIMClient.getInstance().getCurrentUid());
        } catch (JSONException e) {
            IMLogger.e(e);
        }
        return create(CommandType.HAND_SHAKE, null, body);
    }

    public RequestObject createSendMessageRequest(BmobIMMessage msg, MessageListener listener) {
        return create(CommandType.SEND_MESSAGE, listener, toJson(msg));
    }

    public RequestObject getRequestByCommandType(CommandType type) {
        // Returns the first match in the map's iteration order, which is unspecified when several
        // requests share a type.
        for (RequestObject request : requests.values()) {
            if (request.getCommandType() == type) {
                return request;
            }
        }
        return null;
    }

    public RequestObject getRequestByCommandId(int commandId) {
        return requests.get(commandId);
    }

    public void removeRequest(int commandId) {
        requests.remove(commandId);
    }

    /** 查询socket服务地址"host:port" */
    public void getServiceAddress(final String uid, final QueryListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String address;
                try {
                    // Trimmed, so leading or trailing whitespace in the response does not reach
                    // the host:port text.
                    address = get("address", uid).trim();
                } catch (Exception e) {
                    // Any failure, such as a non-200 status or a timeout, becomes an
                    // ERROR_SDK_CONNECT_ERROR exception carrying the cause's text.
                    listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_CONNECT_ERROR.getValue(), e.toString()));
                    return;
                }
                listener.internalDone(address, null);
            }
        });
    }

    /** 拉取离线消息（服务器取出后即删除），逐条存入本地库 */
    public void getOfflineMsg(final String uid, final OfflineMessagesQueryListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<MessageEvent> events = new ArrayList<MessageEvent>();
                // All or nothing: if any element fails, the events built so far are discarded and
                // only the error is reported.
                try {
                    JSONArray array = new JSONArray(get("offline", uid));
                    for (int i = 0; i < array.length(); i++) {
                        BmobIMMessage msg = parseMessage(array.getJSONObject(i));
                        events.add(BmobIMClient.getInstance().getOrCreateMessageEvent(uid, msg));
                    }
                } catch (Exception e) {
                    listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_CONNECT_ERROR.getValue(), e.toString()));
                    return;
                }
                listener.internalDone(events, null);
            }
        });
    }

    private String get(String path, String uid) throws Exception {
        // The base must end with a slash because the path is appended directly to it.
        String base = System.getProperty("football.im.server", "http://localhost:8088/");
        // Both query values are URL-encoded; a null uid makes encode throw, and the calling
        // Runnable reports that as an error.
        URL url = new URL(base + path + "?uid=" + URLEncoder.encode(uid, "UTF-8")
                + "&appKey=" + URLEncoder.encode(String.valueOf(Utils.getAppkey(context)), "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        // Connect and read each give up after 10 seconds, which sends the caller down its error
        // path.
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        try {
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception(path + ": HTTP " + c.getResponseCode());
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, which ends the loop. The bytes are decoded as
            // UTF-8 only once at the end, so a multi-byte character split across reads stays
            // intact.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }

    /** 消息的传输格式 */
    static JSONObject toJson(BmobIMMessage msg) {
        // extra is sent as a nested object rather than text, and a null extra becomes {}. The
        // chained puts stop at the first failure, so if extra is not valid JSON, the fields after
        // it are left out.
        JSONObject json = new JSONObject();
        try {
            json.put("fromId", msg.getFromId()).put("toId", msg.getToId())
                    .put("conversationId", msg.getConversationId()).put("conversationType", msg.getConversationType())
                    .put("msgType", msg.getMsgType()).put("content", msg.getContent())
                    .put("extra", msg.getExtra() == null ? new JSONObject() : new JSONObject(msg.getExtra()))
                    .put("createTime", msg.getCreateTime()).put("updateTime", msg.getUpdateTime())
                    .put("isTransient", msg.isTransient());
        } catch (JSONException e) {
            IMLogger.e(e);
        }
        return json;
    }

    /** 收到的消息，默认未读 */
    public static BmobIMMessage parseMessage(JSONObject json) {
        // Through the opt getters, missing text keys become empty strings and missing numbers or
        // flags become 0 or false. extra is kept only when it is a JSON object, and id and
        // sendStatus are left unset.
        BmobIMMessage msg = new BmobIMMessage();
        msg.setFromId(json.optString("fromId"));
        msg.setToId(json.optString("toId"));
        msg.setConversationId(json.optString("conversationId"));
        msg.setConversationType(json.optInt("conversationType"));
        msg.setMsgType(json.optString("msgType"));
        msg.setContent(json.optString("content"));
        JSONObject extra = json.optJSONObject("extra");
        msg.setExtra(extra == null ? null : extra.toString());
        msg.setCreateTime(json.optLong("createTime"));
        msg.setUpdateTime(json.optLong("updateTime"));
        msg.setIsTransient(json.optBoolean("isTransient"));
        msg.setReceiveStatus(BmobIMReceiveStatus.UNREAD.getStatus());
        return msg;
    }
}
