/*
 * Keeps SDK-wide state in statics: a local config, an AppInfo module set and a privacy gate, all
 * created when the class loads. init runs once, storing the context and setting up SharedPrefs,
 * then the modules with whether privacy UI is needed, then the config. Privacy agreement comes
 * from a saved flag, or in China with the policy SDK present also from PolicyChecker.
 */
package app.core;

import android.content.Context;

import app.check.SdkChecks;
import app.info.AppInfo;
import app.privacy.PrivacyProvider;
import app.sdk.SharedPrefs;

import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.concurrent.atomic.AtomicBoolean;

import policy.PolicyChecker;

public abstract class CoreSdk {
    public static final SdkLocalConfig localConfig;

    private static final AppInfo sdkModules;
    /**
     * getAndSet lets only the first init call proceed, even across threads; contexts from later
     * calls are ignored.
     */
    private final static AtomicBoolean initialized = new AtomicBoolean(false);
    private static Context appContext;
    private static PrivacyProvider privacyChecker;

    static {
        localConfig = new SdkLocalConfig();
        sdkModules = new AppInfo();
        privacyChecker = new PrivacyGate();
    }

    public static boolean isTestMode() {
        return localConfig.isTest();
    }

    public static void init(Context ctx) {
        // 如果已经初始化过就不再重复初始化
        if (!initialized.getAndSet(true)) {
            IxtafenLog.logSdkInfo("【核心库】初始化成功");

            // Stays null until init, and the China path of isPrivacyAgreed passes it on.
            appContext = ctx;

            // init shared prefs first
            SharedPrefs.init(ctx);

            // shouldShowPrivacy reads SharedPrefs through isPrivacyAgreed, so this must come after
            // SharedPrefs.init.
            sdkModules.init(ctx, privacyChecker.shouldShowPrivacy());

            localConfig.init(ctx);
        }
    }

    public static void setDebugMode(boolean isDebug) {
        localConfig.setDebug(isDebug);
    }

    public static AppInfo getSdkModules() {
        return sdkModules;
    }

    public static boolean isPrivacyAgreed() {
        // Agreement through either source counts.
        if (isInChina() && SdkChecks.isPolicySdkPresent()) {
            // 默认国内版本逻辑为一个单独的sdk
            boolean agreeInChina = PolicyChecker.isPolicyAccepted(appContext);
            return agreeInChina || SharedPrefs.getBoolean("is_agree_privacy_v2", false);
        } else {
            return SharedPrefs.getBoolean("is_agree_privacy_v2", false);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isDebug() {
        return localConfig.isDebug();
    }

    public static String getChannel() {
        return localConfig.getChannel();
    }

    public static String getAppId() {
        return localConfig.getIxtafenAppId();
    }

    public static boolean isInChina() {
        return localConfig.isInChina();
    }

    public static SdkLocalConfig getLocalConfig() {
        return localConfig;
    }

    private static class PrivacyGate implements PrivacyProvider {
        @Override
        public boolean shouldShowPrivacy() {
            // True while privacy has not been agreed.
            return !isPrivacyAgreed();
        }
    }
}
