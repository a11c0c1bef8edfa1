/*
 * Tests BmobIMClient itself: connection status reporting and automatic reconnection, conversation
 * bookkeeping, the per-user user-info cache, clearing cached conversations on a user switch, and
 * the socket decoding path. Most tests drive the client through IMHarness against the stubserver
 * servers. The last two skip the network by passing hand-built type 7 frames straight to the
 * connected socket's data callback, which lets them choose exactly where each read ends. Each test
 * initialises the library in setUp and clears it in tearDown.
 */
package cn.bmob.newim.core;

import android.app.Application;

import cn.bmob.newim.IMHarness;
import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMGroup;
import cn.bmob.newim.bean.BmobIMUserInfo;
import cn.bmob.newim.db.BmobIMDBManager;
import cn.bmob.newim.listener.ConnectStatusChangeListener;
import cn.bmob.v3.exception.BmobException;

import com.koushikdutta.async.ByteBufferList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BmobIMClientTest {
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
    public void connectReportsStatusRefusesEmptyUidAndDisconnects() throws Exception {
        // Copy-on-write because status changes are reported from the client's work thread while
        // the test reads the list.
        final List<ConnectionStatus> seen = new CopyOnWriteArrayList<>();
        client.setOnConnectStatusChangeListener(new ConnectStatusChangeListener() {
            @Override
            public void onChange(ConnectionStatus status) {
                seen.add(status);
            }
        });
        assertNull(IMHarness.connect("conn-1"));
        // A successful connect reports exactly CONNECTING and then CONNECTED.
        assertEquals(Arrays.asList(ConnectionStatus.CONNECTING, ConnectionStatus.CONNECTED), seen);
        assertEquals("conn-1", client.getCurrentUid());
        // An empty uid is rejected through the listener with error code 21002 rather than
        // connecting.
        assertEquals(21002, IMHarness.connect("").getErrorCode());

        client.disConnect();
        // the status is set before the uid is cleared, both on the work thread
        IMHarness.idle(() -> client.getCurrentConnectStatus() == ConnectionStatus.DISCONNECT
                && (client.getCurrentUid() == null || client.getCurrentUid().isEmpty()));
        assertEquals(ConnectionStatus.DISCONNECT, seen.get(seen.size() - 1));

        // logged in again, a dropped socket reconnects by itself
        assertNull(IMHarness.connect("conn-1"));
        // Cleared so that only the statuses caused by the socket closing are compared.
        seen.clear();
        // Closing the socket directly, not through disConnect, simulates a dropped connection
        // while a uid is still logged in.
        client.mSocket.close();
        IMHarness.idle(() -> seen.size() >= 3 && client.getCurrentConnectStatus() == ConnectionStatus.CONNECTED);
        assertEquals(Arrays.asList(ConnectionStatus.DISCONNECT, ConnectionStatus.CONNECTING, ConnectionStatus.CONNECTED), seen);
    }

    @Test
    public void startsListsUpdatesAndDeletesConversations() throws Exception {
        assertNull(IMHarness.connect("conv-1"));
        BmobIMConversation carl = client.startPrivateConversation(new BmobIMUserInfo("conv-2", "Carl", ""), null);
        client.startGroupConversation(new BmobIMGroup("team-1", "Team", "", "conv-1"), null);
        // Starting a private conversation with the same user again returns the stored one, so
        // there are two conversations in all.
        assertEquals(carl.getId(), client.startPrivateConversation(new BmobIMUserInfo("conv-2", "Carl", ""), null).getId());
        assertEquals(2, client.loadAllConversation().size());

        carl.setDraft("see you at 8");
        // The draft persists only because updateConversation writes it back, as the reload below
        // shows.
        client.updateConversation(carl);
        client.deleteConversation("team-1");
        List<BmobIMConversation> all = client.loadAllConversation();
        assertEquals(1, all.size());
        assertEquals("Carl", all.get(0).getConversationTitle());
        assertEquals("see you at 8", all.get(0).getDraft());
        assertEquals(0, client.getAllUnReadCount());
    }

    @Test
    public void cachesUserInfoPerLoggedInUser() throws Exception {
        assertNull(IMHarness.connect("user-1"));
        client.updateBatchUserInfo(Collections.singletonList(new BmobIMUserInfo("user-2", "Una", "una.png")));
        assertEquals("Una", client.getUserInfo("user-2").getName());
        // A cached entry wins over the supplied fallback, whose name is empty.
        assertEquals("Una", client.getCacheUserInfo("user-2", new BmobIMUserInfo("user-2", "", "")).getName());
        // For an uncached user the fallback is stored and returned, so getUserInfo then finds a
        // row with the same id.
        BmobIMUserInfo ugo = client.getCacheUserInfo("user-3", new BmobIMUserInfo("user-3", "Ugo", ""));
        assertEquals(ugo.getId(), client.getUserInfo("user-3").getId());

        // another user logs in: the cache answers from that user's own database
        client.disConnect();
        IMHarness.idle(() -> client.getCurrentConnectStatus() == ConnectionStatus.DISCONNECT);
        assertNull(IMHarness.connect("user-9"));
        // After the switch the lookup goes to user-9's database, and the entry returned is the row
        // held there.
        BmobIMUserInfo una = client.getCacheUserInfo("user-2", new BmobIMUserInfo("user-2", "", ""));
        assertEquals(una.getId(), BmobIMDBManager.getInstance("user-9").getUserInfo("user-2").getId());
    }

    /** A user connecting straight after another keeps none of the other's conversations cached. */
    @Test
    public void switchingUserDropsThePreviousUsersConversations() throws Exception {
        assertNull(IMHarness.connect("switch-1"));
        client.startPrivateConversation(new BmobIMUserInfo("switch-3", "Sam", ""), null);
        // Connecting switch-2 with no disconnect in between must still empty the conversations
        // cached while switch-1 was logged in.
        assertNull(IMHarness.connect("switch-2"));
        assertEquals(Collections.emptySet(), client.conversationCacheMap.keySet());
    }

    /** Pushed frames reach the handler when a read ends inside the next frame's length field. */
    @Test
    public void decodesFramesSplitAcrossReads() throws Exception {
        IMHarness.Inbox inbox = new IMHarness.Inbox();
        assertNull(IMHarness.connect("split-1"));
        byte[] one = push("split-2", "one"), two = push("split-2", "second, longer");
        byte[] all = concat(one, two);
        // The first read holds all of frame one plus 2 bytes of frame two's 4-byte length field;
        // the decoder must keep those 2 bytes until the rest arrives.
        feed(Arrays.copyOfRange(all, 0, one.length + 2));
        // The second read completes the length field and stops 5 bytes before the end of frame
        // two, and the third read supplies those 5.
        feed(Arrays.copyOfRange(all, one.length + 2, all.length - 5));
        feed(Arrays.copyOfRange(all, all.length - 5, all.length));
        IMHarness.idle(() -> inbox.live.size() == 2);
        assertEquals("second, longer", inbox.live.get(1).getMessage().getContent());
    }

    /** A frame whose handling fails costs neither the frames after it nor the decoder's state. */
    @Test
    public void keepsDecodingAfterAFrameFails() throws Exception {
        assertNull(IMHarness.connect("fail-1"));
        final List<String> got = new CopyOnWriteArrayList<>();
        // The Inbox constructor already registers this subclass, and it throws from onMessage for
        // the content "bad"; the explicit call sets the same object again.
        cn.bmob.newim.BmobIM.setMessageHandler(new IMHarness.Inbox() {
            @Override
            public void onMessage(cn.bmob.newim.event.MessageEvent event) {
                got.add(event.getMessage().getContent());
                if (event.getMessage().getContent().equals("bad")) {
                    throw new IllegalStateException("handler failed");
                }
            }
        });
        byte[] bad = push("fail-2", "bad"), all = concat(bad, push("fail-2", "good"));
        // 20 bytes ends inside the first frame's body, past its 14-byte header, so the failing
        // frame is completed by the second read together with the good one.
        feed(Arrays.copyOfRange(all, 0, 20));
        feed(Arrays.copyOfRange(all, 20, all.length));
        // A separate third read checks the decoder still works after the failure.
        feed(push("fail-2", "after"));
        IMHarness.idle(() -> got.size() == 3);
        // All three reach the handler in order, despite the exception thrown for the first.
        assertEquals(Arrays.asList("bad", "good", "after"), got);
    }

    private byte[] push(String from, String content) throws Exception {
        // System.nanoTime gives each call its own createTime.
        JSONObject msg = new JSONObject().put("fromId", from).put("content", content).put("msgType", "txt")
                .put("createTime", System.nanoTime());
        // Type 7 with sequence 0, carrying a text message from the given sender.
        return IMHarness.frame(7, 0, msg.toString().getBytes("UTF-8"));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** Hands bytes to the connected socket's data callback as one read. */
    private void feed(byte[] bytes) {
        // Each call counts as one read for the decoder, so tests choose where reads split.
        client.mSocket.getDataCallback().onDataAvailable(client.mSocket, new ByteBufferList(bytes));
    }
}
