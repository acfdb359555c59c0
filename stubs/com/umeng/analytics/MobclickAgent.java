// Stand-in for the Umeng SDK (not available here): only the members the built code calls; it accepts events and drops them.
package com.umeng.analytics;

import android.content.Context;
import java.util.Map;

public final class MobclickAgent {
    public static void onEvent(Context context, String id) { }
    public static void onEventObject(Context context, String id, Map<String, ?> params) { }
    public static void onResume(Context context) { }
    public static void onPause(Context context) { }
    public static void onPageStart(String pageName) { }
    public static void onPageEnd(String pageName) { }
    public static void reportError(Context context, String error) { }
    public static void reportError(Context context, Throwable error) { }
}
