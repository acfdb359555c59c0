/*
 * Loads a per-app JSON rule configuration from a remote host and hands parameter values to callers
 * through callbacks. init runs once. It sets the test and debug flags from defaults, setter
 * overrides and stored preferences, restores cached download metadata, then on a background thread
 * copies bundled "ads" assets and starts downloadConfig. Callers use getParam, which queues one
 * callback per key. A successful download fills RuleConfig and answers each queued key with its
 * ValueInfo, while a failure answers each with null. These methods share static state: the load
 * state, the retry count, the callback map and a URL-keyed cache map that is persisted to
 * SharedPrefs.
 */
package com.ixtafen.service.core;

import android.content.Context;

import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.service.core.info.AdConfigCache;
import com.ixtafen.service.core.info.ConfigParams;
import com.ixtafen.service.core.info.ValueInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.check.SdkChecks;
import app.core.CoreSdk;
import app.sdk.SharedPrefs;
import app.sdk.Threads;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 风眼服务配置类，负责从云配置文件获取和管理配置信息
 */
public class IxtafenServiceConfig {
    private static final String TAG = "IxtafenService";

    /**
     * 21600000 ms is 6 hours (21600000 / 3600000). isCacheStale compares a cached file's age
     * against it, and setConfigCacheTime replaces it.
     */
    private static long cacheExpiryMillis = 21600000; // 缓存过期时间（毫秒）

    /**
     * Keyed by config URL. loadCache fills it from the stored JSON only while it is empty, and
     * persistCache writes every non-null entry back after a successful download.
     */
    private static final Map<String, AdConfigCache> configCache = new HashMap<>();
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Moves from WAITING to DOWNLOADING when a download starts, then to COMPLETED or FAILED in the
     * download callback. getParam reads it to decide between answering at once, starting a
     * download, or just waiting.
     */
    private static LoadState loadState = LoadState.WAITING;
    private static boolean testMode = false;
    /**
     * Incremented only on a failed download (status -1). At 5, downloadConfig stops trying and
     * answers queued callbacks with null, and only cleanCache sets it back to 0.
     */
    private static int retryCount = 0;
    private static boolean debugMode = false;
    /**
     * Set by setTest and setDebug so that a value given before init is not replaced by the
     * CoreSdk.isDebug default; a stored preference still wins over it.
     */
    private static boolean testModeOverridden = false;
    private static boolean debugModeOverridden = false;

    // 等待配置结果的回调，每个参数保留一个
    private static final Map<String, ConfigCallback> pendingCallbacks = new HashMap<>();

    /**
     * 应用规则配置数据
     * @param configJson 规则配置文件
     * @param isTestMode 是否为测试环境
     */
    private static void applyRuleConfig(String configJson, boolean isTestMode) {
        // A null input is logged and skipped, and the caller still marks loading COMPLETED, so
        // getParam then answers from RuleConfig without starting a new download.
        if (configJson == null) {
            IxtafenLog.logLibError(TAG, "空的规则配置");
            return;
        }

        // Parse or load errors are caught and only logged; the download callback does not see them
        // and still treats the download as successful.
        try {
            RuleConfig.load(new JSONObject(configJson), isTestMode);
        } catch (Exception e) {
            IxtafenLog.logLibError(TAG, "规则配置失败", e);
        }
    }

