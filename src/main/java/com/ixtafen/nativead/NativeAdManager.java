/*
 * Serves cross-promotion native ads to list adapters from one process-wide instance. It reads an
 * ad config (the "native_ads" online param, or the asset test.json in test mode), filters and
 * ranks the apps, and hands them to each RecyclerViewAdAdapter through placeAds. Adapters are
 * tracked by activity class name: parked in pendingAds while ads are switched off, recorded in
 * loadedAds once served, with deferred placement callbacks kept in pendingRunnables while offline.
 * Activity lifecycle callbacks, a debounced connectivity receiver and a one-shot config broadcast
 * trigger flushPending and onNetworkChanged, which replay the parked work. Ad images are
 * downloaded into a cache directory named by URL hash, and each finished download is fanned out to
 * loaded adapters through the main-thread handler.
 */
package com.ixtafen.nativead;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import r3.StatsTracker;
import services.EventTracker;
import services.ParamProvider;

/**
 * Built only through getInstance, because the constructor is private.
 */
class NativeAdManager {
    /**
     * Overwritten with the package versionName in the constructor; shouldShowNativeAd hides ads
     * when it equals the "no_ad_version_name" param.
     */
    static String versionName = "x.x.x";
    /**
     * Debounce window for connectivity broadcasts: each broadcast cancels the previous pending
     * runnable, so only the last one within 1000 ms reaches onNetworkChanged.
     */
    private static long reloadDelayMs = 1000L;
    private static NativeAdManager instance;

	/**
	 * isBlocked consults the control switch only when this is SdkConfigProvider.INSTANCE, and the
	 * constructor starts an async fetch only when it is CloudAdConfigFetcher.INSTANCE.
	 */
	static ParamProvider config = CloudAdConfigFetcher.INSTANCE;

    /**
     * Context values set through setParam; reportAdEvent copies only "area_id" from here into
     * event payloads.
     */
    static Map params = new HashMap<>();
    static String appId = "";
    static String abTest = "";
    /**
     * Maps a material id to the area id current at its first show; trackShow uses it to suppress
     * repeat show events.
     */
    private static Map shownMaterials = new ConcurrentHashMap<>();
    private static String areaId = "";
    /**
     * 32 MiB is 33,554,432 bytes; trimCache deletes the older half of the image files when their
     * total exceeds this.
     */
    private static long maxCacheBytes = 32 * 1024 * 1024;

