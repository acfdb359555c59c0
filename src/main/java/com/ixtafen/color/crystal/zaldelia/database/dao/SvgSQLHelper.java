/*
 * A singleton SQLiteOpenHelper keeps one table of SvgInfoBean records keyed by svg_key and offers
 * typed queries, single and batch upserts, and an insert that skips keys already present. Every
 * public operation borrows the shared database through getSQLiteDatabase and returns it through
 * closeSQLiteDatabase. An AtomicInteger counts the current borrowers, so the connection is closed
 * only when the last one finishes. Queries go through getSvgList, which maps each cursor row with
 * cursorToBean. Writes map beans either through beanToValues or through the positional arguments
 * of getInsertOrReplaceSql.
 */
package com.ixtafen.color.crystal.zaldelia.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ixtafen.color.crystal.zaldelia.MainApplication;
import com.ixtafen.color.crystal.zaldelia.database.obj.SvgInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * describtion: 图片信息数据库
 */

public class SvgSQLHelper extends SQLiteOpenHelper {
    /** 数据库名 */
    private static final String TABLE_SVG_INFO = "db_svg_info";
    /** 数据库版本 */
    private static final int VERSION = 2;
    /** 默认主题名 */
    private static final String DEFAULT_THEME_NAME = "default";
    /**
     *  数据库字段列表
     */
    private static final String SVG_KEY = "svg_key";
    private static final String THEME = "theme";
    private static final String FILE_NAME = "file_name";
    private static final String IS_HIDE = "is_hide";
    private static final String SRC_IMG_PATH = "src_img_path";
    private static final String SVG_PATH = "svg_path";
    private static final String IS_ENCRYPTION = "isEncryption";
    private static final String IS_FREE = "isFree";
    private static final String IS_VIDEO = "isVideo";
    private static final String IS_EXISTS_SVG_FILE = "isExistsSvgFile";
    private static final String IS_VIDEO_UNLOCK = "isVideoUnLock";
    private static final String IS_DAY_VIDEO_UNLOCK = "isDayVideoUnLock";
    private static final String SHOW_AT = "showAt";
    private static final String SVG_VERSION = "version";
    private static final String PLAY_KEY = "play_key";
    private static final String PLAY_IMG_PATH = "play_img_path";
    /**
     * New-show time and is_showed are the two columns added by the version 2 upgrade; onCreate
     * also declares them so fresh installs match upgraded ones.
     */
    private static final String NEW_SHOW_TIME = "new_show_time";

    private static final String IS_SHOWED = "is_showed";


    /** 隐藏字段标记 */
    private static final int HIDE = -1;
    /**
     * Hidden rows store -1 and visible rows store 1; every filtered query below matches is_hide
     * against DISPLAY, so only rows stored as exactly 1 are returned.
     */
    private static final int DISPLAY = 1;
    /** 唯一实例 */
    private static volatile SvgSQLHelper instance;
    /** SQLite 数据库 引用 */
    private SQLiteDatabase mDb;
    /** 数据库打开锁 */
    private final AtomicInteger LOCK = new AtomicInteger();
    /**
     * 构造方法
     */
    private SvgSQLHelper() {
        // The database file is named by TABLE_SVG_INFO and opened with the application context, so
        // the singleton holds no activity.
        super(MainApplication.getAppContext(), TABLE_SVG_INFO, null, VERSION);
    }

