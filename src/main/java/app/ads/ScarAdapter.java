/*
 * Creates interstitial, rewarded and banner ad objects for a placement and starts loading them.
 * Each ad is built with the QueryInfo that the shared QueryProvider holds for adData's placement,
 * together with this.new_ and the caller's listener. Each ad's load call is wrapped in a Runnable
 * that is passed to k_2.do__2. Interstitial and rewarded ads are put into if__2 under their
 * placement once their AdLoadedListener reports a load, and banners are not stored.
 */
package app.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import adunits.BannerAd;
import adunits.InterstitialAd;
import adunits.RewardedAd;
import addelegates.AdDelegate;

import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.c_2;
import com.unity3d.scar.adapter.common.e_2;
import com.unity3d.scar.adapter.common.f_2;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.j_2;
import com.unity3d.scar.adapter.common.k_2;

import adcore.AdData;
import adcore.AdLoadedListener;

import adquery.QueryProvider;

public class ScarAdapter extends j_2 implements e_2 {
    private QueryProvider queryProvider;
    public ScarAdapter(c_2 errorHandler) {
        super(errorHandler);
        this.queryProvider = new QueryProvider();
        // The AdDelegate gets the same QueryProvider that the load methods below read from, so
        // both work on one set of per-placement query info.
        this.do__2 = new AdDelegate(queryProvider);
    }

    @Override
    public void case_(final Context context, final AdData adData, g_2 adLoadListener) {
        final InterstitialAd ad = new InterstitialAd(context, (QueryInfo) queryProvider.getQueryInfo(adData.getPlacement()), adData, this.new_, adLoadListener);
        // Only the load call goes through k_2.do__2, and the ad object itself is built on the
        // calling thread.
        k_2.do__2(new Runnable() {
            @Override
            public void run() {
                ad.load(new AdLoadedListener() {
                    @Override
                    public void onAdLoaded() {
                        // Storing happens only inside onAdLoaded, so an ad whose load never
                        // reports success is not put into if__2.
                        ScarAdapter.this.if__2.put(adData.getPlacement(), ad);
                    }
                });
            }
        });
    }

    @Override
    public void for_(final Context context, final AdData adData, h_2 adLoadListener) {
        final RewardedAd ad = new RewardedAd(context, (QueryInfo) queryProvider.getQueryInfo(adData.getPlacement()), adData, this.new_, adLoadListener);
        k_2.do__2(new Runnable() {
            @Override
            public void run() {
                ad.load(new AdLoadedListener() {
                    @Override
                    public void onAdLoaded() {
                        ScarAdapter.this.if__2.put(adData.getPlacement(), ad);
                    }
                });
            }
        });
    }

    @Override
    public void try_(Context context, RelativeLayout bannerView, AdData adData, int bannerWidth, int bannerHeight, f_2 bannerListener) {
        final BannerAd ad = new BannerAd(context, (QueryInfo) queryProvider.getQueryInfo(adData.getPlacement()), bannerView, adData, bannerWidth, bannerHeight, this.new_, bannerListener);
        k_2.do__2(new Runnable() {
            @Override
            public void run() {
                // The banner loads with a null listener and, unlike the interstitial and rewarded
                // ads, is not put into if__2.
                ad.load(null);
            }
        });
    }
}