	private Runnable pendingReload;
    /**
     * Single background thread, used here only for stats flushes when the UI is hidden.
     */
    private ExecutorService workerExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService imageExecutor;
    private PriorityExecutor downloader;
    /**
     * Synchronized because markDownloaded writes it on the download thread while isCached reads it
     * on the main thread; the constructor seeds it with the keys stored in downloadPrefs.
     */
    private Set downloadedKeys = Collections.synchronizedSet(new HashSet());
	/**
	 * Message what==1 carries a finished image URL, and every adapter in every activity's
	 * loadedAds set gets onAdChanged, so views waiting on that image can refresh.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String key = (String) msg.obj;
                Iterator iterator = loadedAds.values().iterator();

                while(iterator.hasNext()) {
                    Set adapters = (Set)iterator.next();
                    Iterator adapterIterator = adapters.iterator();

                    while(adapterIterator.hasNext()) {
                        RecyclerViewAdAdapter adapter = (RecyclerViewAdAdapter)adapterIterator.next();
                        adapter.onAdChanged(key);
                    }
                }
            }

        }
    };
    /**
     * Reacts to connectivity broadcasts; registration is tied to onActivityResumed and
     * onTrimMemory through receiverPending and receiverRegistered.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public void onReceive(final Context context, Intent intent) {
            final boolean connected = AdUtils.isNetworkAvailable(context);
            // Cancelling the earlier runnable collapses rapid on/off flaps into a single
            // onNetworkChanged call carrying the latest state.
            if (pendingReload != null) {
                mainHandler.removeCallbacks(pendingReload);
                pendingReload = null;
            }

            pendingReload = new Runnable() {
                public void run() {
                    onNetworkChanged(connected);
                    NativeAdManager.this.pendingReload = null;
                }
            };
            mainHandler.postDelayed(pendingReload, NativeAdManager.reloadDelayMs);
            // The install referrer re-upload runs at once on every connected broadcast and is not
            // debounced.
            if (connected) {
                InstallReferrerUploader.reuploadInstallReferrer(context);
            }
        }
    };
    private File imageDir;
    /**
     * True means the receiver must be registered on the next resume; it starts true and is set
     * back to true when the UI is hidden.
     */
    private boolean receiverPending = true;
    private boolean receiverRegistered = false;
    private String currentActivityName;
    private Activity currentActivity;
    /**
     * Per activity class name, the placement callbacks deferred while offline; onNetworkChanged
     * posts and clears them.
     */
    private Map pendingRunnables = new HashMap();
    /**
     * Per activity class name, the adapters already served; the download handler notifies all of
     * them.
     */
    private Map loadedAds = new HashMap();
    /**
     * Per activity class name, the adapters parked while shouldShowNativeAd was false;
     * flushPending serves them later.
     */
    private Map pendingAds = new HashMap();
    /**
     * Per adapter, the ranked apps beyond style.count, left empty when offline or when nothing
     * overflows; loadCounts is reset to 0 on each request.
     */
    Map<Object, List<NativeAdConfig.DefaultAdApp>> cachedAds = new HashMap<>();
    Map<Object, Integer> loadCounts = new HashMap<>();
    /**
     * inSampleSize 2 halves each bitmap dimension, so a 1000x500 image decodes at 500x250.
     */
    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * Entries are never removed in the code shown, so each URL is submitted to the downloader at
     * most once per process.
     */
    private Set downloadingUrls = new HashSet();
    /**
     * Set together with pendingCallback by setPendingCallback; that adapter's flushPendingUpdate
     * runs when an activity of this class next resumes.
     */
    private String pendingActivityName;
    private RecyclerViewAdAdapter pendingCallback;
    private SharedPreferences weightPrefs;
    private SharedPreferences downloadPrefs;
	StatsUploader statsUploader;
    boolean testMode;
    private boolean uploadEnabled;
    private boolean networkAvailable;
    static EventTracker analytics;

    /**
     * Always false unless config is SdkConfigProvider.INSTANCE, in which case the result comes
     * from checkCtrlEnabled.
     */
    static boolean isBlocked() {
        return config == SdkConfigProvider.INSTANCE
                ? SdkConfigProvider.checkCtrlEnabled()
                : false;
    }

    /**
     * All four must hold; for example, native_switch "1", a non-empty native_ads, and
     * no_ad_version_name "2.0" against versionName "1.5" gives true.
     */
    static boolean shouldShowNativeAd() {
        return !isBlocked()
                && "1".equals(config.getOnlineParam("native_switch"))
                && !TextUtils.isEmpty(config.getOnlineParam("native_ads"))
                && !versionName.equals(config.getOnlineParam("no_ad_version_name"));
    }

