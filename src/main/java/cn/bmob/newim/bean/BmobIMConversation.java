/*
 * A chat conversation stored through a greenDAO session, which also sends, resends, queries and
 * deletes the messages of that one conversation. A send runs checkMessage, then checkClient and
 * checkUid, and then fills in the sender, the timestamps and the conversation fields. Transient
 * conversations hand the message straight to the client. Other conversations store the message as
 * SENDING, upload any local file, and then call processSend, which writes the result to the local
 * database and notifies the listener. Queries and deletes go through the BmobIMDBManager instance
 * for the current uid. Send calls need the client that obtain sets.
 */
package cn.bmob.newim.bean;

import android.text.TextUtils;

import cn.bmob.newim.BmobIM;
import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.core.config.ResponseCode;
import cn.bmob.newim.db.BmobIMDBManager;
import cn.bmob.newim.db.dao.ConversationDao;
import cn.bmob.newim.db.dao.DaoSession;
import cn.bmob.newim.db.dao.MessageDao;
import cn.bmob.newim.listener.BmobListener1;
import cn.bmob.newim.listener.FileUploadListener;
import cn.bmob.newim.listener.MessageListener;
import cn.bmob.newim.listener.MessageSendListener;
import cn.bmob.newim.listener.MessagesQueryListener;
import cn.bmob.newim.listener.OperationListener;
import cn.bmob.newim.util.IMLogger;
import cn.bmob.newim.util.PreferenceHelper;
import cn.bmob.v3.exception.BmobException;

