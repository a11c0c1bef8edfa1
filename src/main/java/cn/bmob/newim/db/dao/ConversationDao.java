/*
 * Maps conversations to the CONVERSATION table for greenDAO. It binds entity fields to insert and
 * update statements by index and rebuilds entities from cursor columns at the same positions. The
 * static bind, string and id helpers handle nullable columns and are also used by MessageDao and
 * UserInfoDao. Each loaded entity is given the session so it can reach other DAOs.
 */
package cn.bmob.newim.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.bmob.newim.bean.BmobIMConversation;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 会话表CONVERSATION，会话id唯一
 */
public class ConversationDao extends AbstractDao<BmobIMConversation, Long> {

    public static final String TABLENAME = "CONVERSATION";

    /**
     * Each Property ordinal is its column position: readEntity reads it at offset + ordinal and
     * bindValues binds it at ordinal + 1.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ConversationId = new Property(1, String.class, "conversationId", false, "CONVERSATION_ID");
        public final static Property ConversationType = new Property(2, int.class, "conversationType", false, "CONVERSATION_TYPE");
        public final static Property ConversationTitle = new Property(3, String.class, "conversationTitle", false, "CONVERSATION_TITLE");
        public final static Property ConversationIcon = new Property(4, String.class, "conversationIcon", false, "CONVERSATION_ICON");
        public final static Property UnreadCount = new Property(5, int.class, "unreadCount", false, "UNREAD_COUNT");
        public final static Property UpdateTime = new Property(6, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property IsTop = new Property(7, Boolean.class, "isTop", false, "IS_TOP");
        public final static Property Draft = new Property(8, String.class, "draft", false, "DRAFT");
    }

    private final DaoSession daoSession;

    public ConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The conversation id is NOT NULL UNIQUE, so two rows can never share it. ifNotExists adds
        // IF NOT EXISTS so a repeat call does not fail.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"CONVERSATION\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,\"CONVERSATION_ID\" TEXT NOT NULL UNIQUE,"
                + "\"CONVERSATION_TYPE\" INTEGER NOT NULL,\"CONVERSATION_TITLE\" TEXT,\"CONVERSATION_ICON\" TEXT,"
                + "\"UNREAD_COUNT\" INTEGER NOT NULL,\"UPDATE_TIME\" INTEGER NOT NULL,\"IS_TOP\" INTEGER,\"DRAFT\" TEXT);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BmobIMConversation entity) {
        // Clears earlier bindings so any column skipped below is written as NULL, not as the
        // previous entity's value.
        stmt.clearBindings();
        // A null id leaves _id NULL, so SQLite assigns the next autoincrement value.
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        // The conversation id must not be null; SQLiteStatement.bindString rejects null.
        stmt.bindString(2, entity.getConversationId());
        stmt.bindLong(3, entity.getConversationType());
        bind(stmt, 4, entity.getConversationTitle());
        bind(stmt, 5, entity.getConversationIcon());
        stmt.bindLong(6, entity.getUnreadCount());
        stmt.bindLong(7, entity.getUpdateTime());
        if (entity.getIsTop() != null) {
            // Stores true as 1 and false as 0. A null isTop stays NULL, keeping three states.
            stmt.bindLong(8, entity.getIsTop() ? 1L : 0L);
        }
        bind(stmt, 9, entity.getDraft());
    }

    /**
     * Skips null so the column stays NULL after clearBindings.
     */
    static void bind(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    /**
     * Returns null for a NULL column instead of reading it.
     */
    static String string(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    /**
     * Keeps NULL as null, so a row without an id reads back with a null key rather than 0.
     */
    static Long id(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    @Override
    protected void attachEntity(BmobIMConversation entity) {
        super.attachEntity(entity);
        // Called after super so the entity holds the session and can load related data through it.
        entity.__setDaoSession(daoSession);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return id(cursor, offset);
    }

    @Override
    protected BmobIMConversation readEntity(Cursor cursor, int offset) {
        BmobIMConversation entity = new BmobIMConversation();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, BmobIMConversation entity, int offset) {
        // offset is the cursor index of the id column; the other columns follow at offset +
        // ordinal.
        entity.setId(id(cursor, offset));
        // Read directly because the column is NOT NULL.
        entity.setConversationId(cursor.getString(offset + 1));
        entity.setConversationType(cursor.getInt(offset + 2));
        entity.setConversationTitle(string(cursor, offset + 3));
        entity.setConversationIcon(string(cursor, offset + 4));
        entity.setUnreadCount(cursor.getInt(offset + 5));
        entity.setUpdateTime(cursor.getLong(offset + 6));
        // A NULL column reads as null; any nonzero value reads as true.
        entity.setIsTop(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setDraft(string(cursor, offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(BmobIMConversation entity, long rowId) {
        // Writes the generated row id back into the entity so later updates and deletes can find
        // the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(BmobIMConversation entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
