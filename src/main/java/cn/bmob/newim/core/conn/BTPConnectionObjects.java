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
	
	private final Map<SocketAddress, BTPConnectionObj> aryObjects = new ConcurrentHashMap<SocketAddress, BTPConnectionObj>();

	private void connectionIn(SocketAddress key, AsyncNetworkSocket socket) {
		if (!this.aryObjects.containsKey(key)) {
			BTPConnectionObj obj = new BTPConnectionObj(socket);
            this.aryObjects.put(key, obj);
		}
	}

	private void closeConnection(SocketAddress key){
		BTPConnectionObj command = this.aryObjects.remove(key);
		if (command != null)
			command.clear();
	}
	
	@Override
	public ICommand getACommand(SocketAddress key, int commandID) {
		BTPConnectionObj obj = this.aryObjects.get(key);
		return obj.getACommand(commandID);
	}
	@Override
	public ICommand getACommand(SocketAddress address, int sequenceId,
			CommandType commandType) {
		BTPConnectionObj obj = this.aryObjects.get(address);
		return obj.getACommand(sequenceId, commandType);
	}
	@Override
	public void removeACommand(SocketAddress key, int commandID) {
		BTPConnectionObj obj = this.aryObjects.get(key);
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
		BTPConnectionObj obj = this.aryObjects.get(key);
		obj.clear();
	}
	@Override
	public AsyncNetworkSocket getHandlerChannel(SocketAddress key) {
		BTPConnectionObj obj = this.aryObjects.get(key);
		return obj.getChannel();
	}
	
	@Override
	public void setRelationData(Object paramObject, SocketAddress key) {
		IBTPConnection con = aryObjects.get(key);
		if (con != null)
			con.setRelationData(paramObject);
	}

	@Override
	public Object getRelationData(SocketAddress key) {
		IBTPConnection con = aryObjects.get(key);
		return con == null ? null : con.getRelationData();
	}

}
