// Stand-in for the Adjust attribution SDK (not available here): only the members the built code calls; it accepts events and drops them.
package com.adjust.sdk;

public final class Adjust {
    public interface OnAdidReadListener {
        void onAdidRead(String adid);
    }

    public static void initSdk(AdjustConfig config) { }
    public static void onResume() { }
    public static void onPause() { }
    public static void trackEvent(AdjustEvent event) { }
    public static void trackAdRevenue(AdjustAdRevenue revenue) { }
    public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) { }
    /** No attribution server here: the adid is empty. */
    public static void getAdid(OnAdidReadListener listener) { listener.onAdidRead(null); }
}
