/*
 * Send state codes 1 to 4 stored in BmobIMMessage.sendStatus: sending, sent, send failure and file
 * upload failure.
 */
package cn.bmob.newim.bean;

/**
 * 消息的发送状态
 */
public enum BmobIMSendStatus {
    SENDING(1), SENT(2), SEND_FAILED(3), UPLOAD_FAILED(4);

    private final int status;

    BmobIMSendStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
