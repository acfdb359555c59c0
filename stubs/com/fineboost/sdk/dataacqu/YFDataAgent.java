// Stand-in for the Fineboost (YF) analytics SDK, which is not public: only the members the app calls.
// It accepts user properties and events and drops them.
package com.fineboost.sdk.dataacqu;

import java.util.Map;

public final class YFDataAgent {
    /** The static the feedback code reads to see that the SDK is on the class path. */
    public static int do__2;

    public static void trackUserSet(Map map) {
    }

    /** Starts at once. */
    public static void init(android.content.Context context, com.fineboost.sdk.dataacqu.listener.AcquInitCallBack callBack) {
        callBack.onInitSuccess();
    }

    public static void trackEvents(String name, Map params) {
    }

    public static void trackUserSetOnce(Map map) {
    }

    public static void setLogSwitch(boolean on) {
    }

    public static YFDataAgent sharedInstance(String appId) {
        return new YFDataAgent();
    }

    public void event(String name, Map params) {
    }
}
