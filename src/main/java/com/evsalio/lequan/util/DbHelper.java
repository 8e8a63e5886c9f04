/*
 * Opens the SQLite file that greenDAO works on, tying its version to DaoMaster.SCHEMA_VERSION so a
 * schema bump takes the usual SQLiteOpenHelper upgrade path.
 */
package com.evsalio.lequan.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evsalio.lequan.greendao.DaoMaster;

/**
 * 打开应用的数据库（GreenDao使用），版本号随DaoMaster.SCHEMA_VERSION。当前没有实体，所以没有要建的表。
 */
public class DbHelper extends SQLiteOpenHelper {
    /**
     * The file is created in the app's private database directory.
     */
    private static final String DB_NAME = "lequan.db";

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DaoMaster.SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Runs whenever SCHEMA_VERSION rises above the stored version; as written, it changes nothing
     * in the file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
