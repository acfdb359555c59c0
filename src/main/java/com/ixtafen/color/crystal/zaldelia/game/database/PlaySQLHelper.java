/*
 * Stores per-code view state (scale, x and y offsets, and an integer list kept as JSON text) in
 * the SQLite table db_game_data, schema version 1. One shared instance serves all calls. Each
 * query gets its connection from openDatabase and hands it back to closeDatabase; a use count
 * keeps the connection open while any call is between the two. Reads give null or false on failure
 * and writes give false.
 */
package com.ixtafen.color.crystal.zaldelia.game.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ixtafen.color.crystal.zaldelia.MainApplication;
import com.ixtafen.color.crystal.zaldelia.game.model.SvgPlayData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;

public class PlaySQLHelper extends SQLiteOpenHelper {
    private static PlaySQLHelper instance;
    private SQLiteDatabase database;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase.
     */
    private final AtomicInteger openCount = new AtomicInteger();

    private PlaySQLHelper() {
        super(MainApplication.getInstance(), "db_game_data", null, 1);
    }

    /**
     * Reopens the connection when it is missing or was closed after the count reached zero. The
     * readOnly argument does not change the result; the same readable database serves reads and
     * writes.
     */
    private synchronized SQLiteDatabase openDatabase(boolean readOnly) {
        openCount.incrementAndGet();
        if (database == null || !database.isOpen()) {
            database = getReadableDatabase();
        }
        return database;
    }

    /**
     * Example: two overlapping calls raise the count to 2; the first close lowers it to 1 and
     * leaves the connection open, the second lowers it to 0 and closes it.
     */
    private synchronized void closeDatabase(SQLiteDatabase database) {
        if (openCount.decrementAndGet() == 0 && database != null) {
            database.close();
        }
    }


    /**
     * The method itself is synchronized, so only one instance is ever created.
     */
    public static synchronized PlaySQLHelper getInstance() {
        if (instance == null) {
            synchronized (PlaySQLHelper.class) {
                instance = new PlaySQLHelper();
            }
        }
        return instance;
    }

    /**
     * Example: [3, 7] becomes "[3,7]"; a null list becomes an empty string, which jsonToList reads
     * back as an empty list.
     */
    private String listToJson(List<Integer> list) {
        if (list != null) {
            JSONArray array = new JSONArray(list);
            return array.toString();
        }
        return "";
    }

    /**
     * Never returns null: empty input gives an empty list, and a parse failure is logged and also
     * leaves the list empty.
     */
    private List<Integer> jsonToList(String json) {
        List<Integer> list = new LinkedList<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                list.addAll(new Gson().fromJson(json, new TypeToken<LinkedList<Integer>>() {
                }.getType()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public SvgPlayData getPlayData(String code) {
        SvgPlayData data = null;
        if (!TextUtils.isEmpty(code)) {
            SQLiteDatabase db = openDatabase(true);
            if (db != null) {
                try {
                    // The code is bound as a query argument. Since code is the primary key, at
                    // most one row matches.
                    Cursor cursor = db.rawQuery("SELECT * FROM db_game_data " + " WHERE " + " code=?", new String[]{code});
                    if (cursor != null) {
                        SvgPlayData cursorData = null;
                        if (cursor.moveToFirst()) {
                            cursorData = new SvgPlayData();
                            cursorData.mScale = cursor.getFloat(cursor.getColumnIndex("scale"));
                            cursorData.mOffsetX = cursor.getFloat(cursor.getColumnIndex("offset_x"));
                            cursorData.mOffsetY = cursor.getFloat(cursor.getColumnIndex("offset_y"));
                            String json = cursor.getString(cursor.getColumnIndex("merge_key"));
                            cursorData.mergeKeys = jsonToList(json);
                        }
                        cursor.close();
                        data = cursorData;
                    }
                } catch (Exception ignored) {
                }
                // Called after the try block, so the use count goes down even when the query
                // throws.
                closeDatabase(db);
            }
        }
        return data;
    }

    public boolean savePlayData(String code, SvgPlayData data) {
        boolean ret = false;
        if (!TextUtils.isEmpty(code) && data != null) {
            SQLiteDatabase db = openDatabase(false);
            if (db != null) {
                // Stays true unless execSQL throws an SQLException.
                ret = true;
                try {
                    String json = listToJson(data.mergeKeys);
                    // INSERT OR REPLACE overwrites any row with the same code, so one statement
                    // serves for both insert and update.
                    db.execSQL("INSERT OR REPLACE INTO db_game_data " + "(code,scale,offset_x,offset_y,merge_key)" + "VALUES(?,?,?,?,?)", new Object[]{code, data.mScale, data.mOffsetX, data.mOffsetY, json});
                } catch (SQLException e) {
                    ret = false;
                }
                closeDatabase(db);
            }
        }
        return ret;
    }

    public boolean hasPlayData(String code) {
        boolean ret = false;
        if (!TextUtils.isEmpty(code)) {
            SQLiteDatabase db = openDatabase(true);
            if (db != null) {
                try {
                    Cursor cursor = db.rawQuery("SELECT code FROM db_game_data " + " WHERE " + " code=?", new String[]{code});
                    if (cursor != null) {
                        // True when at least one row has this code.
                        ret = cursor.moveToFirst();
                        cursor.close();
                    }
                } catch (Exception ignored) {
                }
                closeDatabase(db);
            }
        }
        return ret;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns that are left out of an insert take these defaults: scale 1.0, offsets 0.0,
        // merge_key NULL.
        db.execSQL("CREATE TABLE "
                + " db_game_data( "
                + "code varchar(36) PRIMARY KEY,"
                + "scale  FLOAT DEFAULT 1.0,"
                + "offset_x  FLOAT DEFAULT 0.0,"
                + "offset_y  FLOAT DEFAULT 0.0 ,"
                + "merge_key  TEXT DEFAULT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
