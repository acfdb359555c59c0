/*
 * Holds static card-ad state and drives it: init looks up the remote "ad_card_url" parameter,
 * downloads that JSON and hands it to parseConfig, falling back to the bundled asset through
 * loadLocalConfig when the lookup or download fails. parseConfig builds a FileCacheFactory of
 * CacheEntry items sorted by weight and publishes it in adConfig. showCard goes through
 * requestCard and ensureConfig, which answers with the config's prepare result, then
 * showCardIfReady opens an AdCardDialog and updates the show counters. Dialog and call outcomes
 * are reported through trackEvent, merged with the fields set by putParam. All state is static and
 * shared by every caller.
 */
package app.adcard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.adcard.dialog.AdCardDialog;
import app.callback.ViewCallback;
import app.core.CoreSdk;
import app.sdk.Json;
import app.sdk.Threads;
import cache.CacheEntry;
import cache.FileCacheFactory;

import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.service.core.CacheFiles;
import com.ixtafen.service.core.EventTracker;
import com.ixtafen.service.core.IxtafenServiceConfig;
import com.ixtafen.service.core.FileDownloader;
import com.ixtafen.service.core.FileUtils;
import com.ixtafen.service.core.LocaleJsonUtils;
import com.ixtafen.service.core.LogUtils;
import com.ixtafen.service.core.info.ValueInfo;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AdCard {
    /**
     * Shared downloader used by parseConfig to preload item media; init builds its own downloader
     * with a separate cache rule.
     */
    private static final FileDownloader downloader = new FileDownloader();
    /**
     * Extra fields added to every tracked event, guarded by its own lock in both putParam and
     * trackEvent.
     */
    private static final Map commonParams = new HashMap<>();
    /**
     * Once true, init skips the remote lookup and ensureConfig and isAdAvailable answer straight
     * from adConfig. It becomes true after a downloaded config parses, or when the remote URL is
     * empty, which also clears adConfig.
     */
    public static boolean useFallback;
    /**
     * Time of the last dialog shown; 0 means none yet, which canShowAt treats as the cooldown
     * having passed.
     */
    private static long lastShowTime;
    /**
     * Parsed config, or null until a parse succeeds; only a successful parseConfig replaces it.
     */
    private static FileCacheFactory adConfig;
    /**
     * Starts at -1 in the static block and is compared against the config threshold by canShowAt.
     */
    private static int showCount;
    /**
     * A/B test name from the remote parameter, added to events as "abtest" when non-empty.
     */
    private static String abTestName;
    private static int totalShowCount;
    /**
     * Guards the one-time SDK setup in init.
     */
    private static final AtomicBoolean initialized;
    /**
     * Used to deliver ensureConfig results on the main thread.
     */
    private static final Handler mainHandler;

    public static void setDebug(boolean enable) {
        IxtafenServiceConfig.setDebug(enable);
    }

    public AdCard() {
    }

    /**
     * A null value removes the key, so putParam("uid", null) drops a field set earlier; the inner
     * lock is the same one trackEvent takes while copying.
     */
    public static synchronized void putParam(String key, Object val) {
        synchronized (commonParams) {
            if (val == null) {
                commonParams.remove(key);
            } else {
                commonParams.put(key, val);
            }
        }
    }

    public static void initWithIds(Context context, String id, String channel) {
        // Sets the app id and channel before init so its empty-value check and the SDK setup see
        // them.
        CoreSdk.getLocalConfig().setIxtafenAppId(id).setChannel(channel);
        init(context);
    }

    public static FileCacheFactory getConfig() {
        return adConfig;
    }

    /**
     * Copies commonParams under its lock so a concurrent putParam cannot change it mid-copy, then
     * adds fixed card fields. ad_call gets a has_ad or no_ad flag, ad_show and ad_click get item
     * fields, and any other event, such as ad_cancel, carries only the common fields.
     */
    private static void trackEvent(Context context, String event, boolean hasAd, CacheEntry entry) {
        Map map = new HashMap<>();
        synchronized (commonParams) {
            map.putAll(commonParams);
        }

        map.put("ad_type", "ew_card");
        map.put("app_id", CoreSdk.getAppId());
        if (abTestName != null && !abTestName.isEmpty()) {
            map.put("abtest", abTestName);
        }

        if (event.equals("ad_call")) {
            map.put("flags", hasAd ? "has_ad" : "no_ad");
        } else {
            // The labeled block is left early for events other than ad_show and ad_click, skipping
            // the item fields.
            materialParams:
            {
                if (!event.equals("ad_show")) {
                    if (!event.equals("ad_click")) {
                        break materialParams;
                    }
                }

                if (entry != null) {
                    map.put("ad_id", entry.adId);
                    map.put("ad_material_type", entry.onlineTag);
                    // Items whose onlineTag contains "local" report "local" as their material id
                    // instead of the file id.
                    if (entry.onlineTag.contains("local")) {
                        map.put("ad_material_id", "local");
                    } else {
                        map.put("ad_material_id", entry.fileId);
                    }

                    map.put("ad_group_id", entry.adGroupId);
                } else {
                    // Without an item, as with onUpdate, the event is reported under ad_id "card".
                    map.put("ad_id", "card");
                }
            }
        }

        EventTracker.trackEvent(event, map);
    }

    /**
     * Always returns true because the outcome arrives later through the ensureConfig callback and
     * is reported as an ad_call event.
     */
    private static boolean requestCard(Context context, boolean force, int recentIndex, ViewCallback listener) {
        ensureConfig(context, enabled -> showCardIfReady(force, recentIndex, context, listener, enabled));
        return true;
    }

    private static void showCardIfReady(boolean force, int recentIndex, Context context, ViewCallback listener, boolean enabled) {
        IxtafenLog.logLibInfo("IxtafenAdCard", "hasAd=" + enabled);
        // enabled is the config's prepare result passed on by ensureConfig. With force set, the
        // offset, cooldown and count limits are skipped; showCard forces, with recentIndex -1.
        if (enabled && (force || canShowAt(recentIndex))) {
            trackEvent(context, "ad_call", true, null);
            AdCardDialog dialog = new AdCardDialog(context, adConfig);
            dialog.setListener(new CardListenerWrapper(context, listener));
            dialog.show();
            // Counters change only when a dialog is actually shown, so a refused call does not
            // restart the cooldown.
            lastShowTime = System.currentTimeMillis();
            totalShowCount++;
            showCount++;
        } else {
            trackEvent(context, "ad_call", false, null);
        }
    }

    /**
     * Reports availability first, then calls init, so the remote lookup starts only after the
     * caller has the local answer.
     */
    private static void notifyAndInit(ConfigCallback callback, Context context) {
        if (adConfig != null) {
            callback.onResult(adConfig.prepare(context));
        } else {
            callback.onResult(false);
        }

        init(context);
    }

    private static void loadThenNotify(Context context, ConfigCallback callback) {
        // Runs on the worker thread; only the callback is moved to the main thread.
        loadLocalConfig(context);
        mainHandler.post(() -> notifyAndInit(callback, context));
    }

    /**
     * On the fallback path the callback runs synchronously on the caller's thread; otherwise it
     * runs later on the main thread, after the bundled config is loaded if nothing was parsed yet.
     */
    public static void ensureConfig(Context context, ConfigCallback callback) {
        if (!useFallback) {
            // load the bundled config off the main thread, then report on the main thread
            Threads.execute(() -> loadThenNotify(context, callback));
        } else {
            if (adConfig != null) {
                callback.onResult(adConfig.prepare(context));
            } else {
                callback.onResult(false);
            }
        }

    }

    /**
     * Answers only from an already resolved config: while useFallback is false it starts init and
     * returns false, so an early call reports false even if a card becomes available later.
     */
    public static boolean isAdAvailable(Context context) {
        if (useFallback) {
            if (adConfig != null) {
                return adConfig.prepare(context);
            }
        } else {
            init(context);
        }

        return false;
    }

    public static void init(Context context) {
        String appId;
        // Only the first call sets up the SDK; later calls go straight to the remote lookup.
        if (!initialized.getAndSet(true)) {
            appId = CoreSdk.getAppId();
            String channel = CoreSdk.getChannel();
            if (appId == null || appId.isEmpty() || channel == null || channel.isEmpty()) {
                IxtafenLog.e("【警告】ixtafenAppId或channel不能为空！！！");
            }

            CoreSdk.getLocalConfig().getPluginConfig().setYfEventEnabled(true);
            IxtafenServiceConfig.init(context);
        }

        // Each call made while useFallback is false starts a new lookup of "ad_card_url".
        if (!useFallback) {
            IxtafenServiceConfig.getParam("ad_card_url", new IxtafenServiceConfig.ConfigCallback() {
                @Override
                public void onConfigReady(ValueInfo info) {
                    // A null value falls back to the bundled config; an empty string means no card
                    // ad, so the config is cleared and useFallback stops further lookups.
                    if (info != null) {
                        if (info.getString() == null || info.getString().isEmpty()) {
                            useFallback = true;
                            adConfig = null;
                            return;
                        }

                        abTestName = info.isABTest ? info.abTestName : null;
                        FileDownloader downloader = new FileDownloader();
                        downloader.setCacheFactory(new FileDownloader.CacheFactory() {
                            @Override
                            public File getFile(String url) {
                                return CacheFiles.defaultCacheFile(this, url);
                            }

                            @Override
                            public boolean isExpired(String url, File cacheFile) {
                                // A cached file counts as expired once older than 460800000 ms,
                                // that is 128 hours.
                                return System.currentTimeMillis() - cacheFile.lastModified() > 460800000L;
                            }
                        });
                        downloader.download(info.getString(), new FileDownloader.ResultCallback() {
                            @Override
                            public void onResult(FileDownloader.DownloadRequest request, FileDownloader.DownloadResult result) {
                                // On code 2 the downloaded file is parsed; on -1 the bundled
                                // config is used; other codes change nothing.
                                if (result.code == 2) {
                                    String content = FileUtils.FileIo.readStringFromPath(request.filePath);
                                    // An unreadable file is removed from the cache; parseConfig
                                    // then rejects the null content, so the bundled config is
                                    // loaded instead.
                                    if (content == null) {
                                        FileUtils.deleteFile(request.filePath);
                                    }

                                    // A failed parse keeps the previous adConfig and tries the
                                    // bundled file; a successful one sets useFallback so later
                                    // init calls stop fetching.
                                    if (!parseConfig(context, content)) {
                                        loadLocalConfig(context);
                                    } else {
                                        useFallback = true;
                                    }
                                } else if (result.code == -1) {
                                    loadLocalConfig(context);
                                }

                            }
                        });
                    } else {
                        loadLocalConfig(context);
                    }

                }
            });
        }
    }

    /**
     * Does nothing once a config exists, so the bundled file never replaces a parsed remote
     * config; a read failure leaves adConfig null.
     */
    private static void loadLocalConfig(Context context) {
        try {
            if (adConfig != null) {
                return;
            }
            parseConfig(context, FileUtils.FileIo.readStreamAsString(context.getAssets().open("ixtafen_ad_card_config.json")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for null input or any JSON error, including a missing required key, and leaves
     * adConfig untouched in that case. The top-level title and button are localized defaults for
     * items that lack their own.
     */
    private static boolean parseConfig(Context context, String data) {
        if (data == null) {
            IxtafenLog.logLibError("IxtafenAdCard", "配置为null");
            return false;
        } else {
            try {
                JSONObject all = new JSONObject(data);
                String _title = LocaleJsonUtils.getLocalizedString(all.getJSONObject("title"));
                String _button = LocaleJsonUtils.getLocalizedString(all.getJSONObject("button"));
                int cdTime = all.getInt("cdTime");
                boolean isOpen = all.getBoolean("isOpen");
                int offset = all.getInt("offset");
                int maxShow = all.getInt("maxShow");
                int loopCount = all.getInt("loopCount");
                int closeStartDelay = all.getInt("closeStartDelay");
                FileCacheFactory config = new FileCacheFactory();
                config.enabled = isOpen;
                config.label = _title;
                config.cdTime = cdTime;
                config.offset = offset;
                // maxShow becomes the threshold that canShowAt compares showCount against.
                config.threshold = maxShow;
                config.repeatCount = loopCount;
                config.delayMs = closeStartDelay;
                JSONArray arr = all.getJSONArray("configs");

                int size = arr.length();

                for (int i = 0; i < size; ++i) {
                    JSONObject obj = arr.getJSONObject(i);
                    int priority = obj.getInt("weight");
                    String adId = obj.getString("ad_id");
                    String path;
                    if (obj.has("link")) {
                        path = obj.getString("link");
                        String ewCreative = CoreSdk.getSdkModules().getCreative();
                        // tag adjust tracking links with the creative and the app id
                        if (ewCreative != null && !ewCreative.isEmpty() && path.startsWith("https://app.adjust.com") && path.contains("?")) {
                            // For example, a link ending in "?a=1" with creative "c1" and app id
                            // "42" gains "&creative=c1&campaign=42"; the "?" check keeps the
                            // appended pairs inside the query.
                            path = path + "&creative=" + ewCreative + "&campaign=" + CoreSdk.getAppId();
                        }
                    } else {
                        path = null;
                    }

                    String packageName;
                    if (obj.has("pkg")) {
                        packageName = obj.getString("pkg");
                    } else {
                        packageName = null;
                    }

                    // Items without a package name are logged and skipped; items for which
                    // getLocalizedObject returns null are skipped silently.
                    if (packageName != null && !packageName.isEmpty()) {
                        JSONObject localesObj = obj.getJSONObject("locales");
                        JSONObject engObj = LocaleJsonUtils.getEnglishObject(localesObj);
                        JSONObject o = LocaleJsonUtils.getLocalizedObject(localesObj);

                        if (o != null) {
                            // caption, alternativeText, mime, url and hash are required here, as
                            // are adgroup_id and ad_type on the item; a missing one throws and
                            // fails the whole parse, while file_id may be absent and then reads as
                            // an empty string.
                            String entryTitle = o.getString("caption");
                            String entryId = o.getString("alternativeText");
                            String mime = o.getString("mime");
                            String url = o.getString("url");
                            CacheEntry entry = new CacheEntry();
                            entry.adId = adId;
                            entry.thumbnailUrl = url;
                            entry.adGroupId = obj.getString("adgroup_id");
                            entry.fileId = o.optString("file_id");
                            entry.adType = obj.getString("ad_type");
                            entry.name = entryTitle;
                            entry.id = entryId;
                            entry.packageName = packageName;
                            entry.path = path;
                            entry.priority = priority;
                            entry.mimeType = mime;
                            entry.localizedHash = o.getString("hash");
                            // The English hash is kept alongside the localized one when an English
                            // entry exists.
                            if (engObj != null) {
                                entry.hash = engObj.getString("hash");
                            }

                            // localFirst is optional; when it is absent, entry.localFirst keeps its
                            // default.
                            if (obj.has("localFirst")) {
                                entry.localFirst = obj.getBoolean("localFirst");
                            }

                            String button;
                            String title;
                            // media type: 1 for images, 0 for videos
                            if (mime.contains("image")) {
                                entry.imageName = url;
                                entry.mediaType = 1;
                            } else {
                                entry.videoName = url;
                                entry.mediaType = 0;
                                // Videos take their preview image from previewUrl, else from
                                // thumbnail, else leave imageName unset.
                                if (o.has("previewUrl")) {
                                    entry.imageName = o.getString("previewUrl");
                                } else if (o.has("thumbnail")) {
                                    entry.imageName = o.getString("thumbnail");
                                }
                            }

                            button = o.has("button") ? o.getString("button") : _button;
                            title = o.has("title") ? o.getString("title") : _title;
                            // The button text is stored in entry.title and the title text in
                            // entry.description.
                            entry.title = button;
                            entry.description = title;
                            config.addItem(context, entry);
                        }
                    } else {
                        IxtafenLog.e("pkg不应为空");
                    }
                }

                // Sorts by weight, highest first; the sort is stable, so weights 5, 10, 5 give 10
                // and then both 5s in file order.
                Collections.sort(config.items, new Comparator() {

                    public int compareByPriority(CacheEntry o1, CacheEntry o2) {
                        return Integer.compare(o2.priority, o1.priority);
                    }

                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByPriority((CacheEntry) o1, (CacheEntry) o2);
                    }
                });
                // Switches the shared downloader to the expiring cache rule before the preloads
                // below.
                downloader.setCacheFactory(new FileDownloader.ExpiringCacheFactory());

                // preload the two highest-priority items
                for (int i = 0; i < 2; ++i) {
                    if (i < config.items.size()) {
                        CacheEntry n = config.items.get(i);
                        // Preloads the item's media url with no callback; when there are fewer
                        // than two items the missing ones are skipped.
                        downloader.download(n.thumbnailUrl, null);
                    }
                }

                // Assigned only after all items are built, so readers only see a fully built
                // config.
                adConfig = config;
                if (CoreSdk.isDebug()) {
                    LogUtils.log("IxtafenAdCard", "解析配置成功:" + Json.getGson().toJson(adConfig));
                }

                return true;
            } catch (Exception e) {
                IxtafenLog.logLibError("IxtafenAdCard", "解析配置失败", e);
                return false;
            }
        }
    }

    public static boolean showCard(Context context) {
        // Forces the dialog past the offset, cooldown and count checks; whether it opens still
        // depends on the config's prepare result.
        return requestCard(context, true, -1, null);
    }

    /**
     * All three conditions must hold: at least offset recent items, the cooldown passed or no
     * card shown yet, and showCount below threshold. adConfig must be non-null here.
     */
    private static boolean canShowAt(int recentSize) {
        // cdTime is in seconds. Example: offset 3, cdTime 30, threshold 2, recentSize 5, last show
        // 40 s ago and showCount 1 give 5 >= 3, 40000 > 30000 and 1 < 2, so the result is true.
        return recentSize >= adConfig.offset && (lastShowTime == 0L || System.currentTimeMillis() - lastShowTime > adConfig.cdTime * 1000L) && showCount < adConfig.threshold;
    }

    static {
        lastShowTime = 0L;
        // With showCount starting at -1 and threshold 2, canShowAt allows shows at counts -1, 0
        // and 1.
        showCount = -1;
        totalShowCount = 0;
        initialized = new AtomicBoolean(false);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Reports each dialog event before forwarding it to the caller's listener, which may be null
     * since showCard passes none: onOpen is a click, onChange a show of the new item, onUpdate a
     * show without an item, onClose a cancel.
     */
    private static class CardListenerWrapper implements ViewCallback {
        private final Context context;
        private final ViewCallback delegate;

        @Override
        public void onOpen(CacheEntry adItem) {
            AdCard.trackEvent(this.context, "ad_click", true, adItem);
            if (this.delegate != null) {
                this.delegate.onOpen(adItem);
            }

        }

        @Override
        public void onChange(CacheEntry newItem) {
            AdCard.trackEvent(this.context, "ad_show", true, newItem);
            if (this.delegate != null) {
                this.delegate.onChange(newItem);
            }

        }

        @Override
        public void onUpdate() {
            AdCard.trackEvent(this.context, "ad_show", true, null);
            if (this.delegate != null) {
                this.delegate.onUpdate();
            }

        }

        @Override
        public void onClose() {
            AdCard.trackEvent(this.context, "ad_cancel", true, null);
            if (this.delegate != null) {
                this.delegate.onClose();
            }

        }

        private CardListenerWrapper(Context context, ViewCallback delegate) {
            this.context = context;
            this.delegate = delegate;
        }

    }

    /**
     * Receives whether a card can be shown; ensureConfig decides which thread it runs on.
     */
    public interface ConfigCallback {
        void onResult(boolean available);
    }
}