    /**
     * 使用单例模式
     */
    public static SvgSQLHelper getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the locked second check stops two threads from each creating one.
        if (instance == null) {
            synchronized (SvgSQLHelper.class) {
                if (instance == null) {
                    instance = new SvgSQLHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 创建数据库，做基本的建表操作以及版本记录
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建SQLite 语句
        String sql = "CREATE TABLE " + " " + TABLE_SVG_INFO + "(" +
                " " + SVG_KEY + " varchar(255) PRIMARY KEY," +
                " " + SVG_PATH + "  TEXT DEFAULT NULL," +
                " " + FILE_NAME + "  TEXT DEFAULT NULL," +
                " " + SRC_IMG_PATH + "  TEXT DEFAULT NULL," +
                " " + IS_FREE + "  INTERGE DEFAULT 0," +
                " " + IS_VIDEO + "  INTEGER DEFAULT 0," +
                " " + IS_VIDEO_UNLOCK + "  INTEGER  DEFAULT 0," +
                " " + IS_DAY_VIDEO_UNLOCK + "  INTEGER  DEFAULT 0," +
                " " + SHOW_AT + "  LONG DEFAULT 0," +
                " " + THEME + "  TEXT DEFAULT NULL," +
                " " + IS_ENCRYPTION + "  INTEGER DEFAULT 0," +
                " " + IS_EXISTS_SVG_FILE + "  INTEGER DEFAULT 0," +
                " " + SVG_VERSION + "  INTEGER DEFAULT 0," +
                " " + IS_HIDE + "  INTEGER DEFAULT 1," +
                " " + PLAY_KEY + "  TEXT DEFAULT NULL," +
                " " + PLAY_IMG_PATH + "  TEXT DEFAULT NULL," +
                " " + NEW_SHOW_TIME + "  LONG default 0, " +
                " " + IS_SHOWED + "  INTEGER default 0 " +
                ");";

        //执行建表 SQL
        db.execSQL(sql);
    }

    /**
     * 数据库版本更新
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each version step adds only its own columns; a device upgrading from 1 gets both version
        // 2 columns with default 0, the same defaults onCreate uses.
        if(oldVersion<2){
            db.execSQL("Alter table "+TABLE_SVG_INFO+" add column new_show_time  LONG  default 0   ");
            db.execSQL("Alter table "+TABLE_SVG_INFO+" add column is_showed  INTEGER  default 0   ");
        }
    }

    /**
     * 通过传入 Bean 获取内容值对象
     */
    private ContentValues beanToValues(SvgInfoBean bean) {
        // Used only by insertNotExistsSvgInfos; booleans become 1/0 except is_hide, which uses the
        // HIDE/DISPLAY markers so the visibility filters in the queries work.
        ContentValues cv = new ContentValues();
        cv.put(SVG_KEY, bean.svgKey);
        cv.put(FILE_NAME, bean.fileName);
        cv.put(IS_ENCRYPTION, bean.isEncryption ? 1 : 0);

        cv.put(IS_FREE, bean.isFree ? 1 : 0);
        cv.put(IS_VIDEO, bean.isVideo ? 1 : 0);
        cv.put(IS_EXISTS_SVG_FILE, bean.isExistsSvgFile ? 1 : 0);

        cv.put(PLAY_IMG_PATH, bean.playImgPath);
        cv.put(PLAY_KEY, bean.playKey);
        cv.put(SHOW_AT, bean.showAt);
        cv.put(SRC_IMG_PATH, bean.srcImgPath);
        cv.put(SVG_PATH, bean.svgPath);
        cv.put(SVG_VERSION, bean.version);
        cv.put(THEME, bean.theme);
        // Unlike the neighbouring flags, these two are put as boolean values rather than mapped to
        // 1/0 explicitly; cursorToBean reads them back as true only when the stored integer equals
        // 1.
        cv.put(IS_VIDEO_UNLOCK, bean.isVideoUnLocked);
        cv.put(IS_DAY_VIDEO_UNLOCK, bean.isDayVideoUnLocked);

        cv.put(IS_HIDE, bean.isHide ? HIDE : DISPLAY);
        cv.put(NEW_SHOW_TIME, bean.newShowTime);
        cv.put(IS_SHOWED, bean.isShowed ? 1 : 0);

        return cv;
    }

    /**
     * 并发时的自动关闭判断
     */
    private synchronized void closeSQLiteDatabase(SQLiteDatabase mDb) {
        // Decrements the borrower count and closes only when it reaches zero; e.g. two concurrent
        // queries raise it to 2, the first return leaves 1 and keeps the connection open, and the
        // second return reaches 0 and closes it. It still decrements when mDb is null, which
        // releases a count taken before a failed open.
        if (LOCK.decrementAndGet() == 0 && mDb != null) {
            mDb.close();
        }
    }

    /**
     * 游标 转 SvgInfoBean
     */
    private SvgInfoBean cursorToBean(Cursor cursor) {
        SvgInfoBean svgInfoBean = new SvgInfoBean();

        svgInfoBean.svgKey = cursor.getString(cursor.getColumnIndex(SVG_KEY));
        svgInfoBean.isFree = cursor.getInt(cursor.getColumnIndex(IS_FREE)) == 1;
        svgInfoBean.isEncryption = cursor.getInt(cursor.getColumnIndex(IS_ENCRYPTION)) == 1;

        svgInfoBean.isExistsSvgFile = cursor.getInt(cursor.getColumnIndex(IS_EXISTS_SVG_FILE)) == 1;
        svgInfoBean.isVideo = cursor.getInt(cursor.getColumnIndex(IS_VIDEO)) == 1;
        svgInfoBean.isVideoUnLocked = cursor.getInt(cursor.getColumnIndex(IS_VIDEO_UNLOCK)) == 1;
        svgInfoBean.isDayVideoUnLocked = cursor.getInt(cursor.getColumnIndex(IS_DAY_VIDEO_UNLOCK)) == 1;
        // isHide is true only for the HIDE marker -1; any other stored value reads back as
        // visible.
        svgInfoBean.isHide = cursor.getInt(cursor.getColumnIndex(IS_HIDE)) == HIDE;
        svgInfoBean.showAt = cursor.getLong(cursor.getColumnIndex(SHOW_AT));
        svgInfoBean.svgPath = cursor.getString(cursor.getColumnIndex(SVG_PATH));
        svgInfoBean.fileName = cursor.getString(cursor.getColumnIndex(FILE_NAME));
        svgInfoBean.theme = cursor.getString(cursor.getColumnIndex(THEME));
        svgInfoBean.version = cursor.getInt(cursor.getColumnIndex(SVG_VERSION));
        svgInfoBean.playImgPath = cursor.getString(cursor.getColumnIndex(PLAY_IMG_PATH));
        svgInfoBean.playKey = cursor.getString(cursor.getColumnIndex(PLAY_KEY));
        svgInfoBean.srcImgPath = cursor.getString(cursor.getColumnIndex(SRC_IMG_PATH));
        svgInfoBean.newShowTime = cursor.getLong(cursor.getColumnIndex(NEW_SHOW_TIME));
        svgInfoBean.isShowed = cursor.getInt(cursor.getColumnIndex(IS_SHOWED)) ==1;
        return svgInfoBean;
    }

    /**
     * 获取数据库对象（读写均使用同一个可读数据库对象）
     */
    private synchronized SQLiteDatabase getSQLiteDatabase(boolean isRead) {
        // The count is raised before opening, so every call must be paired with exactly one
        // closeSQLiteDatabase call, even if the open fails.
        LOCK.incrementAndGet();
        if (mDb == null || !mDb.isOpen()) {
            // The isRead flag is not consulted; a closed or missing handle is reopened and then
            // shared by readers and writers alike.
            mDb = getReadableDatabase();
        }
        return mDb;
    }

    /**
     * 通过 SQLite 查询所有Svg信息
     */
    public List<SvgInfoBean> getAllSvgInfos() {
        // No filter is applied, so hidden rows and every theme are included.
        String sql = "SELECT * FROM " + TABLE_SVG_INFO;
        return getSvgList(sql);
    }

    /**
     * 通过 SQLite 查询默认主题的状态为未展示过，并且在特定时间段内的，按照时间排序最新的特定条数
     */
    public List<SvgInfoBean> getNewDefaultSvgInfos(long beforeTime,long afterTime, int count) {
        // Here beforeTime is the upper bound and afterTime the lower, both exclusive; e.g.
        // beforeTime 200 and afterTime 100 match showAt 101 to 199. Only default-theme, visible,
        // never-shown rows with no new-show time qualify, newest first.
        String sql = "SELECT * FROM " + TABLE_SVG_INFO
                +" "+"WHERE " + " " + THEME + "=?" + " "
                +" "+"AND " + " " + IS_HIDE + " =?" + " "
                +" "+"AND " + " "  + IS_SHOWED+"="  +" ?" + " "
                +" "+"AND " + " "  + NEW_SHOW_TIME+" =" +" ?" + " "
                +" "+"AND " + " "  + SHOW_AT+" <" +" ?" + " "
                +" "+"AND " + " "  + SHOW_AT+" >"+" ?" + " "
                +" "+"ORDER BY " +SHOW_AT+" DESC "
                + " LIMIT " +" ?"+" OFFSET "+" ? ";

        // The arguments follow the placeholder order: theme, visibility, is_showed 0,
        // new_show_time 0, upper bound, lower bound, then the LIMIT count and OFFSET 0.
        return getSvgList(sql,DEFAULT_THEME_NAME,String.valueOf(DISPLAY),String.valueOf(0),
                String.valueOf(0),String.valueOf(beforeTime),String.valueOf(afterTime),
                String.valueOf(count),String.valueOf(0));
    }

    /**
     * 通过 SQLite 查询默认主题的状态为未展示过，并且在特定时间之后的，按照时间正序的特定条数
     */
    public List<SvgInfoBean> getNewDefaultSvgInfos(long afterTime, int count) {
        // Oldest first after afterTime: with afterTime 100, count 3 and rows at showAt 90, 120,
        // 150, 180 and 210, it returns 120, 150 and 180.
        String sql = "SELECT * FROM " + TABLE_SVG_INFO
                +" "+"WHERE " + " " + THEME + "=?" + " "
                +" "+"AND " + " " + IS_HIDE + " =?" + " "
                +" "+"AND " + " "  + SHOW_AT+">" +" ?" + " "
                +" "+"AND " + " "  + IS_SHOWED+"="  +" ?" + " "
                +" "+"AND " + " "  + NEW_SHOW_TIME+" =" +" ?" + " "
                +" "+"ORDER BY " +SHOW_AT+" ASC "
                + " LIMIT " +" ?"+" OFFSET "+" ? ";

        // The argument order differs from the four-argument overload because the showAt condition
        // comes before the is_showed and new_show_time conditions here.
        return getSvgList(sql,DEFAULT_THEME_NAME,String.valueOf(DISPLAY),String.valueOf(afterTime),
                String.valueOf(0),String.valueOf(0),
                String.valueOf(count),String.valueOf(0));
    }

    /**
     * 通过 SQLite 查询默认主题的状态为已展示，并且设置过新展示时间的所有信息，按新展示时间倒序
     */
    public List<SvgInfoBean> getNewShowedDefaultSvgInfos() {
        // Has no limit; it returns every visible default-theme row already marked shown (1) whose
        // new-show time is above 0, latest new-show time first.
        String sql = "SELECT * FROM " + TABLE_SVG_INFO
                +" "+"WHERE " + " " + THEME + "=?" + " "
                +" "+"AND " + " " + IS_HIDE + " =?" + " "
                +" "+"AND " + " "  + IS_SHOWED+" =" +" ?" + " "
                +" "+"AND " + " "  + NEW_SHOW_TIME+" >" +" ?" + " "
                +" "+"ORDER BY " +NEW_SHOW_TIME+" DESC "
                ;

        return getSvgList(sql,DEFAULT_THEME_NAME,String.valueOf(DISPLAY),String.valueOf(1),
                String.valueOf(0));
    }

    /**
     * 通过 SQLite 查询默认主题在特定时间段内的所有信息
     */
    public List<SvgInfoBean> getDefaultSvgInfosOnTime(long afterTime,long beforeTime) {
        // Argument order is (afterTime, beforeTime), the reverse of the other range queries; both
        // bounds are exclusive and results are newest first.
        String sql = "SELECT * FROM " + TABLE_SVG_INFO
                +" "+"WHERE " + " " + THEME + " =?" + " "
                +" "+"AND " + " " + IS_HIDE + " =?" + " "
                +" "+"AND " + " " + SHOW_AT+" >"+ " ?" + " "
                +" "+"AND " + " " + SHOW_AT+"  <" +" ?" + " "
                +" "+"ORDER BY " +SHOW_AT+" DESC ";

        return getSvgList(sql,DEFAULT_THEME_NAME,String.valueOf(DISPLAY),
                String.valueOf(afterTime),String.valueOf(beforeTime));
    }


    /**
     * 通过 SQLite 查询所有在特定时间段内且未隐藏的信息
     */
    public List<SvgInfoBean> getAllSvgInfos(long beforeTime,long afterTime) {
        // Filters by visibility and an exclusive showAt range across all themes; with no ORDER BY,
        // row order is left to SQLite.
        String sql = "SELECT * FROM " + TABLE_SVG_INFO
                +" "+"WHERE " + " " + IS_HIDE + " =?" + " "
                +" "+"AND " + " " + SHOW_AT+" <" + " ?" + " "
                +" "+"AND " + " " + SHOW_AT+" >" + " ?" + " ";
        return getSvgList(sql,String.valueOf(DISPLAY),String.valueOf(beforeTime),String.valueOf(afterTime));
    }
    /**
     * 通过 SQLite 查询指定主题下未隐藏的信息
     */
    public List<SvgInfoBean> getThemeSvgInfos(String theme) {
        // A null or empty theme returns a new empty list without touching the database, so callers
        // never get null.
        if(!TextUtils.isEmpty(theme)){
            String sql = "SELECT * FROM " + TABLE_SVG_INFO
                    +" "  +"WHERE " + " " + THEME + "=?" + " "
                    +" "+"AND " + " " + IS_HIDE + " =?" + " "
            ;
            return getSvgList(sql,theme,String.valueOf(DISPLAY));
        }
        return new ArrayList<>();

    }
    /**
     * 通过 SQLite 查询默认主题在特定时间段内，且未设置新展示时间的Svg信息
     */
    public List<SvgInfoBean> getDefaultSvgInfos(long beforeTime,long afterTime) {

        // Selects default-theme visible rows in the exclusive showAt range whose new-show time is
        // still 0, newest first; is_showed is not checked.
        String sql = "SELECT * FROM " + TABLE_SVG_INFO
                +" "+"WHERE " + " " + THEME + "=?" + " "
                +" "+"AND " + " " + IS_HIDE + " =?" + " "
                +" "+"AND " + " "  + NEW_SHOW_TIME+" =" +" ?" + " "
                +" "+"AND " + " " + SHOW_AT+" <" +" ?" + " "
                +" "+"AND " + " " + SHOW_AT+" >"+ " ?" + " "
                +" "+"ORDER BY " +SHOW_AT+" DESC ";

        return getSvgList(sql,DEFAULT_THEME_NAME,String.valueOf(DISPLAY), String.valueOf(0),String.valueOf(beforeTime),String.valueOf(afterTime));
    }

    /**
     * 插入数据库中尚不存在的 Svg 信息
     */
    public boolean insertNotExistsSvgInfos(List<SvgInfoBean> beans){
        boolean result = false;
        // A null or empty list, or a list whose keys all exist already, returns false without
        // opening a write.
        if(beans != null && beans.size() >0){
            List<SvgInfoBean> notExistsList = new ArrayList<>();

            for (SvgInfoBean bean:beans){
                // Each check runs its own query through getSvgList, which borrows and returns the
                // shared connection on its own. Beans with a null or empty key never count as
                // existing, so they are always queued for insert.
                if(!isExits(bean.svgKey)){
                    notExistsList.add(bean);
                }
            }
            if(notExistsList.size() >0){
                // The database is borrowed only after all the existence checks have finished, and
                // all the queued inserts share a single transaction.
                SQLiteDatabase mDb = getSQLiteDatabase(false);
                if (mDb != null) {
                    try {
                        mDb.beginTransaction();
                        for (SvgInfoBean info : notExistsList) {
                            // Plain insert, not replace: a duplicate key within the same list is
                            // not filtered by the checks above, because rows are only inserted
                            // after all checks are done.
                            mDb.insert(TABLE_SVG_INFO, null, beanToValues(info));
                        }
                        mDb.setTransactionSuccessful();
                        mDb.endTransaction();
                        result = true;

                    } catch (SQLException e) {
                        result = false;
                    } finally {
                        // The borrow is returned in finally so the counter stays balanced on
                        // success and on failure.
                        closeSQLiteDatabase(mDb);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 通过 SQLite 批量更新或者插入 SvgInfo
     */
    public boolean insertOrUpSvgInfos(List<SvgInfoBean> svgInfoBeans) {
        if (svgInfoBeans != null && svgInfoBeans.size() > 0) {
            SQLiteDatabase mDb = getSQLiteDatabase(false);
            if (mDb != null) {
                try {
                    // Every bean is bound positionally to the same 18-column statement inside one
                    // transaction, so the whole batch commits together or rolls back.
                    final String sql = getInsertOrReplaceSql();
                    mDb.beginTransaction();
                    for (SvgInfoBean info : svgInfoBeans) {
                        // This argument order must match the column list in getInsertOrReplaceSql
                        // exactly (key, file name, svg path, source image, free, video unlock, day
                        // video unlock, video, hide, showAt, theme, encryption, svg exists,
                        // version, play key, new show time, showed, play image); a mismatch
                        // silently stores values in the wrong columns.
                        mDb.execSQL(sql,new Object[]{
                                info.svgKey,
                                info.fileName,
                                info.svgPath,
                                info.srcImgPath,
                                info.isFree ? 1 : 0,
                                info.isVideoUnLocked ? 1 : 0,
                                info.isDayVideoUnLocked ? 1 : 0,
                                info.isVideo ? 1 : 0,
                                info.isHide ? HIDE : DISPLAY,
                                info.showAt,
                                info.theme,
                                info.isEncryption ? 1 : 0,
                                info.isExistsSvgFile ? 1 : 0,
                                info.version,
                                info.playKey,
                                info.newShowTime,
                                info.isShowed ?1:0,
                                info.playImgPath
                        });
                    }
                    mDb.setTransactionSuccessful();
                } catch (SQLException e) {
                    return false;
                } finally {
                    // The transaction is ended here so it also closes when a bean fails; if
                    // setTransactionSuccessful was not reached, ending it rolls back the whole
                    // batch. The return inside the catch still runs this block first.
                    if (mDb.inTransaction()) {
                        mDb.endTransaction();
                    }
                    closeSQLiteDatabase(mDb);
                }

                return true;
            }
        }
        return false;
    }

    /**
     * 通过 SQLite 更新或者插入 SvgInfo
     */
    public boolean insertOrUpSvgInfo(SvgInfoBean svgInfoBean) {
        if (svgInfoBean == null) {
            return false;
        }
        SQLiteDatabase mDb = null;
        try {
            // Opening happens inside the try, so an open failure is caught and reported as false;
            // the finally block then balances the counter.
            mDb = getSQLiteDatabase(false);
            if (mDb == null) {
                return false;
            } else {
                String sql = getInsertOrReplaceSql();
                mDb.execSQL(sql, new Object[]{
                        svgInfoBean.svgKey,
                        svgInfoBean.fileName,
                        svgInfoBean.svgPath,
                        svgInfoBean.srcImgPath,
                        svgInfoBean.isFree ? 1 : 0,
                        svgInfoBean.isVideoUnLocked ? 1 : 0,
                        svgInfoBean.isDayVideoUnLocked ? 1 : 0,
                        svgInfoBean.isVideo ? 1 : 0,
                        svgInfoBean.isHide ? HIDE : DISPLAY,
                        svgInfoBean.showAt,
                        svgInfoBean.theme,
                        svgInfoBean.isEncryption ? 1 : 0,
                        svgInfoBean.isExistsSvgFile ? 1 : 0,
                        svgInfoBean.version,
                        svgInfoBean.playKey,
                        svgInfoBean.newShowTime,
                        svgInfoBean.isShowed ?1:0,
                        svgInfoBean.playImgPath
                });
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            // Runs for every outcome, including the early return when mDb is null.
            closeSQLiteDatabase(mDb);
        }
    }

    private String getInsertOrReplaceSql(){
        // Because svg_key is the primary key, OR REPLACE deletes any row with the same key and
        // writes a complete new one, so every column is overwritten, not merged. There are 18
        // placeholders, one per listed column.
        return "INSERT OR REPLACE INTO " + TABLE_SVG_INFO +
                " (" + SVG_KEY + "," + FILE_NAME + "," + SVG_PATH + "," + SRC_IMG_PATH
                + "," + IS_FREE + "," + IS_VIDEO_UNLOCK + "," + IS_DAY_VIDEO_UNLOCK + "," + IS_VIDEO
                + "," + IS_HIDE + "," + SHOW_AT + "," + THEME + "," + IS_ENCRYPTION
                + "," + IS_EXISTS_SVG_FILE + "," + SVG_VERSION + "," + PLAY_KEY
                + "," + NEW_SHOW_TIME + "," + IS_SHOWED + "," + PLAY_IMG_PATH+ ")"
                + "VALUES("
                + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * 判断指定 svgKey 的记录是否已存在
     */
    private boolean isExits(String svgKey) {
        boolean isExits = false;
        // A null or empty key is reported as not existing without running a query.
        if(!TextUtils.isEmpty(svgKey)){
            String sql = "SELECT * FROM " + TABLE_SVG_INFO
                    + " " + "WHERE " + " " + SVG_KEY + "=?" + " ";
            List<SvgInfoBean> beans = getSvgList(sql, svgKey);
            isExits = beans != null && beans.size() > 0;
        }
        return isExits;

    }

    @Nullable
    public SvgInfoBean getSvgInfo(String svgKey) {
        // Returns null for an empty key or when no row matches; since svg_key is the primary key,
        // at most one row can match.
        if(!TextUtils.isEmpty(svgKey)){
            String sql = "SELECT * FROM " + TABLE_SVG_INFO
                    +" "+"WHERE " + " " + SVG_KEY + "=?" + " ";
            List<SvgInfoBean> beans = getSvgList(sql,svgKey);
            if(beans.size()>0){
                return beans.get(0);
            }
        }
        return null;
    }

    /**
     * 执行查询并将结果转换为 SvgInfoBean 列表
     */
    private List<SvgInfoBean> getSvgList(String sql,String... condition) {
        // The list is created up front, so callers always get a list: empty when nothing matches
        // or the query fails.
        List<SvgInfoBean> beans = new ArrayList<>();
        SQLiteDatabase db = getSQLiteDatabase(true);
        if (db != null) {
            try {
                // The condition strings bind to the ? placeholders in order, so their count and
                // order must match the SQL text of each caller.
                Cursor cursor = db.rawQuery(sql,condition);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        beans.add(cursorToBean(cursor));
                    }
                    cursor.close();
                }
            } catch (Exception e) {
            }
            // The borrow is released after the rows are copied into beans, so the beans stay
            // usable after the connection closes. A failed query still reaches this call, because
            // the exception is caught above.
            this.closeSQLiteDatabase(db);
        }
        return beans;
    }
}
