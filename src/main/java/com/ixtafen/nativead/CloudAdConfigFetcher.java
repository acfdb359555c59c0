/*
 * Fetches the app's cloud ad configuration on a worker thread and republishes it as the native_ads
 * online parameter. A first download yields the rule document, AdRuleEvaluator.resolveAdUrl turns
 * it into an ad list URL, a second download fetches that list, and convertConfig rewrites it into
 * apps plus list and banner placement settings. Both downloads are cached on disk and skipped
 * while the server's Last-Modified value is not newer than the stored one. The result is kept in
 * configJson and announced with a local broadcast.
 */
package com.ixtafen.nativead;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AtomicFile;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint ("CommitPrefEdits") class CloudAdConfigFetcher implements services.ParamProvider {

    public static final CloudAdConfigFetcher INSTANCE = new CloudAdConfigFetcher();

    // Empty until the first fetch succeeds; a failed fetch leaves the previous value in place.
    String configJson = "";
    private boolean debugMode= AdUtils.hasSystemFlag("debug.ixtafen.test");

    // The cache file for the resolved ad list is named after the URL's hashCode, so each distinct
    // URL gets its own cached copy. A failure at any step is printed and ends the run without a
    // broadcast.
    private void fetchAndStore(@NonNull String appId, @NonNull File cacheDir, @NonNull SharedPreferences prefs, @NonNull Context context) {
        try {
            String adsJson = downloadIfModified(buildConfigUrl(appId), new File(cacheDir, "ads.json"), prefs);
            adsJson = AdRuleEvaluator.resolveAdUrl(context, adsJson);
            File file = new File(cacheDir, String.valueOf(adsJson.hashCode()));
            adsJson = downloadIfModified(adsJson, file, prefs);
            configJson = convertConfig(adsJson);
            //notify updated
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_CONFIG_FETCHED"));
        }catch (Throwable e){
          e.printStackTrace();
        }
    }

    // The system property "ixtafen.service.url" (as IxtafenServiceConfig reads it) replaces the live
    // host's base, e.g. with the local content stand-in in runs and tests.
    String buildConfigUrl(String appId) {
        // debugMode is read when the instance is created, so changing the flag later has no effect
        // on this instance.
        if(debugMode){
            return "https://test.config-host.example/cloud-configs/" + appId + ".json";
        }else{
            return System.getProperty("ixtafen.service.url", "https://cdn.config-host.example/") + "cloud-configs/" + appId + ".json";
        }
    }

    public void fetchConfigAsync(@NonNull final Context context, ThreadPoolExecutor pool) {
        // Preferences and cache directory are resolved on the calling thread; only the network and
        // parsing work runs on the pool.
        final SharedPreferences prefs = context.getSharedPreferences(".config", Context.MODE_PRIVATE);
        final File cacheDir = AdUtils.getCacheDir(context, "ad_config");
        // Without an ixtafenAppId param nothing is scheduled.
        if (!NativeAdManager.params.containsKey("ixtafenAppId")) return;
        final String appId = NativeAdManager.params.get("ixtafenAppId").toString();
        pool.submit(() -> fetchAndStore(appId, cacheDir, prefs, context));
    }

    @Override
    public String getOnlineParam(String name) {
        // native_switch is always "1" and any other name yields an empty string.
        switch (name){
            case "native_ads":return configJson;
            case "native_switch":return "1";
        }
        return "";
    }

    // Each entry of configs becomes one app with fixed colors and both ad placements enabled; its
    // locales become per-language brief and title maps and an images array.
    public String convertConfig(String json) throws JSONException {
        JSONObject origin = new JSONObject(json);
        JSONObject res = new JSONObject();
        JSONArray apps = new JSONArray();
        JSONArray configs = origin.getJSONArray("configs");
        for (int i = 0; i < configs.length(); i++) {
            JSONObject config = configs.getJSONObject(i);
            JSONObject newConfig = new JSONObject();
            String name="";
            String brief="";
            String imageUrl="";
            String pkg = config.optString("pkg");

            newConfig.put("bgColor", "#ffffff");
            newConfig.put("briefColor", "#000000");
            newConfig.put("buttonColor", "#007aff");

            newConfig.put("pkg", pkg);
            newConfig.put("link", config.optString("link"));
            newConfig.put("ad_type", config.optString("ad_type"));
            newConfig.put("bannerAd", true);
            newConfig.put("listAd", true);
            newConfig.put("name", "");
            newConfig.put("weight", config.optInt("weight"));
            newConfig.put("adgroup_id", config.optString("adgroup_id"));

            String adId = config.optString("ad_id");
            newConfig.put("ad_id", adId);
            newConfig.put("file_id", config.optString("file_id"));
            newConfig.put("appid", config.optString("appid"));

            JSONObject newBrief = new JSONObject();
            JSONObject newTitle = new JSONObject();
            JSONArray newImages = new JSONArray();
            if (config.has("locales")) {
                JSONObject locales = config.getJSONObject("locales");
                Iterator<String> it = locales.keys();
                while (it.hasNext()) {
                    String lang = it.next();
                    JSONObject value = locales.getJSONObject(lang);
                    newBrief.put(lang, value.optString("alternativeText"));
                    newTitle.put(lang, value.optString("caption"));

                    JSONObject newImage = new JSONObject();
                    // When the ad id is among AdsContentProvider.adFiles, every language points at
                    // the local path prefix plus adId.png instead of the remote url.
                    if (AdsContentProvider.adFiles.contains(adId)) {
                        newImage.put("url", String.format("%s%s.png", AdsContentProvider.pathPrefix, adId));
                    } else {
                        newImage.put("url", value.optString("url"));
                    }
                    newImage.put("lang", lang);

                    newImages.put(newImage);
                    // The English locale supplies the fallback name, brief and image; without it
                    // name stays empty and the pruning below is skipped.
                    if ("en".equals(lang)) {
                        name=value.optString("caption");
                        brief=value.optString("alternativeText");
                        imageUrl=newImage.optString("url");
                        newConfig.put("name", name);
                    }
                }
            }
            //移除和默认文本相同的内容
            if (!TextUtils.isEmpty(name)) {
                Iterator<String> it = newBrief.keys();
                while (it.hasNext()){
                    String key = it.next();
                    if ("en".equals(key)){
                        continue;
                    }
                    if (newBrief.optString(key).equals(brief)) {
                        it.remove();
                    }
                }
                it = newTitle.keys();
                while (it.hasNext()){
                    String key = it.next();
                    if ("en".equals(key)){
                        continue;
                    }
                    if (newTitle.optString(key).equals(name)) {
                        it.remove();
                    }
                }

                JSONArray filteredImages = new JSONArray();
                JSONObject imageItem;
                // The English image is kept without its lang tag, while other images sharing the
                // English url are dropped; en and fr at one url leave a single untagged image.
                for (int j = 0; j < newImages.length(); j++) {
                    imageItem = newImages.getJSONObject(j);
                    if ("en".equals(imageItem.get("lang"))){
                        imageItem.remove("lang");
                        filteredImages.put(imageItem);
                        continue;
                    }
                    if (imageUrl.equals(imageItem.get("url"))) {
                        continue;
                    }
                    filteredImages.put(imageItem);
                }
                newImages = filteredImages;
            }

            newConfig.put("brief", newBrief);
            newConfig.put("title", newTitle);
            newConfig.put("images", newImages);
            apps.put(newConfig);
        }
        res.put("apps", apps);

        JSONObject listAdConfig = new JSONObject();
        JSONObject bannerAdConfig = new JSONObject();
        // maxShow wins over count; if both are missing or not positive, count becomes 3, and a
        // missing or non-positive offset becomes 1.
        int count = origin.optInt("maxShow");
        if (count <= 0) {
            count = origin.optInt("count");
        }
        int offset = origin.optInt("offset");
        if (count  <= 0) count  = 3;
        if (offset <= 0) offset = 1;

        int interval = origin.optInt("interval",10);
        int interval2 = origin.optInt("interval2",20);

        listAdConfig.put("repeat", true);
        listAdConfig.put("count", count);
        listAdConfig.put("offset", offset);
        listAdConfig.put("interval", interval);
        listAdConfig.put("interval2", interval2);

        bannerAdConfig.put("repeat", true);
        bannerAdConfig.put("count", 1);
        // The banner starts at half the list offset, capped at 21: offset 1 gives 0, offset 50
        // gives 25 and then 21.
        bannerAdConfig.put("offset", Math.min(offset / 2, 21));
        bannerAdConfig.put("interval", 2);
        bannerAdConfig.put("interval2", 5);

        res.put("listAdConfig", listAdConfig);
        res.put("bannerAdConfig", bannerAdConfig);
        return res.toString();
    }

    // Returns the file's contents whether or not a new copy was written, so an unchanged server
    // file is served from disk. The stored timestamp is keyed by the URL's hashCode.
    String downloadIfModified(String url, File file, SharedPreferences prefs) throws IOException {
        URL parsedUrl;
        try {
            parsedUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw e;
        }
        HttpURLConnection httpConn;
        long newModified;
        try {
            httpConn = (HttpURLConnection) parsedUrl.openConnection();
            httpConn.getResponseCode();// forces the request before reading headers
            newModified = httpConn.getLastModified();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        String key = "lastModified-" + url.hashCode();
        long oldModified = prefs.getLong(key, -1);
        // getLastModified gives 0 when the header is absent, so such a file is downloaded once (0
        // > -1) and then reused from disk.
        if (newModified > oldModified) {
            final AtomicFile atomicFile = new AtomicFile(file);
            FileOutputStream fos = null;
            // AtomicFile keeps the previous file intact if copying fails, and the new timestamp is
            // committed only after the write finished.
            try (InputStream in = httpConn.getInputStream()) {
                fos = atomicFile.startWrite();
                AdUtils.copyStream(in, fos);
                atomicFile.finishWrite(fos);
                prefs.edit().putLong(key, newModified).commit();
            } catch (Exception e) {
                e.printStackTrace();
                atomicFile.failWrite(fos);
                AdUtils.closeQuietly(fos);
            }
        }
        httpConn.disconnect();
        return AdUtils.readFile(new File(file.getAbsolutePath()));
    }
}
