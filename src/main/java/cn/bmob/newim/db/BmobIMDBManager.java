/*
 * Keeps one greenDAO session per user id, each over its own SQLite file, and wraps its three DAOs
 * in IM-level operations. getInstance opens the file on first use and caches the manager for that
 * uid. Conversations and user infos are keyed by unique text ids, and the lookup-then-write
 * methods are synchronized so the check and the write happen together. Messages are tied to
 * conversations by the conversation id column. Deleting a conversation or clearing all
 * conversations also deletes its messages, but not user infos. Query results reach listeners on
 * the calling thread, with a null error.
 */
package cn.bmob.newim.db;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMReceiveStatus;
import cn.bmob.newim.bean.BmobIMUserInfo;
import cn.bmob.newim.core.BmobIMClient;
import cn.bmob.newim.db.dao.ConversationDao;
import cn.bmob.newim.db.dao.DaoMaster;
import cn.bmob.newim.db.dao.DaoSession;
import cn.bmob.newim.db.dao.MessageDao;
import cn.bmob.newim.db.dao.UserInfoDao;
import cn.bmob.v3.exception.BmobException;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 每个用户一个本地库（bmobim_<uid>.db）：会话、消息和用户信息
 */
public class BmobIMDBManager {

    /**
     * Shared across all uids. It is only read and written inside the synchronized getInstance, so
     * two threads asking for a new uid get the same manager.
     */
    private static final Map<String, BmobIMDBManager> managers = new HashMap<String, BmobIMDBManager>();
    private final ConversationDao conversationDao;
    private final MessageDao messageDao;
    private final UserInfoDao userInfoDao;

    public interface DBQueryCallback {
        void done(BmobIMConversation c);
    }

    public interface DBQueryListener {
        void done(List<BmobIMMessage> list, BmobException e);
    }

    private BmobIMDBManager(String uid) {
        // The uid goes straight into the file name, so user "a1" gets bmobim_a1.db.
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(BmobIMClient.getContext(), "bmobim_" + uid + ".db");
        // getWritableDatabase runs OpenHelper.onCreate on a new file, which creates the tables.
        // newSession uses no identity scope, so every query builds new entity objects rather than
        // reusing cached ones.
        DaoSession session = new DaoMaster(helper.getWritableDatabase()).newSession();
        conversationDao = session.getConversationDao();
        messageDao = session.getMessageDao();
        userInfoDao = session.getUserInfoDao();
    }

    public static synchronized BmobIMDBManager getInstance(String uid) {
        BmobIMDBManager manager = managers.get(uid);
        if (manager == null) {
            manager = new BmobIMDBManager(uid);
            managers.put(uid, manager);
        }
        return manager;
    }

    public BmobIMUserInfo getUserInfo(String userId) {
        // USER_ID is UNIQUE, so at most one row matches; unique() returns null when none does.
        return userInfoDao.queryBuilder().where(UserInfoDao.Properties.UserId.eq(userId)).unique();
    }

    public long insertUserInfo(BmobIMUserInfo info) {
        return userInfoDao.insert(info);
    }

    public long updateUserInfo(BmobIMUserInfo info) {
        userInfoDao.update(info);
        // The returned value is the id already on info, not a count of updated rows.
        return info.getId();
    }

    /** 已有的用户按用户id更新，没有的插入 */
    public synchronized void updateBatchUserInfo(List<BmobIMUserInfo> infos) {
        for (BmobIMUserInfo info : infos) {
            BmobIMUserInfo local = getUserInfo(info.getUserId());
            if (local != null) {
                // Copying the stored row id makes update() target the existing row; without it the
                // update would match no row.
                info.setId(local.getId());
                userInfoDao.update(info);
            } else {
                userInfoDao.insert(info);
            }
        }
    }

    public List<BmobIMUserInfo> getAllUserInfo() {
        return userInfoDao.loadAll();
    }

    public BmobIMConversation getConversation(String conversationId) {
        return conversationDao.queryBuilder().where(ConversationDao.Properties.ConversationId.eq(conversationId)).unique();
    }

    /** 返回已存的会话，没有则插入c；cb在返回前收到同一对象 */
    public synchronized BmobIMConversation getOrCreateConversation(BmobIMConversation c, DBQueryCallback cb) {
        BmobIMConversation local = getConversation(c.getConversationId());
        if (local == null) {
            // Inserting writes the new row id back into c through updateKeyAfterInsert, so the
            // returned object carries its id.
            conversationDao.insert(c);
            local = c;
        }
        if (cb != null) {
            cb.done(local);
        }
        return local;
    }

    /** 最近更新的在前 */
    public List<BmobIMConversation> getAllConversation() {
        // Most recently updated first, by UPDATE_TIME descending.
        return conversationDao.queryBuilder().orderDesc(ConversationDao.Properties.UpdateTime).list();
    }

