package com.ixtafen.service.core;

import com.ixtafen.lib.log.IxtafenLog;

public abstract class LogUtils {

    /**
     * Passes tag and message unchanged to IxtafenLog.logLibInfo.
     */
    public static void log(String tag, String msg) {
        IxtafenLog.logLibInfo(tag, msg);
    }
}
