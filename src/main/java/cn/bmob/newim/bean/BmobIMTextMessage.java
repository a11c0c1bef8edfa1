/*
 * Plain text message; the constructor only tags it with the "txt" type.
 */
package cn.bmob.newim.bean;

/**
 * 文本消息
 */
public class BmobIMTextMessage extends BmobIMMessage {

    public BmobIMTextMessage() {
        setMsgType(BmobIMMessageType.TEXT.getType());
    }
}
