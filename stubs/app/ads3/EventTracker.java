// Stand-in for the event-analytics SDK (Umeng / Adjust events; outside code that can't be had
// here): every call records nothing.
package app.ads3;

import android.content.Context;

public final class EventTracker {
    public static void logEvent(Context context, String event, String... keyValues) {
    }

    public static void logEvent(String token) {
    }

    public static void logEventWithParams(Context context, String event, String... keyValues) {
    }

    public static void logEventWithParam(Context context, String event, String key, String value) {
    }

    public static void logEventValue(Context context, String event, String key, String value) {
    }

    public static void logEventId(String token) {
    }

    public static void logCode(String token) {
    }

    public static void logToken(String token) {
    }

    public static void trackToken(String token) {
    }

    public static void log(Context context, String message) {
    }
}
