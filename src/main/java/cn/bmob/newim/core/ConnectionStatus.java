/*
 * Connection states to the IM server, each carrying the lowercase text returned by getMsg.
 */
package cn.bmob.newim.core;

/**
 * 与IM服务器的连接状态
 */
public enum ConnectionStatus {
    DISCONNECT("disconnect"), CONNECTING("connecting"), CONNECTED("connected"), NETWORK_UNAVAILABLE("network unavailable");

    private final String msg;

    ConnectionStatus(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
