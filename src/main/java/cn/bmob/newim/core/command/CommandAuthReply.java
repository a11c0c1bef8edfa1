/*
 * Handles the reply to an auth request. parseReply turns the body into success or an error, and
 * the AuthListener stored on the matching request receives either the live socket or the
 * exception.
 */
package cn.bmob.newim.core.command;

import android.content.Context;

import cn.bmob.newim.core.config.ResponseCode;
import cn.bmob.newim.core.packet.request.RequestObject;
import cn.bmob.newim.listener.AuthListener;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.v3.exception.BmobException;

import com.koushikdutta.async.AsyncNetworkSocket;

/**
 * auth的应答：成功时把socket交给AuthListener，失败时关闭socket并回调错误
 */
public class CommandAuthReply extends ReplyCommand {

    @Override
    protected void execute(Context context, AsyncNetworkSocket socket, RequestObject request) {
        BmobException e = parseReply(request, ResponseCode.ERROR_SDK_AUTH_ERROR);
        AuthListener listener = (AuthListener) request.getListener();
        if (e != null) {
            // On failure the socket is closed before any callback, and even when no listener is
            // found.
            socket.close();
        }
        if (listener == null) {
            IMLogger.e("authReply without request:" + request.getCommandId());
        } else if (e == null) {
            listener.internalDone(socket, null);
        } else {
            listener.internalDone(e);
        }
    }
}
