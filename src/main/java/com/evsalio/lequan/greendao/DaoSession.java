/*
 * Empty greenDAO session bound to the database that DaoMaster hands it.
 */
package com.evsalio.lequan.greendao;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;

/**
 * GreenDao的会话，由DaoMaster.newSession()创建。当前没有实体，所以不持有任何Dao。
 */
public class DaoSession extends AbstractDaoSession {

    public DaoSession(Database db) {
        super(db);
    }
}
