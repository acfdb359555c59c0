// Stand-in for the Fineboost (YF) analytics SDK, which is not public: only the members the app calls.
// It accepts user properties and drops them.
package com.fineboost.sdk.dataacqu;

import java.util.Map;

public final class YFDataAgent {
    /** The static the feedback code reads to see that the SDK is on the class path. */
    public static int do__2;

    public static void trackUserSet(Map map) {
    }
}