    /**
     * 安全获取JSON中的long字段值，字段不存在时返回0
     * @param json JSON对象
     * @param key 字段名
     * @return 字段值或0
     */
    private static long getLongSafe(JSONObject json, String key) {
        // A missing key gives 0, and a present value that cannot be read as a long is printed and
        // also gives 0, so loadCache sees both cases as an unset time.
        if (json.has(key)) {
            try {
                return json.getLong(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 构建配置文件下载URL. The system property "ixtafen.service.url", read at each call, replaces
     * the live host's base, e.g. with the local content stand-in in runs and tests.
     * @param appId 应用ID
     * @return 完整的配置文件URL
     */
    private static String buildConfigUrl(String appId) {
        if (!CoreSdk.isTestMode()) {
            return System.getProperty("ixtafen.service.url", "https://cdn.config-host.example/") + "cloud-configs/" + appId + ".json";
        } else {
            // The system property applies only outside CoreSdk test mode; in test mode the host is
            // fixed.
            return "https://config-host-cn.example/cloud-configs/" + appId + ".json";
        }
    }

    /**
     * 清除配置缓存并标记需要重新下载
     */
    public static void cleanCache() {
        String appId = CoreSdk.getAppId();
        if (appId == null || appId.isEmpty()) {
            return;
        }

        // The URL buildConfigUrl chooses, so the local file removed is the one for the current mode.
        String url = buildConfigUrl(appId);
        File file = FileDownloader.getFile(url);
        if (file.exists()) {
            file.delete();
        }
        RuleConfig.clearParameters();
        // Setting FAILED rather than WAITING makes the next getParam call start downloadConfig,
        // and resetting retryCount to 0 starts the five-attempt limit anew.
        loadState = LoadState.FAILED;
        retryCount = 0;
    }

    /**
     * 从JSON中安全获取字符串字段，字段不存在时返回null
     * @param json JSON对象
     * @param key 字段名
     * @return 字段值或null
     */
    private static String getStringSafe(JSONObject json, String key) {
        // Mirrors getLongSafe: a missing key or an unreadable value gives null, which loadCache
        // stores as is.
        if (json.has(key)) {
            try {
                return json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 将assets/ads目录下的文件复制到下载根目录，已存在的文件跳过
     * @param context 应用上下文
     */
    private static void copyBundledAds(Context context) {
        try {
            String adAssetRoot = "ads";
            String[] templateAssets = context.getAssets().list(adAssetRoot);
            if (templateAssets == null) {
                return;
            }
            for (String asset : templateAssets) {
                String destinationPath = FileDownloader.getHomePath() + asset;
                // Files already present in the download root are left alone, so a copy made on an
                // earlier launch, or a downloaded file with the same name, is not overwritten.
                if (!FileUtils.fileExists(destinationPath)) {
                    InputStream stream = context.getAssets().open(adAssetRoot + "/" + asset);
                    if (stream == null) {
                        continue;
                    }
                    FileUtils.writeStream(stream, destinationPath);
                }
            }
        } catch (IOException e) {
            // An IOException from listing, opening or writing ends the loop, so assets after the
            // failing one are not copied on this launch.
            e.printStackTrace();
        }
    }

    /**
     * 获取配置参数值
     * @param key 参数键名
     * @param callback 获取结果回调
     */
    public static void getParam(@ConfigParams String key, final ConfigCallback callback) {
        synchronized (pendingCallbacks) {
            // Each key holds one callback: a second request for the same key before delivery
            // replaces the first, which is then never called.
            pendingCallbacks.put(key, callback);
        }

        // 根据当前状态处理请求
        if (loadState == LoadState.COMPLETED) {
            // Already loaded, so the value is answered at once from RuleConfig and the queued
            // entry is dropped.
            callback.onConfigReady(RuleConfig.getValueInfo(key));
            pendingCallbacks.remove(key);
        } else if (loadState == LoadState.FAILED) {
            // After a failure, asking again starts a new download attempt, subject to the retry
            // limit; in WAITING or DOWNLOADING the callback just waits for the running download to
            // deliver it.
            downloadConfig();
        }
    }

    /**
     * 检查缓存是否需要更新
     */
    public static boolean needsRefresh(String url, File file) {
        return isCacheStale(url, file);
    }

    /**
     * 注册调试控制台开关
     */
    private static void registerConsoleSwitches() {
        if (!CoreSdk.isDebug()) {
            return;
        }

        if (SdkChecks.isConsolePresent()) {
            IxtafenConsole.registerSwitch("风眼服务测试模式", new SwitchCallback() {
                @Override
                public void setSwitch(boolean s) {
                    // The switch writes only the preference, and testMode changes when init next
                    // reads it, so getSwitch keeps showing the old value until then.
                    SharedPrefs.putBoolean("ixtafen_service_is_test", s);
                }

                @Override
                public boolean getSwitch() {
                    return testMode;
                }
            });

            IxtafenConsole.registerSwitch("风眼服务详细日志", new SwitchCallback() {
                @Override
                public void setSwitch(boolean s) {
                    SharedPrefs.putBoolean("ixtafen_service_is_debug", s);
                }

                @Override
                public boolean getSwitch() {
                    return debugMode;
                }
            });
        }
    }

    /**
     * 初始化风眼服务配置
     * @param applicationContext 应用上下文
     */
    public static void init(Context applicationContext) {
        // getAndSet lets only the first call proceed; later calls return at once, even while the
        // first is still running.
        if (initialized.getAndSet(true)) {
            return;
        }
        // CoreSdk is initialised first because its isDebug result gives the default flags below
        // and its app id is needed for the download URL.
        CoreSdk.init(applicationContext);
        FileDownloader.init(applicationContext);
        registerConsoleSwitches();
        if (!testModeOverridden) {
            testMode = CoreSdk.isDebug();
        }
        if (!debugModeOverridden) {
            debugMode = CoreSdk.isDebug();
        }
        // A stored preference, written by the console switches, overrides both the default and a
        // setTest call. "true" in any letter case parses to true, and anything else parses to
        // false.
        String debugStr = SharedPrefs.getString("ixtafen_service_is_test", null);
        if (debugStr != null) {
            testMode = Boolean.parseBoolean(debugStr);
        }
        debugStr = SharedPrefs.getString("ixtafen_service_is_debug", null);
        if (debugStr != null) {
            debugMode = Boolean.parseBoolean(debugStr);
        }
        // Cache metadata is restored on the calling thread, so configCache is filled before the
        // background thread starts.
        loadCache();
        // Asset copying and the first download run off the calling thread, so loadState is not yet
        // COMPLETED when init returns.
        Threads.execute(() -> initInBackground(applicationContext));
    }

    /**
     * 是否处于调试模式
     */
    public static boolean isDebug() {
        return debugMode;
    }

    /**
     * 是否处于测试模式
     */
    public static boolean isTest() {
        return testMode;
    }

    /**
     * 持久化缓存数据到SharedPrefs
     */
    private static synchronized void persistCache() {
        // Builds one JSON object keyed by config URL, each value holding the live and test url and
        // time fields, and stores it as a single string that loadCache parses.
        JSONObject cacheJson = new JSONObject();
        for (String configUrl : configCache.keySet()) {
            AdConfigCache cache = configCache.get(configUrl);
            if (cache != null) {
                JSONObject cacheData = new JSONObject();
                try {
                    cacheData.put("url", cache.url);
                    cacheData.put("urlTest", cache.urlTest);
                    cacheData.put("time", cache.time);
                    cacheData.put("timeTest", cache.timeTest);
                    cacheJson.put(configUrl, cacheData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        SharedPrefs.putString("ixtafen_service_config_cache", cacheJson.toString());
    }

    /**
     * 强制重新下载配置文件
     */
    public static void reDownloadConfig() {
        String appId = CoreSdk.getAppId();
        if (appId == null || appId.isEmpty()) {
            IxtafenLog.logLibError(TAG, "IxtafenAppId不能为空");
            return;
        }

        // Uses the same URL as downloadConfig but downloads without ConfigCacheFactory or a result
        // callback, so loadState, retryCount and queued callbacks are unchanged.
        String url = buildConfigUrl(appId);
        if (debugMode) {
            IxtafenLog.logLibInfo(TAG, "重新下载：" + url);
        }
        new FileDownloader().download(url);
    }

    /**
     * 设置缓存过期时间
     * @param seconds 过期时间（秒）
     */
    public static void setConfigCacheTime(int seconds) {
        // Multiplying by 1000L keeps the arithmetic in long: 3000000 seconds gives 3000000000 ms,
        // which would wrap in int. For example, 3600 seconds gives 3600000 ms.
        cacheExpiryMillis = seconds * 1000L;
    }

    /**
     * 设置调试模式
     * @param isDebug 是否开启调试模式
     */
    public static void setDebug(boolean isDebug) {
        debugMode = isDebug;
        debugModeOverridden = true;
    }

    /**
     * 设置测试模式
     * @param isTest 是否开启测试模式
     */
    public static void setTest(boolean isTest) {
        testMode = isTest;
        testModeOverridden = true;
    }

    /**
     * 标记下一次缓存检查时跳过缓存
     */
    public static void skipOnceCache() {
        // isCacheStale consumes this flag: it clears it and reports the cache stale exactly once.
        SharedPrefs.putBoolean("ixtafen_service_skip_once_cache", true);
    }

    /**
     * 从SharedPrefs加载缓存数据
     */
    private static void loadCache() {
        // Runs only while the map is empty, so a later call does not overwrite entries already in
        // memory.
        if (configCache.isEmpty()) {
            String cacheData = SharedPrefs.getString("ixtafen_service_config_cache", null);
            if (cacheData == null || cacheData.isEmpty()) {
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(cacheData);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // A malformed entry throws and ends the loop, keeping the entries read before
                    // it and dropping the rest.
                    JSONObject cacheItem = jsonObject.getJSONObject(key);
                    String url = getStringSafe(cacheItem, "url");
                    String urlTest = getStringSafe(cacheItem, "urlTest");
                    long time = getLongSafe(cacheItem, "time");
                    long timeTest = getLongSafe(cacheItem, "timeTest");

                    AdConfigCache cache = new AdConfigCache(key);
                    cache.url = url;
                    cache.urlTest = urlTest;
                    cache.time = time;
                    cache.timeTest = timeTest;
                    configCache.put(key, cache);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载配置文件
     */
    private static void downloadConfig() {
        // At five failed attempts no request is made; every queued key is answered with null and
        // removed.
        if (retryCount >= 5) {
            IxtafenLog.logLibInfo(TAG, "超出重试次数，本次启动不再重新下载");
            // Iterating over a copy lets entries be removed from pendingCallbacks inside the loop
            // without a ConcurrentModificationException.
            for (String sendId : new HashMap<>(pendingCallbacks).keySet()) {
                ConfigCallback callback = pendingCallbacks.get(sendId);
                if (callback != null) {
                    callback.onConfigReady(null);
                    pendingCallbacks.remove(sendId);
                }
            }
            return;
        }

        // In DOWNLOADING or COMPLETED nothing is started, so repeated calls share one download.
        if (loadState == LoadState.WAITING || loadState == LoadState.FAILED) {
            String appId = CoreSdk.getAppId();
            if (appId == null || appId.isEmpty()) {
                IxtafenLog.logLibError(TAG, "IxtafenAppId不能为空");
                // A missing app id marks loading FAILED without counting a retry, and each queued
                // key gets null.
                loadState = LoadState.FAILED;
                for (String sendId : new HashMap<>(pendingCallbacks).keySet()) {
                    ConfigCallback callback = pendingCallbacks.get(sendId);
                    if (callback != null) {
                        callback.onConfigReady(null);
                        pendingCallbacks.remove(sendId);
                    }
                }
                return;
            }

            String url = buildConfigUrl(appId);
            if (debugMode) {
                IxtafenLog.logLibInfo(TAG, url);
            }

            FileDownloader downloader = new FileDownloader();
            downloader.setCacheFactory(new ConfigCacheFactory());
            // The state is set before the request, so a getParam arriving meanwhile only queues
            // its callback.
            loadState = LoadState.DOWNLOADING;
            downloader.download(url, (request, status) -> {
                // Only -1 and 2 are handled; any other status leaves loadState at DOWNLOADING and
                // the callbacks queued.
                switch (status.code) {
                // 下载失败
                case -1:
                    retryCount++;
                    loadState = LoadState.FAILED;
                    for (String sendId : new HashMap<>(pendingCallbacks).keySet()) {
                        ConfigCallback callback = pendingCallbacks.get(sendId);
                        if (callback != null) {
                            callback.onConfigReady(null);
                            pendingCallbacks.remove(sendId);
                        }
                    }
                    break;
                // 下载成功
                case 2:
                    // The downloaded file at request.filePath is applied with the current
                    // testMode. The state becomes COMPLETED before delivery, so a getParam made
                    // during delivery is answered directly.
                    applyRuleConfig(FileUtils.FileIo.readStringFromPath(request.filePath), testMode);
                    loadState = LoadState.COMPLETED;

                    // The copy is taken after COMPLETED is set, and each queued key receives
                    // RuleConfig's value for that key.
                    Map<String, ConfigCallback> cachedCallback = new HashMap<>(pendingCallbacks);
                    for (String sendId : cachedCallback.keySet()) {
                        ValueInfo valueInfo = RuleConfig.getValueInfo(sendId);
                        ConfigCallback callback = cachedCallback.get(sendId);
                        if (callback != null) {
                            callback.onConfigReady(valueInfo);
                            pendingCallbacks.remove(sendId);
                        }
                    }
                    IxtafenLog.logLibInfo(TAG, "解析路由配置成功");
                    // Cache metadata is saved only after a successful download.
                    persistCache();
                    break;
                }
            });
        }
    }

    /**
     * 检查缓存是否过期
     */
    private static boolean isCacheStale(String url, File cacheFile) {
        // The one-shot flag from skipOnceCache takes priority over the age check and is reset
        // before returning.
        if (SharedPrefs.getBoolean("ixtafen_service_skip_once_cache", false)) {
            SharedPrefs.putBoolean("ixtafen_service_skip_once_cache", false);
            return true;
        }

        // The age check applies only to URLs with this prefix that end in "json"; every other URL
        // is always stale. With the default 6 hours, a file modified 7 hours ago gives 25200000 >
        // 21600000, so it is stale, while one modified 5 hours ago is not.
        if (url.startsWith("https://cdn.config-host-cn.example") && url.endsWith("json")) {
            long fileModifiedTime = cacheFile.lastModified();
            long currentTime = System.currentTimeMillis();
            return currentTime - fileModifiedTime > cacheExpiryMillis;
        } else {
            return true;
        }
    }

    /**
     * 后台初始化配置
     */
    private static void initInBackground(Context applicationContext) {
        // Assets are copied before the download starts, on the same background thread.
        copyBundledAds(applicationContext);
        downloadConfig();
    }

    // 配置加载状态枚举
    private enum LoadState {
        /**
         * WAITING is the state before any download. FAILED follows a failed download, a missing
         * app id or cleanCache.
         */
        WAITING, DOWNLOADING, COMPLETED, FAILED
    }

    // 配置获取回调接口
    public interface ConfigCallback {
        /**
         * 配置获取结果回调
         *
         * @param valueInfo 成功时为ValueInfo，失败时为null
         */
        void onConfigReady(ValueInfo valueInfo);
    }
}
