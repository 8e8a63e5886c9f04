/*
 * Builds greenDAO sessions over the app database without registering any DAO classes. DbHelper
 * opens the SQLite file using SCHEMA_VERSION, and newSession wraps that database in an empty
 * DaoSession.
 */
package com.evsalio.lequan.greendao;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * GreenDao的入口：持有数据库，创建DaoSession。当前没有实体存入数据库，所以未注册任何Dao。
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * DbHelper passes this to SQLiteOpenHelper, so raising it makes existing installs run
     * DbHelper.onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Adapts a raw Android database to greenDAO's Database interface.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db);
    }
}
