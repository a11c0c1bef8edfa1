/*
 * Maps user infos to the USER_INFO table for greenDAO, with one row per user id. It binds fields
 * by index for writes and reads them back at matching cursor offsets. Null handling reuses
 * ConversationDao's helpers. BmobIMDBManager matches rows on the unique user id before deciding to
 * insert or update.
 */
package cn.bmob.newim.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.bmob.newim.bean.BmobIMUserInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 用户信息表USER_INFO，用户id唯一
 */
public class UserInfoDao extends AbstractDao<BmobIMUserInfo, Long> {

    public static final String TABLENAME = "USER_INFO";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
    }

    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // USER_ID is NOT NULL UNIQUE, so inserting a second row for the same user fails.
        // updateBatchUserInfo avoids this by updating found rows.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"USER_INFO\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,\"USER_ID\" TEXT NOT NULL UNIQUE,\"NAME\" TEXT,\"AVATAR\" TEXT);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BmobIMUserInfo entity) {
        // Clears earlier bindings so a null name or avatar is written as NULL.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        // The user id must not be null; bindString rejects null.
        stmt.bindString(2, entity.getUserId());
        ConversationDao.bind(stmt, 3, entity.getName());
        ConversationDao.bind(stmt, 4, entity.getAvatar());
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return ConversationDao.id(cursor, offset);
    }

    @Override
    protected BmobIMUserInfo readEntity(Cursor cursor, int offset) {
        BmobIMUserInfo entity = new BmobIMUserInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, BmobIMUserInfo entity, int offset) {
        entity.setId(ConversationDao.id(cursor, offset));
        // Read without a null check because the column is NOT NULL.
        entity.setUserId(cursor.getString(offset + 1));
        entity.setName(ConversationDao.string(cursor, offset + 2));
        entity.setAvatar(ConversationDao.string(cursor, offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(BmobIMUserInfo entity, long rowId) {
        // Stores the new row id on the entity, so updateUserInfo can return it later.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(BmobIMUserInfo entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
