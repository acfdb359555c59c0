/*
 * Parses the JSON ad configuration into list and banner placement settings and a list of
 * displayable apps. Missing required fields throw JSONException, while optional fields fall back
 * to defaults. Each app keeps only images of the requested shape, narrowed by device language, and
 * then one image is chosen at random. Apps left with no image are dropped. The remaining apps are
 * sorted by weight, highest first.
 */
package com.ixtafen.nativead;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NativeAdConfig {
    /**
     * Shared with `AdApp`, which draws each app's tie-break value from it.
     */
    static final Random random = new Random();

    public DefaultAdConfig listConfig;
    public DefaultAdConfig bannerConfig;
    public List apps;
    public long createdAt;

    private NativeAdConfig(){}
    
    public static NativeAdConfig parse(NativeAdManager manager, String config, boolean nonSquare) throws JSONException {
        NativeAdConfig adConfig = new NativeAdConfig();
        JSONObject json = new JSONObject(config);
        DefaultAdConfig listConfig = new DefaultAdConfig();
        
        // Defaults to 0 when "createdAt" is absent.
        adConfig.createdAt = json.optLong("createdAt");
        JSONObject listAdConfig = json.getJSONObject("listAdConfig");
        listConfig.count = listAdConfig.getInt("count");
        listConfig.offset = listAdConfig.getInt("offset");
        listConfig.interval = listAdConfig.getInt("interval");
        if(listAdConfig.has("interval2")){
            listConfig.secondaryInterval = listAdConfig.getInt("interval2");
        }else{
            // Without "interval2", the secondary interval is the main interval plus 10. Example:
            // interval 5 gives 15.
            listConfig.secondaryInterval = listConfig.interval + 10;
        }
        listConfig.repeat = listAdConfig.getBoolean("repeat");
        adConfig.listConfig = listConfig;

        DefaultAdConfig bannerAdConfig = new DefaultAdConfig();
        JSONObject bannerConfig = json.getJSONObject("bannerAdConfig");
        bannerAdConfig.count = bannerConfig.getInt("count");
        bannerAdConfig.offset = bannerConfig.getInt("offset");
        bannerAdConfig.interval = bannerConfig.getInt("interval");
        if(bannerConfig.has("interval2")){
            bannerAdConfig.secondaryInterval = bannerConfig.getInt("interval2");
        }else{
            bannerAdConfig.secondaryInterval = bannerAdConfig.interval + 10;
        }
        bannerAdConfig.repeat = bannerConfig.getBoolean("repeat");
        adConfig.bannerConfig = bannerAdConfig;

        adConfig.apps = new ArrayList();

        JSONArray apps = json.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject appConfig = apps.getJSONObject(i);
            DefaultAdApp app = new DefaultAdApp();
            app.bannerAd = appConfig.optBoolean("bannerAd");
            app.listAd = appConfig.optBoolean("listAd");
            app.name = appConfig.getString("name");
            app.packageName = appConfig.getString("pkg");
            // When a manager is given, it may replace the configured weight for this package.
            app.weight = manager == null ? appConfig.getInt("weight") : manager.getWeight(app.packageName, appConfig.getInt("weight"));
            app.link = appConfig.optString("link");
            app.adGroupId = appConfig.optString("adgroup_id");
            app.adId  = appConfig.optString("ad_id");
            app.appId  = appConfig.optString("appid");
            app.adType = appConfig.optString("ad_type");
            // Uses local images when there is no ad id, or when the id is in
            // `AdsContentProvider.adFiles`. Otherwise images are online.
            app.imageMode = TextUtils.isEmpty(app.adId) || AdsContentProvider.adFiles.contains(app.adId) ? "img_local" : "img_online";
            // Local images always get the file id "local", and "file_id" is read only for online
            // images.
            app.fileId = "img_local".equals(app.imageMode) ? "local" : appConfig.optString("file_id");


            String zones = appConfig.optString("zones");
            if(!TextUtils.isEmpty(zones)){
                app.zones = new HashSet();
                String[] zoneArr = zones.split(",");
                if(zoneArr != null && zoneArr.length > 0){
                    // Zones are split on commas and lowercased. Without "zones", the app keeps the
                    // shared empty set.
                    for(String str : zoneArr) app.zones.add(str.toLowerCase());
                }
            }

            JSONArray images = appConfig.getJSONArray("images");
            app.images = new ArrayList();
            Set languages = new HashSet();
            for(int j = 0; j < images.length(); j++){
                JSONObject image = images.getJSONObject(j);
                AdApp.AdImage adImage = new AdApp.AdImage();
                adImage.url = image.getString("url");
                adImage.lang = image.optString("lang");
                if(!TextUtils.isEmpty(adImage.lang)) languages.add(adImage.lang);
                adImage.nonsquare = image.optBoolean("nonsquare");
                // Only images whose "nonsquare" flag matches the requested shape are kept.
                if(adImage.nonsquare == nonSquare) app.images.add(adImage);
            }
            if(!app.images.isEmpty()){
                if(!languages.isEmpty()){
                    if(app.images.size() > 1){
                        Iterator iterator = app.images.iterator();
                        String language = Locale.getDefault().getLanguage();
                        boolean isLangContains = languages.contains(language);
                        while(iterator.hasNext()){
                            AdApp.AdImage image = (AdApp.AdImage) iterator.next();
                            // Example with device language "fr": images tagged "en" and "es" lead
                            // to "en" being removed, and the loop stops with "es" as the last
                            // image. If some image is tagged "fr", every image not tagged "fr" is
                            // removed, untagged ones included.
                            if(!language.equalsIgnoreCase(image.lang) && (isLangContains || !TextUtils.isEmpty(image.lang))){
                                iterator.remove();
                                // The list never drops below one image.
                                if(app.images.size() == 1) break;
                            }
                        }
                    }
                }
                // The order is shuffled, so the chosen image can differ each time the config is
                // parsed.
                Collections.shuffle(app.images);
                app.imageUrl = ((AdApp.AdImage) app.images.get(0)).url;
                if(appConfig.has("title")) app.title = localizedString(appConfig.getJSONObject("title"));
                if(appConfig.has("brief")) app.brief = localizedString(appConfig.getJSONObject("brief"));
                
                String bgColor = appConfig.optString("bgColor");
                // `Color.parseColor` throws IllegalArgumentException on a colour string it does
                // not recognise, which stops the whole parse.
                if(!TextUtils.isEmpty(bgColor)) app.backgroundColor = Color.parseColor(bgColor);

                String buttonColor = appConfig.optString("buttonColor");
                if(!TextUtils.isEmpty(buttonColor)) app.buttonColor = Color.parseColor(buttonColor);

                String titleColor = appConfig.optString("titleColor");
                if(!TextUtils.isEmpty(titleColor)) app.titleColor = Color.parseColor(titleColor);

                String briefColor = appConfig.optString("briefColor");
                if(!TextUtils.isEmpty(briefColor)) app.briefColor = Color.parseColor(briefColor);
                
                // Apps whose image list ended up empty are skipped entirely.
                adConfig.apps.add(app);
            }
        }

        // Sorting uses `AdApp.compareTo`, highest weight first with random order among equal
        // weights.
        Collections.sort(adConfig.apps);
        return adConfig;
    }
    
    /**
     * Tries keys in order, for example "pt-BR", "pt", "en", then "en-US", and returns the first
     * match or null.
     */
    private static String localizedString(JSONObject json) throws JSONException{
        final String[] langArr = new String[4];
        String language = Locale.getDefault().getLanguage();
        langArr[0] = language + "-" + Locale.getDefault().getCountry();
        langArr[1] = language;
        langArr[2] = "en";
        langArr[3] = "en-US";
        for (int i = 0; i < langArr.length; i++) {
            String key = langArr[i];
            if(json.has(key)) return json.getString(key);
        }
        return null;
    }

    public static class DefaultAdConfig extends AdApp.AdConfig{}

    public static class DefaultAdApp extends AdApp {}
}
