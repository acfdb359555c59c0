// Stand-in for the AppLovin MAX SDK (not available here): only the members the built code calls.
package com.applovin.sdk;

import android.content.Context;

/** Initialisation answers at once (posted to the main looper), outside any consent region. */
public class AppLovinSdk {
    private static AppLovinSdk instance;
    private AppLovinSdkSettings settings;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        if (instance.settings == null) instance.settings = new AppLovinSdkSettings(context);
        return instance;
    }

    public static synchronized AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        getInstance(context).settings = settings;
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    private String mediationProvider;

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public void initializeSdk(SdkInitializationListener listener) {
        StandInNetwork.post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    public void showMediationDebugger() {
    }
}
