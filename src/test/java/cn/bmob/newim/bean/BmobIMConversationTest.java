/*
 * Tests a conversation's sending, receiving and local message store against the stubserver IM
 * server, each test starting on a freshly initialised library and clearing it afterwards. A
 * connected user sends through BmobIMConversation, while an IMHarness.Peer on its own socket plays
 * the other user. Results are checked in three places: the library's callbacks and unread counts,
 * the local message query, and the server's HTTP offline list read by keptFor.
 */
package cn.bmob.newim.bean;

import android.app.Application;

import cn.bmob.newim.IMHarness;
import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.listener.MessageSendListener;
import cn.bmob.newim.listener.MessagesQueryListener;
import cn.bmob.v3.exception.BmobException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BmobIMConversationTest {
    private BmobIMClient client;

    @Before
    public void setUp() throws Exception {
        client = IMHarness.init();
    }

    @After
    public void tearDown() throws Exception {
        IMHarness.close();
    }

    @Test
    public void sendsTextMessage() throws Exception {
        assertNull(IMHarness.connect("text-1"));
        BmobIMTextMessage text = new BmobIMTextMessage();
        text.setContent("kick-off at 8");
        BmobIMMessage sent = send(chatWith("text-2"), text);
        assertEquals(BmobIMSendStatus.SENT.getStatus(), sent.getSendStatus());
        // chatWith again reaches the same stored conversation, since startPrivateConversation
        // returns the existing one for a known user.
        List<BmobIMMessage> stored = query(chatWith("text-2"), null, 10);
        assertEquals(1, stored.size());
        assertEquals("kick-off at 8", stored.get(0).getContent());
        assertEquals(BmobIMSendStatus.SENT.getStatus(), stored.get(0).getSendStatus());
        // text-2 never connects, so the server keeps the message for it; keptFor takes it off the
        // server as it reads.
        assertEquals("kick-off at 8", keptFor("text-2").getJSONObject(0).getString("content"));
    }

    @Test
    public void sendsImageAfterUploadingIt() throws Exception {
        assertNull(IMHarness.connect("image-1"));
        // A real file in the app cache dir gives BmobIMImageMessage seven bytes to upload.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pitch.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(photo.toPath(), bytes);
        BmobIMMessage sent = send(chatWith("image-2"), new BmobIMImageMessage(photo));
        assertEquals(BmobIMSendStatus.SENT.getStatus(), sent.getSendStatus());
        JSONObject wire = keptFor("image-2").getJSONObject(0);
        assertEquals(BmobIMMessageType.IMAGE.getType(), wire.getString("msgType"));
        // On the wire the content is the uploaded file's URL, while the local copy stores the
        // local path and that URL joined by '&'.
        String url = wire.getString("content");
        assertEquals(photo.getPath() + "&" + url, query(chatWith("image-2"), null, 1).get(0).getContent());
        // Fetching the URL must return exactly the bytes written.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, readAll(in));
        }
    }

    @Test
    public void receivesLiveMessageFromAnotherClient() throws Exception {
        // Created before connect so the handler is already in place when the peer's message
        // arrives.
        IMHarness.Inbox inbox = new IMHarness.Inbox();
        assertNull(IMHarness.connect("live-1"));
        IMHarness.Peer peer = new IMHarness.Peer("live-2");
        assertEquals(20000, peer.send("live-1", "are you in?", 1000));
        IMHarness.idle(() -> inbox.live.size() == 1);
        MessageEvent event = inbox.live.get(0);
        assertEquals("are you in?", event.getMessage().getContent());
        // A received private message is filed under the sender's uid as its conversation id.
        assertEquals("live-2", event.getConversation().getConversationId());
        assertEquals("live-2", event.getFromUserInfo().getUserId());
        // Receipt alone stores the message locally as unread, so counts and the query see it
        // without further calls.
        assertEquals(1, client.getUnReadCount("live-2"));
        assertEquals(1, client.getAllUnReadCount());
        assertEquals("are you in?", query(chatWith("live-2"), null, 10).get(0).getContent());
        peer.close();
    }

    @Test
    public void receivesMessagesSentWhileOfflineOnNextConnect() throws Exception {
        IMHarness.Inbox inbox = new IMHarness.Inbox();
        IMHarness.Peer peer = new IMHarness.Peer("away-2");
        // Both messages are sent before away-1 has ever connected, so the server holds them.
        assertEquals(20000, peer.send("away-1", "first", 1000));
        assertEquals(20000, peer.send("away-1", "second", 2000));
        assertNull(IMHarness.connect("away-1"));
        // Everything held arrives during connect in a single OfflineMessageEvent with a total of 2
        // and a list per sender uid, where index 1 holds the message sent second.
        assertEquals(1, inbox.offline.size());
        assertEquals(2, inbox.offline.get(0).getTotal());
        List<MessageEvent> fromPeer = inbox.offline.get(0).getEventMap().get("away-2");
        assertEquals("second", fromPeer.get(1).getMessage().getContent());
        assertEquals(2, client.getUnReadCount("away-2"));
        // Delivery on connect has already taken the messages off the server, leaving its offline
        // list empty.
        assertEquals(0, keptFor("away-1").length());
        peer.close();
    }

    @Test
    public void queriesDeletesAndMarksReadLocalMessages() throws Exception {
        IMHarness.Inbox inbox = new IMHarness.Inbox();
        assertNull(IMHarness.connect("local-1"));
        IMHarness.Peer peer = new IMHarness.Peer("local-2");
        for (int i = 1; i <= 3; i++) {
            // createTime values of 1000, 2000 and 3000 fix the order the queries below rely on.
            peer.send("local-1", "m" + i, i * 1000);
        }
        IMHarness.idle(() -> inbox.live.size() == 3);
        BmobIMConversation chat = BmobIMConversation.obtain(client, client.getConversation("local-2"));
        // A null anchor returns the newest first: a limit of 2 gives m3 then m2.
        List<BmobIMMessage> page = query(chat, null, 2);
        assertEquals("m3", page.get(0).getContent());
        assertEquals("m2", page.get(1).getContent());
        // Anchored at m2, only older messages come back, and m1 is the only one left.
        List<BmobIMMessage> older = query(chat, page.get(1), 2);
        assertEquals(1, older.size());
        assertEquals("m1", older.get(0).getContent());

        // Marking one message read drops the unread count from 3 to 2.
        chat.updateReceiveStatus(older.get(0));
        assertEquals(2, client.getUnReadCount("local-2"));
        chat.deleteMessage(page.get(0));
        assertEquals(2, query(chat, null, 10).size());
        // Clearing the conversation's unread count brings the total across conversations to 0.
        chat.updateLocalCache();
        assertEquals(0, client.getAllUnReadCount());
        chat.clearMessage();
        assertTrue(query(chat, null, 10).isEmpty());
        peer.close();
    }

    private BmobIMConversation chatWith(String uid) {
        // The uid doubles as the display name.
        return BmobIMConversation.obtain(client, client.startPrivateConversation(new BmobIMUserInfo(uid, uid, ""), null));
    }

    private static BmobIMMessage send(BmobIMConversation chat, BmobIMMessage msg) throws Exception {
        final Object[] result = new Object[1];
        chat.sendMessage(msg, new MessageSendListener() {
            @Override
            public void done(BmobIMMessage m, BmobException e) {
                result[0] = e != null ? e : m;
            }
        });
        IMHarness.idle(() -> result[0] != null);
        // A send error is rethrown so the test fails with the library's own exception.
        if (result[0] instanceof BmobException) {
            throw (BmobException) result[0];
        }
        return (BmobIMMessage) result[0];
    }

    private static List<BmobIMMessage> query(BmobIMConversation chat, BmobIMMessage from, int limit) {
        // No wait here: the result is read straight after queryMessages, so this relies on the
        // listener running before the call returns; otherwise null comes back, and any error
        // passed to the listener is ignored.
        final Object[] result = new Object[1];
        chat.queryMessages(from, limit, new MessagesQueryListener() {
            @Override
            public void done(List<BmobIMMessage> list, BmobException e) {
                result[0] = list;
            }
        });
        @SuppressWarnings("unchecked") List<BmobIMMessage> list = (List<BmobIMMessage>) result[0];
        return list;
    }

    /** The messages the IM server keeps for an offline user (taking them). */
    private static JSONArray keptFor(String uid) throws Exception {
        // The base address comes from the football.im.server system property, with a local
        // default, and the reply is a JSON array.
        try (InputStream in = new URL(System.getProperty("football.im.server", "http://localhost:8088/") + "offline?uid=" + uid).openStream()) {
            return new JSONArray(new String(readAll(in), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies up to 4 KB per read until read returns no more bytes; closing the stream is left
        // to the caller.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
