/*
 * Stores theme metadata in one SQLite table keyed by theme name and returns it as PreviewSettings
 * beans. Readers look up one theme by name or select shown themes whose showAt lies inside an open
 * time window. Writers either batch-insert only the themes not yet stored, or replace whole rows
 * with INSERT OR REPLACE. The methods share a single connection: getSQLiteDatabase counts callers
 * and reopens the connection when needed, and closeSQLiteDatabase closes it when the last caller
 * releases it. A bean's image path is built from its theme name and checked on disk at read time;
 * the img_path column is not used for this.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ixtafen.color.crystal.zaldelia.MainApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.ads3.PathUtils;
import settings.PreviewSettings;

/**
 * Singleton over the theme table (db_theme_info), on PreviewSettings beans: theme is the theme
 * name, language its language names, bgColor the background colour, btColor the button colour,
 * showAt the show time, imgPath the image path, isExistImg whether that image exists, isHide
 * hidden. Every public method pairs one getSQLiteDatabase call with one
 * closeSQLiteDatabase call, and the shared connection stays open while any call holds it.
 */
public class ThemeRepository extends SQLiteOpenHelper {
    /**
     * Set on the first getInstance call; the constructor is private, so this is the only instance.
     */
    private static ThemeRepository instance;
    private static final int VERSION = 1;
    private static final String TABLE_THEME_INFO = "db_theme_info";
    /**
     * The value stored in is_hide for a shown row. The table default is 1, which equals DISPLAY,
     * so a row inserted without is_hide counts as shown.
     */
    private static final int DISPLAY = 1;//是否显示
    private static final int HIDE = -1;//是否隐藏

    private static final String THEME = "theme";//名字
    private static final String IMG_PATH = "img_path";//图片路径
    private static final String BACKGROUND_COLOR = "bg_color";//背景颜色
    private static final String BUTTON_COLOR = "bt_Color";//按钮颜色
    private static final String SHOW_AT = "showAt";//显示时间
    private static final String LANGUAGE = "language";//语言
    private static final String IS_HIDE = "is_hide";//是否隐藏


    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each building a helper.
     */
    public static ThemeRepository getInstance() {
        if (instance == null) {
            synchronized (ThemeRepository.class) {
                if (instance == null) {
                    instance = new ThemeRepository();
                }
            }
        }
        return instance;
    }

    /**
     * The column order here must match the argument arrays in insertOrUpThemeInfo and updateThemes: bgColor,
     * btColor, Language, showAt, the hide flag, then theme. REPLACE on the theme key rewrites the
     * whole row, so img_path, which is not listed, goes back to its NULL default.
     */
    private String getInsertOrReplaceSql() {
        return "INSERT OR REPLACE INTO " + TABLE_THEME_INFO
                + " (" + BACKGROUND_COLOR + "," + BUTTON_COLOR + "," + LANGUAGE
                + "," + SHOW_AT + "," + IS_HIDE + "," + THEME+ ")"
                + "VALUES(?,?,?,?,?,?)";
    }

