/*
 * Keeps one row per svg key in a SQLite table and converts rows to and from EncoderSettings
 * objects. A single instance from getInstance shares one connection, opened by openDatabase and
 * closed by release once a usage count falls back to zero, so every method pairs the two calls.
 * Most read methods filter on the default theme, the visible marker (is_hide equal to 1), the
 * shown flag and new_show_time, and they return an empty list rather than null when a query fails.
 * Writes come in three forms: insertNewSvgInfos adds only keys not yet stored, saveSvgInfo upserts
 * one row, and saveSvgInfoList upserts many rows in one transaction.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ixtafen.color.crystal.zaldelia.MainApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import settings.EncoderSettings;

public class SvgInfoDb extends SQLiteOpenHelper {


    /**
     * volatile so the unlocked first check in getInstance never sees a half-built helper.
     */
    private static volatile SvgInfoDb instance;
    /**
     * Count of callers holding the connection, kept in step by openDatabase and release.
     */
    private final AtomicInteger openCount = new AtomicInteger();
    private SQLiteDatabase database;

    private SvgInfoDb() {
        // Version 2 makes onUpgrade run for databases that were created at version 1.
        super(MainApplication.getInstance(), "db_svg_info", null, 2);
    }


    public static SvgInfoDb getInstance() {
        if (instance == null) {
            synchronized (SvgInfoDb.class) {
                if (instance == null) {
                    instance = new SvgInfoDb();
                }
            }
        }
        return instance;
    }

    private synchronized void release(SQLiteDatabase db) {
        // Only the last holder's release closes the connection; a later openDatabase then opens it
        // again.
        if (openCount.decrementAndGet() == 0) {
            if (db != null) {
                db.close();
            }
        }
    }

    private synchronized SQLiteDatabase openDatabase(boolean readable) {
        openCount.incrementAndGet();
        // Replaces a connection closed by release, so callers get an open handle.
        if (database == null || !database.isOpen()) {
            database = getReadableDatabase();
        }
        return database;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Boolean fields are stored as integer columns holding 1 for true, except is_hide, whose
        // encoding is set by readSvgInfo and the save methods.
        db.execSQL("CREATE TABLE  db_svg_info( "
                + "svg_key varchar(255) PRIMARY KEY,"
                + "svg_path  TEXT DEFAULT NULL,"
                + "file_name  TEXT DEFAULT NULL,"
                + "src_img_path  TEXT DEFAULT NULL,"
                + "isFree  INTERGE DEFAULT 0,"
                + "isVideo  INTEGER DEFAULT 0,"
                + "isVideoUnLock  INTEGER DEFAULT 0,"
                + "isDayVideoUnLock  INTEGER DEFAULT 0,"
                + "showAt  LONG DEFAULT 0,"
                + "theme  TEXT DEFAULT NULL,"
                + "isEncryption  INTEGER DEFAULT 0,"
                + "isExistsSvgFile  INTEGER DEFAULT 0,"
                + "version  INTEGER DEFAULT 0,"//小的后续版本
                + "is_hide  INTEGER DEFAULT 1,"//1代表不隐藏显示的，-1代表隐藏的，其他地方判断是不是等于1
                + "play_key  TEXT DEFAULT NULL,"
                + "play_img_path  TEXT DEFAULT NULL,"
                + "new_show_time  LONG default 0, " //最新显示的时间
                + "is_showed  INTEGER default 0 "  //该字段主要用于控制什么时候可以显示，1才显示
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 版本升级
        if(oldVersion<2){//第二个版本添加字段new_show_time和is_showed
            // Fresh installs already get these columns from onCreate. Only databases first created
            // at version 1 run these statements, and their existing rows take the default 0.
            db.execSQL("Alter table db_svg_info add column new_show_time  LONG  default 0   ");
            db.execSQL("Alter table db_svg_info add column is_showed  INTEGER  default 0   ");
        }
    }


    /**
     *  读取查询出来的
     */
    private EncoderSettings readSvgInfo(final Cursor cursor) {
        EncoderSettings svgInfo = new EncoderSettings();
        svgInfo.svgKey = cursor.getString(cursor.getColumnIndex("svg_key"));
        svgInfo.isFree = (cursor.getInt(cursor.getColumnIndex("isFree")) == 1);
        svgInfo.isEncryption = (cursor.getInt(cursor.getColumnIndex("isEncryption")) == 1);
        svgInfo.isExistsSvgFile = (cursor.getInt(cursor.getColumnIndex("isExistsSvgFile")) == 1);
        svgInfo.isVideo = (cursor.getInt(cursor.getColumnIndex("isVideo")) == 1);
        svgInfo.isVideoUnLocked = (cursor.getInt(cursor.getColumnIndex("isVideoUnLock")) == 1);
        svgInfo.isDayVideoUnLocked = (cursor.getInt(cursor.getColumnIndex("isDayVideoUnLock")) == 1);
        // Only -1 counts as hidden, so 1 or any other stored value reads back as visible; for
        // example, a stored 0 gives isHide false.
        svgInfo.isHide = (cursor.getInt(cursor.getColumnIndex("is_hide")) == -1);
        svgInfo.showAt = cursor.getLong(cursor.getColumnIndex("showAt"));
        svgInfo.svgPath = cursor.getString(cursor.getColumnIndex("svg_path"));
        svgInfo.fileName = cursor.getString(cursor.getColumnIndex("file_name"));
        svgInfo.theme = cursor.getString(cursor.getColumnIndex("theme"));
        svgInfo.version = cursor.getInt(cursor.getColumnIndex("version"));
        svgInfo.playImgPath = cursor.getString(cursor.getColumnIndex("play_img_path"));
        svgInfo.playKey = cursor.getString(cursor.getColumnIndex("play_key"));
        svgInfo.srcImgPath = cursor.getString(cursor.getColumnIndex("src_img_path"));
        svgInfo.newShowTime = cursor.getLong(cursor.getColumnIndex("new_show_time"));
        svgInfo.isShowed = cursor.getInt(cursor.getColumnIndex("is_showed")) == 1;
        return svgInfo;
    }


    /**
     * 在range之间按showAt的时间从大->小排，只取前num个
     */
    public List<EncoderSettings> getUnshownInRangeLimited(long startTime,long endTime,int num){
        List<EncoderSettings> svgInfoList=new ArrayList<>();
        SQLiteDatabase database = openDatabase(true);
        if (database != null) {
            // startTime is the upper bound and endTime the lower, so rows need endTime < showAt <
            // startTime. Example: startTime 2000 and endTime 1000 match showAt 1500 but neither
            // 1000 nor 2000. At most num rows come back, latest showAt first, starting from offset
            // 0.
            try {
                //查询某段时间,并且要显示的，且要不为新的动画展示的主题，且未显示的
                Cursor cursor = database.rawQuery("SELECT * FROM db_svg_info  WHERE  theme=? AND is_hide =? AND   is_showed=?  AND new_show_time =? AND   showAt <? AND   showAt >? ORDER BY showAt DESC  LIMIT  ?  OFFSET  ?",
                        new String[]{"default", String.valueOf(1), String.valueOf(0),String.valueOf(0), String.valueOf(startTime), String.valueOf(endTime),String.valueOf(num),String.valueOf(0)});
                if(cursor!=null){
                    while (cursor.moveToNext()) {
                        svgInfoList.add(readSvgInfo(cursor));
                    }
                    cursor.close();
                }
            } catch (Exception e) {}
            // Runs after a swallowed exception too, so the count stays balanced and the caller
            // gets whatever rows were read before the failure.
            release(database);
        }
        return svgInfoList;


    }


    /**
     * Returns visible default-theme rows that are not yet shown, have new_show_time 0 and have
     * showAt strictly after startTime. The earliest rows come first, and at most num are returned.
     */
    public List<EncoderSettings> getUnshownAfter(long startTime,int num){//startTime起点右边发散
        List<EncoderSettings> svgInfoList=new ArrayList<>();
        SQLiteDatabase database = openDatabase(true);
        if (database != null) {
            try {
                //查询某段时间的，且要不为新的动画展示，且要显示的，且未显示的
                Cursor cursor = database.rawQuery("SELECT * FROM db_svg_info  WHERE  theme=? AND is_hide =? AND   showAt>?  AND is_showed=?  AND new_show_time =?  ORDER BY showAt ASC  LIMIT  ?  OFFSET  ?",
                        new String[]{"default", String.valueOf(1), String.valueOf(startTime),String.valueOf(0), String.valueOf(0),String.valueOf(num),String.valueOf(0)});
                if(cursor!=null){
                    while (cursor.moveToNext()) {
                        svgInfoList.add(readSvgInfo(cursor));
                    }
                    cursor.close();
                }
            } catch (Exception e) {}
            release(database);
        }
        return svgInfoList;


    }

    /**
     * Returns visible default-theme rows already marked shown with a positive new_show_time,
     * highest new_show_time first, with no limit.
     */
    public List<EncoderSettings> getShownWithNewTime(){
        List<EncoderSettings> svgInfoList=new ArrayList<>();
        SQLiteDatabase database = openDatabase(true);
        if (database != null) {
            try {
                //查询要显示的、已显示的、new_show_time大于0的默认主题
                Cursor cursor = database.rawQuery("SELECT * FROM db_svg_info  WHERE  theme=? AND is_hide =? AND   is_showed =? AND   new_show_time >? ORDER BY new_show_time DESC",
                        new String[]{"default", String.valueOf(1), String.valueOf(1),String.valueOf(0)});
                if(cursor!=null){
                    while (cursor.moveToNext()) {
                        svgInfoList.add(readSvgInfo(cursor));
                    }
                    cursor.close();
                }
            } catch (Exception e) {}
            release(database);
        }
        return svgInfoList;

    }

    /**
     * Uses the same bound order as getUnshownInRangeLimited (endTime < showAt < startTime), but
     * ignores is_showed and sets no limit.
     */
    public List<EncoderSettings> getSvgWithNewTimeInRange(long startTime, long endTime) {
        List<EncoderSettings> svgInfoList=new ArrayList<>();
        SQLiteDatabase database = openDatabase(true);
        if (database != null) {
            try {
                //查询某段时间的、要显示的、new_show_time为0的默认主题
                Cursor cursor = database.rawQuery("SELECT * FROM db_svg_info  WHERE  theme=? AND is_hide =? AND   new_show_time =? AND   showAt <? AND   showAt >? ORDER BY showAt DESC",
                        new String[]{"default", String.valueOf(1), String.valueOf(0), String.valueOf(startTime), String.valueOf(endTime)});
                if(cursor!=null){
                    while (cursor.moveToNext()) {
                        svgInfoList.add(readSvgInfo(cursor));
                    }
                    cursor.close();
                }
            } catch (Exception e) {}
            release(database);

        }
        return svgInfoList;
    }



    /**
     * Here the bounds run the other way, startTime < showAt < endTime, both exclusive. Example:
     * 1000 and 2000 match showAt 1500.
     */
    public List<EncoderSettings> getSvgInTimeRange(long startTime, long endTime){//获取在某段时时间区域间的
        List<EncoderSettings> svgInfoList=new ArrayList<>();
        SQLiteDatabase database = openDatabase(true);
        if (database != null) {
            try {
                //查询某段时间的，且要显示的，且不为新的动画展示的主题
                Cursor cursor = database.rawQuery("SELECT * FROM db_svg_info  WHERE  theme =?  AND is_hide =? AND   showAt >? AND showAt  <?  ORDER BY showAt DESC", new String[]{"default", String.valueOf(1), String.valueOf(startTime), String.valueOf(endTime)});
                if(cursor!=null){
                    while (cursor.moveToNext()) {
                        svgInfoList.add(readSvgInfo(cursor));
                    }
                    cursor.close();
                }
            } catch (Exception e) {}
            release(database);
        }
        return svgInfoList;
    }



    /**
     * svg_key is the primary key, so the list holds at most one row. A null or empty key, a
     * missing row or a failed query all give null.
     */
    public EncoderSettings getSvg(String svgKey) {
        if(!TextUtils.isEmpty(svgKey)) {
            List<EncoderSettings> list=queryList("SELECT * FROM db_svg_info  WHERE  svg_key=?",  svgKey);
            if(list.size()>0){
                return list.get(0);
            }
        }
        return null;
    }


    /**
     * The upper bound comes first again: endTime < showAt < startTime. Unlike the other range
     * queries, this one does not filter on theme and sets no order.
     */
    public List<EncoderSettings> getVisibleInTimeRange(long startTime, long endTime){//获取某段时时间区域显示的
         return queryList("SELECT * FROM db_svg_info  WHERE  is_hide =? AND   showAt <? AND   showAt >?", String.valueOf(1),String.valueOf(startTime),String.valueOf(endTime));
    }

    /**
     * Elements must be EncoderSettings; anything else fails with ClassCastException in the filter
     * loop. An empty or null list returns false without touching the database.
     */
    public boolean insertNewSvgInfos(List newSvgList) {

        boolean isSuccess=false;
        if(newSvgList!=null&&newSvgList.size()>0) {
            List<EncoderSettings> needInsertList = new ArrayList<>();
            for (EncoderSettings encoder : (List<EncoderSettings>)newSvgList) {
                // Each check is its own query with its own open and release. Duplicates inside
                // newSvgList all pass, because only stored rows are checked, so a later insert of
                // the same key hits the primary key.
                if (!existsSvgKey(encoder.svgKey)) {
                    needInsertList.add(encoder);//过滤出需要插入的信息
                }
            }

            if (needInsertList.size() > 0) {
                // The write set is built before this connection is taken, so the filtering queries
                // run outside the transaction.
                SQLiteDatabase db = openDatabase(false);
                if (db != null) {
                    try {
                        db.beginTransaction();
                        for (EncoderSettings encoder : needInsertList) {
                            db.insert("db_svg_info", null, toContentValues(encoder));
                        }
                        db.setTransactionSuccessful();
                        db.endTransaction();
                        // Set only after endTransaction has returned from a successful
                        // transaction.
                        isSuccess=true;
                    }catch (SQLException e){
                        isSuccess=false;
                    } finally {
                        // Runs on both the success and the exception path, keeping the open count
                        // balanced.
                        release(db);
                    }
                }
            }
        }
        return isSuccess;
    }




    /**
     * 通过theme获取
     */
    public List<EncoderSettings> getVisibleByTheme(String theme) {
        // A null or empty theme gives a new empty list without running a query.
        if(!TextUtils.isEmpty(theme)) {
            return queryList("SELECT * FROM db_svg_info  WHERE  theme=? AND is_hide =?", theme,String.valueOf(1));
        }
        return new ArrayList();
    }

    /**
     * Shared reader: it binds args in order to the ? placeholders and maps every row with
     * readSvgInfo. On any exception it returns the rows read before it. Called with no args, as
     * from getAllSvgInfo, the statement must contain no placeholders.
     */
    private List queryList(String sql, String... args) {
        List svgInfoList=new ArrayList();
        SQLiteDatabase database = openDatabase(true);
        if (database != null) {
            try {
                Cursor cursor = database.rawQuery(sql,args);
                if(cursor!=null){
                    while (cursor.moveToNext()) {
                        svgInfoList.add(readSvgInfo(cursor));
                    }
                    cursor.close();
                }
            } catch (Exception e) {}
            release(database);
        }
        return svgInfoList;

    }

    public boolean saveSvgInfo(EncoderSettings svgInfo) {
        boolean isSuccess=false;
        if (svgInfo != null) {
            final String sql = buildInsertSql();
            // Declared outside the try so the finally block can release it.
            SQLiteDatabase db = null;
            try {
                // openDatabase raises the count before it opens, so if the open throws, the
                // release in finally still balances it; db is then null and nothing is closed.
                db = openDatabase(false);
                if (db != null) {
                    // Values follow the column order of buildInsertSql, and isHide is written as
                    // -1 or 1 to match readSvgInfo. INSERT OR REPLACE overwrites the whole row
                    // that has the same svg_key.
                    db.execSQL(sql, new Object[]{svgInfo.svgKey, svgInfo.fileName,
                            svgInfo.svgPath,
                            svgInfo.srcImgPath,
                            svgInfo.isFree ? 1 : 0,
                            svgInfo.isVideoUnLocked ? 1 : 0,//视频是否解锁
                            svgInfo.isDayVideoUnLocked ? 1 : 0,

                            svgInfo.isVideo ? 1 : 0,//是否是视频
                            svgInfo.isHide ? -1 : 1,
                            svgInfo.showAt,
                            svgInfo.theme,
                            svgInfo.isEncryption ? 1 : 0,
                            svgInfo.isExistsSvgFile ? 1 : 0,
                            svgInfo.version,

                            svgInfo.playKey,
                            svgInfo.newShowTime,
                            svgInfo.isShowed ? 1 : 0,
                            svgInfo.playImgPath
                    });
                    // Any exception leaves this false and is swallowed.
                    isSuccess=true;
                }

            } catch (Exception e){

            }finally {
                release(db);
            }
            return isSuccess;

        }
        return isSuccess;
    }


    private String buildInsertSql() {
        // All 18 table columns are listed, so a replaced row keeps nothing from its earlier
        // version.
        return "INSERT OR REPLACE INTO db_svg_info (svg_key,file_name,svg_path,src_img_path,isFree,isVideoUnLock,isDayVideoUnLock,isVideo,is_hide,showAt,theme,isEncryption,isExistsSvgFile,version,play_key,new_show_time,is_showed,play_img_path)VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    public boolean saveSvgInfoList(List svgInfoList) {
        boolean isSuccess=false;
        if (svgInfoList != null && svgInfoList.size() > 0) {
            final SQLiteDatabase db = openDatabase(false);
            if (db != null) {
                try {
                    final String sql = buildInsertSql();
                    // The whole list goes in one transaction: either every row commits, or if any
                    // execSQL throws, endTransaction rolls them all back.
                    db.beginTransaction();
                    for (EncoderSettings svgInfo : (List<EncoderSettings>) svgInfoList) {
                        db.execSQL(sql, new Object[]{svgInfo.svgKey, svgInfo.fileName,
                                svgInfo.svgPath,
                                svgInfo.srcImgPath,
                                svgInfo.isFree ? 1 : 0,
                                svgInfo.isVideoUnLocked ? 1 : 0,
                                svgInfo.isDayVideoUnLocked ? 1 : 0,

                                svgInfo.isVideo ? 1 : 0,
                                svgInfo.isHide ? -1 : 1,
                                svgInfo.showAt,
                                svgInfo.theme,
                                svgInfo.isEncryption ? 1 : 0,
                                svgInfo.isExistsSvgFile ? 1 : 0,
                                svgInfo.version,
                                svgInfo.playKey,
                                svgInfo.newShowTime,
                                svgInfo.isShowed ? 1 : 0,
                                svgInfo.playImgPath,
                        });
                    }
                    db.setTransactionSuccessful();
                    isSuccess=true;
                } catch (SQLException e) {
                    isSuccess=false;
                } finally {
                    try {
                        // Commits only if setTransactionSuccessful ran and otherwise rolls back. A
                        // failure here also makes the result false, and release still runs.
                        db.endTransaction();
                    } catch (SQLException e) {
                        isSuccess=false;
                    } finally {
                        release(db);
                    }
                }

            }
        }
        return isSuccess;

    }



    private boolean existsSvgKey(String svgKey) {
        // A null or empty key counts as absent. All columns are read, as queryList reads each row whole.
        if(!TextUtils.isEmpty(svgKey)) {
            return !queryList("SELECT * FROM db_svg_info  WHERE  svg_key=?", svgKey).isEmpty();
        }
        return false;
    }

    /**
     * Covers the same 18 columns as buildInsertSql and feeds insert in insertNewSvgInfos. The two
     * unlock flags are put as Boolean values, while the other flags are turned into 1 or 0 here.
     */
    private ContentValues toContentValues(EncoderSettings encoder) {
        ContentValues values = new ContentValues();
        values.put("svg_key", encoder.svgKey);
        values.put("file_name", encoder.fileName);
        values.put("isEncryption", encoder.isEncryption ? 1 : 0);
        values.put("isFree", encoder.isFree ? 1 : 0);
        values.put("isVideo", encoder.isVideo ? 1 : 0);
        values.put("isExistsSvgFile", encoder.isExistsSvgFile ? 1 : 0);
        values.put("play_img_path", encoder.playImgPath);
        values.put("play_key", encoder.playKey);
        values.put("showAt", encoder.showAt);
        values.put("src_img_path", encoder.srcImgPath);
        values.put("svg_path", encoder.svgPath);

        values.put("version", encoder.version);
        values.put("theme", encoder.theme);
        values.put("isVideoUnLock", encoder.isVideoUnLocked);
        values.put("isDayVideoUnLock", encoder.isDayVideoUnLocked);
        values.put("is_hide", encoder.isHide ? -1 : 1);
        values.put("new_show_time", encoder.newShowTime);
        values.put("is_showed", encoder.isShowed ? 1 : 0);
        return values;
    }

    /**
     * 获取所有的SvgInfo
     */
    public List<EncoderSettings> getAllSvgInfo() {
        // Returns every row through queryList, with no filter and no order.
        return queryList("SELECT * FROM db_svg_info");
    }


}
