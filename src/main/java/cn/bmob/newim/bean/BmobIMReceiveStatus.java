/*
 * Read state of a received message, stored as the int in BmobIMMessage.receiveStatus: 0 unread, 1
 * read.
 */
package cn.bmob.newim.bean;

/**
 * 消息的接收状态：收到的消息默认未读
 */
public enum BmobIMReceiveStatus {
    UNREAD(0), READ(1);

    private final int status;

    BmobIMReceiveStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
