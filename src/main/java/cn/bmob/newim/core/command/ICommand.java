/*
 * Contract for an object that processes an incoming packet, reports whether it is done, exposes
 * the packet's sequence number and can be reset by clear.
 */
package cn.bmob.newim.core.command;

import android.content.Context;

import cn.bmob.newim.core.packet.request.RequestObject;

import com.koushikdutta.async.AsyncNetworkSocket;

/**
 * 处理服务器发来的一个数据包的指令
 */
public interface ICommand {

    void executeCommand(Context context, AsyncNetworkSocket socket, RequestObject request);

    boolean isFinished();

    /** 所处理数据包的序号 */
    int commandID();

    void clear();
}
