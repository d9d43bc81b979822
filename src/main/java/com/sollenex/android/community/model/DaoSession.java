/*
 * Builds one session over the status and user tables from the master's per-DAO configs. The
 * constructor clones each config, gives the clone the requested identity scope, wraps it in its
 * DAO and registers that DAO under its entity class. The getters hand out the same two DAO
 * instances for the whole life of the session, and clear empties both scopes together.
 */
package com.sollenex.android.community.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The session over the community tables: one DAO per entity, each with its own identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig statusDaoConfig;
    private final DaoConfig userDaoConfig;

    private final StatusDao statusDao;
    private final UserDao userDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from the master's template config and
        // from other sessions built from the same map.
        statusDaoConfig = daoConfigMap.get(StatusDao.class).clone();
        statusDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        statusDao = new StatusDao(statusDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        registerDao(Status.class, statusDao);
        registerDao(User.class, userDao);
    }

    /** Empties the identity scopes, so the next reads come from the database. */
    public void clear() {
        statusDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
    }

    public StatusDao getStatusDao() {
        return statusDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }
}
