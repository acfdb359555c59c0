// Stand-in for the Amazon Publisher Services SDK (not available here): only the members the built code calls; a bid request gets no bid.
package com.amazon.device.ads;

public class DTBAdRequest {
    public void setSizes(DTBAdSize... sizes) { }
    public void loadAd(DTBAdCallback callback) { callback.onFailure(new AdError()); }
}
