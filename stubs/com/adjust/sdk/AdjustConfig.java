// Stand-in for the Adjust attribution SDK (not available here): only the members the built code calls; it accepts events and drops them.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    public interface OnAttributionChangedListener {
        void onAttributionChanged(AdjustAttribution attribution);
    }

    public AdjustConfig(Context context, String appToken, String environment) { }
    public void setLogLevel(LogLevel level) { }
    public void setDefaultTracker(String tracker) { }
    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) { }
    public void setFbAppId(String id) { }
}
