/*
 * Reads and writes single SharedPreferences values, choosing the typed getter or setter from the
 * runtime type of the value passed in.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public abstract class PreferenceUtils {

    /**
     * The default decides the type that is read; an Integer default, for example, reads with
     * getInt. A null default, or any other type such as Double, returns null without reading. If
     * the stored value has a different type, SharedPreferences throws ClassCastException.
     */
    public static Object getPreference(Context context, String name, String key, Object defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (defaultValue instanceof String) {
            if (TextUtils.isEmpty((String) defaultValue)) {
                return settings.getString(key, "");
            } else {
                return settings.getString(key, (String) defaultValue);
            }
        } else if (defaultValue instanceof Integer) {
            return settings.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return settings.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return settings.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return settings.getLong(key, (Long) defaultValue);
        }
        return null;
    }

    public static boolean putPreference(Context context, String name, String key, Object object) {
        SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (object instanceof String) {
            if (TextUtils.isEmpty((String) object)) {
                editor.putString(key, "");
            } else {
                editor.putString(key, (String) object);
            }
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type is saved as its toString() text, so reading it back needs a String
            // default.
            editor.putString(key, object.toString());
        }
        // commit writes synchronously and returns whether the values reached storage.
        return editor.commit();
    }

}
