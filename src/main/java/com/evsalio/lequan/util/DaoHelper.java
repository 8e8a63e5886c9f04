/*
 * Lazily opens one writable GreenDao database and session from the application context and returns
 * the same instances to every caller.
 */
package com.evsalio.lequan.util;

import android.database.sqlite.SQLiteDatabase;

import com.evsalio.lequan.MyApplication;
import com.evsalio.lequan.greendao.DaoMaster;
import com.evsalio.lequan.greendao.DaoSession;

/**
 * 数据库(GreenDao框架)帮助类
 *
 */
public class DaoHelper {
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;
    private static SQLiteDatabase database;

    /**
     * Each call builds a new helper, database handle and session and replaces the stored ones.
     * Calling it again after startup therefore hands later callers different instances.
     */
    public static void init() {
        DbHelper helper = new DbHelper(MyApplication.getInstance());
        database = helper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
    }

    public static DaoSession getDaoSession() {
        if (daoSession == null) {
            init();
        }
        return daoSession;
    }

    public static SQLiteDatabase getDatabase() {
        if (database == null) {
            init();
        }
        return database;
    }

}
