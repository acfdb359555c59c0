/*
 * Holds the SDK's startup settings: keys, ids, channel, config mode, feature flags, and the plugin
 * and log switches. init first looks for a copy of this object that saveToAdmin stored as Gson
 * JSON in SharedPrefs. If it finds one, it takes only the debug and log flags from it; if not, it
 * reads Android system properties through reflection. initConfig overlays values from an assets
 * JSON file, but only after enableJsonConfig was called. It then fills a missing app id or secret
 * from string resources. setDebug and the LogCatConfig setters also push their flags to
 * IxtafenLog, so they change logging globally.
 */
package com.ixtafen.lib.core.config;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.lib.log.IxtafenLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import app.core.CoreSdk;
import app.sdk.Json;
import app.sdk.SharedPrefs;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused", "UnusedReturnValue"})
public class SdkLocalConfig {
    // SharedPrefs key under which saveToAdmin stores this whole object as JSON. initFromAdmin
    // reads it back, and initConfig skips the JSON logCatConfig block whenever SharedPrefs reports
    // this key as present.
    public static final String SHARED_KEY_ADMIN = "sdk_local_config_admin";

    @Nullable private String umengKey;
    @Nullable private String umengPushSecret;
    @Nullable private String adjustKey;
    @Nullable private String channel;
    @Nullable private String ixtafenAppId;
    @Nullable private String ixtafenAppSecret;
    @Nullable private String fbAppId;
    @Nullable private String ltvAdjustToken;

    // Final and changed in place. setAdjustKey and setUmengKey turn flags on through its setters,
    // while initConfig writes its private fields directly from the JSON pluginConfig object.
    private final PluginConfig pluginConfig = new PluginConfig();
    private final LogCatConfig logCatConfig = new LogCatConfig();

    // Free-form string pairs. putCustomConfig overwrites an existing key, getCustomConfig returns
    // null for an absent one, and saveToAdmin serializes the map with the rest of the object.
    private final Map<String, String> customConfig = new HashMap<>();

    //默认Firebase配置方式
    private String configMode = "firebase";

    // Read by init only when configMode is null or empty, to choose between "umeng" and
    // "firebase". It must therefore be set before init for that choice to see it.
    private boolean inChina = false;
    private boolean isDebug = false;//IxtafenLog日志开关
    // Set only from the debug.ixtafen.test system property in init, accepting "true" or "1".
    private boolean isTest = false;
    private boolean isAutoEvent = true;
    private boolean canInitEvent = true;
    private boolean canInitConfig = true;
    private boolean isAutoCheckNetwork = false;
    private boolean isEnableJsonConfig = false;//是否开启从Json中获取其它配置

    // Six flags start off and three (taichi, aro, ltvAd) start on. Only umeng, adjust and yfEvent
    // have setters; the rest change only through initConfig's JSON overlay.
    public static class PluginConfig {
        private boolean umengEnabled = false;
        private boolean adjustEnabled = false;
        private boolean firebaseEnabled = false;
        private boolean yfEventEnabled = false;
        private boolean arsEnabled = false;
        private boolean billingEnabled = false;

        private boolean taichiEnabled = true;
        private boolean aroEnabled = true;
        private boolean ltvAdEnabled = true;

        public PluginConfig setUmengEnabled(boolean umengEnabled) {
            this.umengEnabled = umengEnabled;
            return this;
        }

        public PluginConfig setAdjustEnabled(boolean adjustEnabled) {
            this.adjustEnabled = adjustEnabled;
            return this;
        }

        public PluginConfig setYfEventEnabled(boolean yfEventEnabled) {
            this.yfEventEnabled = yfEventEnabled;
            return this;
        }
    }

    // Each setter also pushes its flag to IxtafenLog, while the field defaults here are never
    // pushed until a setter runs.
    public static class LogCatConfig {
        /**
         * Only the ad and sdk log flags start enabled.
         */
        private boolean adLogEnabled = true;
        private boolean billingLogEnabled = false;
        private boolean sdkLogEnabled = true;
        private boolean eventLogEnabled = false;
        private boolean configLogEnabled = false;
        private boolean libLogEnabled = false;

