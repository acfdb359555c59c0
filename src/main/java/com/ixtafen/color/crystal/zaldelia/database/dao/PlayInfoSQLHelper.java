/*
 * Keeps per-picture play state (paths, timestamps, theme and done flag) in SQLite through a lazily
 * created singleton. Each public method takes the shared handle from getSQLiteDatabase, which
 * raises the holder count and reopens the handle if needed. It then releases the handle through
 * closeSQLiteDatabase, which closes it when the count reaches zero. Rows become PlayInfoBean
 * through cursorToBean, and beans are written through beanToValues for updates or a positional
 * INSERT OR REPLACE statement for upserts. The query and insert methods catch errors and return an
 * empty list, null or false. deletePlayInfo and upPlayInfo catch nothing.
 */
package com.ixtafen.color.crystal.zaldelia.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ixtafen.color.crystal.zaldelia.MainApplication;
import com.ixtafen.color.crystal.zaldelia.database.obj.PlayInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stores one row per play_key in a single table. All callers share one connection, and openCount counts
 * how many hold it.
 */
public class PlayInfoSQLHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, not onCreate, on databases that already
     * exist.
     */
    private static final int VERSION = 1;
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built helper.
     */
    private static volatile PlayInfoSQLHelper instance;
    /**
     * The handle is cached and shared by all callers. It is replaced only when it is null or
     * closed.
     */
    private SQLiteDatabase mDb;
    /**
     * Raised in getSQLiteDatabase and lowered in closeSQLiteDatabase. Each open needs exactly one
     * matching release for the count to reach zero.
     */
    private final AtomicInteger openCount = new AtomicInteger();

    /**
     * Also passed as the database file name in the constructor.
     */
    private static final String TABLE_PLAY_INFO = "db_play_info";
    private static final String PLAY_KEY = "play_key";
    private static final String UP_AT = "up_At";
    private static final String SHOW_AT = "show_At";
    private static final String SVG_KEY = "svg_key";
    private static final String SVG_PATH = "svg_path";
    private static final String FILE_NAME = "file_name";
    private static final String IS_DONE = "is_done";
    private static final String SRC_IMG_PATH = "src_img_path";
    private static final String LATEST_IMG_PATH = "latest_img_path";
    private static final String THEME = "theme";


    /**
     * Maps every column for db.update, including play_key, so an update writes the key back
     * unchanged. isDone is stored as 1 or 0 because SQLite has no boolean type.
     */
    private ContentValues beanToValues(PlayInfoBean infoBean) {

        ContentValues cns = new ContentValues();
        cns.put(PLAY_KEY, infoBean.playKey);
        cns.put(FILE_NAME, infoBean.fileName);
        cns.put(LATEST_IMG_PATH, infoBean.playImgPath);
        cns.put(UP_AT, infoBean.upAt);

        cns.put(SHOW_AT, infoBean.showAt);
        cns.put(SRC_IMG_PATH, infoBean.srcImgPath);

        cns.put(SVG_PATH, infoBean.svgPath);
        cns.put(IS_DONE, infoBean.isDone ? 1 : 0);

        cns.put(THEME, infoBean.theme);
        cns.put(SVG_KEY, infoBean.svgKey);
        return cns;
    }


    // The database is only closed once every caller has released it.
    private synchronized void closeSQLiteDatabase(SQLiteDatabase db) {
        // Example: two readers open, so the count is 2. The first release leaves 1 and keeps the
        // handle, and the second reaches 0 and closes it. This method shares a lock with
        // getSQLiteDatabase, so a close cannot run between a reopen check and its use.
        int i = openCount.decrementAndGet();
        if (i == 0 && db != null) {
            db.close();
        }
    }

    /**
     * Columns are looked up by name, so their order in SELECT * does not matter. isDone is true
     * only for a stored value of exactly 1.
     */
    private PlayInfoBean cursorToBean(Cursor cursor) {
        PlayInfoBean infoBean = new PlayInfoBean();
        infoBean.playKey = cursor.getString(cursor.getColumnIndex(PLAY_KEY));
        infoBean.fileName = cursor.getString(cursor.getColumnIndex(FILE_NAME));

        infoBean.upAt = cursor.getLong(cursor.getColumnIndex(UP_AT));
        infoBean.showAt = cursor.getLong(cursor.getColumnIndex(SHOW_AT));
        infoBean.svgKey = cursor.getString(cursor.getColumnIndex(SVG_KEY));

        infoBean.svgPath = cursor.getString(cursor.getColumnIndex(SVG_PATH));
        infoBean.theme = cursor.getString(cursor.getColumnIndex(THEME));
        infoBean.isDone = cursor.getInt(cursor.getColumnIndex(IS_DONE)) == 1;

        infoBean.playImgPath = cursor.getString(cursor.getColumnIndex(LATEST_IMG_PATH));
        infoBean.srcImgPath = cursor.getString(cursor.getColumnIndex(SRC_IMG_PATH));

        return infoBean;

    }

    /**
     * Values are bound by position, so this column order must match the Object arrays in both
     * insert methods: key, file name, svg path, source image, up_At, show_At, theme, svg key, done
     * flag, latest image. A row with the same play_key is replaced whole.
     */
    private String getInsertOrReplaceSql() {
        return "INSERT OR REPLACE INTO " + TABLE_PLAY_INFO + " (" +
                PLAY_KEY + ',' + FILE_NAME + ',' +
                SVG_PATH + ',' + SRC_IMG_PATH + ',' +
                UP_AT + ',' + SHOW_AT + ',' +
                THEME + ',' + SVG_KEY + ',' +
                IS_DONE + ',' + LATEST_IMG_PATH + ')' +
                "VALUES" + '(' +
                "?" + ",?" + ",?" + ",?" + ",?" + ",?" + ",?" + ",?" + ",?" + ",?)";
    }

    /**
     * The unlocked check skips the lock once the helper exists. The second check inside the lock
     * stops two threads from each building one.
     */
    public static PlayInfoSQLHelper getInstance() {
        if (instance == null) {
            synchronized (PlayInfoSQLHelper.class) {
                if (instance == null) {
                    instance = new PlayInfoSQLHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Each call counts as one holder and must be paired with closeSQLiteDatabase. isRead is not
     * consulted, and the handle from getReadableDatabase is also used for writes.
     */
    private synchronized SQLiteDatabase getSQLiteDatabase(boolean isRead) {
        openCount.incrementAndGet();
        if (mDb == null || !mDb.isOpen()) {
            mDb = getReadableDatabase();
        }
        return mDb;
    }

    /**
     * Opens a database file named db_play_info in the application context at VERSION.
     */
    private PlayInfoSQLHelper() {
        super(MainApplication.getAppContext(), TABLE_PLAY_INFO, null, VERSION);
    }

    /**
     * An exception from delete propagates before closeSQLiteDatabase runs.
     */
    public void deletePlayInfo(String playKey) {
        final SQLiteDatabase db = getSQLiteDatabase(true);
        if (db != null) {
            db.delete(TABLE_PLAY_INFO, PLAY_KEY + "=?", new String[]{playKey});
            closeSQLiteDatabase(db);
        }
    }

    /**
     * Returns only rows whose show_At is earlier than now, newest up_At first. Example: at
     * now=1000, a row with show_At 1500 is left out and one with the default show_At 0 is
     * included. If an error occurs, the rows read so far are returned.
     */
    public List<PlayInfoBean> getAllPlayInfos() {
        Cursor cursor;
        List<PlayInfoBean> list = new ArrayList<>();

        final SQLiteDatabase db = getSQLiteDatabase(true);
        if (db != null) {
            try {
                String rawSql = "SELECT * FROM " + TABLE_PLAY_INFO + "  WHERE " +
                        SHOW_AT + " <? " + " ORDER BY " + UP_AT + " DESC";


                // show_At has numeric affinity, so the time bound as a string is converted and
                // compared as a number.
                cursor = db.rawQuery(rawSql, new String[]{String.valueOf(System.currentTimeMillis())});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        list.add(cursorToBean(cursor));
                    }
                    cursor.close();
                }
            } catch (Exception ignored) {

            }
            closeSQLiteDatabase(db);
        }
        return list;
    }

    /**
     * A null or empty id returns null without opening the database. On success, the method
     * releases the handle and returns inside the try. A failed query or a null cursor reaches the
     * release after the catch instead.
     */
    public PlayInfoBean getPlayInfo(String playId) {
        if (!TextUtils.isEmpty(playId)) {
            Cursor cursor;
            final SQLiteDatabase db = getSQLiteDatabase(true);
            if (db != null) {
                try {
                    String rawSql = "SELECT * FROM " + TABLE_PLAY_INFO + "  WHERE  " +
                            PLAY_KEY + "=?";

                    cursor = db.rawQuery(rawSql, new String[]{playId});
                    if (cursor != null) {
                        PlayInfoBean bean = null;
                        // play_key is the primary key, so at most one row can match.
                        if (cursor.moveToFirst()) {
                            bean = cursorToBean(cursor);
                        }
                        cursor.close();
                        closeSQLiteDatabase(db);
                        return bean;
                    }
                } catch (Exception ignored) {

                }
                closeSQLiteDatabase(db);
            }
        }
        return null;
    }

    /**
     * A null or empty theme gives an empty list. Matching rows are returned whatever their show_At
     * is, and with no ORDER BY they have no set order.
     */
    public List<PlayInfoBean> getThemePlayInfos(String theme) {
        List<PlayInfoBean> list = new ArrayList<>();
        if (!TextUtils.isEmpty(theme)) {
            Cursor cursor;
            final SQLiteDatabase db = getSQLiteDatabase(true);
            if (db != null) {
                try {
                    String rawSql = "SELECT * FROM " + TABLE_PLAY_INFO + "  WHERE " +
                            THEME + "=? ";
                    cursor = db.rawQuery(rawSql, new String[]{theme});
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            list.add(cursorToBean(cursor));
                        }
                        cursor.close();
                    }
                } catch (Exception ignored) {

                }
                closeSQLiteDatabase(db);
            }
        }
        return list;
    }

    /**
     * Stamps up_At with the current time instead of bean.upAt, so each single upsert moves the row
     * to the top of getAllPlayInfos. A null bean returns false.
     */
    public boolean insertOrUpSvgInfo(PlayInfoBean bean) {
        boolean isSuccess = false;
        if (bean != null) {
            String sql = getInsertOrReplaceSql();
            final SQLiteDatabase db = getSQLiteDatabase(true);
            if (db != null) {
                try {
                    db.execSQL(sql, new Object[]{
                            bean.playKey, bean.fileName,
                            bean.svgPath, bean.srcImgPath,
                            System.currentTimeMillis(), bean.showAt,
                            bean.theme, bean.svgKey,
                            bean.isDone ? 1 : 0, bean.playImgPath});
                    isSuccess = true;
                } catch (SQLException ignored) {
                }
                closeSQLiteDatabase(db);
            }
            return isSuccess;
        }
        return isSuccess;


    }


    /**
     * Writes all beans in one transaction and keeps each bean's own upAt. On an SQLException,
     * setTransactionSuccessful is never reached and the whole batch is discarded. A null list
     * returns false, and an empty list returns true without writing anything.
     */
    public boolean insertOrUpSvgInfos(List<PlayInfoBean> list) {
        if (list != null) {
            String sql = getInsertOrReplaceSql();
            final SQLiteDatabase db = getSQLiteDatabase(true);
            if (db != null) {
                try {
                    db.beginTransaction();
                    for (PlayInfoBean bean : list) {
                        db.execSQL(sql, new Object[]{
                                bean.playKey, bean.fileName,
                                bean.svgPath, bean.srcImgPath,
                                bean.upAt, bean.showAt,
                                bean.theme, bean.svgKey,
                                bean.isDone ? 1 : 0, bean.playImgPath});

                    }
                    db.setTransactionSuccessful();
                    return true;
                } catch (SQLException e) {
                    return false;
                } finally {
                    // finally runs after the return value is chosen, so the commit or rollback
                    // happens here. The inTransaction check covers a throw from beginTransaction
                    // itself.
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    closeSQLiteDatabase(db);
                }
            }
        }
        return false;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Timestamps and is_done default to 0, and the text columns default to NULL, for values
        // the insert does not supply.
        String sql = "CREATE TABLE  " + TABLE_PLAY_INFO + "( " +
                PLAY_KEY + " varchar(255) PRIMARY KEY," +
                SVG_PATH + "  TEXT DEFAULT NULL," +
                FILE_NAME + "  TEXT DEFAULT NULL," +
                SVG_KEY + "  TEXT DEFAULT NULL," +
                SRC_IMG_PATH + "  TEXT DEFAULT NULL," +
                UP_AT + "  LONG DEFAULT 0," +
                SHOW_AT + "  LONG DEFAULT 0," +
                IS_DONE + "  LONG DEFAULT 0," +
                THEME + "  TEXT DEFAULT NULL," +
                LATEST_IMG_PATH + "  TEXT DEFAULT NULL);";
        sqLiteDatabase.execSQL(sql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Rewrites every column of the row keyed by playStateInfo.playKey and keeps the bean's own
     * upAt. Unlike the insert methods, it adds no row when the key is absent. A null bean throws
     * in beanToValues.
     */
    public void upPlayInfo(PlayInfoBean playStateInfo) {
        ContentValues cns = beanToValues(playStateInfo);
        final SQLiteDatabase db = getSQLiteDatabase(true);
        db.update(TABLE_PLAY_INFO, cns, PLAY_KEY + " =?", new String[]{playStateInfo.playKey});
        closeSQLiteDatabase(db);
    }
}
