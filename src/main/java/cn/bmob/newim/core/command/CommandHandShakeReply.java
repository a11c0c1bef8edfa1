/*
 * Turns a heartbeat reply into a local broadcast whose action is the request's sequence number, so
 * a receiver waiting on that number learns the outcome.
 */
package cn.bmob.newim.core.command;

import android.content.Context;
import android.content.Intent;

import cn.bmob.newim.core.config.ResponseCode;
import cn.bmob.newim.core.packet.request.RequestObject;
import cn.bmob.newim.util.LocalBroadcastManager;
import cn.bmob.v3.exception.BmobException;

import com.koushikdutta.async.AsyncNetworkSocket;

/**
 * 心跳的应答：以请求序号为action发本地广播，出错时带上"object"
 */
public class CommandHandShakeReply extends ReplyCommand {

    @Override
    protected void execute(Context context, AsyncNetworkSocket socket, RequestObject request) {
        BmobException e = parseReply(request, ResponseCode.ERROR_HANDSHAKE_PARAMS);
        // For example, request id 12 gives the action "12". A success sends the intent with no
        // extra, so the absence of "object" means the handshake worked.
        Intent intent = new Intent(String.valueOf(request.getCommandId()));
        if (e != null) {
            intent.putExtra("object", e);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
