/*
 * Sends messages to Log.e under the given tag unless setEnabled(false) has turned logging off;
 * logging starts on.
 */
package app.util;

import android.util.Log;

import java.util.Arrays;

public abstract class LogUtils {

    private static boolean enabled = true;

    public static void logError(String type, Object... params) {
        if (enabled) {
            Log.e(type, "------------" + type + "  " + Arrays.toString(params));
        }
    }

    public static void setEnabled(boolean enabled) {
        LogUtils.enabled = enabled;
    }
}