    /**
     * Used only by saveThemes' insert. img_path is never put here, so new rows keep its NULL
     * default.
     */
    private ContentValues beanToValues(PreviewSettings info) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(THEME, info.theme);
        contentValues.put(BACKGROUND_COLOR, info.bgColor);
        contentValues.put(BUTTON_COLOR, info.btColor);
        contentValues.put(SHOW_AT, info.showAt);
        contentValues.put(LANGUAGE, info.language);
        contentValues.put(IS_HIDE, info.isHide ? HIDE : DISPLAY);
        return contentValues;
    }


    /**
     * The database file is named after the table and uses the application context, so the
     * singleton holds no activity.
     */
    private ThemeRepository() {
        super(MainApplication.getAppContext(), TABLE_THEME_INFO, null, VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        StringBuilder createTableSQL = new StringBuilder();
        createTableSQL.append("CREATE TABLE ");
        createTableSQL.append(" " + TABLE_THEME_INFO + "( ");
        // theme is the primary key, so both the REPLACE in getInsertOrReplaceSql and the existence
        // check in isExits match rows on it.
        createTableSQL.append(THEME + " varchar(255) PRIMARY KEY,");
        createTableSQL.append(LANGUAGE + "  TEXT DEFAULT NULL,");
        createTableSQL.append(IMG_PATH + "  TEXT DEFAULT NULL,");
        createTableSQL.append(BACKGROUND_COLOR + "  varchar(36) DEFAULT NULL,");
        createTableSQL.append(BUTTON_COLOR + "  varchar(36) DEFAULT NULL,");
        createTableSQL.append(SHOW_AT + "  LONG DEFAULT 0,");
        createTableSQL.append(IS_HIDE + "  INTEGER DEFAULT  1");
        createTableSQL.append(");");
        db.execSQL(createTableSQL.toString());
    }

    /**
     * Empty at VERSION 1. If VERSION is raised without code here, the existing table is kept
     * exactly as it is.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    /**
     * Columns are looked up by name, so the column order in SELECT * does not matter. The image
     * path is built from the theme, for example "forest" → getPngPath(context, "forest.png").
     * Because of this, each row read does one File.exists check.
     */
    private PreviewSettings cursorToBean(Cursor cursor) {
        PreviewSettings bean = new PreviewSettings();
        bean.theme = cursor.getString(cursor.getColumnIndex(THEME));
        bean.bgColor = cursor.getString(cursor.getColumnIndex(BACKGROUND_COLOR));
        bean.btColor = cursor.getString(cursor.getColumnIndex(BUTTON_COLOR));
        bean.showAt = cursor.getLong(cursor.getColumnIndex(SHOW_AT));
        String themeImgPath = PathUtils.getPngPath(MainApplication.getAppContext(),
                bean.theme + ".png");
        bean.isExistImg = new File(themeImgPath).exists();
        bean.imgPath = themeImgPath;
        bean.language = cursor.getString(cursor.getColumnIndex(LANGUAGE));
        bean.isHide = cursor.getInt(cursor.getColumnIndex(IS_HIDE)) == HIDE;
        return bean;
    }


    /**
     * The connection shared by all overlapping callers. It is replaced when a release has closed
     * it.
     */
    private SQLiteDatabase mDb;
    /**
     * The number of callers holding mDb. It is also the lock that guards both mDb and the count.
     */
    private final AtomicInteger openCount = new AtomicInteger();

    /**
     * Two overlapping calls raise the count from 0 to 1 to 2. The first release lowers it to 1 and
     * leaves the connection open; the second lowers it to 0 and closes it. The next call then
     * opens a fresh connection.
     */
    private SQLiteDatabase getSQLiteDatabase(final boolean writable) {
        synchronized (openCount) {
            openCount.incrementAndGet();
            if (mDb == null || !mDb.isOpen()) {
                mDb = this.getReadableDatabase();
            }
            return mDb;
        }
    }

    private void closeSQLiteDatabase(final SQLiteDatabase db) {
        synchronized (openCount) {
            // Closes only when the last holder releases. Each acquire must be matched by exactly
            // one release, or the count drifts and the connection either stays open or closes
            // under another caller.
            if (openCount.decrementAndGet() == 0) {
                if (db != null) db.close();
            }
        }
    }

    /**
     * Returns null for a null or empty name without touching the database. It also returns null
     * when no row matches or the query throws, because the exception is swallowed.
     */
    public PreviewSettings getThemeByName(String theme) {
        if (!TextUtils.isEmpty(theme)) {
            SQLiteDatabase sqLiteDatabase = getSQLiteDatabase(true);
            if (sqLiteDatabase != null) {
                try {
                    String sql = "SELECT * FROM " + TABLE_THEME_INFO + "  WHERE "
                            + " " + THEME + "=?";
                    String[] args = new String[]{theme};
                    Cursor cursor = sqLiteDatabase.rawQuery(sql, args);
                    if (cursor != null) {
                        PreviewSettings info = null;
                        if (cursor.moveToFirst()) {
                            info = cursorToBean(cursor);
                        }
                        cursor.close();
                        return info;
                    }
                } catch (Exception e) {
                } finally {
                    closeSQLiteDatabase(sqLiteDatabase);
                }
            }
        }
        return null;
    }

    /**
     * The theme page's name for getThemeByName.
     */
    public PreviewSettings getPreviewSettings(String theme) {
        return getThemeByName(theme);
    }

    /**
     * Selects only the key column. It returns false for an empty name or on an error, so a failing
     * query looks like "not stored".
     */
    private boolean isExits(String theme) {
        boolean isExits = false;
        if (!TextUtils.isEmpty(theme)) {
            SQLiteDatabase sqLiteDatabase = getSQLiteDatabase(true);
            if (sqLiteDatabase != null) {
                try {
                    String sql = "SELECT " + THEME + " FROM " + TABLE_THEME_INFO + "  WHERE "
                            + " " + THEME + "=?";
                    String[] args = new String[]{theme};
                    Cursor cursor = sqLiteDatabase.rawQuery(sql, args);
                    if (cursor != null) {
                        isExits = cursor.moveToFirst();
                        cursor.close();
                        return isExits;
                    }
                } catch (Exception e) {
                } finally {
                    closeSQLiteDatabase(sqLiteDatabase);
                }
            }
        }
        return isExits;
    }

    /**
     * Returns shown themes with lastShowTime < showAt < curTime, newest first. For example, with
     * curTime 1000 and lastShowTime 500, rows at 600 and 900 come back as 900 then 600, while rows
     * at exactly 500 or 1000 are left out. It returns an empty list on error.
     */
    public List<PreviewSettings> getDefaultThemeInfos(long curTime, long lastShowTime) {
        List<PreviewSettings> infos = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = getSQLiteDatabase(true);
        if (sqLiteDatabase != null) {
            try {
                String sql = "SELECT * FROM " + TABLE_THEME_INFO + "  WHERE "
                        + IS_HIDE + " =? AND  " + " " + SHOW_AT + " <? AND  "
                        + " " + SHOW_AT + " >? " + " ORDER BY "
                        + SHOW_AT + " DESC";
                // The order must follow the placeholders: hide flag, then upper bound, then lower
                // bound.
                String[] args = new String[]{
                        String.valueOf(DISPLAY), String.valueOf(curTime), String.valueOf(lastShowTime)
                };
                Cursor cursor = sqLiteDatabase.rawQuery(sql, args);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        infos.add(cursorToBean(cursor));
                    }
                    cursor.close();
                }
            } catch (Exception e) {
            } finally {
                closeSQLiteDatabase(sqLiteDatabase);
            }
        }
        return infos;
    }

    /**
     * Returns false when the list is null or empty, when every theme already exists, or on
     * SQLException. Rows that are already stored are left untouched.
     */
    public boolean saveThemes(List<PreviewSettings> infos) {
        boolean isSuccess = false;
        if (infos != null && infos.size() > 0) {
            //过滤已经存在的
            List<PreviewSettings> newInfos = new ArrayList<>();
            for (PreviewSettings info : infos) {
                // Each isExits call takes and releases the connection on its own, before the
                // transaction starts. So if the same theme appears twice in one list, both copies
                // pass the check. The second insert then hits the primary key,
                // SQLiteDatabase.insert returns -1 instead of throwing, and the first copy is
                // kept.
                if (isExits(info.theme)) {
                    continue;
                }
                newInfos.add(info);
            }
            if (newInfos.size() <= 0) return isSuccess;
            SQLiteDatabase sqLiteDatabase = getSQLiteDatabase(true);
            if (sqLiteDatabase != null) {
                try {
                    // The new rows are committed together when setTransactionSuccessful runs.
                    sqLiteDatabase.beginTransaction();
                    for (PreviewSettings info : newInfos) {
                        sqLiteDatabase.insert(TABLE_THEME_INFO, null, beanToValues(info));
                    }
                    sqLiteDatabase.setTransactionSuccessful();
                    sqLiteDatabase.endTransaction();
                    isSuccess = true;
                } catch (SQLException e) {
                    isSuccess = false;
                } finally {
                    closeSQLiteDatabase(sqLiteDatabase);
                }
            }
        }
        return isSuccess;
    }

    /**
     * Returns false only for null info or on SQLException. An existing row with the same theme is
     * deleted and inserted again, so img_path resets to NULL.
     */
    public boolean insertOrUpThemeInfo(PreviewSettings info) {
        boolean isSuccess = false;
        if (info != null) {
            SQLiteDatabase sqLiteDatabase = getSQLiteDatabase(true);
            if (sqLiteDatabase != null) {
                try {
                    // The argument order must match the column list in getInsertOrReplaceSql.
                    sqLiteDatabase.execSQL(getInsertOrReplaceSql(),
                            new Object[]{info.bgColor, info.btColor, info.language,
                                    info.showAt, info.isHide ? HIDE : DISPLAY, info.theme});
                    isSuccess = true;
                } catch (SQLException e) {
                    isSuccess = false;
                } finally {
                    closeSQLiteDatabase(sqLiteDatabase);
                }
            }
        }
        return isSuccess;
    }

    /**
     * Themes that are not yet stored get inserted too. If one statement throws, the inner finally
     * still ends the transaction without success, so the whole batch rolls back and false is
     * returned.
     */
    public boolean updateThemes(List<PreviewSettings> infos) {
        boolean isSuccess = false;
        if (infos != null && infos.size() > 0) {
            SQLiteDatabase sqLiteDatabase = getSQLiteDatabase(true);
            if (sqLiteDatabase != null) {
                try {
                    String sql = getInsertOrReplaceSql();
                    sqLiteDatabase.beginTransaction();
                    try {
                        for (PreviewSettings info : infos) {
                            sqLiteDatabase.execSQL(sql,
                                    new Object[]{info.bgColor, info.btColor, info.language,
                                            info.showAt, info.isHide ? HIDE : DISPLAY, info.theme});
                        }
                        sqLiteDatabase.setTransactionSuccessful();
                    } finally {
                        // Must run even after an exception, or the connection would stay inside an
                        // open transaction when released.
                        sqLiteDatabase.endTransaction();
                    }
                    isSuccess = true;
                } catch (SQLException e) {
                    isSuccess = false;
                } finally {
                    closeSQLiteDatabase(sqLiteDatabase);
                }
            }
        }
        return isSuccess;
    }

    /**
     * Same filter as getDefaultThemeInfos with the bounds in the other order: startShowTime < showAt <
     * endShowTime, both exclusive. Rows come back unordered.
     */
    public List<PreviewSettings> getThemesInRange(long startShowTime, long endShowTime) {
        List<PreviewSettings> infos = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = getSQLiteDatabase(true);
        if (sqLiteDatabase != null) {
            String sql = "SELECT * FROM " + TABLE_THEME_INFO + "  WHERE "
                    + " " + IS_HIDE + " =? AND  "
                    + " " + SHOW_AT + " >? AND " + SHOW_AT + "  <?";
            // The order follows the placeholders: hide flag, then lower bound, then upper bound,
            // the reverse of getDefaultThemeInfos.
            String[] args = new String[]{
                    String.valueOf(DISPLAY), String.valueOf(startShowTime), String.valueOf(endShowTime)
            };
            Cursor cursor = sqLiteDatabase.rawQuery(sql, args);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    infos.add(cursorToBean(cursor));
                }
                cursor.close();
            }
            // Releases this call's hold on the shared connection after the cursor is closed.
            closeSQLiteDatabase(sqLiteDatabase);
        }
        return infos;
    }
}
