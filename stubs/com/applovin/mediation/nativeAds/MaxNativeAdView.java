// Stand-in for the AppLovin MAX SDK (not available here): only the members the built code calls.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class MaxNativeAdView extends FrameLayout {
    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        if (binder.layoutId != 0) LayoutInflater.from(context).inflate(binder.layoutId, this, true);
    }
}
