// Stand-in for the AppLovin MAX SDK (not available here): only the members the built code calls.
package com.applovin.sdk;

import android.content.Context;
import java.util.List;

public class AppLovinSdkSettings {
    private final AppLovinTermsAndPrivacyPolicyFlowSettings flowSettings = new AppLovinTermsAndPrivacyPolicyFlowSettings();

    public AppLovinSdkSettings(Context context) {
    }

    public void setExceptionHandlerEnabled(boolean enabled) {
    }

    public void setCreativeDebuggerEnabled(boolean enabled) {
    }

    public void setInitializationAdUnitIds(List<String> ids) {
    }

    public void setExtraParameter(String key, String value) {
    }

    public AppLovinTermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
        return flowSettings;
    }
}