    /** 删除会话及其消息 */
    public synchronized void deleteConversation(String conversationId) {
        // Deletes by SQL without loading rows. With no identity scope there are no cached entities
        // to detach.
        conversationDao.queryBuilder().where(ConversationDao.Properties.ConversationId.eq(conversationId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        clearMessage(conversationId);
    }

    /**
     * Empties the conversation and message tables. USER_INFO rows stay.
     */
    public synchronized void clearAllConversion() {
        conversationDao.deleteAll();
        messageDao.deleteAll();
    }

    /** 没有行id的会话沿用同一会话id的行，以免替换后行id变化 */
    public synchronized void insertOrReplaceConversation(BmobIMConversation c) {
        // insertOrReplace with a null id would make SQLite drop the row that clashes on the UNIQUE
        // conversation id and insert a new one with a fresh id. Copying the stored id replaces it
        // in place instead.
        if (c.getId() == null) {
            BmobIMConversation local = getConversation(c.getConversationId());
            c.setId(local == null ? null : local.getId());
        }
        conversationDao.insertOrReplace(c);
    }

    private QueryBuilder<BmobIMMessage> unread() {
        // Base query for messages whose receive status equals UNREAD. Each caller adds its own
        // conditions.
        return messageDao.queryBuilder().where(MessageDao.Properties.ReceiveStatus.eq(BmobIMReceiveStatus.UNREAD.getStatus()));
    }

    public long getUnReadCount(String conversationId) {
        // A second where() is ANDed with the unread condition, giving unread messages of one
        // conversation only.
        return unread().where(MessageDao.Properties.ConversationId.eq(conversationId)).count();
    }

    public long getAllUnReadCount() {
        return unread().count();
    }

    /** 有id按id查，否则按会话、发送者和发送时间查 */
    public boolean containMessage(BmobIMMessage msg) {
        // A stored message is matched by its row id. An unsaved one falls back to the
        // conversation, sender and create time triple, so two messages from one sender in the same
        // millisecond count as one.
        if (msg.getId() != null) {
            return messageDao.load(msg.getId()) != null;
        }
        return messageDao.queryBuilder().where(MessageDao.Properties.ConversationId.eq(msg.getConversationId()),
                MessageDao.Properties.FromId.eq(msg.getFromId()),
                MessageDao.Properties.CreateTime.eq(msg.getCreateTime())).count() > 0;
    }

    /** 新消息插入后得到id */
    public void insertOrUpdateMessage(BmobIMMessage msg) {
        // With a null id this inserts and sets the new id on msg; with an id it replaces that row.
        messageDao.insertOrReplace(msg);
    }

    private QueryBuilder<BmobIMMessage> messages(String conversationId, int limit) {
        // Newest first, capped at limit rows.
        return messageDao.queryBuilder().where(MessageDao.Properties.ConversationId.eq(conversationId))
                .orderDesc(MessageDao.Properties.CreateTime).limit(limit);
    }

    /** 最新的limit条，新的在前 */
    public void loadMessages(String conversationId, int limit, DBQueryListener listener) {
        // Example: with limit 20 the 20 latest messages come back, newest at index 0. The error is
        // always null here.
        listener.done(messages(conversationId, limit).list(), null);
    }

    /** 早于createTime的limit条，新的在前 */
    public void loadMoreMessages(String conversationId, long createTime, int limit, DBQueryListener listener) {
        // The extra condition is ANDed before the limit applies. Example: with times 10 to 100 in
        // steps of 10, createTime 50 and limit 2, the result is 40 then 30.
        listener.done(messages(conversationId, limit).where(MessageDao.Properties.CreateTime.lt(createTime)).list(), null);
    }

    public void deleteMessage(BmobIMMessage msg) {
        messageDao.delete(msg);
    }

    public void deleteBatchMessages(List<BmobIMMessage> msgs) {
        messageDao.deleteInTx(msgs);
    }

    public void clearMessage(String conversationId) {
        // Deletes by conversation id only, without touching the conversation row.
        messageDao.queryBuilder().where(MessageDao.Properties.ConversationId.eq(conversationId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /** 会话的未读消息全部标为已读 */
    public synchronized void updateReceiveStatus(String conversationId) {
        // Loads only unread messages of the conversation; their status is then changed in memory.
        List<BmobIMMessage> list = unread().where(MessageDao.Properties.ConversationId.eq(conversationId)).list();
        for (BmobIMMessage msg : list) {
            msg.setReceiveStatus(BmobIMReceiveStatus.READ.getStatus());
        }
        // Writes all changed rows in one transaction, so they become read together.
        messageDao.updateInTx(list);
    }
}
