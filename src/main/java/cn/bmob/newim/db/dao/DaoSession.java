/*
 * Builds the conversation, message and user-info DAOs over one database from the master's configs.
 * Each DAO gets its own copy of its config with the chosen identity scope. The session registers
 * each entity class with its DAO, so greenDAO's generic session calls and entity-attached calls
 * can find the right DAO.
 */
package cn.bmob.newim.db.dao;

import android.database.sqlite.SQLiteDatabase;

import cn.bmob.newim.bean.BmobIMConversation;
import cn.bmob.newim.bean.BmobIMMessage;
import cn.bmob.newim.bean.BmobIMUserInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * 一个库上的三个DAO
 */
public class DaoSession extends AbstractDaoSession {

    private final ConversationDao conversationDao;
    private final MessageDao messageDao;
    private final UserInfoDao userInfoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> configs) {
        super(db);
        // Each DAO gets this session, and ConversationDao keeps it to attach to loaded
        // conversations.
        conversationDao = new ConversationDao(config(configs, ConversationDao.class, type), this);
        messageDao = new MessageDao(config(configs, MessageDao.class, type), this);
        userInfoDao = new UserInfoDao(config(configs, UserInfoDao.class, type), this);
        // Maps each entity class to its DAO for the session's class-based operations.
        registerDao(BmobIMConversation.class, conversationDao);
        registerDao(BmobIMMessage.class, messageDao);
        registerDao(BmobIMUserInfo.class, userInfoDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> configs, Class<? extends AbstractDao<?, ?>> dao, IdentityScopeType type) {
        // Cloned so the identity scope set next belongs to this session only, and the master's
        // shared config stays unchanged for other sessions.
        DaoConfig config = configs.get(dao).clone();
        config.initIdentityScope(type);
        return config;
    }

    public ConversationDao getConversationDao() {
        return conversationDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }
}
