package com.sollenex.android.common.core.db;

import android.content.Context;

import com.sollenex.android.base.AppEngine;
import com.sollenex.android.community.model.DaoMaster;
import com.sollenex.android.community.model.DaoSession;

/**
 * The app's database: opened on first use, one session for all readers, closed when the app ends.
 */
public class DatabaseManager {

    static final String DATABASE_NAME = "snowball.db";

    private static DatabaseManager instance;

    private final DaoMaster.OpenHelper helper;
    private DaoSession daoSession;

    private DatabaseManager(Context context) {
        helper = new DaoMaster.OpenHelper(context.getApplicationContext(), DATABASE_NAME);
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager(AppEngine.getInstance().getContext());
        }
        return instance;
    }

    /**
     * Opens the database (creating its tables the first time) and keeps the session.
     */
    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        }
        return daoSession;
    }

    public synchronized boolean isOpen() {
        return daoSession != null;
    }

    /**
     * Drops the session's cached entities and closes the database; the next getDaoSession opens
     * it again.
     */
    public synchronized void close() {
        if (daoSession != null) {
            daoSession.clear();
            daoSession = null;
        }
        helper.close();
    }
}
