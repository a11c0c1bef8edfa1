/*
 * Handles a message pushed by the server. The packet body is decoded as UTF-8 JSON and turned into
 * a BmobIMMessage by RequestManager.parseMessage. BmobIMClient then wraps it in an event for the
 * current user, and the event goes to BmobIM.handlerMessage.
 */
package cn.bmob.newim.core.command;

import android.content.Context;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.core.packet.request.RequestManager;
import cn.bmob.newim.core.packet.request.RequestObject;
import cn.bmob.newim.util.IMLogger;

import com.koushikdutta.async.AsyncNetworkSocket;

import org.json.JSONObject;

/**
 * 服务器推送的消息：存入本地库后交给BmobIM.handlerMessage
 */
public class CommandReceiveMessage extends ReplyCommand {

    @Override
    protected void execute(Context context, AsyncNetworkSocket socket, RequestObject request) {
        BmobIMMessage msg;
        try {
            msg = RequestManager.parseMessage(new JSONObject(new String(request.getResponseData().getData(), "UTF-8")));
        } catch (Exception e) {
            // A body that cannot be decoded or parsed is logged and dropped, and no event is
            // delivered.
            IMLogger.e(e);
            return;
        }
        BmobIMClient client = BmobIMClient.getInstance();
        BmobIM.handlerMessage(client.getOrCreateMessageEvent(client.getCurrentUid(), msg));
    }
}