        public LogCatConfig setAdLogEnabled(boolean adLogEnabled) {
            this.adLogEnabled = adLogEnabled;
            IxtafenLog.setAdLog(adLogEnabled);
            return this;
        }

        public boolean getAdLogEnabled() {
            return adLogEnabled;
        }

        public LogCatConfig setBillingLogEnabled(boolean billingLogEnabled) {
            this.billingLogEnabled = billingLogEnabled;
            IxtafenLog.setBillingLog(billingLogEnabled);
            return this;
        }

        public boolean getBillingLogEnabled() {
            return billingLogEnabled;
        }

        public LogCatConfig setSdkLogEnabled(boolean sdkLogEnabled) {
            this.sdkLogEnabled = sdkLogEnabled;
            IxtafenLog.setSdkLog(sdkLogEnabled);
            return this;
        }

        public boolean getSdkLogEnabled() {
            return sdkLogEnabled;
        }


        public LogCatConfig setEventLogEnabled(boolean eventLogEnabled) {
            this.eventLogEnabled = eventLogEnabled;
            IxtafenLog.setEventLog(eventLogEnabled);
            return this;
        }


        public boolean getEventLogEnabled() {
            return eventLogEnabled;
        }


        public LogCatConfig setConfigLogEnabled(boolean configLogEnabled) {
            this.configLogEnabled = configLogEnabled;
            IxtafenLog.setConfigLog(configLogEnabled);
            return this;
        }


        public boolean getConfigLogEnabled() {
            return configLogEnabled;
        }


        public LogCatConfig setLibLogEnabled(boolean libLogEnabled) {
            this.libLogEnabled = libLogEnabled;
            IxtafenLog.setLibLog(libLogEnabled);
            return this;
        }


        public boolean getLibLogEnabled() {
            return libLogEnabled;
        }

    }


