/*
 * Base for commands that finish on a single packet. executeCommand records the request's sequence
 * number, marks the command finished and then calls the subclass's execute. parseReply turns a
 * reply body into null or an exception.
 */
package cn.bmob.newim.core.command;

import android.content.Context;

import cn.bmob.newim.core.config.ResponseCode;
import cn.bmob.newim.core.packet.request.RequestObject;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.v3.exception.BmobException;

import com.koushikdutta.async.AsyncNetworkSocket;

import org.json.JSONObject;

/**
 * 一个数据包即完成的指令。应答包体为{"code":int,"msg":String}，code为20000表示成功。
 */
public abstract class ReplyCommand implements ICommand {

    private int id;
    private boolean finished;

    @Override
    public void executeCommand(Context context, AsyncNetworkSocket socket, RequestObject request) {
        id = request.getCommandId();
        // Marked finished before execute runs, so the command counts as finished even if execute
        // throws.
        finished = true;
        execute(context, socket, request);
    }

    protected abstract void execute(Context context, AsyncNetworkSocket socket, RequestObject request);

    /** 成功返回null；包体无法解析时用badBody的错误码 */
    protected static BmobException parseReply(RequestObject request, ResponseCode badBody) {
        try {
            JSONObject json = new JSONObject(new String(request.getResponseData().getData(), "UTF-8"));
            int code = json.getInt("code");
            // For example, {"code":40001,"msg":"bad"} yields an exception with code 40001 and
            // message "bad"; a missing msg gives an empty message.
            return code == ResponseCode.SUCCESS.getValue() ? null : new BmobException(code, json.optString("msg"));
        } catch (Exception e) {
            IMLogger.e(e);
            return new BmobException(badBody.getValue(), badBody.getMsg());
        }
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public int commandID() {
        return id;
    }

    @Override
    public void clear() {
        // Only the finished flag is reset; the recorded id stays until the next executeCommand.
        finished = false;
    }
}
