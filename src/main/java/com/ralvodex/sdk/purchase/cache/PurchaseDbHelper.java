/*
 * Defines the on-device SQLite database named by DB_NAME and its single table verorder_table,
 * which OrderVerifyDatabase reads and writes. One helper instance per process is built through a
 * holder class, using the application context captured on the first getInstance call.
 */
package com.ralvodex.sdk.purchase.cache;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作类
 */
public final class PurchaseDbHelper extends SQLiteOpenHelper {
    /**
     * Assigned from the first call's context and never replaced afterwards, so that first call
     * must pass a non-null context.
     */
    private static Context appContext;
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing databases, which drops
     * and recreates the table, so every stored order is lost.
     */
    private static final int DB_VERSION = 1;
    public static final String DB_NAME = "yifan_gp_ver";

    private PurchaseDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static class HelperHolder {
        /**
         * Built on first access to HelperHolder, which getInstance makes only after appContext has
         * been assigned.
         */
        private static final PurchaseDbHelper instance = new PurchaseDbHelper(appContext);
    }

    public static PurchaseDbHelper getInstance(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        return HelperHolder.instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // __creattime, __ver_status, __state and __purchaseState are NOT NULL, so every insert
            // must supply them, while __orderid has no unique constraint and can repeat.
            db.execSQL("CREATE TABLE verorder_table (__id INTEGER PRIMARY KEY AUTOINCREMENT,__orderid TEXT, __purchasetoken TEXT, __creattime INTEGER NOT NULL, __ver_status INTEGER NOT NULL,  __state INTEGER NOT NULL,  __purchaseState INTEGER NOT NULL,  __skutype TEXT,  __purchase TEXT )");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS verorder_table");
        db.execSQL("CREATE TABLE verorder_table (__id INTEGER PRIMARY KEY AUTOINCREMENT,__orderid TEXT, __purchasetoken TEXT, __creattime INTEGER NOT NULL, __ver_status INTEGER NOT NULL,  __state INTEGER NOT NULL,  __purchaseState INTEGER NOT NULL,  __skutype TEXT,  __purchase TEXT )");

    }
}
