/*
 * Routes app logging to Android's Log under one shared tag, with static switches that decide what
 * is written. Output is gated at two levels. Each category helper (ad, billing, config, event,
 * lib, sdk) checks its own flag and then passes the text, with a bracketed prefix, to e, i or w.
 * Those write only when the debug flag is on, so category output needs both switches. Event
 * helpers can append the key/value pairs of a Bundle or Map, and iMust writes at info level
 * whatever the flags say.
 */
package com.ixtafen.lib.log;

import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.Set;

public class IxtafenLog {
  /**
   * Tag for every Log call here; it is public and non-final, so reassigning it changes the tag of
   * all later output.
   */
  public static String TAG = "IxtafenLog";
  /**
   * Master switch checked by e, i, w and the LogMessage overloads; it is off by default, so only
   * iMust reaches logcat until setDebug(true) is called.
   */
  private static boolean debugEnabled = false;
  /**
   * Category switches all default to on, but each one only has an effect while debugEnabled is
   * also true.
   */
  private static boolean eventLogEnabled = true;
  private static boolean configLogEnabled = true;
  private static boolean sdkLogEnabled = true;
  private static boolean adLogEnabled = true;
  private static boolean libLogEnabled = true;
  private static boolean billingLogEnabled = true;

  /**
   * Returns an empty string unless both debug and event logging are on, so the bundle is only
   * walked when the text will be printed. Each key adds one new line with the prefix, the key, an
   * arrow and the value. An empty bundle gives an empty string, and a null bundle throws once both
   * flags are on.
   */
  private static String bundleToString(Bundle bundle) {
    if (!debugEnabled || !eventLogEnabled) return "";
    StringBuilder sb = new StringBuilder();
    Set<String> keySet = bundle.keySet();
    for (String key : keySet) {
      Object value = bundle.get(key);
      sb.append("\n【参数】").append(key).append("======>").append(value);
    }
    return sb.toString();
  }

  public static void e(String msg) {
    if (debugEnabled) {
      Log.e(TAG, msg);
    }
  }

  public static void i(String msg) {
    if (debugEnabled) {
      Log.i(TAG, msg);
    }
  }

  /**
   * Logs at info level with no flag check, so this output appears even while debug is off.
   */
  public static void iMust(String msg) {
    Log.i(TAG, msg);
  }

  /**
   * Same format and gating as bundleToString; lines follow the map's own key iteration order, and
   * the map must be non-null when both flags are on.
   */
  private static String mapToString(Map<String, Object> map) {
    if (!debugEnabled || !eventLogEnabled) return "";
    StringBuilder sb = new StringBuilder();
    Set<String> keySet = map.keySet();
    for (String key : keySet) {
      Object value = map.get(key);
      sb.append("\n【参数】").append(key).append("======>").append(value);
    }
    return sb.toString();
  }

  public static boolean isDebug() {
    return debugEnabled;
  }

  public static void logAdError(String msg) {
    if (adLogEnabled) {
      IxtafenLog.e("【广告】" + msg);
    }
  }

  public static void logAdInfo(String msg) {
    if (adLogEnabled) {
      IxtafenLog.i("【广告】" + msg);
    }
  }

  public static void logBilling(String msg) {
    if (billingLogEnabled) {
      IxtafenLog.i("【内购】" + msg);
    }
  }

  public static void logConfig(String tag, String msg) {
    if (configLogEnabled) {
      IxtafenLog.i("【在线配置-" + tag + "】" + msg);
    }
  }

  /**
   * msg must be non-null because isEmpty is called on it. An empty event name is written as an
   * error instead of an info line. Both branches go through e or i, so debugEnabled must also be
   * on.
   */
  public static void logEvent(String tag, String msg) {
    if (eventLogEnabled) {
      if (msg.isEmpty()) {
        IxtafenLog.e("【埋点-" + tag + "】错误！事件名为空！");
      } else {
        IxtafenLog.i("【埋点-" + tag + "】" + msg);
      }
    }
  }

  public static void logLibError(String tag, String msg) {
    if (libLogEnabled) {
      IxtafenLog.e("【Lib】【" + tag + "】" + msg);
    }
  }

  public static void logLibError(String tag, String msg, Throwable e) {
    if (libLogEnabled) {
      IxtafenLog.e("【Lib】【" + tag + "】" + msg, e);
    }
  }

  public static void logLibInfo(String tag, String msg) {
    if (libLogEnabled) {
      IxtafenLog.i("【Lib】【" + tag + "】" + msg);
    }
  }

  public static void logLibWarn(String tag, String msg) {
    if (libLogEnabled) {
      IxtafenLog.w("【Lib】【" + tag + "】" + msg);
    }
  }

  public static void logSdkError(String msg) {
    if (sdkLogEnabled) {
      IxtafenLog.e("【sdk】" + msg);
    }
  }

  public static void logSdkInfo(String msg) {
    if (sdkLogEnabled) {
      IxtafenLog.i("【sdk】" + msg);
    }
  }

  public static void setAdLog(boolean adLog) {
    adLogEnabled = adLog;
  }

  public static void setBillingLog(boolean billingLog) {
    billingLogEnabled = billingLog;
  }

  public static void setConfigLog(boolean configLog) {
    configLogEnabled = configLog;
  }

  public static void setDebug(boolean debug) {
    debugEnabled = debug;
  }

  public static void setEventLog(boolean eventLog) {
    eventLogEnabled = eventLog;
  }

  public static void setLibLog(boolean libLog) {
    libLogEnabled = libLog;
  }

  public static void setSdkLog(boolean sdkLog) {
    sdkLogEnabled = sdkLog;
  }

  public static void w(String msg) {
    if (debugEnabled) {
      Log.w(TAG, msg);
    }
  }

  /**
   * The message is only requested from the supplier while debug is on, so building costly text is
   * skipped otherwise; the inner call checks the flag again.
   */
  public static void e(LogMessage logMessage) {
    if (debugEnabled) e(logMessage.getMessage());
  }

  public static void i(LogMessage logMessage) {
    if (debugEnabled) i(logMessage.getMessage());
  }

  public static void e(Throwable tr, LogMessage logMessage) {
    if (debugEnabled) e(logMessage.getMessage(), tr);
  }

  public static void e(String msg, Throwable tr) {
    if (debugEnabled) {
      Log.e(TAG, msg, tr);
    }
  }

  /**
   * The bundle text is built before e or i checks debug, but bundleToString returns early when
   * debug is off, so the bundle is not iterated then.
   */
  public static void logEvent(String tag, String msg, Bundle b) {
    if (eventLogEnabled) {
      if (msg.isEmpty()) {
        IxtafenLog.e("【埋点-" + tag + "】错误！事件名为空！" + bundleToString(b));
      } else {
        IxtafenLog.i("【埋点-" + tag + "】" + msg + bundleToString(b));
      }
    }
  }

  public static void logEvent(String tag, String msg, Map<String, Object> map) {
    if (eventLogEnabled) {
      if (msg.isEmpty()) {
        IxtafenLog.e("【埋点-" + tag + "】错误！事件名为空！" + mapToString(map));
      } else {
        IxtafenLog.i("【埋点-" + tag + "】" + msg + mapToString(map));
      }
    }
  }

  /**
   * Deferred message source used by the LogMessage overloads of e and i.
   */
  public interface LogMessage {
    String getMessage();
  }
}