    /**
     * Changing a non-empty area id drops every param whose value equals the old id; for example,
     * {area_id:"a1", zone:"a1"} with setParam("area_id","b2") leaves {area_id:"b2"}.
     */
    public static void setParam(String key, String value) {
        params.put(key, value);
        if ("area_id".equals(key)) {
            if (!TextUtils.isEmpty(areaId) && !value.equals(areaId)) {
                Iterator iterator = params.entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    if (entry.getValue().equals(areaId)) {
                        iterator.remove();
                    }
                }
            }

            areaId = value;
        }

    }

    /**
     * Builds the event payload from area_id, abtest (when non-empty), the ad's type, material and
     * group ids, plus appId, then sends it through analytics.
     */
    private static void reportAdEvent(String eventKey, AdApp ad) {
        Map map = new HashMap();
        if (params.containsKey("area_id")) {
            map.put("area_id", params.get("area_id"));
        }

        if (!TextUtils.isEmpty(abTest)) {
            map.put("abtest", abTest);
        }

        map.put("ad_type", ad.adType);
        map.put("ad_material_type", ad.imageMode);
        map.put("ad_material_id", ad.fileId);
        map.put("ad_group_id", ad.adGroupId);
        map.put("ad_id", ad.adId);
        map.put("app_id", appId);
        analytics.track(eventKey, map);
        if (AdLog.debugEnabled) {
            AdLog.info(String.format("trackEvent key:%s, params:%s", eventKey, map));
        }

    }

    /**
     * A click is reported only when the ad has a material id; otherwise it is only logged.
     */
    public static void trackClick(AdApp ad) {
        if (!TextUtils.isEmpty(ad.fileId)) {
            reportAdEvent("ad_click", ad);
        } else {
            AdLog.info("ad_id:" + ad.adId + " has no materialId");
        }

    }

    /**
     * The first show of a material records the current area and reports. Later shows in that same
     * area are skipped. Shows in another area are reported every time, because the recorded area
     * is not updated; for example, material m is reported in a1, skipped again in a1, then
     * reported on each show in b2.
     */
    public static void trackShow(AdApp ad) {
        if (!TextUtils.isEmpty(ad.fileId)) {
            if (shownMaterials.containsKey(ad.fileId)) {
                String area = (String)shownMaterials.get(ad.fileId);
                if (area.equals(areaId)) {
                    return;
                }
            } else {
                shownMaterials.put(ad.fileId, areaId);
            }

            reportAdEvent("ad_show", ad);
        } else {
            AdLog.info("ad_id:" + ad.adId + " has no materialId");
        }

    }

    /**
     * Prefers EventLogger; if constructing it throws, falls back to a tracker that forwards each
     * event to StatsTracker.track.
     */
    private void initAnalytics() {
        if (analytics == null) {
            try {
                analytics = new EventLogger();
            } catch (Throwable e) {
                e.printStackTrace();
                analytics = new EventTracker() {
                	@Override
                    public void track(String eventType, Map params) {
                		StatsTracker.track(this, eventType, params);
                    }
                };
            }
        }
    }

    private NativeAdManager(final Context context) {
        this.initAnalytics();

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        this.weightPrefs = context.getSharedPreferences(".ad_weight", 0);
        this.downloadPrefs = context.getSharedPreferences(".ad_download", 0);
        // Each key stored in downloadPrefs marks a downloaded image.
        Map all = this.downloadPrefs.getAll();
        if (all != null) {
            Iterator keyIterator = all.keySet().iterator();

            while(keyIterator.hasNext()) {
                String key = (String)keyIterator.next();
                this.downloadedKeys.add(key);
            }
        }

        this.statsUploader = new StatsUploader(context);
        // Screens narrower than 600 px decode images at half size.
        if (context.getResources().getDisplayMetrics().widthPixels < 600) {
            this.decodeOptions.inSampleSize = 2;
        }

        try {
            PackageManager pm = context.getPackageManager();
            // 128 is the GET_META_DATA flag, which is needed for ai.metaData to be populated.
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 128);
            Bundle metaData = ai.metaData;
            if (metaData.containsKey("native.ad.test")) {
                this.testMode = metaData.getBoolean("native.ad.test");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Test mode always disables stats upload; otherwise upload is enabled only when the
        // "upload_stats" param is "1", and it stays false by default.
        if (this.testMode) {
            this.uploadEnabled = false;
        } else if ("1".equals(config.getOnlineParam("upload_stats"))) {
            this.uploadEnabled = true;
        }

        // trimCache also creates imageExecutor and downloader, so it must run before
        // fetchConfigAsync receives downloader below.
        this.trimCache(context);
        final Application application = (Application)context.getApplicationContext();
        this.networkAvailable = AdUtils.isNetworkAvailable(application);
        // Only TRIM_MEMORY_UI_HIDDEN (the app left the foreground) is handled: the receiver is
        // unregistered and flagged for re-registration on resume, and stats are flushed when
        // upload and network are both available.
        application.registerComponentCallbacks(new ComponentCallbacks2() {
            public void onConfigurationChanged(Configuration newConfig) {
            }

            public void onLowMemory() {
            }

            public void onTrimMemory(int level) {
                if (level == TRIM_MEMORY_UI_HIDDEN) {
                    receiverPending = true;
                    if (receiverRegistered) {
                        try {
                            application.unregisterReceiver(networkReceiver);
                            receiverRegistered = false;
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    if (uploadEnabled && networkAvailable) {
                        workerExecutor.execute(new Runnable() {
                            public void run() {
                                statsUploader.flush();
                            }
                        });
                    }
                }

            }
        });
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
        	@Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

        	@Override
            public void onActivityStarted(Activity activity) {
            }

        	@Override
            public void onActivityResumed(Activity activity) {
                // These fields are what flushPending and setPendingCallback use to know which
                // screen is in front.
                currentActivityName = activity.getClass().getName();
                currentActivity = activity;
                // Registers the connectivity receiver on the first resume after start or after the
                // UI was hidden.
                if (NativeAdManager.this.receiverPending) {
                    NativeAdManager.this.receiverPending = false;
                    application.registerReceiver(NativeAdManager.this.networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                    NativeAdManager.this.receiverRegistered = true;
                }

                // Runs the deferred update only when the resumed activity has the same class as
                // the one current at setPendingCallback time, and then forgets it.
                if (currentActivityName.equals(NativeAdManager.this.pendingActivityName) && NativeAdManager.this.pendingCallback != null) {
                    NativeAdManager.this.pendingCallback.flushPendingUpdate();
                    NativeAdManager.this.pendingActivityName = null;
                    NativeAdManager.this.pendingCallback = null;
                }

                // Every resume retries any adapters parked for this activity class.
                NativeAdManager.this.flushPending();
            }

        	@Override
            public void onActivityPaused(Activity activity) {
            }

        	@Override
            public void onActivityStopped(Activity activity) {
            }

        	@Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

        	@Override
            public void onActivityDestroyed(Activity activity) {
                // Drops all per-activity state keyed by class name, including each served
                // adapter's cachedAds and loadCounts entries.
                String key = activity.getClass().getName();
                NativeAdManager.this.pendingRunnables.remove(key);
                NativeAdManager.this.pendingAds.remove(key);
                Set ads = (Set)NativeAdManager.this.loadedAds.remove(key);
                if (ads != null) {
                    Iterator iterator = ads.iterator();

                    while(iterator.hasNext()) {
                        RecyclerViewAdAdapter adapter = (RecyclerViewAdAdapter)iterator.next();
                        NativeAdManager.this.cachedAds.remove(adapter);
                        NativeAdManager.this.loadCounts.remove(adapter);
                    }
                }

                if (key.equals(pendingActivityName)) {
                    pendingCallback = null;
                }

            }
        });
        // The first list is made by a screen already resumed (screens build their lists after that):
        // it is the current one, so flushPending places its lists once the config comes.
        if (context instanceof Activity) {
            currentActivityName = context.getClass().getName();
            currentActivity = (Activity) context;
        }
        final Context appContext = context.getApplicationContext();
        // One-shot: after the first config broadcast it serves parked adapters and unregisters
        // itself.
        BroadcastReceiver configReceiver = new BroadcastReceiver() {
        	@Override
            public void onReceive(Context context, Intent intent) {
                NativeAdManager.this.flushPending();
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(this);
            }
        };
        LocalBroadcastManager.getInstance(appContext).registerReceiver(configReceiver, new IntentFilter("ACTION_CONFIG_FETCHED"));
        if (config == CloudAdConfigFetcher.INSTANCE) {
        	CloudAdConfigFetcher.INSTANCE.fetchConfigAsync(appContext, downloader);
        }
    }

    /**
     * The first creation also stores "first_version" and "first_time" in the ".variables" prefs,
     * but only if they are absent.
     */
    public static NativeAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized(NativeAdManager.class) {
                instance = new NativeAdManager(context);
                SharedPreferences prefs = context.getSharedPreferences(".variables", 0);
                if (!prefs.contains("first_version")) {
                    prefs.edit().putString("first_version", AdUtils.getVersionName(context)).putLong("first_time", System.currentTimeMillis()).apply();
                }
            }
        }

        return instance;
    }

    /**
     * Orders files ascending by lastModified, so the oldest come first.
     */
    private static int compareByModified(File lhs, File rhs) {
        return lhs.lastModified() > rhs.lastModified() ? 1 : (lhs.lastModified() == rhs.lastModified() ? 0 : -1);
    }

    /**
     * Sums the sizes of the cache files; over the limit, it deletes the oldest floor(n/2) files,
     * so 5 files totalling 40 MiB lose the 2 oldest. For each deleted file it removes the matching
     * prefs key (the file name without ".png").
     */
    private void trimCache(Context context) {
        this.imageExecutor = Executors.newCachedThreadPool();
        this.downloader = new PriorityExecutor();
        this.imageDir = AdUtils.getCacheDir(context, "ad_image");
        File[] files = this.imageDir.listFiles();
        long totalSize = 0L;
        File[] allFiles = files;
        int fileCount = files.length;

        for(int index = 0; index < fileCount; ++index) {
            File f = allFiles[index];
            totalSize += f.length();
        }

        if (totalSize > maxCacheBytes) {
            List<File> fileList = new ArrayList<>();
            fileList.addAll(Arrays.asList(files));

            // 按修改时间排序，删除较旧的一半
            Collections.sort(fileList, (lhs, rhs) -> compareByModified(lhs, rhs));
            SharedPreferences.Editor editor = this.downloadPrefs.edit();
            for(int i = 0; i < fileList.size() / 2; ++i) {
                File f = (File)fileList.get(i);
                if (f.delete()) {
                    String key = f.getName().replace(".png", "");
                    editor.remove(key);
                    this.downloadedKeys.remove(key);
                }
            }
            editor.apply();
        }

    }

    /**
     * The decimal String.hashCode of the URL; it may be negative, so keys can start with "-".
     */
    private String toKey(String res) {
        return String.valueOf(res.hashCode());
    }

    /**
     * A local URI is set directly; a cached remote image is decoded off the main thread; an
     * uncached one clears the view and queues a download, whose completion reaches adapters
     * through onAdChanged.
     */
    void loadImage(final ImageView view, final String url) {
        if (this.isCached(url)) {
            if (AdUtils.isLocalUri(url)) {
                view.setImageURI(Uri.parse(url));
            } else {
                // The weak reference stops the pending decode from keeping the view alive, and the
                // bitmap is applied on the main thread only if the view still exists.
                final WeakReference viewRef = new WeakReference(view);
                this.imageExecutor.submit(new Runnable() {
                    public void run() {
                        final Bitmap bm = BitmapFactory.decodeFile(NativeAdManager.this.getImagePath(url), NativeAdManager.this.decodeOptions);
                        final ImageView view = (ImageView)viewRef.get();
                        if (bm != null && view != null) {
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    view.setImageBitmap(bm);
                                }
                            });
                        }

                    }
                });
            }
        } else {
            view.setImageBitmap((Bitmap)null);
            this.enqueueDownload(url);
        }
    }

    public String getImagePath(String url) {
        // A URL whose hash is 42 maps to "<imageDir>/42.png", the same name trimCache strips back
        // to a prefs key.
        return (new File(this.imageDir, this.toKey(url))).getAbsolutePath() + ".png";
    }

    /**
     * Persists the hashed key so isCached works in later runs, and adds the URL to the in-memory
     * set.
     */
    public void markDownloaded(String url) {
        if (!this.downloadedKeys.contains(url)) {
            this.downloadPrefs.edit().putBoolean(this.toKey(url), true).apply();
            this.downloadedKeys.add(url);
        }

    }

    /**
     * Stores weight 0 for the package; getWeight then returns 0 instead of the config's weight.
     */
    public void resetWeight(String packageName) {
        this.weightPrefs.edit().putInt(packageName, 0).apply();
    }

    public void loadAd(Activity activity, RecyclerViewAdAdapter adapter) {
        this.requestAd(activity, adapter, true);
    }

    /**
     * removeFromPending is true for direct loads, which unpark the adapter here. flushPending passes false
     * because it is still iterating that parked set and clears it afterwards; removing from it
     * here would break that iteration.
     */
    public void requestAd(Activity activity, RecyclerViewAdAdapter adapter, boolean removeFromPending) {
        // Outside test mode, an adapter requested while ads are off is parked under its activity
        // class name for flushPending.
        if (!this.testMode && !shouldShowNativeAd()) {
            String key = activity.getClass().getName();
            Set adapters = (Set)this.pendingAds.get(key);
            if (adapters == null) {
                adapters = new HashSet();
            }

            adapters.add(adapter);
            this.pendingAds.put(key, adapters);
            AdLog.debug("pendingNativeAdAdapters add, from:" + key);
        } else {
            String key = activity.getClass().getName();
            Set adapters = (Set)this.loadedAds.get(key);
            if (adapters == null) {
                adapters = new HashSet();
            }

            adapters.add(adapter);
            this.loadedAds.put(key, adapters);
            if (removeFromPending && this.pendingAds.containsKey(key)) {
                ((Set)this.pendingAds.get(key)).remove(adapter);
            }

            String res;
            // Test mode reads the config from the asset test.json, joining its lines without
            // separators; a read failure leaves it empty or partial.
            if (this.testMode) {
                AssetManager am = activity.getAssets();
                StringBuilder configBuilder = new StringBuilder();

                try {
                    InputStream is = am.open("test.json");
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                        String line;
                        while((line = reader.readLine()) != null) {
                            configBuilder.append(line);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                res = configBuilder.toString();
            } else {
                res = config.getOnlineParam("native_ads");
            }

            try {
                NativeAdConfig parsed = NativeAdConfig.parse(this, res, adapter.loaded);
                // Apps with a non-empty zones list are kept only when it contains this lowercase
                // country code, such as "us".
                String country = Locale.getDefault().getCountry().toLowerCase();
                final List apps = new ArrayList();
                // adsActive picks the banner style and also limits candidates to apps flagged
                // bannerAd.
                final NativeAdConfig.DefaultAdConfig style = adapter.adsActive ? parsed.bannerConfig : parsed.listConfig;

                int j;
                for(j = 0; j < parsed.apps.size(); ++j) {
                    NativeAdConfig.DefaultAdApp app = (NativeAdConfig.DefaultAdApp)parsed.apps.get(j);
                    // Installed apps are always excluded; each survivor's weight is replaced by
                    // any stored weight for its package.
                    if (!AdUtils.isInstalled(activity, app.packageName) && (!adapter.adsActive || app.bannerAd) && (app.zones.isEmpty() || app.zones.contains(country))) {
                        app.weight = this.getWeight(app.packageName, app.weight);
                        apps.add(app);
                    }
                }

                Collections.sort(apps);
                // Keeps the first style.count ranked apps and moves the rest to cachedAds; with 7
                // eligible and a count of 3, 3 are placed and 4 are cached (or none are cached
                // when offline).
                if (apps.size() > style.count) {
                    Iterator iter = apps.iterator();

                    for(j = 0; j < style.count; ++j) {
                        iter.next();
                    }

                    List cached = new ArrayList();

                    while(iter.hasNext()) {
                        NativeAdConfig.DefaultAdApp cachedApp = (NativeAdConfig.DefaultAdApp)iter.next();
                        cached.add(cachedApp);
                        iter.remove();
                    }

                    this.cachedAds.put(adapter, !this.networkAvailable ? Collections.emptyList() : cached);
                } else {
                    this.cachedAds.put(adapter, Collections.emptyList());
                }

                this.loadCounts.put(adapter, 0);

                final Runnable callback = new Runnable() {
                	@Override
                    public void run() {
                        adapter.placeAds(apps, style);
                    }
                };
                // Online, the full list is placed on the next main-loop turn. Offline, only apps
                // whose images are already cached are placed now, and the full placement is parked
                // in pendingRunnables until onNetworkChanged reports a connection.
                if (this.networkAvailable) {
                    this.mainHandler.post(callback);
                } else {
                    Iterator it = apps.iterator();
                    List cached = new ArrayList();
                    while(it.hasNext()) {
                        NativeAdConfig.DefaultAdApp app = (NativeAdConfig.DefaultAdApp)it.next();
                        if (this.isCached(app.imageUrl)) {
                            cached.add(app);
                        }
                    }

                    adapter.placeAds(cached, style);
                    if (cached.size() < apps.size()) {
                        Set runnables = (Set)this.pendingRunnables.get(key);
                        if (runnables == null) {
                            runnables = new HashSet();
                            this.pendingRunnables.put(key, runnables);
                        }

                        runnables.add(callback);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    void flushPending() {
        // Acts only for the activity in front, and only once ads are switched on.
        if (this.pendingAds.containsKey(this.currentActivityName) && shouldShowNativeAd() && this.currentActivity != null) {
            Set adapters = (Set)this.pendingAds.get(this.currentActivityName);
            Iterator iterator = adapters.iterator();

            while(iterator.hasNext()) {
                RecyclerViewAdAdapter adapter = (RecyclerViewAdAdapter)iterator.next();
                // Passes false because this loop is still iterating the parked set; the set is
                // cleared only after the loop ends.
                this.requestAd(this.currentActivity, adapter, false);
            }

            adapters.clear();
            this.pendingAds.remove(this.currentActivityName);
        }
    }

    public boolean isCached(String url) {
        // True for local URIs or URLs in downloadedKeys; otherwise true only if downloadPrefs
        // holds the URL's hashed key.
        return !this.downloadedKeys.contains(url) && !AdUtils.isLocalUri(url) ? this.downloadPrefs.contains(this.toKey(url)) : true;
    }

    public int getWeight(String packageName, int initWeight) {
        return this.weightPrefs.getInt(packageName, initWeight);
    }

    void setPendingCallback(RecyclerViewAdAdapter adapter) {
        this.pendingActivityName = this.currentActivityName;
        this.pendingCallback = adapter;
    }

    public void enqueueDownload(final String url) {
        // HashSet.add returns false for a URL already submitted, so duplicates are ignored.
        if (this.downloadingUrls.add(url)) {
            AdLog.debug("enqueueDownload " + url);
            this.downloader.submit(() -> {
                downloadFile(url);
            });
        }
    }

    /**
     * Acts only on a real state change; on reconnection it posts every deferred placement callback
     * to the main thread and then clears them all.
     */
    void onNetworkChanged(boolean available) {
        if (this.networkAvailable != available) {
            this.networkAvailable = available;
            if (this.networkAvailable && !this.pendingRunnables.isEmpty()) {
                Iterator setIterator = this.pendingRunnables.values().iterator();

                while(setIterator.hasNext()) {
                    Set runnables = (Set)setIterator.next();
                    Iterator runnableIterator = runnables.iterator();

                    while(runnableIterator.hasNext()) {
                        Runnable runnable = (Runnable)runnableIterator.next();
                        this.mainHandler.post(runnable);
                    }
                }

                this.pendingRunnables.clear();
            }
        }

    }

    /**
     * Runs on the downloader thread and streams the URL into its cache path. On success it records
     * the key and sends what==1 to the main handler; a malformed URL or an I/O error is only
     * logged, and both streams are closed on every path.
     */
    private void downloadFile(String url) {
        URL uri = null;

        try {
            uri = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            AdLog.debug("MalformedURLException " + url);
            return;
        }

        try {
            InputStream input = new BufferedInputStream(uri.openStream());

            try {
                OutputStream output = new FileOutputStream(this.getImagePath(url));

                try {
                    AdUtils.copyStream(input, output);
                    output.flush();
                    this.markDownloaded(url);
                    AdLog.debug("download success " + url);
                    // The download is marked before this message is sent, so isCached is already
                    // true when adapters reload the image.
                    mainHandler.sendMessage(Message.obtain(mainHandler, 1, url));
                } catch (Throwable copyError) {
                    try {
                        output.close();
                    } catch (Throwable outputCloseError) {
                        copyError.addSuppressed(outputCloseError);
                    }

                    throw copyError;
                }

                output.close();
            } catch (Throwable streamError) {
                try {
                    input.close();
                } catch (Throwable inputCloseError) {
                    streamError.addSuppressed(inputCloseError);
                }

                throw streamError;
            }

            input.close();
        } catch (Exception e) {
            e.printStackTrace();
            AdLog.debug("download failed " + url);
        }

    }
}
