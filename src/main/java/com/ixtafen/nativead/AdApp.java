/*
 * Holds one ad's display data, including text, images, colours and zones, plus the list and banner
 * placement settings shared by every ad. Apps sort by weight, highest first, and
 * `NativeAdConfig.parse` sorts its parsed apps this way. Apps with equal weights are ordered by a
 * random number drawn once when each app is created.
 */
package com.ixtafen.nativead;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class AdApp implements Comparable{
    public static final AdConfig DEFAULT_CONFIG = new AdConfig();

    public static void setParam(String key, String value){
        // "ixtafenAppId" is also stored directly on NativeAdManager before the generic forwarding.
        if("ixtafenAppId".equals(key)){
            // The value is stored here and is still passed on by the call below, so the manager
            // gets it both ways.
            NativeAdManager.appId = value;
        }
        NativeAdManager.setParam(key, value);
    }

    public boolean bannerAd;
    public boolean listAd;

    public String name;
    public String packageName;
    public String link;
    public String imageUrl;
    public String adGroupId;
    public String adId;
    public String appId;
    public List images;
    public String title;
    public String brief;
    public int backgroundColor;
    public int buttonColor;
    public int titleColor;
    public int briefColor;
    public int weight;
    /**
     * Stays as the shared immutable empty set unless the parser assigns a new set, so it must be
     * replaced, not added to.
     */
    public Set zones = Collections.EMPTY_SET;
    public String adType;
    public String imageMode;
    public String fileId;

    @Override
    public int compareTo(Object o) {
        // Casts without checking, so comparing with anything other than an AdApp throws
        // ClassCastException.
        return compareByWeight((AdApp) o);
    }

    // Drawn once per app, so equal weights keep a random but consistent order.
    private final int tieBreak = NativeAdConfig.random.nextInt();

    // Higher weight sorts first; equal weights are ordered randomly.
    public int compareByWeight(AdApp other) {
        if(other.weight == weight) return Integer.compare(tieBreak, other.tieBreak);
        // Example: this weight 5 and other weight 3 gives 3 - 5 = -2, so this app sorts before the
        // other.
        return other.weight - weight;
    }

    public static class AdImage {
        public String url;
        public String lang;
        public boolean nonsquare;
    }

    public static class AdConfig {
        public int count;
        public int offset;
        public int interval;
        public int secondaryInterval;
        public boolean repeat;
    }
}
