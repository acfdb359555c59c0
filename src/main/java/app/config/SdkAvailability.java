/*
 * Probes, when the class loads, which optional remote-config and debugging SDKs are present and
 * stores the answers in static final flags that the singleton's getters report. Each probe touches
 * the SDK inside a try block, and any Throwable is swallowed, which leaves that flag false.
 * remoteSource then picks a config source from the flags in a fixed priority order. Because the
 * work runs in the static initializer, it happens once per class load and the answers never change
 * afterward.
 */
package app.config;

import com.ixtafen.config.EwConfigSDK;
import com.ixtafen.debugger.DebuggerDataManager;
import com.ixtafen.sdkx.SdkxKt;
import com.fineboost.sdk.cconfig.YFRemoteConfig;
import com.fineboost.sdk.cconfig.listener.ConfigStatusChangedListener;
import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

public final class SdkAvailability {
    public static final SdkAvailability instance = new SdkAvailability();

    private static final boolean firebaseAvailable;
    private static final boolean umengAvailable;
    private static final boolean yifanAvailable;
    private static final boolean sdkxAvailable;
    private static final boolean configured;
    private static final boolean debuggerAvailable;

    // An optional SDK counts as available only if its classes resolve at runtime.
    static {
        boolean debugger = false;
        boolean umeng = false;
        try {
            // Naming the three class literals forces them to resolve, so if any one is absent the
            // error is caught as a Throwable and the first flag stays false.
            Class<RemoteConfigSettings> settingsClass = RemoteConfigSettings.class;
            Class<UMRemoteConfig> configClass = UMRemoteConfig.class;
            Class<OnConfigStatusChangedListener> listenerClass = OnConfigStatusChangedListener.class;
            umeng = true;
        } catch (Throwable e) {}
        boolean yifan = false;
        try {
            Class<com.fineboost.sdk.cconfig.RemoteConfigSettings> settingsClass = com.fineboost.sdk.cconfig.RemoteConfigSettings.class;
            Class<YFRemoteConfig> configClass = YFRemoteConfig.class;
            Class<ConfigStatusChangedListener> listenerClass = ConfigStatusChangedListener.class;
            yifan = true;
        } catch (Throwable e) {}
        boolean sdkx = false;
        try {
            // This probe calls into the SDK instead of naming a class, so an exception from the
            // call itself also leaves sdkx false.
            SdkxKt.getSdkX().getClass();
            sdkx = true;
        } catch (Throwable e) {}
        try {
            Class<DebuggerDataManager> debuggerClass = DebuggerDataManager.class;
            debugger = true;
        } catch (Throwable e) {}
        // The first flag and configured are not probed and are always set true.
        firebaseAvailable = true;
        umengAvailable = umeng;
        yifanAvailable = yifan;
        sdkxAvailable = sdkx;
        configured = true;
        debuggerAvailable = debugger;
    }

    private SdkAvailability(){}

    public final boolean isConfigured() {
        return configured;
    }

    public final boolean isUmengAvailable() {
        return umengAvailable;
    }

    public final boolean isDebuggerAvailable() {
        return debuggerAvailable;
    }

    public final EwConfigSDK.RemoteSource remoteSource() {
        // Sources are tried in a fixed order, and since firebaseAvailable is always true, the
        // first branch is the one taken.
        return instance.isFirebaseAvailable() ? EwConfigSDK.RemoteSource.FIREBASE
                : instance.isUmengAvailable() ? EwConfigSDK.RemoteSource.UMENG
                : instance.isYifanAvailable() ? EwConfigSDK.RemoteSource.YIFAN
                : EwConfigSDK.RemoteSource.FIREBASE;
    }

    public final boolean isYifanAvailable() {
        return yifanAvailable;
    }

    public final boolean isFirebaseAvailable() {
        return firebaseAvailable;
    }

    public final boolean isSdkxAvailable() {
        return sdkxAvailable;
    }
}
