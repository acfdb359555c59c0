/*
 * Provides a key-value store over one private SharedPreferences file, with an in-memory map in
 * front of it. Reads check the map first; on a miss they load from preferences using the caller's
 * default and cache the result. Writes update the map at once and commit to disk through
 * Threads.execute. init must run before any static accessor, because each accessor delegates to
 * the single instance and would hit a null reference otherwise.
 */
package app.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SharedPrefs {
    private static SharedPrefs instance;
    private final SharedPreferences preferences;
    private final Map memoryCache;
    private static final Map staticCache = new HashMap();
    public SharedPrefs(SharedPreferences preferences) {
        this.memoryCache = new HashMap();
        this.preferences = preferences;
    }
    /**
     * Only the first call creates the instance; later calls keep it, even when they pass another
     * context.
     */
    public static void init(Context context) {
        if (instance == null) {
            SharedPreferences prefs = context.getSharedPreferences("ixtafen-sdk", Context.MODE_PRIVATE);
            instance = new SharedPrefs(prefs);
        }
    }
    public static int getInt(String key, int defaultValue) {
        return instance.readInt(key, defaultValue);
    }
    public static long getLong(String key, long defaultValue) {
        return instance.readLong(key, defaultValue);
    }
    public static float getFloat(String key, float defaultValue) {
        return instance.readFloat(key, defaultValue);
    }
    public static boolean getBoolean(String key, boolean defaultValue) {
        return instance.readBoolean(key, defaultValue);
    }
    public static String getString(String key, String defaultValue) {
        return instance.readString(key, defaultValue);
    }
    public static void putInt(String key, int value) {
        instance.writeInt(key, value);
    }
    public static void putLong(String key, long value) {
        instance.writeLong(key, value);
    }
    public static void putFloat(String key, float value) {
        instance.writeFloat(key, value);
    }
    public static void putString(String key, String value) {
        instance.writeString(key, value);
    }
    public static void putBoolean(String key, boolean value) {
        instance.writeBoolean(key, value);
    }
    public static boolean hasKey(String key) {
        return instance.contains(key);
    }
    /**
     * The map is updated before the disk write is queued, so a read straight afterwards sees the
     * new value even if the commit has not run yet.
     */
    public void writeInt(String key, int value) {
        putCached(key, value);
        // commit writes synchronously on whichever thread runs the task. When Threads runs the
        // task inline, the caller blocks until the write finishes.
        runAsync(() -> commitInt(key, value));
    }
    public void writeLong(String key, long value) {
        putCached(key, value);
        runAsync(() -> commitLong(key, value));
    }
    public void writeFloat(String key, float value) {
        putCached(key, value);
        runAsync(() -> commitFloat(key, value));
    }
    public void writeString(String key, String value) {
        putCached(key, value);
        runAsync(() -> commitString(key, value));
    }
    public void writeBoolean(String key, boolean value) {
        putCached(key, value);
        runAsync(() -> commitBoolean(key, value));
    }
    /**
     * A cached value wins over the default. After writeInt("k", 5), readInt("k", 0) returns 5 from
     * the map without touching preferences. Defaults are cached too: for an absent key,
     * readInt("a", 3) caches 3, and a later readInt("a", 7) still returns 3.
     */
    public int readInt(String key, int defaultValue) {
        Object value = getCached(key);
        if (value == null) {
            value = preferences.getInt(key, defaultValue);
            putCached(key, value);
        }
        // The cast expects an Integer in the map, so a key cached under another type throws
        // ClassCastException here.
        return (int) value;
    }
    public long readLong(String key, long defaultValue) {
        Object value = getCached(key);
        if (value == null) {
            value = preferences.getLong(key, defaultValue);
            putCached(key, value);
        }
        return (long) value;
    }
    public float readFloat(String key, float defaultValue) {
        Object value = getCached(key);
        if (value == null) {
            value = preferences.getFloat(key, defaultValue);
            putCached(key, value);
        }
        return (float) value;
    }
    /**
     * A null default for an absent key caches nothing, so the next call reads preferences again.
     */
    public String readString(String key, String defaultValue) {
        Object value = getCached(key);
        if (value == null) {
            value = preferences.getString(key, defaultValue);
            putCached(key, value);
        }
        return (value != null) ? (String) value : null;
    }
    public boolean readBoolean(String key, boolean defaultValue) {
        Object value = getCached(key);
        if (value == null) {
            value = preferences.getBoolean(key, defaultValue);
            putCached(key, value);
        }
        return (boolean) value;
    }
    /**
     * Checks only the preferences file, not the map, so a freshly written key reads as absent
     * until its queued commit has run.
     */
    public boolean contains(String key) {
        return preferences.contains(key);
    }
    private static void runAsync(Runnable runnable) {
        Threads.execute(runnable);
    }
    private void commitInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    private void commitLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }
    private void commitFloat(String key, float value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }
    private void commitString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    private void commitBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    private Object getCached(String key) {
        return memoryCache.get(key);
    }
    /**
     * A null value removes the key instead of storing it. The map therefore never holds null, and
     * a null from getCached always means a miss.
     */
    private void putCached(String key, Object value) {
        if (value != null) {
            memoryCache.put(key, value);
        } else {
            memoryCache.remove(key);
        }
    }
}
