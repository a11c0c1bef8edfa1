/*
 * Holds one outgoing request and turns it into a socket frame. The command id, command type and
 * listener are fixed at construction, while the body and the reply are set later. Each call to
 * getRequestPacket builds a fresh buffer from the current body, so setBody must come before it.
 */
package cn.bmob.newim.core.packet.request;

import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.packet.IDataPacket;
import cn.bmob.newim.listener.BmobListener1;

import com.koushikdutta.async.ByteBufferList;

import java.nio.ByteBuffer;

/**
 * 一个请求：序号、指令类型、包体、等待应答的回调和收到的应答。
 * 帧格式（大端）：[int 长度][short 版本][int 指令类型][int 序号][包体]，长度为其后的字节数。
 */
public class RequestObject {

    public static final short VERSION = 1;

    private final short commandId;
    private final CommandType commandType;
    private final BmobListener1 listener;
    /**
     * Starts empty, so a request whose body is never set still frames as a 14-byte packet with
     * length field 10.
     */
    private byte[] body = new byte[0];
    private IDataPacket responseData;

    public RequestObject(short commandId, CommandType commandType, BmobListener1 listener) {
        this.commandId = commandId;
        this.commandType = commandType;
        this.listener = listener;
    }

    /** 每次新建，因为写出时会耗尽ByteBufferList */
    public ByteBufferList getRequestPacket() {
        // The frame is 14 header bytes plus the body. The header is 4 (length) + 2 (version) + 4
        // (type) + 4 (id), so a 6-byte body needs 20 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(14 + body.length);
        // The length field counts only what follows it: 2 + 4 + 4 + body. For a 6-byte body that
        // is 16. The short command id is widened and written as a 4-byte int.
        buffer.putInt(10 + body.length).putShort(VERSION).putInt(commandType.getValue()).putInt(commandId).put(body);
        // Flip sets the limit to the bytes written and the position to 0, so the reader sees
        // exactly the frame.
        buffer.flip();
        return new ByteBufferList(buffer);
    }

    public short getCommandId() {
        return commandId;
    }

    public CommandType getCommandType() {
        return commandType;
    }

    public BmobListener1 getListener() {
        return listener;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public IDataPacket getResponseData() {
        return responseData;
    }

    public void setResponseData(IDataPacket responseData) {
        this.responseData = responseData;
    }
}
