/*
 * Maps messages to the MESSAGE table for greenDAO. It writes entity fields to statements by index
 * and rebuilds messages from cursor columns at the same positions. It uses ConversationDao's
 * helpers for nullable text and ids. It has no unique column, so duplicate checks happen in
 * BmobIMDBManager. It also offers a lookup of a conversation's messages by the C_KEY_ID key.
 */
package cn.bmob.newim.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.bmob.newim.bean.BmobIMMessage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * 消息表MESSAGE：C_KEY_ID指向会话，U_KEY_ID指向发送者的用户信息
 */
public class MessageDao extends AbstractDao<BmobIMMessage, Long> {

    public static final String TABLENAME = "MESSAGE";

    public static class Properties {
        /**
         * The pattern is the same as ConversationDao: ordinal n is cursor offset + n and bind
         * index n + 1. For example, CreateTime (8) is bound at 9 and read at offset + 8.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ConversationId = new Property(1, String.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property ConversationType = new Property(2, int.class, "conversationType", false, "CONVERSATION_TYPE");
        public final static Property FromId = new Property(3, String.class, "fromId", false, "FROM_ID");
        public final static Property ToId = new Property(4, String.class, "toId", false, "TO_ID");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property MsgType = new Property(6, String.class, "msgType", false, "MSG_TYPE");
        public final static Property Extra = new Property(7, String.class, "extra", false, "EXTRA");
        public final static Property CreateTime = new Property(8, long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(9, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property SendStatus = new Property(10, int.class, "sendStatus", false, "SEND_STATUS");
        public final static Property ReceiveStatus = new Property(11, int.class, "receiveStatus", false, "RECEIVE_STATUS");
        public final static Property CKeyId = new Property(12, Long.class, "cKeyId", false, "C_KEY_ID");
        public final static Property UKeyId = new Property(13, Long.class, "uKeyId", false, "U_KEY_ID");
    }

    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Only the numeric status and time columns are NOT NULL. The conversation id, sender,
        // content and both key columns may be NULL.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"MESSAGE\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,\"CONVERSATION_ID\" TEXT,\"CONVERSATION_TYPE\" INTEGER NOT NULL,"
                + "\"FROM_ID\" TEXT,\"TO_ID\" TEXT,\"CONTENT\" TEXT,\"MSG_TYPE\" TEXT,\"EXTRA\" TEXT,"
                + "\"CREATE_TIME\" INTEGER NOT NULL,\"UPDATE_TIME\" INTEGER NOT NULL,\"SEND_STATUS\" INTEGER NOT NULL,"
                + "\"RECEIVE_STATUS\" INTEGER NOT NULL,\"C_KEY_ID\" INTEGER,\"U_KEY_ID\" INTEGER);");
    }

    /** 会话的全部消息，按时间先后 */
    public List<BmobIMMessage> _queryBmobIMConversation_Messages(Long cKeyId) {
        // Oldest first, by CREATE_TIME ascending; this differs from BmobIMDBManager's newest-first
        // pages.
        return queryBuilder().where(Properties.CKeyId.eq(cKeyId)).orderAsc(Properties.CreateTime).list();
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BmobIMMessage entity) {
        // Clears earlier values so skipped nullable fields, including both key ids, are written as
        // NULL.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        ConversationDao.bind(stmt, 2, entity.getConversationId());
        // The int fields are bound unconditionally because their columns are NOT NULL.
        stmt.bindLong(3, entity.getConversationType());
        ConversationDao.bind(stmt, 4, entity.getFromId());
        ConversationDao.bind(stmt, 5, entity.getToId());
        ConversationDao.bind(stmt, 6, entity.getContent());
        ConversationDao.bind(stmt, 7, entity.getMsgType());
        ConversationDao.bind(stmt, 8, entity.getExtra());
        stmt.bindLong(9, entity.getCreateTime());
        stmt.bindLong(10, entity.getUpdateTime());
        stmt.bindLong(11, entity.getSendStatus());
        stmt.bindLong(12, entity.getReceiveStatus());
        // Both key ids are nullable Longs, bound at 13 and 14 only when present.
        if (entity.getCkeyId() != null) {
            stmt.bindLong(13, entity.getCkeyId());
        }
        if (entity.getUKeyId() != null) {
            stmt.bindLong(14, entity.getUKeyId());
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Uses the shared helper so a NULL _id reads as null.
        return ConversationDao.id(cursor, offset);
    }

    @Override
    protected BmobIMMessage readEntity(Cursor cursor, int offset) {
        BmobIMMessage entity = new BmobIMMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, BmobIMMessage entity, int offset) {
        // Text and key columns go through the null-aware helpers. The NOT NULL numeric columns are
        // read directly.
        entity.setId(ConversationDao.id(cursor, offset));
        entity.setConversationId(ConversationDao.string(cursor, offset + 1));
        entity.setConversationType(cursor.getInt(offset + 2));
        entity.setFromId(ConversationDao.string(cursor, offset + 3));
        entity.setToId(ConversationDao.string(cursor, offset + 4));
        entity.setContent(ConversationDao.string(cursor, offset + 5));
        entity.setMsgType(ConversationDao.string(cursor, offset + 6));
        entity.setExtra(ConversationDao.string(cursor, offset + 7));
        // Times are read as long, so millisecond values beyond the int range survive.
        entity.setCreateTime(cursor.getLong(offset + 8));
        entity.setUpdateTime(cursor.getLong(offset + 9));
        entity.setSendStatus(cursor.getInt(offset + 10));
        entity.setReceiveStatus(cursor.getInt(offset + 11));
        // The C_KEY_ID column at offset + 12 fills the entity's conversation key.
        entity.setCkeyId(ConversationDao.id(cursor, offset + 12));
        entity.setUKeyId(ConversationDao.id(cursor, offset + 13));
    }

    @Override
    protected Long updateKeyAfterInsert(BmobIMMessage entity, long rowId) {
        // The new row id is stored on the message. BmobIMDBManager.insertOrUpdateMessage relies on
        // this so the caller's message gets its id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(BmobIMMessage entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
