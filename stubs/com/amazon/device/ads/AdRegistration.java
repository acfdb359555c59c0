// Stand-in for the Amazon Publisher Services SDK (not available here): only the members the built code calls; a bid request gets no bid.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    public static void enableTesting(boolean on) { }
    public static void enableLogging(boolean on) { }
    public static void getInstance(String appId, Context context) { }
    public static void setAdNetworkInfo(DTBAdNetworkInfo info) { }
    public static void setMRAIDSupportedVersions(String[] versions) { }
    public static void setMRAIDPolicy(MRAIDPolicy policy) { }
}
