/*
 * Holds the greenDAO data-access objects for one database connection: here a single DAO for
 * MyMessage, built from a per-session copy of its configuration so that its identity cache belongs
 * to this session.
 */
package com.oblevik.yqtui.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig myMessageDaoConfig;

    private final MyMessageDao myMessageDao;


    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold a config for MyMessageDao; a missing entry makes clone throw a
        // NullPointerException.
        myMessageDaoConfig = daoConfigMap.get(MyMessageDao.class).clone();
        myMessageDaoConfig.initIdentityScope(type);

        myMessageDao = new MyMessageDao(myMessageDaoConfig, this);

        registerDao(MyMessage.class, myMessageDao);
    }
    
    public void clear() {
        myMessageDaoConfig.getIdentityScope().clear();
    }

    public MyMessageDao getMyMessageDao() {
        return myMessageDao;
    }

}
