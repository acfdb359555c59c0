/*
 * Stores one row per play key in a single SQLite table and converts rows to and from
 * ExportSettings objects. Callers use the one process-wide instance from getInstance. Every public
 * method takes the shared connection with openDatabase and hands it back with release, which keep
 * a usage count so the connection closes only when the last user is done. readPlayInfo turns the
 * current cursor row into an object, and savePlayInfo writes one with an upsert keyed on play_key.
 * getDuePlayInfos returns rows whose show time has passed, newest save first, and gives an empty
 * list rather than null when the query fails.
 */
package app.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ixtafen.color.crystal.zaldelia.MainApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import settings.ExportSettings;

public class PlayInfoDb extends SQLiteOpenHelper {
    /**
     * volatile so a thread that sees a non-null value in the unlocked first check also sees a
     * fully constructed helper.
     */
    private static volatile PlayInfoDb instance;
    /**
     * Number of callers currently holding the connection; raised in openDatabase and lowered in
     * release, both under the instance lock.
     */
    private final AtomicInteger openCount = new AtomicInteger();
    /**
     * Cached connection shared by all callers; after release closes it, the next openDatabase
     * opens a new one.
     */
    private SQLiteDatabase database;

    private PlayInfoDb() {
        // The application instance supplies the context, so it must exist before the first
        // getInstance call. 1 is the schema version handed to the helper.
        super(MainApplication.getInstance(), "db_play_info", null, 1);
    }


    public static PlayInfoDb getInstance() {
        if (instance == null) {
            synchronized (PlayInfoDb.class) {
                if (instance == null) {
                    instance = new PlayInfoDb();
                }
            }
        }
        return instance;
    }

    private synchronized void release(SQLiteDatabase database) {
        // Each openDatabase must be matched by exactly one release. Example: two overlapping
        // callers raise the count to 2; the first release leaves 1 and the connection open, and
        // the second reaches 0 and closes it.
        if (openCount.decrementAndGet() == 0 && database != null) {
            database.close();
        }
    }

    private synchronized SQLiteDatabase openDatabase(boolean readable) {
        openCount.incrementAndGet();
        // A connection that release closed earlier is replaced here rather than handed out closed.
        if (database == null || !database.isOpen()) {
            database = getReadableDatabase();
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // up_At and show_At hold millisecond times that are compared with System.currentTimeMillis
        // in this class; is_done holds 1 for done and 0 otherwise.
        db.execSQL("CREATE TABLE  db_play_info( "
                + "play_key varchar(255) PRIMARY KEY,"
                + "svg_path  TEXT DEFAULT NULL,"
                + "file_name  TEXT DEFAULT NULL,"
                + "svg_key  TEXT DEFAULT NULL,"
                + "src_img_path  TEXT DEFAULT NULL,"
                + "up_At  LONG DEFAULT 0,"
                + "show_At  LONG DEFAULT 0,"
                + "is_done  LONG DEFAULT 0,"
                + "theme  TEXT DEFAULT NULL,"
                + "latest_img_path  TEXT DEFAULT NULL"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private ExportSettings readPlayInfo(Cursor cursor) {
        ExportSettings playInfo = new ExportSettings();
        playInfo.playKey = cursor.getString(cursor.getColumnIndex("play_key"));
        playInfo.fileName = cursor.getString(cursor.getColumnIndex("file_name"));
        playInfo.upAt = cursor.getLong(cursor.getColumnIndex("up_At"));
        playInfo.showAt = cursor.getLong(cursor.getColumnIndex("show_At"));
        playInfo.svgKey = cursor.getString(cursor.getColumnIndex("svg_key"));
        playInfo.svgPath = cursor.getString(cursor.getColumnIndex("svg_path"));
        playInfo.theme = cursor.getString(cursor.getColumnIndex("theme"));
        // Any stored value other than 1 reads back as not done.
        playInfo.isDone = cursor.getInt(cursor.getColumnIndex("is_done")) == 1;
        playInfo.playImgPath = cursor.getString(cursor.getColumnIndex("latest_img_path"));
        playInfo.srcImgPath = cursor.getString(cursor.getColumnIndex("src_img_path"));
        return playInfo;
    }


    private String buildInsertSql() {
        // This column order fixes the order of the bound values in savePlayInfo.
        return "INSERT OR REPLACE INTO db_play_info (play_key,file_name,svg_path,src_img_path,up_At,show_At,theme,svg_key,is_done,latest_img_path)VALUES(?,?,?,?,?,?,?,?,?,?)";
    }

    public ExportSettings getPlayInfo(String playKey) {
        // A null or empty key returns null without opening the database.
        if(!TextUtils.isEmpty(playKey)) {
            SQLiteDatabase db = openDatabase(true);
            ExportSettings playInfo = null;
            if (db != null) {
                try {
                    Cursor cursor = db.rawQuery("SELECT * FROM db_play_info  WHERE  play_key=?", new String[]{playKey});
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            playInfo = readPlayInfo(cursor);
                        }
                        cursor.close();
                    }
                }catch (Exception e){}

                // Also reached after an exception, because the catch swallows it, so the open
                // count stays balanced and the result is null.
                release(db);
            }
            return playInfo;
        }
        return null;
    }


    public boolean savePlayInfo(ExportSettings playInfo) {
        boolean isSuccess=false;
        if (playInfo != null) {
            final String sql = buildInsertSql();
            final SQLiteDatabase db = openDatabase(true);
            if (db != null) {
                // Assumed true up front and turned false only if execSQL throws SQLException.
                isSuccess=true;
                try {
                    // Values follow the column order in buildInsertSql. up_At is always stamped
                    // with the current time, so upAt is not saved. INSERT OR REPLACE
                    // overwrites the whole row with the same play_key.
                    db.execSQL(sql, new Object[]{playInfo.playKey,
                            playInfo.fileName,
                            playInfo.svgPath,
                            playInfo.srcImgPath,
                            System.currentTimeMillis(),
                            playInfo.showAt,
                            playInfo.theme,
                            playInfo.svgKey,
                            playInfo.isDone ? 1 : 0,
                            playInfo.playImgPath});
                } catch (SQLException e) {
                    isSuccess=false;
                }
                release(db);
            }
        }
        return isSuccess;
    }

    public void deletePlayInfo(String playKey) {
        final SQLiteDatabase db = openDatabase(true);
        if (db != null) {
            // A key with no matching row deletes nothing; the affected-row count is not used.
            db.delete("db_play_info", "play_key=?", new String[]{playKey});
            release(db);
        }
    }


    public List<ExportSettings>    getDuePlayInfos() {
        List playInfoList = new ArrayList();
        SQLiteDatabase database = openDatabase(true);
        if (database != null) {
            try {
                // Matches rows whose show_At is earlier than now and orders them by up_At
                // descending. Because savePlayInfo stamps up_At with the save time, the most
                // recently saved row comes first. The time is bound as a string, and the column's
                // numeric affinity makes the comparison numeric.
                Cursor cursor = database.rawQuery("SELECT * FROM db_play_info  WHERE show_At <?  ORDER BY up_At DESC",
                        new String[]{String.valueOf(System.currentTimeMillis())});
                if(cursor!=null){
                    while (cursor.moveToNext()) {
                        playInfoList.add(readPlayInfo(cursor));
                    }
                    cursor.close();
                }
            } catch (Exception e) {
            }
            release(database);
        }
        return  playInfoList;
    }
}
