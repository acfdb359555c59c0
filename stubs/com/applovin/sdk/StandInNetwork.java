// Stand-in for the AppLovin MAX SDK (not available here): only the members the built code calls.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * The switch of the ad stand-in: by default every load fills (a shown rewarded ad rewards, an
 * interstitial closes); with the system property standin.ads.nofill=true, or noFill set by a test,
 * every load reports no fill, so the code takes its own no-ad path.
 */
public final class StandInNetwork {
    public static volatile boolean noFill = Boolean.getBoolean("standin.ads.nofill");

    private StandInNetwork() {
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
