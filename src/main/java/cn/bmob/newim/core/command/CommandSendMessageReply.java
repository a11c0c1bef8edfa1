/*
 * Passes the result of a send to the MessageListener stored on the request with the same sequence
 * number.
 */
package cn.bmob.newim.core.command;

import android.content.Context;

import cn.bmob.newim.core.config.ResponseCode;
import cn.bmob.newim.core.packet.request.RequestObject;
import cn.bmob.newim.listener.MessageListener;
import cn.bmob.newim.util.IMLogger;

import com.koushikdutta.async.AsyncNetworkSocket;

/**
 * 发送消息的应答：把结果交给发送时的MessageListener
 */
public class CommandSendMessageReply extends ReplyCommand {

    @Override
    protected void execute(Context context, AsyncNetworkSocket socket, RequestObject request) {
        MessageListener listener = (MessageListener) request.getListener();
        if (listener == null) {
            IMLogger.e("messageReply without request:" + request.getCommandId());
        } else {
            // parseReply returns null on success and an exception otherwise, so the listener gets
            // null when the send succeeded.
            listener.internalDone(parseReply(request, ResponseCode.ERROR_SDK_SEND_MESSAGE_ERROR));
        }
    }
}