import de.greenrobot.dao.DaoException;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class BmobIMConversation implements Serializable {

    /**
     * Set only by obtain in this code. It is not serialized, so a deserialized copy has it null
     * and checkClient rejects every send on it.
     */
    public transient BmobIMClient client;
    /**
     * When true, justExcuteSend passes messages straight to the client with no database record,
     * and obtain does not copy the row id.
     */
    protected transient boolean isTransient;
    private Long id;
    private String conversationId;
    private int conversationType;
    private String conversationTitle;
    private String conversationIcon;
    /**
     * Marked transient, so the count taken by the full constructor is lost when the object is
     * serialized.
     */
    private transient int unreadCount;
    private long updateTime;
    private Boolean isTop;
    private String draft;
    /**
     * Both session fields are null until __setDaoSession runs. While they are null, getMessages,
     * delete, update and refresh throw DaoException.
     */
    private transient DaoSession daoSession;
    private transient ConversationDao myDao;
    /**
     * Lazily filled cache of this conversation's stored messages; resetMessages clears it.
     */
    private List<BmobIMMessage> messages;


    public BmobIMConversation() {
    }

    public BmobIMConversation(Long id) {
        this.id = id;
    }

    /**
     * Full field constructor. It marks the conversation non-transient, so it is treated as a
     * stored row.
     */
    public BmobIMConversation(Long id, String conversationId, int conversationType, String conversationTitle, String conversationIcon,
                              int unreadCount, long updateTime, Boolean isTop, String draft) {
        this.id = id;
        this.conversationId = conversationId;
        this.conversationType = conversationType;
        this.conversationTitle = conversationTitle;
        this.conversationIcon = conversationIcon;
        this.unreadCount = unreadCount;
        this.updateTime = updateTime;
        this.isTop = isTop;
        this.draft = draft;
        this.isTransient = false;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the entity again.
        myDao = daoSession != null ? daoSession.getConversationDao() : null;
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

    public String getConversationTitle() {
        return conversationTitle;
    }

    public void setConversationTitle(String conversationTitle) {
        this.conversationTitle = conversationTitle;
    }

    public String getConversationIcon() {
        return conversationIcon;
    }

    public void setConversationIcon(String conversationIcon) {
        this.conversationIcon = conversationIcon;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public Boolean getIsTop() {
        return isTop;
    }

    public void setIsTop(Boolean isTop) {
        this.isTop = isTop;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<BmobIMMessage> getMessages() {
        // The query runs outside the lock, so two threads can both query. Only the first result
        // assigned under the lock is kept and returned to both.
        if (messages == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MessageDao targetDao = daoSession.getMessageDao();
            // Rows are selected by this entity's row id, not by conversationId.
            List<BmobIMMessage> messagesNew = targetDao._queryBmobIMConversation_Messages(id);
            synchronized (this) {
                if (messages == null) {
                    messages = messagesNew;
                }
            }
        }
        return messages;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetMessages() {
        messages = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public boolean isTransient() {
        return isTransient;
    }

    public void setIsTransient(boolean isTransient) {
        this.isTransient = isTransient;
    }

    /**
     * Builds a new conversation stamped with the current time and with a null row id. obtain then
     * resolves the id through the client unless isTransient is true.
     */
    public BmobIMConversation(int conversationType, String conversationId, String conversationTitle, String conversationIcon,boolean isTransient) {
        this.conversationId = conversationId;
        this.conversationType = conversationType;
        this.conversationTitle = conversationTitle;
        this.conversationIcon = conversationIcon;
        this.updateTime = System.currentTimeMillis();
        this.isTransient = isTransient;
    }

    /**
     * Copies only the id, conversationId, type, title, icon and the transient flag onto a fresh
     * instance bound to client. Unread count, updateTime, isTop and draft are left at their
     * defaults.
     */
    public static BmobIMConversation obtain(BmobIMClient client, BmobIMConversation conversation) {
        BmobIMConversation c = new BmobIMConversation();
        c.client = client;
        if (!conversation.isTransient()) {
            Long id = conversation.getId();
            if (id == null) {
                // When there is no row id, it is resolved by looking up the conversation the
                // client knows under the same conversationId.
                BmobIMConversation con = client.getConversation(conversation.getConversationId());
                id = con.getId();
            }
            c.setId(id);
        }
        c.setConversationId(conversation.getConversationId());
        c.setConversationType(conversation.getConversationType());
        c.setConversationTitle(conversation.getConversationTitle());
        c.setConversationIcon(conversation.getConversationIcon());
        c.setIsTransient(conversation.isTransient());
        return c;
    }

    /**
     * Returns false when there is no client or no logged-in uid. The error goes to the listener if
     * one is given, and to the log otherwise.
     */
    private boolean checkClient(BmobListener1 listener) {
        if (client == null) {
            if (listener != null) {
                listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_PARAMS_NULL.getValue(), "client disconnect"));
            } else {
                IMLogger.e("client disconnect");
            }
            return false;
        }
        return checkUid(client.getCurrentUid(), listener);
    }

    /**
     * An empty or null uid means connect has not been called yet. Callers that pass a null
     * listener fail silently apart from the log entry.
     */
    private boolean checkUid(String loginId, BmobListener1 listener) {
        if (TextUtils.isEmpty(loginId)) {
            if (listener != null) {
                listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_PARAMS_NULL.getValue(),
                        "uid is null,please call BmobIM.connect(uid,ConnectListener) method first in your Main Activity."));
            } else {
                IMLogger.e("uid is null");
            }
            return false;
        }
        return true;
    }

    /**
     * 检查消息:null值和大小等
     *
     * @param msg
     * @param listener
     * @return
     */
    private boolean checkMessage(BmobIMMessage msg, BmobListener1 listener) {
        // Unlike checkClient, every failure here goes straight to listener.internalDone, so the
        // listener must not be null.
        int messageTypeValue = BmobIMMessageType.getMessageTypeValue(msg.getMsgType());
        // 只对文本消息和瞬态消息进行大小和非空的校验
        if (messageTypeValue == BmobIMMessageType.TEXT.getValue() || msg.isTransient) {
            String content = msg.getContent();
            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_MESSAGE_NULL.getValue(), ResponseCode.ERROR_SDK_MESSAGE_NULL.getMsg()));
                return false;
            } else {
                if (content.length() >= 100 * 1024) {
                    listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_TOO_LARGE_CONTENT.getValue(), ResponseCode.ERROR_SDK_TOO_LARGE_CONTENT.getMsg()));
                    return false;
                }
            }
        }

        // A file message needs either a remote URL or a local path. Only a local path is checked
        // for existence; a remote URL alone passes unchecked.
        if (BmobIMFileMessage.class.isAssignableFrom(msg.getClass())) {
            BmobIMFileMessage fileMessage = (BmobIMFileMessage) msg;
            if (TextUtils.isEmpty(fileMessage.getRemoteUrl()) && TextUtils.isEmpty(fileMessage.getLocalPath())) {
                listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_FILE_MESSAGE_NULL.getValue(), ResponseCode.ERROR_SDK_FILE_MESSAGE_NULL.getMsg()));
                return false;
            } else {
                if (!TextUtils.isEmpty(fileMessage.getLocalPath())) {
                    File file = new File(fileMessage.getLocalPath());
                    if (!file.exists()) {
                        listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_FILE_NOT_EXIST.getValue(), ResponseCode.ERROR_SDK_FILE_NOT_EXIST.getMsg()));
                        return false;
                    }
                }
            }
        }
        //检查消息类型不能为空
        if (TextUtils.isEmpty(msg.getMsgType())) {
            listener.internalDone(new BmobException(ResponseCode.ERROR_SDK_MESSAGE_TYPE_NULL.getValue(), ResponseCode.ERROR_SDK_MESSAGE_TYPE_NULL.getMsg()));
            return false;
        }
        return true;
    }

    /**
     * 同步发送消息
     *
     * @param msg
     * @return
     */
    public BmobIMMessage sendMessage(final BmobIMMessage msg) {
        // Blocks the calling thread until the done callback counts the latch down. It returns the
        // sent message on success, and null after an error or an interrupted wait.
        final CountDownLatch latch = new CountDownLatch(1);
        final OperationListener.Result<BmobIMMessage> result = new OperationListener.Result<>();
        sendMessage(msg, new MessageSendListener() {
            @Override
            public void done(BmobIMMessage msg, BmobException e) {
                if (e == null) {
                    result.t = msg;
                }
                latch.countDown();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result.t;
    }

    /**
     * @param msg      要发送的消息,具体见{@link BmobIMTextMessage}、{@link BmobIMImageMessage}、
     *                 {@link BmobIMAudioMessage}、{@link BmobIMVideoMessage}、{@link BmobIMLocationMessage}
     * @param listener 消息发送监听器
     */
    public void sendMessage(final BmobIMMessage msg, final MessageSendListener listener) {
        // Message content is validated before the client state, so a bad message is reported even
        // when the client is disconnected.
        if (!checkMessage(msg, listener)) {
            return;
        }
        if (!checkClient(listener)) {
            return;
        }

        final String curId = client.getCurrentUid();
        if (TextUtils.isEmpty(msg.getFromId())) {
            msg.setFromId(curId);
        }
        // If either timestamp is zero, both are reset to the current time, so createTime and
        // updateTime start out equal.
        if (msg.getCreateTime() == 0 || msg.getUpdateTime() == 0) {
            msg.setCreateTime(System.currentTimeMillis());
            msg.setUpdateTime(System.currentTimeMillis());
        }
        int messageTypeValue = BmobIMMessageType.getMessageTypeValue(msg.getMsgType());
        //自定义类型的消息必须继承BmobIMExtraMessage，并在extra中记录瞬态属性
        if (messageTypeValue < 1) {
            if (BmobIMExtraMessage.class.isAssignableFrom(msg.getClass())) {
                BmobIMExtraMessage extraMessage = (BmobIMExtraMessage) msg;
                Map<String, Object> content = extraMessage.getExtraMap();
                Map<String, Object> newMap = createExtra(true, content, extraMessage);
                extraMessage.setExtraMap(newMap);
            } else {
                throw new IllegalArgumentException("your custom message must be extends BmobIMExtraMessage");
            }
        }
        // The recipient is the conversationId itself, so the conversation id doubles as the peer
        // or group id.
        msg.setToId(getConversationId());
        msg.setConversationId(getConversationId());
        msg.setConversationType(getConversationType());
        // Transient conversations stop here. There is no database record, no status fields and no
        // upload, and listener.done is called directly without internalStart or internalFinish.
        if (justExcuteSend(msg, listener)) {
            return;
        }
        // Own outgoing messages are stored as already read.
        msg.setSendStatus(BmobIMSendStatus.SENDING.getStatus());
        msg.setReceiveStatus(BmobIMReceiveStatus.READ.getStatus());
        // Links the message row to this conversation's row id and to the sender's cached user row.
        // If nothing is cached, a placeholder user with empty name and avatar is used.
        msg.setCkeyId(getId());
        BmobIMUserInfo cacheUser = client.getCacheUserInfo(curId,new BmobIMUserInfo(curId, "", ""));
        msg.setUKeyId(cacheUser.getId());
        String local = null;
        // File content starts as the local path when there is no remote URL yet, and as the remote
        // URL otherwise. File and location messages also copy their metaData into extra.
        if (BmobIMFileMessage.class.isAssignableFrom(msg.getClass())) {
            BmobIMFileMessage fileMessage = (BmobIMFileMessage) msg;
            if (TextUtils.isEmpty(fileMessage.getRemoteUrl())) {
                local = fileMessage.getLocalPath();
                msg.setContent(local);
            } else {
                msg.setContent(fileMessage.getRemoteUrl());
            }
            Map<String, Object> content = fileMessage.getExtraMap();
            Map<String, Object> newMap = createExtra(false, content, fileMessage);
            fileMessage.setExtraMap(newMap);
        } else if (BmobIMLocationMessage.class.isAssignableFrom(msg.getClass())) {
            BmobIMLocationMessage locationMessage = (BmobIMLocationMessage) msg;
            msg.setContent(locationMessage.getAddress());
            Map<String, Object> content = locationMessage.getExtraMap();
            Map<String, Object> newMap = createExtra(false, content, locationMessage);
            locationMessage.setExtraMap(newMap);
        }

        final String localPath = local;
        IMLogger.i("local:" + localPath);
        // The message is stored in SENDING state before internalStart, so the UI can show it while
        // the upload or send runs.
        BmobIMDBManager.getInstance(curId).insertOrUpdateMessage(msg);
        listener.internalStart(msg);
        if (BmobIMFileMessage.class.isAssignableFrom(msg.getClass())) {
            String remoteUrl = ((BmobIMFileMessage) msg).getRemoteUrl();
            // After a successful upload, the content becomes the uploaded URL and localPath is
            // passed on so that processSend stores both. After a failure, the row keeps the local
            // path as content with status UPLOAD_FAILED; resendMessage relies on this to upload
            // again.
            if (TextUtils.isEmpty(remoteUrl)) {//需要进行上传操作
                ((BmobIMFileMessage) msg).upload(new FileUploadListener() {
                    @Override
                    public void done(String s, BmobException e) {
                        if (e == null) {
                            msg.setContent(s);
                            processSend(false, curId, localPath, msg, listener);
                        } else {
                            msg.setSendStatus(BmobIMSendStatus.UPLOAD_FAILED.getStatus());
                            BmobIMDBManager.getInstance(curId).insertOrUpdateMessage(msg);
                            listener.internalDone(msg, e);
                            listener.internalFinish();//结束了
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        listener.internalProgress(progress);//上传的百分比
                    }
                });
            } else {//其他属性无需进行额外处理
                processSend(false, curId, null, msg, listener);
            }
        } else {
            processSend(false, curId, null, msg, listener);
        }
    }

    /**
     * 创建extra的默认属性，用于存储文件的附件属性
     *
     * @param isAddTransient 是否添加瞬态属性
     * @param msgExtra
     * @param msg
     * @return
     */
    private Map<String, Object> createExtra(boolean isAddTransient, Map<String, Object> msgExtra, BmobIMMessage msg) {
        // Builds a new map so the message's own extra map is not changed in place. For file and
        // location messages, only the metaData entry is taken from the type-specific metadata. The
        // cast is chosen from the msgType string, so the type must match the message class.
        Map<String, Object> extra = new HashMap<String, Object>();
        if (msgExtra != null) {
            extra.putAll(msgExtra);
        }
        if (!isAddTransient) {
            Map<String, Object> attr = null;
            if (msg.getMsgType().equals(BmobIMMessageType.IMAGE.getType())) {
                BmobIMImageMessage imageMessage = (BmobIMImageMessage) msg;
                attr = imageMessage.getFileMetaData();
            } else if (msg.getMsgType().equals(BmobIMMessageType.VOICE.getType())) {
                BmobIMAudioMessage audioMessage = (BmobIMAudioMessage) msg;
                attr = audioMessage.getFileMetaData();
            } else if (msg.getMsgType().equals(BmobIMMessageType.VIDEO.getType())) {
                BmobIMVideoMessage videoMessage = (BmobIMVideoMessage) msg;
                attr = videoMessage.getFileMetaData();
            } else if (msg.getMsgType().equals(BmobIMMessageType.LOCATION.getType())) {
                BmobIMLocationMessage locationMessage = (BmobIMLocationMessage) msg;
                attr = locationMessage.getMetaData();
            }
            if (attr != null && attr.containsKey("metaData")) {
                extra.put("metaData", attr.get("metaData"));
            }
        } else {
            // Custom messages only get the transient flag, so the receiver can tell transient
            // messages apart.
            extra.put("isTransient", msg.isTransient());
        }
        return extra;
    }

    /**
     * 重发消息
     *
     * @param msg
     * @param listener
     */
    public void resendMessage(final BmobIMMessage msg, final MessageSendListener listener) {
        // No checkMessage here. A file message with UPLOAD_FAILED status is uploaded again from
        // its stored local path. With SEND_FAILED it is only sent again. With any other status
        // nothing is sent and the listener is never called. Non-file messages are always sent
        // again.
        if (!checkClient(listener)) {
            return;
        }
        final String curId = client.getCurrentUid();
        if (BmobIMFileMessage.class.isAssignableFrom(msg.getClass())) {
            if (msg.getSendStatus() == BmobIMSendStatus.UPLOAD_FAILED.getStatus()) {
                final String local = msg.getContent();
                IMLogger.i("resendMessage-->local：" + local);
                // The stored content is taken as a file path, which holds only while the status is
                // UPLOAD_FAILED.
                final BmobIMFileMessage bmobIMFileMessage = new BmobIMFileMessage(local);
                bmobIMFileMessage.upload(new FileUploadListener() {
                    @Override
                    public void done(String s, BmobException e) {
                        if (e == null) {
                            msg.setContent(s);
                            processSend(true, curId, local, msg, listener);
                        } else {
                            // An upload failure on resend does not update the stored row, so the
                            // status stays UPLOAD_FAILED.
                            listener.internalDone(msg, e);
                            listener.internalFinish();//结束了
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        listener.internalProgress(progress);
                    }
                });
            } else if (msg.getSendStatus() == BmobIMSendStatus.SEND_FAILED.getStatus()) {
                processSend(true, curId, null, msg, listener);
            }
        } else {
            processSend(true, curId, null, msg, listener);
        }
    }

    /**
     * 直接执行发送
     *
     * @param msg
     * @param listener
     * @return
     */
    private boolean justExcuteSend(final BmobIMMessage msg, final MessageSendListener listener) {
        // Returns true once the client send has started, which tells sendMessage to skip all local
        // bookkeeping.
        if (isTransient()) {
            client.sendMessage(msg, new MessageListener() {
                @Override
                public void done(BmobException e) {
                    listener.done(msg, e);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * @param isResend  是否是重发
     * @param curId
     * @param localPath
     * @param msg
     * @param listener
     */
    private void processSend(final boolean isResend, final String curId, final String localPath, final BmobIMMessage msg, final MessageSendListener listener) {
        // On a first send, the conversation's updateTime is set to the message createTime and the
        // conversation is written, whether or not the send succeeds. The listener always gets
        // internalDone followed by internalFinish.
        client.sendMessage(msg, new MessageListener() {
            @Override
            public void done(BmobException e) {
                if (!isResend) {//重发无需执行如下操作
                    BmobIMConversation.this.updateTime = msg.getCreateTime();
                    BmobIMDBManager.getInstance(curId).insertOrReplaceConversation(BmobIMConversation.this);
                }

                if (e == null) {
                    // For an uploaded file, the stored content becomes local path, "&", then
                    // remote URL. For example, /sdcard/a.jpg and URL u become /sdcard/a.jpg&u.
                    if (BmobIMFileMessage.class.isAssignableFrom(msg.getClass()) && !TextUtils.isEmpty(localPath)) {
                        msg.setContent(localPath + "&" + msg.getContent());
                    }
                    IMLogger.i("save content to db:" + msg.getContent());
                    msg.setSendStatus(BmobIMSendStatus.SENT.getStatus());
                    BmobIMDBManager.getInstance(curId).insertOrUpdateMessage(msg);//更新Message表中当前消息发送状态
                    // Records the createTime of the most recently sent message as this user's
                    // "version" preference.
                    PreferenceHelper.getInstance(curId).saveValue("version", msg.getCreateTime());
                    listener.internalDone(msg, null);
                } else {
                    // A failed resend leaves the stored row untouched, so its earlier status and
                    // content remain.
                    if (!isResend) {//只有将重发过滤掉,否则会将原本的内容覆盖
                        if (BmobIMFileMessage.class.isAssignableFrom(msg.getClass()) && !TextUtils.isEmpty(localPath)) {
                            msg.setContent(localPath + "&" + msg.getContent());
                        }
                        msg.setSendStatus(BmobIMSendStatus.SEND_FAILED.getStatus());
                        BmobIMDBManager.getInstance(curId).insertOrUpdateMessage(msg);
                    }
                    listener.internalDone(msg, e);
                }
                listener.internalFinish();
            }
        });
    }

    /**
     * 查询消息,加载消息记录，使用到了按时间戳的增量查询功能，该方法首次进入为最新消息记录，一次加载指定数目的聊天记录。
     *
     * @param msg
     * @param limit
     * @param listener
     */
    public void queryMessages(BmobIMMessage msg, int limit, final MessagesQueryListener listener) {
        // A null message or a non-positive createTime loads the first page. Otherwise the
        // message's createTime is the timestamp for the next page.
        if (msg == null || msg.getCreateTime() <= 0) {
            loadMessages(limit, listener);
        } else {
            loadMoreMessages(msg.getCreateTime(), limit, listener);
        }
    }

    /**
     * 首次加载消息
     *
     * @param limit
     * @param listener
     */
    private void loadMessages(int limit, final MessagesQueryListener listener) {
        // Takes the uid from the global BmobIM instance, not from client, so queries work on a
        // conversation that has no client.
        String loginId = BmobIM.getInstance().getCurrentUid();
        if (!checkUid(loginId, listener)) {
            return;
        }
        BmobIMDBManager.getInstance(loginId).loadMessages(getConversationId(), limit, new BmobIMDBManager.DBQueryListener() {
            @Override
            public void done(List<BmobIMMessage> list, BmobException e) {
                listener.internalDone(list, e);
            }
        });
    }


    /**
     * 加载更多的消息记录
     *
     * @param timestamp
     * @param limit
     * @param listener
     */
    private void loadMoreMessages(long timestamp, int limit, final MessagesQueryListener listener) {
        String loginId = BmobIM.getInstance().getCurrentUid();
        if (!checkUid(loginId, listener)) {
            return;
        }
        BmobIMDBManager.getInstance(loginId).loadMoreMessages(getConversationId(), timestamp, limit, new BmobIMDBManager.DBQueryListener() {
            @Override
            public void done(List<BmobIMMessage> list, BmobException e) {
                listener.internalDone(list, e);
            }
        });
    }


    /**
     * 删除指定的消息
     *
     * @param msg
     */
    public void deleteMessage(BmobIMMessage msg) {
        // A missing uid only logs and returns, because no listener is passed to checkUid.
        String loginId = BmobIM.getInstance().getCurrentUid();
        if (!checkUid(loginId, null)) {
            return;
        }
        BmobIMDBManager.getInstance(loginId).deleteMessage(msg);
    }

    /**
     * 删除指定的消息
     *
     * @param msgs
     */
    public void deleteBatchMessage(List<BmobIMMessage> msgs) {
        String loginId = BmobIM.getInstance().getCurrentUid();
        if (!checkUid(loginId, null)) {
            return;
        }
        BmobIMDBManager.getInstance(loginId).deleteBatchMessages(msgs);
    }

    /**
     * 清空消息,isKeepConversion为真则只删除该会话下的所有消息，否则会连会话也一起删除。
     *
     * @param isKeepConversion
     */
    public void clearMessage(boolean isKeepConversion) {
        clearMessage(isKeepConversion, null);
    }

    /**
     * 清空消息,该方法默认不删除会话,当要删除会话时可调用{@link #clearMessage(boolean)}
     */
    public void clearMessage() {
        clearMessage(true);
    }

    /**
     * 清空消息
     *
     * @param isKeepConversion
     * @param listener
     */
    public void clearMessage(boolean isKeepConversion, final MessageListener listener) {
        // Messages are cleared first, and the conversation row is deleted only if isKeepConversion
        // is false. The listener receives a null error after the database calls return.
        String loginId = BmobIM.getInstance().getCurrentUid();
        if (!checkUid(loginId, listener)) {
            return;
        }
        BmobIMDBManager.getInstance(loginId).clearMessage(getConversationId());
        if (!isKeepConversion) {//不保留会话，则将会话也删除掉
            BmobIMDBManager.getInstance(loginId).deleteConversation(getConversationId());
        }
        if (listener != null) {
            listener.internalDone(null);
        }
    }

    /**
     * 更新当前消息的接收状态,即已读/未读状态的处理
     *
     * @param msg
     */
    public void updateReceiveStatus(BmobIMMessage msg) {
        // Transient messages are never stored, so only stored messages get their read state
        // updated. This path uses client directly and needs it set.
        if (!msg.isTransient()) {
            msg.setReceiveStatus(BmobIMReceiveStatus.READ.getStatus());
            BmobIMDBManager.getInstance(client.getCurrentUid()).insertOrUpdateMessage(msg);
        } else {
            IMLogger.i("msg is transient");
        }
    }

    /**
     * 更新最新消息的接收状态，即主页的已读/未读状态。这个方法并不会将消息的已读状态发送给对方，是单纯的将当前的最后一条消息的状态进行更新
     */
    public void updateLocalCache() {
        // Marks the conversation's stored messages as received locally; nothing is sent to the
        // peer.
        String loginId = BmobIM.getInstance().getCurrentUid();
        if (!checkUid(loginId, null)) {
            return;
        }
        BmobIMDBManager.getInstance(loginId).updateReceiveStatus(getConversationId());
    }
}
