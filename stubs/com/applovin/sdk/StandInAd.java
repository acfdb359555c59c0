// Stand-in for the AppLovin MAX SDK (not available here): only the members the built code calls.
package com.applovin.sdk;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.nativeAds.MaxNativeAd;

/** The ad, error and reward that the stand-in network reports. */
public final class StandInAd implements MaxAd {
    private final MaxAdFormat format;
    private final String adUnitId;

    public StandInAd(MaxAdFormat format, String adUnitId) {
        this.format = format;
        this.adUnitId = adUnitId;
    }

    public MaxAdFormat getFormat() { return format; }
    public String getAdUnitId() { return adUnitId; }
    public String getNetworkName() { return "standin"; }
    public String getPlacement() { return null; }
    /** A small paid impression (eCPM 0.1 USD), as a network reports one. */
    public double getRevenue() { return 0.0001; }
    public MaxNativeAd getNativeAd() { return null; }

    public static final MaxError NO_FILL = new MaxError() {
        public int getCode() { return 204; }
        public String getMessage() { return "No fill"; }
    };

    public static final MaxReward REWARD = new MaxReward() {
    };
}
