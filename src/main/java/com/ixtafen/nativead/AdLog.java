/*
 * Writes ad log messages to Android's log under the tag "NativeAd". Debug and info output appears
 * only when debug logging is enabled, while warnings are always written.
 */
package com.ixtafen.nativead;

import android.util.Log;

abstract class AdLog {

    /**
     * Set once when the class loads, so changing the property later has no effect until the
     * process restarts.
     */
    static boolean debugEnabled = "1".equals(AdUtils.getProperty("debug.nativead.log"));

    public static void debug(String message){
        if(debugEnabled) Log.d("NativeAd", message);
    }

    public static void info(String message){
        logInfo(message, false);
    }

    public static void logInfo(String message, boolean force){
        // With `force` set to true, the message is logged even when debug logging is off.
        if(debugEnabled || force) Log.i("NativeAd", message);
    }

    public static void warn(String message){
        Log.w("NativeAd", message);
    }
}
