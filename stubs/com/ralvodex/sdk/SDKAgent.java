// Stand-in for the maker's SDK agent (com.ralvodex.sdk), which has no source here: no online
// parameters are set and the check control is off. Only the members the app calls.
package com.ralvodex.sdk;

public final class SDKAgent {
    public static String getOnlineParam(String key) {
        return "";
    }

    public static boolean getCheckCtrl() {
        return false;
    }
}
