/*
 * Holds the greenDAO schema at version 1 and the helper that opens each database file. OpenHelper
 * creates all three tables when a file is first created. The constructor registers the three DAO
 * classes so that each session built from this master gets their configs.
 */
package cn.bmob.newim.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * 库结构版本1：会话、消息和用户信息三张表
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed to both SQLiteOpenHelper and greenDAO. Android calls onUpgrade when a stored file has
     * a lower version than this.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Creation order does not matter, since the SQL declares no foreign key constraints.
        ConversationDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        UserInfoDao.createTable(db, ifNotExists);
    }

    public static class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name) {
            // A null cursor factory means Android's default cursors.
            super(context, name, null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // IF NOT EXISTS is left out because onCreate only runs on a brand-new file.
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds a DaoConfig to daoConfigMap, which newSession passes to
        // DaoSession.
        registerDaoClass(ConversationDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(UserInfoDao.class);
    }

    @Override
    public DaoSession newSession() {
        // IdentityScopeType.None means loads are not cached, so each read returns new objects.
        return new DaoSession(db, IdentityScopeType.None, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
