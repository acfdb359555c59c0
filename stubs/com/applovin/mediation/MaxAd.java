// Stand-in for the AppLovin MAX SDK (not available here): only the members the built code calls.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

public interface MaxAd {
    MaxAdFormat getFormat();
    String getAdUnitId();
    String getNetworkName();
    String getPlacement();
    double getRevenue();
    MaxNativeAd getNativeAd();
}
