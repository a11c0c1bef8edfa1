/*
 * Tracks one BTPConnectionObj per remote socket address and forwards command lookup, creation and
 * removal to the entry for that address. handlerIn must register an address before the command and
 * channel accessors are used, and handlerOut removes the entry and clears its commands.
 */
package cn.bmob.newim.core.conn;

import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.command.ICommand;

import com.koushikdutta.async.AsyncNetworkSocket;

import java.net.SocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** 连接管理工具
 * @ClassName: BTPConnectionObjects
 */
public class BTPConnectionObjects implements IBTPHandlerConnection {
	
	private final Map<SocketAddress, BTPConnectionObj> connections = new ConcurrentHashMap<SocketAddress, BTPConnectionObj>();

	/**
	 * Registers only once per address; a later call with another socket for the same address keeps
	 * the first entry and its socket.
	 */
	private void connectionIn(SocketAddress key, AsyncNetworkSocket socket) {
		if (!this.connections.containsKey(key)) {
			BTPConnectionObj obj = new BTPConnectionObj(socket);
            this.connections.put(key, obj);
		}
	}

	private void closeConnection(SocketAddress key){
		BTPConnectionObj obj = this.connections.remove(key);
		if (obj != null)
			obj.clear();
	}
	
	/**
	 * The map lookup result is used without a check, so an address never registered, or already
	 * removed by handlerOut, makes this and the other command and channel accessors throw
	 * NullPointerException.
	 */
	@Override
	public ICommand getACommand(SocketAddress key, int commandID) {
		BTPConnectionObj obj = this.connections.get(key);
		return obj.getACommand(commandID);
	}
	@Override
	public ICommand getACommand(SocketAddress address, int sequenceId,
			CommandType commandType) {
		BTPConnectionObj obj = this.connections.get(address);
		return obj.getACommand(sequenceId, commandType);
	}
	@Override
	public void removeACommand(SocketAddress key, int commandID) {
		BTPConnectionObj obj = this.connections.get(key);
		obj.removeACommand(commandID);
	}
	@Override
	public void handlerIn(SocketAddress key, AsyncNetworkSocket socket) {
		connectionIn(key, socket);
	}
	@Override
	public void handlerOut(SocketAddress key) {
		closeConnection(key);
	}
	@Override
	public void clearAllCommand(SocketAddress key) {
		BTPConnectionObj obj = this.connections.get(key);
		obj.clear();
	}
	@Override
	public AsyncNetworkSocket getHandlerChannel(SocketAddress key) {
		BTPConnectionObj obj = this.connections.get(key);
		return obj.getChannel();
	}
	
	/**
	 * Unlike the command accessors, both relation-data methods ignore an unknown address, and the
	 * read returns null for it.
	 */
	@Override
	public void setRelationData(Object data, SocketAddress key) {
		IBTPConnection con = connections.get(key);
		if (con != null)
			con.setRelationData(data);
	}

	@Override
	public Object getRelationData(SocketAddress key) {
		IBTPConnection con = connections.get(key);
		return con == null ? null : con.getRelationData();
	}

}
