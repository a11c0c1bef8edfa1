/*
 * Test helpers shared by the IM tests and the example. init starts the stubserver servers, routes
 * Robolectric's bindService for BmobIMService to a real service binder, and initialises BmobIM.
 * close disconnects and clears the library's static instances through reflection, so tests pair
 * the two as setUp and tearDown. idle drives the main looper while polling a condition, and
 * connect, Inbox and the tests' own helpers rely on it to wait for asynchronous callbacks. Peer
 * talks to the IM server over its own TCP socket using the length-prefixed frames that frame
 * builds.
 */
package cn.bmob.newim;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.text.TextUtils;

import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.core.ConnectionStatus;
import cn.bmob.newim.core.packet.request.RequestManager;
import cn.bmob.newim.core.service.BmobIMService;
import cn.bmob.newim.db.BmobIMDBManager;
import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.event.OfflineMessageEvent;
import cn.bmob.newim.listener.ConnectListener;
import cn.bmob.newim.listener.MessageHandler;
import cn.bmob.v3.exception.BmobException;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the IM tests and the example: the stand-ins, the library on a fresh client, waits and a raw peer. */
public class IMHarness {

    /** Starts the stand-ins, binds BmobIMService for Robolectric and inits the library. */
    public static BmobIMClient init() throws Exception {
        stubserver.StubServers.start();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not start a service on bindService by itself, so the component is
        // mapped to the binder of a service set up here, which lets BmobIM.init bind to
        // BmobIMService inside the test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BmobIMService.class),
                Robolectric.setupService(BmobIMService.class).onBind(null));
        BmobIM.init(app);
        // A condition that is already true makes idle run the main looper exactly once, which
        // flushes whatever init posted to it.
        idle(() -> true);
        return BmobIM.getInstance();
    }

    /** Disconnects and drops the library's singletons, which would outlive this test's Application. */
    public static void close() throws Exception {
        final BmobIMClient client = BmobIMClient.getInstance();
        // Disconnect is attempted only from CONNECTED; any other status goes straight to clearing
        // the statics.
        if (client != null && client.getCurrentConnectStatus() == ConnectionStatus.CONNECTED) {
            client.disConnect();
            try {
                // Waits for both the DISCONNECT status and an empty uid, because the client
                // updates them separately; if they never arrive within idle's ten seconds, the
                // timeout is swallowed so teardown still clears the statics.
                idle(() -> client.getCurrentConnectStatus() == ConnectionStatus.DISCONNECT
                        && TextUtils.isEmpty(client.getCurrentUid()));
            } catch (AssertionError e) {
                // the socket was already gone: nothing to disconnect
            }
        }
        // With these fields nulled and the managers map emptied, the next init builds a fresh
        // client, request manager and database managers for the new test Application.
        field(BmobIMClient.class, "INSTANCE").set(null, null);
        field(RequestManager.class, "instance").set(null, null);
        ((Map<?, ?>) field(BmobIMDBManager.class, "managers").get(null)).clear();
        // Removes whatever handler a test installed, such as an Inbox, so it receives nothing from
        // later tests.
        BmobIM.setMessageHandler(null);
    }

    /**
     * Finds a declared field of any visibility and makes it accessible; an unknown name makes
     * close throw NoSuchFieldException.
     */
    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Connects and waits for the listener; returns its error or null. */
    public static BmobException connect(String uid) throws Exception {
        // One-slot array so the anonymous listener can publish its outcome: either the
        // BmobException or the connected id, and null until done runs.
        final Object[] result = new Object[1];
        BmobIM.connect(uid, new ConnectListener() {
            @Override
            public void done(String id, BmobException e) {
                result[0] = e != null ? e : id;
            }
        });
        idle(() -> result[0] != null);
        // An id counts as success and maps to null, which is why callers assert null after a good
        // connect.
        return result[0] instanceof BmobException ? (BmobException) result[0] : null;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void idle(Callable<Boolean> condition) throws Exception {
        // Each pass idles the main looper and then checks the condition, sleeping 10 ms between
        // passes so background threads can progress; the condition is checked at least once, and
        // an exception it throws propagates.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** Records what BmobIM hands to the application. */
    public static class Inbox implements MessageHandler {
        /**
         * Copy-on-write lists let a test poll sizes and read entries while handler callbacks
         * append.
         */
        public final List<MessageEvent> live = new CopyOnWriteArrayList<>();
        public final List<OfflineMessageEvent> offline = new CopyOnWriteArrayList<>();

        public Inbox() {
            // Registering in the constructor makes the most recently built Inbox the handler,
            // replacing any earlier one, so tests create it before connect to catch messages
            // delivered during connect.
            BmobIM.setMessageHandler(this);
        }

        @Override
        public void onMessage(MessageEvent event) {
            live.add(event);
        }

        @Override
        public void onOfflineMessages(OfflineMessageEvent event) {
            offline.add(event);
        }
    }

    /** Another user's client speaking the socket protocol directly. */
    public static class Peer {
        private final Socket socket;
        private final String uid;

        public Peer(String uid) throws Exception {
            this.uid = uid;
            // Connects on localhost to the stubserver IM port and sends a type 1 request carrying
            // an app key and the uid; construction fails unless the reply code is 20000.
            socket = new Socket("localhost", stubserver.ImServer.TCP_PORT);
            assertEquals(20000, request(1, new JSONObject().put("appKey", "k").put("uid", uid)));
        }

        public int send(String toId, String content, long time) throws Exception {
            // The request is type 5 and uses toId as the conversation id as well; createTime and
            // updateTime both take time, and tests pass increasing values to order messages.
            return request(5, new JSONObject().put("fromId", uid).put("toId", toId).put("conversationId", toId)
                    .put("conversationType", 1).put("msgType", "txt").put("content", content)
                    .put("createTime", time).put("updateTime", time));
        }

        /** Writes a request frame and returns the reply's code. */
        private int request(int type, JSONObject body) throws Exception {
            byte[] data = body.toString().getBytes("UTF-8");
            // Every request goes out with sequence 1, and the reply is read synchronously from the
            // same socket, so only one request is in flight at a time.
            new DataOutputStream(socket.getOutputStream()).write(frame(type, 1, data));
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // The length field counts version, type and sequence (2 + 4 + 4 = 10 bytes) plus the
            // body, so subtracting 10 sizes the body; a length of 25 means a 15-byte JSON reply.
            byte[] reply = new byte[in.readInt() - 10];
            // The reply's version, type and sequence are read and discarded.
            in.readShort();
            in.readInt();
            in.readInt();
            in.readFully(reply);
            // Only the reply's code field is returned; a reply without it throws JSONException.
            return new JSONObject(new String(reply, "UTF-8")).getInt("code");
        }

        public void close() throws Exception {
            socket.close();
        }
    }

    /** [len][version][type][seq][body] */
    public static byte[] frame(int type, int seq, byte[] body) {
        // The 14-byte header holds a 4-byte length, a 2-byte version of 1, a 4-byte type and a
        // 4-byte sequence, big-endian as ByteBuffer writes by default; the length excludes its own
        // 4 bytes, so a 5-byte body gives a 19-byte array whose length field holds 15.
        return ByteBuffer.allocate(14 + body.length).putInt(10 + body.length).putShort((short) 1)
                .putInt(type).putInt(seq).put(body).array();
    }
}
