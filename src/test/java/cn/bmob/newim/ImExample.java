/*
 * Walks through the IM library in one Robolectric test. It prints connection status changes and
 * delivered messages, connects as alice, sends bob a text and waits for the send callback,
 * disconnects, then connects as bob and lists bob's conversations with their unread counts. The
 * only check is that bob ends with one unread message in the conversation with alice. main runs
 * the test through JUnitCore so it can be launched as a plain program, printing failure traces and
 * exiting 0 on success and 1 otherwise.
 */
package cn.bmob.newim;

import android.app.Application;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMSendStatus;
import cn.bmob.newim.bean.BmobIMTextMessage;
import cn.bmob.newim.bean.BmobIMUserInfo;
import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.core.ConnectionStatus;
import cn.bmob.newim.event.MessageEvent;
import cn.bmob.newim.event.OfflineMessageEvent;
import cn.bmob.newim.listener.ConnectStatusChangeListener;
import cn.bmob.newim.listener.MessageHandler;
import cn.bmob.newim.listener.MessageSendListener;
import cn.bmob.v3.exception.BmobException;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The IM library's example: starts the IM stand-in, connects as alice, sends bob a text while bob is offline,
 * then connects as bob, who receives it on connect. Prints what happens.
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=cn.bmob.newim.ImExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImExample {

    @Test
    public void aliceSendsBobReceives() throws Exception {
        final BmobIMClient client = IMHarness.init();
        // The same listener stays on the client for both alice's and bob's sessions.
        client.setOnConnectStatusChangeListener(new ConnectStatusChangeListener() {
            @Override
            public void onChange(ConnectionStatus status) {
                System.out.println("  status: " + status.getMsg());
            }
        });
        // Messages handed over during connect arrive through onOfflineMessages, grouped in lists
        // per map key, and each one is printed.
        BmobIM.setMessageHandler(new MessageHandler() {
            @Override
            public void onMessage(MessageEvent event) {
                System.out.println("  live message from " + event.getMessage().getFromId() + ": " + event.getMessage().getContent());
            }

            @Override
            public void onOfflineMessages(OfflineMessageEvent event) {
                for (List<MessageEvent> list : event.getEventMap().values()) {
                    for (MessageEvent e : list) {
                        System.out.println("  offline message from " + e.getMessage().getFromId() + ": " + e.getMessage().getContent());
                    }
                }
            }
        });

        connect("alice");
        BmobIMConversation c = client.startPrivateConversation(new BmobIMUserInfo("bob", "Bob", ""), null);
        // obtain binds the stored conversation to the client so the wrapper can send.
        BmobIMConversation conv = BmobIMConversation.obtain(client, c);
        BmobIMTextMessage text = new BmobIMTextMessage();
        text.setContent("Hi Bob, football at 8?");
        // Receives the sent message once the callback runs, so idle can wait for it.
        final BmobIMMessage[] sent = new BmobIMMessage[1];
        System.out.println("alice sends bob: " + text.getContent());
        conv.sendMessage(text, new MessageSendListener() {
            @Override
            public void done(BmobIMMessage msg, BmobException e) {
                System.out.println("  sent: " + (e != null ? e.getMessage() : msg.getSendStatus() == BmobIMSendStatus.SENT.getStatus()
                        ? "ok, stored as sent; the server keeps it for bob" : "status " + msg.getSendStatus()));
                sent[0] = msg;
            }
        });
        IMHarness.idle(() -> sent[0] != null);
        // Alice must be fully disconnected before bob connects on the same client.
        client.disConnect();
        IMHarness.idle(() -> client.getCurrentConnectStatus() == ConnectionStatus.DISCONNECT);

        connect("bob");
        System.out.println("bob's conversations:");
        for (BmobIMConversation each : client.loadAllConversation()) {
            System.out.println("  " + each.getConversationTitle() + ", unread " + client.getUnReadCount(each.getConversationId()));
        }
        // A private conversation is keyed by the other user's uid, so alice's message counts as
        // one unread in conversation alice.
        assertTrue(client.getUnReadCount("alice") == 1);
        client.disConnect();
    }

    private static void connect(String uid) throws Exception {
        System.out.println(uid + " connects");
        // A failed connect only prints the error message; the run carries on to the later steps.
        BmobException e = IMHarness.connect(uid);
        System.out.println("  connected: " + (e == null ? uid : e.getMessage()));
    }

    public static void main(String[] args) {
        org.junit.runner.Result r = JUnitCore.runClasses(ImExample.class);
        for (Failure f : r.getFailures()) {
            System.out.println(f.getTrace());
        }
        // The exit status mirrors the JUnit result so a script can check it.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
