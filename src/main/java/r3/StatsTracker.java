package r3;

import android.util.Log;

import java.util.Map;

/** Fallback for the native-ad events when no analytics SDK can be set up: they go to the log. */
public final class StatsTracker {
    private StatsTracker() {}

    public static void track(Object sink, String eventType, Map params) {
        Log.d("NativeAd", eventType + " " + params);
    }
}
