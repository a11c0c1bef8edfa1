/*
 * Holds the in-progress commands for one socket, keyed by sequence id, plus one weakly held piece
 * of associated data. A command is created through CommandFactory the first time an id is
 * requested together with a type, and it stays in the map until removeACommand or clear drops it.
 */
package cn.bmob.newim.core.conn;

import cn.bmob.newim.core.command.CommandFactory;
import cn.bmob.newim.core.command.CommandType;
import cn.bmob.newim.core.command.ICommand;

import com.koushikdutta.async.AsyncNetworkSocket;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

/** 请求指令管理工具
 * @ClassName: BTPConnectionObj
 */
public class BTPConnectionObj implements IBTPConnection {
	
	private final ConcurrentHashMap<Integer, ICommand> commands;
	// 装置对应指令对应数据
	private WeakReference<Object> relationData;	
	
	AsyncNetworkSocket mSocket;
	
	public BTPConnectionObj(AsyncNetworkSocket socket) {
		this.mSocket = socket;
		this.commands = new ConcurrentHashMap<Integer, ICommand>();
	}
	
	/**
	 * Returns the stored command, or else creates one for the given type and stores it; if the
	 * factory throws, the stack trace is printed and null is returned.
	 */
	private final ICommand getACommandByID(final int commandId, CommandType commandType) {
		ICommand cmd = this.commands.get(commandId);
		if (cmd == null) {
			try {
				ICommand command = CommandFactory.createCommand(commandType);
				synchronized (this.commands) {
					this.commands.put(commandId, command);
					cmd = command;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return cmd;
	}

	/**
	 * Lookup only: an unseen id yields null and no command is created.
	 */
	public ICommand getACommand(int commandId) {
		return this.commands.get(commandId);
	}
	
	@Override
	public ICommand getACommand(int commandId, CommandType commandType) {
		return getACommandByID(commandId, commandType);
	}
	@Override
	public void removeACommand(int commandId) {
		this.commands.remove(commandId);
	}
	@Override
	public void clear() {
		this.commands.clear();
	}

	@Override
	public void setRelationData(Object data) {
		// The old reference is cleared before it is replaced; the data is only weakly held, so
		// getRelationData returns null once it has been collected or if nothing was set.
		if (this.relationData != null){
			this.relationData.clear();
			this.relationData = null;
		}
		this.relationData = new WeakReference<Object>(data);
	}
	@Override
	public Object getRelationData() {
		return this.relationData != null ? this.relationData.get() : null;
	}

	@Override
	public AsyncNetworkSocket getChannel() {
		return mSocket;
	}

}
