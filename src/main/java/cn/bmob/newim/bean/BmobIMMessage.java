/*
 * Plain serialisable record of one message: ids, both parties, content, a type text, JSON text in
 * extra, timestamps, send and receive status codes and keys linking it to a conversation and a
 * user. Subclasses fix msgType in their constructors. RequestManager copies these fields to and
 * from the transport JSON.
 */
package cn.bmob.newim.bean;

import java.io.Serializable;

/**
 * 消息实体，对应本地库的Message表。extra为JSON文本。
 */
public class BmobIMMessage implements Serializable {

    /**
     * Left null by RequestManager.parseMessage and not sent by toJson.
     */
    private Long id;
    private String conversationId;
    private int conversationType;
    private String fromId;
    private String toId;
    private String content;
    /**
     * Type text such as "txt" or "sound" from BmobIMMessageType;
     * BmobIMMessageType.getMessageTypeValue maps it to an int and gives 0 for any other text.
     */
    private String msgType;
    private String extra;
    private long createTime;
    private long updateTime;
    /**
     * Defaults to 0, which matches none of the BmobIMSendStatus codes 1 to 4.
     */
    private int sendStatus;
    /**
     * Defaults to 0, the same as BmobIMReceiveStatus.UNREAD; parseMessage also sets UNREAD
     * explicitly.
     */
    private int receiveStatus;
    /**
     * Key of the owning conversation, assigned through setCkeyId or setBmobIMConversation.
     */
    private Long cKeyId;
    private Long uKeyId;
    /** 瞬态消息：只发送，不入库 */
    protected boolean isTransient;

    public BmobIMMessage() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public int getReceiveStatus() {
        return receiveStatus;
    }

    public void setReceiveStatus(int receiveStatus) {
        this.receiveStatus = receiveStatus;
    }

    public Long getCkeyId() {
        return cKeyId;
    }

    public void setCkeyId(Long cKeyId) {
        this.cKeyId = cKeyId;
    }

    public Long getUKeyId() {
        return uKeyId;
    }

    public void setUKeyId(Long uKeyId) {
        this.uKeyId = uKeyId;
    }

    public boolean isTransient() {
        return isTransient;
    }

    public void setIsTransient(boolean isTransient) {
        this.isTransient = isTransient;
    }

    /** 关联到所属会话（外键cKeyId） */
    public void setBmobIMConversation(BmobIMConversation conversation) {
        // A null conversation resets the key to null.
        this.cKeyId = conversation == null ? null : conversation.getId();
    }
}
