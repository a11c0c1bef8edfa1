/*
 * Per-connection view: the socket, an attached data object and the commands on that connection,
 * looked up or removed by sequence number.
 */
package cn.bmob.newim.core.conn;

import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.command.ICommand;

import com.koushikdutta.async.AsyncNetworkSocket;

/**
 * 一个连接上的指令集
 */
public interface IBTPConnection {

    void setRelationData(Object data);

    Object getRelationData();

    ICommand getACommand(int commandId, CommandType commandType);

    void removeACommand(int commandId);

    void clear();

    AsyncNetworkSocket getChannel();
}
