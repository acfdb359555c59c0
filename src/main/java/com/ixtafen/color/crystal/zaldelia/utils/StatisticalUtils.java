/*
 * Static wrappers for analytics. Events go through the SdkX tracker to the Adjust or uMeng
 * endpoint, while error reports and page timing call uMeng's MobclickAgent directly. Error reports
 * are sent only when Config.APP_DEBUG is false.
 */
package com.ixtafen.color.crystal.zaldelia.utils;

import android.content.Context;

import com.ixtafen.color.crystal.zaldelia.config.Config;
import com.ixtafen.sdkx.EventEndPoint;
import com.ixtafen.sdkx.SdkxKt;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class StatisticalUtils {

    /**
     * adjust 事件
     */
    public static void adjustEvent(String eventToken){
        // No parameters are sent with Adjust events, only the token.
        SdkxKt.getSdkX().trackEvent(EventEndPoint.ADJUST, eventToken, null);
    }

    /**
     * uMeng 事件
     */
    public static void uMengEvent(Context context, String eventId) {
        SdkxKt.getSdkX().trackEvent(EventEndPoint.UMENG, eventId, null);
    }

    /**
     * uMeng 事件，params 为键值对依次排列
     */
    public static void uMengEvent(Context context, String eventId, String... params) {
        Map<String,Object> paramsMap = new HashMap<>();
        // The arguments are read in key, value pairs, and a trailing odd item is dropped. For
        // example, three arguments give 3 >> 1 = 1 pair, so the third is ignored. A repeated key
        // keeps its last value.
        for (int i = 0; i < params.length >> 1; i++) {
            paramsMap.put(params[i * 2], params[i * 2 + 1]);
        }

        SdkxKt.getSdkX().trackEvent(EventEndPoint.UMENG, eventId, paramsMap);
    }

    public static void uMengReportError(Context context, String message) {
        // Debug builds skip the report, so errors during development are not uploaded.
        if (!Config.APP_DEBUG) {
            MobclickAgent.reportError(context, message);
        }
    }

    public static void uMengReportError(Context context, Throwable throwable) {
        if (!Config.APP_DEBUG) {
            MobclickAgent.reportError(context, throwable);
        }
    }

    /**
     * Pair with uMengPageEnd so that each page start and resume has a matching end and pause.
     */
    public static void uMengPageStart(Context context, String pageName) {
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(context);
    }

    public static void uMengPageEnd(Context context, String pageName) {
        // The order mirrors uMengPageStart: the page end is logged first, then the pause.
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(context);
    }
}
