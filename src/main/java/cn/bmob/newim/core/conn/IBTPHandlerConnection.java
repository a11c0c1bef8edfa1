/*
 * Connection registry keyed by remote SocketAddress. Each method first selects the connection for
 * the given address and then acts on its commands, its socket or its attached data, so every
 * operation needs the peer's address.
 */
package cn.bmob.newim.core.conn;

import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.command.ICommand;

import com.koushikdutta.async.AsyncNetworkSocket;

import java.net.SocketAddress;

/**
 * 按远端地址管理各连接的指令集
 */
public interface IBTPHandlerConnection {

    ICommand getACommand(SocketAddress key, int commandID);

    ICommand getACommand(SocketAddress address, int sequenceId, CommandType commandType);

    void removeACommand(SocketAddress key, int commandID);

    void handlerIn(SocketAddress key, AsyncNetworkSocket socket);

    void handlerOut(SocketAddress key);

    void clearAllCommand(SocketAddress key);

    AsyncNetworkSocket getHandlerChannel(SocketAddress key);

    void setRelationData(Object data, SocketAddress key);

    Object getRelationData(SocketAddress key);
}
