// Stand-in for the Umeng SDK (not available here): only the members the built code calls; it accepts events and drops them.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static void preInit(Context context, String appKey, String channel) { }
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) { }
    public static void submitPolicyGrantResult(Context context, boolean granted) { }
}
