// Stand-in for the Amazon Publisher Services SDK (not available here): only the members the built code calls; a bid request gets no bid.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onFailure(AdError error);
    void onSuccess(DTBAdResponse response);
}
