/*
 * Turns the generic result callback into a status-only one. onChange receives the new connection
 * status and never sees an error.
 */
package cn.bmob.newim.listener;

import cn.bmob.newim.core.ConnectionStatus;
import cn.bmob.v3.exception.BmobException;

/**
 * 连接状态变化的监听
 */
public abstract class ConnectStatusChangeListener extends BmobListener1<ConnectionStatus> {

    @Override
    public void done(ConnectionStatus status, BmobException e) {
        // Any BmobException passed here is dropped; only the status is forwarded.
        onChange(status);
    }

    public abstract void onChange(ConnectionStatus status);
}