    // Calls the static android.os.SystemProperties.get(String) by reflection, passing a null
    // receiver. Each caught reflection failure prints a stack trace and returns null, so a missing
    // class reads the same as an unset property. Unchecked exceptions are not caught here; the try
    // block in init catches them.
    @Nullable
    private static String getSystemProperty(String key) {
        try {
            Class clz = Class.forName("android.os.SystemProperties");
            Method m = clz.getMethod("get", String.class);
            Object res = m.invoke(null, key);
            return null != res ? res.toString() : null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    private SdkLocalConfig initFromAdmin() {
        String json = SharedPrefs.getString(SHARED_KEY_ADMIN, null);
        if (null == json || json.isEmpty()) {
            return null;
        }

        try {
            return Json.getGson().fromJson(json, SdkLocalConfig.class);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private JSONObject initFromAssets(Context context) {
        JSONObject object = null;
        InputStream in = null;
        ByteArrayOutputStream bytePool = null;
        try {
            in = context.getAssets().open("ixtafen_sdk_init_config.json");
            if (null != in) {
                bytePool = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                // Copies the stream in 8192-byte chunks until read returns -1, so a file of any
                // size ends up whole in memory.
                while ((len = in.read(buffer)) != -1) {
                    bytePool.write(buffer, 0, len);
                }

                // Decodes the bytes with the platform's default charset.
                String json = bytePool.toString();
                if (!json.isEmpty()) {
                    object = new JSONObject(json);
                }

                bytePool.close();
            }
        } catch (IOException ignore) {
        } catch (JSONException e) {
            e.printStackTrace();
            IxtafenLog.e("解析Json配置出错", e);
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != bytePool) {
                try {
                    bytePool.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return object;
    }

    // An absent key returns the default. A value that getBoolean cannot read as a boolean also
    // returns the default; for example, "yes" throws JSONException here. This way one bad entry
    // never aborts the whole overlay.
    private boolean optBoolean(JSONObject object, @NonNull String name, boolean defaultValue) {
        if (!object.has(name)) {
            return defaultValue;
        }
        try {
            return object.getBoolean(name);
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    @Nullable
    private String optString(JSONObject object, @NonNull String name, @Nullable String defaultValue) {
        if (!object.has(name)) {
            return defaultValue;
        }
        try {
            return object.getString(name);
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public boolean canInitConfig() {
        return canInitConfig;
    }

    public boolean canInitEvent() {
        return canInitEvent;
    }

    // Must be called before initConfig. Otherwise initConfig never reads the asset file and only
    // the resource fallbacks for app id and secret apply.
    public void enableJsonConfig() {
        this.isEnableJsonConfig = true;
    }

    @Nullable
    public String getAdjustKey() {
        return adjustKey;
    }

    @Nullable
    public String getChannel() {
        return channel;
    }

    public String getConfigMode() {
        return configMode;
    }

    @Nullable
    public String getCustomConfig(@NonNull String key) {
        return customConfig.get(key);
    }

    @Nullable
    public String getIxtafenAppId() {
        return ixtafenAppId;
    }

    @Nullable
    public String getIxtafenAppSecret() {
        return ixtafenAppSecret;
    }

    @Nullable
    public String getFbAppId() {
        return fbAppId;
    }

    public LogCatConfig getLogCatConfig() {
        return logCatConfig;
    }

    @Nullable
    public String getLtvAdjustToken() {
        return ltvAdjustToken;
    }

    public PluginConfig getPluginConfig() {
        return pluginConfig;
    }

    @Nullable
    public String getUmengKey() {
        return umengKey;
    }

    @Nullable
    public String getUmengPushSecret() {
        return umengPushSecret;
    }

    @SuppressWarnings("ConstantConditions")
    public void init(Context context) {
        SdkLocalConfig adminConfig = initFromAdmin();
        if (null != adminConfig) {
            setDebug(adminConfig.isDebug);
            logCatConfig.setAdLogEnabled(adminConfig.logCatConfig.getAdLogEnabled());
            logCatConfig.setBillingLogEnabled(adminConfig.logCatConfig.getBillingLogEnabled());
            logCatConfig.setSdkLogEnabled(adminConfig.logCatConfig.getSdkLogEnabled());
            logCatConfig.setEventLogEnabled(adminConfig.logCatConfig.getEventLogEnabled());
            logCatConfig.setConfigLogEnabled(adminConfig.logCatConfig.getConfigLogEnabled());
            logCatConfig.setLibLogEnabled(adminConfig.logCatConfig.getLibLogEnabled());
        } else {
            try {
                // debug.ixtafen.sdk.debug takes precedence and goes through Boolean.parseBoolean,
                // so "1" there means false; the debug.ixtafen.log fallback accepts "true" or "1".
                String sysDebug = getSystemProperty("debug.ixtafen.sdk.debug");
                if (null != sysDebug && !sysDebug.isEmpty()) {
                    setDebug(Boolean.parseBoolean(sysDebug));
                } else {
                    String sysDebugLog = getSystemProperty("debug.ixtafen.log");
                    this.setDebug("true".equals(sysDebugLog)
                            || "1".equals(sysDebugLog));
                }

                // Reached only when no admin copy exists, so with an admin copy isTest keeps its
                // current value.
                String sysTest = getSystemProperty("debug.ixtafen.test");
                this.isTest = "true".equals(sysTest) || "1".equals(sysTest);
            } catch (Exception e) {
                IxtafenLog.e("解析SystemProperty失败", e);
            }
        }

        // configMode starts as "firebase", so this branch runs only after it was set null or
        // empty, for example by setConfigMode("") or a JSON "configMode": "". In that case,
        // inChina true gives "umeng" and false gives "firebase".
        if (null == configMode || configMode.isEmpty()) {
            if (isInChina()) {
                configMode = "umeng";
            } else {
                configMode = "firebase";
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    public void initConfig(Context context) {
        JSONObject object = isEnableJsonConfig ? initFromAssets(context) : null;
        if (null != object) {
            this.umengKey = optString(object, "umengKey", this.umengKey);
            this.umengPushSecret = optString(object, "umengPushSecret", this.umengPushSecret);
            this.adjustKey = optString(object, "adjustKey", this.adjustKey);
            this.ixtafenAppId = optString(object, "ixtafenAppId", this.ixtafenAppId);
            this.ixtafenAppSecret = optString(object, "ixtafenAppSecret", this.ixtafenAppSecret);
            this.fbAppId = optString(object, "fbAppId", this.fbAppId);
            this.ltvAdjustToken = optString(object, "ltvAdjustToken", this.ltvAdjustToken);
            this.configMode = optString(object, "configMode", this.configMode);
            this.channel = optString(object, "channel", this.channel);

            this.inChina = optBoolean(object, "inChina", this.inChina);
            // Assigns the field directly, so unlike setDebug this does not update IxtafenLog's
            // debug switch.
            this.isDebug = optBoolean(object, "isDebug", this.isDebug);
            this.isAutoEvent = optBoolean(object, "isAutoEvent", this.isAutoEvent);
            this.canInitEvent = optBoolean(object, "canInitEvent", this.canInitEvent);
            this.canInitConfig = optBoolean(object, "canInitConfig", this.canInitConfig);
            this.isAutoCheckNetwork = optBoolean(object, "isAutoCheckNetwork", this.isAutoCheckNetwork);

            // optJSONObject yields null when the key is missing or is not an object, which leaves
            // every plugin flag unchanged. Note that the JSON keys are short names: "umeng" maps
            // to umengEnabled, and so on.
            JSONObject pluginObj = object.optJSONObject("pluginConfig");
            if (null != pluginObj) {
                // Assigns the nested class's private fields directly, bypassing setters. This is
                // the only place ars, billing, firebase, taichi, aro and ltvAd can change.
                this.pluginConfig.umengEnabled = optBoolean(pluginObj, "umeng", this.pluginConfig.umengEnabled);
                this.pluginConfig.adjustEnabled = optBoolean(pluginObj, "adjust", this.pluginConfig.adjustEnabled);
                this.pluginConfig.arsEnabled = optBoolean(pluginObj, "ars", this.pluginConfig.arsEnabled);
                this.pluginConfig.billingEnabled = optBoolean(pluginObj, "billing", this.pluginConfig.billingEnabled);
                this.pluginConfig.firebaseEnabled = optBoolean(pluginObj, "firebase", this.pluginConfig.firebaseEnabled);
                this.pluginConfig.yfEventEnabled = optBoolean(pluginObj, "yfEvent", this.pluginConfig.yfEventEnabled);
                this.pluginConfig.taichiEnabled = optBoolean(pluginObj, "taichi", this.pluginConfig.taichiEnabled);
                this.pluginConfig.aroEnabled = optBoolean(pluginObj, "aro", this.pluginConfig.aroEnabled);
                this.pluginConfig.ltvAdEnabled = optBoolean(pluginObj, "ltvAd", this.pluginConfig.ltvAdEnabled);
            }

            if (!SharedPrefs.hasKey(SHARED_KEY_ADMIN)) {//管理台开关没有配置时，优先使用项目Json中的配置
                // These setters push each flag to IxtafenLog at once, so the JSON log settings
                // take effect here.
                JSONObject logCatObj = object.optJSONObject("logCatConfig");
                if (null != logCatObj) {
                    // Each setter runs even when its key is absent, with the current value as the
                    // default. So whenever a logCatConfig object exists, every one of the six
                    // flags is pushed to IxtafenLog, including untouched defaults.
                    this.logCatConfig.setAdLogEnabled(optBoolean(logCatObj, "adLog", this.logCatConfig.adLogEnabled));
                    this.logCatConfig.setConfigLogEnabled(optBoolean(logCatObj, "configLog", this.logCatConfig.configLogEnabled));
                    this.logCatConfig.setBillingLogEnabled(optBoolean(logCatObj, "billingLog", this.logCatConfig.billingLogEnabled));
                    this.logCatConfig.setEventLogEnabled(optBoolean(logCatObj, "eventLog", this.logCatConfig.eventLogEnabled));
                    this.logCatConfig.setLibLogEnabled(optBoolean(logCatObj, "libLog", this.logCatConfig.libLogEnabled));
                    this.logCatConfig.setSdkLogEnabled(optBoolean(logCatObj, "sdkLog", this.logCatConfig.sdkLogEnabled));
                }
            }
        }

        // Runs whether or not JSON was loaded, so a null or empty id always falls back to the
        // string resource. It uses CoreSdk's application context, not the context parameter.
        if (null == this.ixtafenAppId || this.ixtafenAppId.isEmpty()) {
            this.ixtafenAppId = CoreSdk.getAppContext().getString(R.string.sdkX_ixtafen_app_id);
        }

        if (null == this.ixtafenAppSecret || this.ixtafenAppSecret.isEmpty()) {
            this.ixtafenAppSecret = CoreSdk.getAppContext().getString(R.string.sdkX_ixtafen_app_secret);
        }
    }

    public boolean isAutoCheckNetwork() {
        return isAutoCheckNetwork;
    }

    public boolean isAutoEvent() {
        return isAutoEvent;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isInChina() {
        return inChina;
    }

    public boolean isTest() {
        return isTest;
    }

    // A repeated key replaces its earlier value, and the builder-style return allows chaining.
    public SdkLocalConfig putCustomConfig(@NonNull String key, @NonNull String value) {
        this.customConfig.put(key, value);
        return this;
    }

    // Serializes the whole object with Gson, including keys, secret, pluginConfig and
    // customConfig. A later init restores only the debug and log flags from it. The key's presence
    // also makes initConfig ignore the JSON log settings.
    public void saveToAdmin() {
        IxtafenLog.i("【debug】saveToAdmin");
        SharedPrefs.putString(SHARED_KEY_ADMIN, Json.getGson().toJson(this));
    }

    // A non-empty key switches the adjust plugin on. A null or empty key never switches it off:
    // after setAdjustKey("k"), calling setAdjustKey("") leaves adjustEnabled true.
    public SdkLocalConfig setAdjustKey(@Nullable String adjustKey) {
        this.adjustKey = adjustKey;
        if (null != adjustKey && !adjustKey.isEmpty()) {
            pluginConfig.setAdjustEnabled(true);
        }
        return this;
    }

    public SdkLocalConfig setAutoEvent(boolean autoEvent) {
        isAutoEvent = autoEvent;
        return this;
    }

    public SdkLocalConfig setChannel(@Nullable String channel) {
        this.channel = channel;
        return this;
    }

    // An empty string here leads init to pick the mode from inChina.
    public SdkLocalConfig setConfigMode(@NonNull String configMode) {
        this.configMode = configMode;
        return this;
    }

    // Also flips the IxtafenLog debug switch globally.
    public SdkLocalConfig setDebug(boolean debug) {
        isDebug = debug;
        IxtafenLog.setDebug(debug);
        return this;
    }

    public SdkLocalConfig setIxtafenAppId(@Nullable String ixtafenAppId) {
        this.ixtafenAppId = ixtafenAppId;
        return this;
    }

    public SdkLocalConfig setIxtafenAppSecret(@Nullable String ixtafenAppSecret) {
        this.ixtafenAppSecret = ixtafenAppSecret;
        return this;
    }

    // Returns nothing, so unlike the other setters it cannot be chained.
    public void setFbAppId(@Nullable String fbAppId) {
        this.fbAppId = fbAppId;
    }

    public SdkLocalConfig setInChina(boolean inChina) {
        this.inChina = inChina;
        return this;
    }

    public SdkLocalConfig setIsAutoCheckNetwork(boolean autoCheckNetwork) {
        isAutoCheckNetwork = autoCheckNetwork;
        return this;
    }

    public SdkLocalConfig setLtvAdjustToken(@Nullable String ltvAdjustToken) {
        this.ltvAdjustToken = ltvAdjustToken;
        return this;
    }

    // Same rule as setAdjustKey: a non-empty key enables the umeng plugin, and clearing the key
    // does not disable it.
    public SdkLocalConfig setUmengKey(@Nullable String umengKey) {
        this.umengKey = umengKey;
        if (null != umengKey && !umengKey.isEmpty()) {
            pluginConfig.setUmengEnabled(true);
        }
        return this;
    }

    public SdkLocalConfig setUmengPushSecret(@Nullable String umengPushSecret) {
        this.umengPushSecret = umengPushSecret;
        return this;
    }

    // Setter overload of the no-argument canInitConfig() getter; the two differ only by parameter.
    public SdkLocalConfig canInitConfig(boolean canInitConfig) {
        this.canInitConfig = canInitConfig;
        return this;
    }

    // Setter overload of the no-argument canInitEvent() getter. The JSON key "canInitEvent" in
    // initConfig can later override what this sets.
    public SdkLocalConfig canInitEvent(boolean canInitEvent) {
        this.canInitEvent = canInitEvent;
        return this;
    }
}
