/*
 * Carries one received message with the conversation it belongs to and the sender's user info. It
 * is built once, and its three references cannot be reassigned.
 */
package cn.bmob.newim.event;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMUserInfo;

/**
 * 收到一条消息：消息、所属会话和发送者信息
 */
public class MessageEvent {

    private final BmobIMMessage message;
    private final BmobIMConversation conversation;
    /**
     * The sender's profile, kept separate from the message, which holds only the sender id.
     */
    private final BmobIMUserInfo fromUserInfo;

    public MessageEvent(BmobIMMessage message, BmobIMConversation conversation, BmobIMUserInfo fromUserInfo) {
        this.message = message;
        this.conversation = conversation;
        this.fromUserInfo = fromUserInfo;
    }

    public BmobIMMessage getMessage() {
        return message;
    }

    public BmobIMConversation getConversation() {
        return conversation;
    }

    public BmobIMUserInfo getFromUserInfo() {
        return fromUserInfo;
    }
}
