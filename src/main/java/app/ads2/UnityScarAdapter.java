/*
 * Builds one ad configuration from a game id and uses it to load three kinds of ad: a general ad,
 * a rewarded ad, and a banner placed into a given layout. Each load method creates its loader
 * right away, then wraps the load call in a Runnable handed to k_2.do__2. The constructor must run
 * first, because it sets the adConfig that every loader shares. General and rewarded loaders are
 * put into if__2 under the ad's placement id once their callback fires.
 */
package app.ads2;

import android.content.Context;
import android.widget.RelativeLayout;

import app.adconfig.AdConfig;
import app.addelegate.AdDelegate;
import app.adgame.GameInfo;
import app.adload.AdData;
import app.adload.AdLoadCallback;
import app.adloaders.AdLoader;
import app.adloaders.BannerAdLoader;
import app.adloaders.RewardedAdLoader;

import com.unity3d.scar.adapter.common.c_2;
import com.unity3d.scar.adapter.common.e_2;
import com.unity3d.scar.adapter.common.f_2;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.j_2;
import com.unity3d.scar.adapter.common.k_2;

public class UnityScarAdapter extends j_2 implements e_2 {
    /**
     * Built once in the constructor and shared by the delegate and by every loader created later.
     */
    private AdConfig adConfig;

    public UnityScarAdapter(c_2 errorHandler, String gameId) {
        super(errorHandler);
        adConfig = new AdConfig(new GameInfo(gameId));
        do__2 = new AdDelegate(adConfig);
    }

    @Override
    public void case_(final Context context, final AdData adData, final g_2 adLoadListener) {
        final AdLoader loader = new AdLoader(context, adConfig, adData, new_, adLoadListener);
        k_2.do__2(new Runnable() {
            @Override
            public void run() {
                loader.load(new AdLoadCallback() {
                    @Override
                    public void onAdLoaded() {
                        // Runs only when the loader calls onAdLoaded, so the loader is recorded
                        // under its placement id only after that call.
                        UnityScarAdapter.this.if__2.put(adData.getPlacementId(), loader);
                    }
                });
            }
        });
    }

    @Override
    public void for_(final Context context, final AdData adData, final h_2 rewardedAdListener) {
        final RewardedAdLoader loader = new RewardedAdLoader(context, adConfig, adData, new_, rewardedAdListener);
        k_2.do__2(new Runnable() {
            @Override
            public void run() {
                loader.load(new AdLoadCallback() {
                    @Override
                    public void onAdLoaded() {
                        UnityScarAdapter.this.if__2.put(adData.getPlacementId(), loader);
                    }
                });
            }
        });
    }

    @Override
    public void try_(final Context context, final RelativeLayout rootView, final AdData adData, final int i, final int i2, final f_2 bannerListener) {
        final BannerAdLoader loader = new BannerAdLoader(context, rootView, adConfig, adData, i, i2, new_, bannerListener);
        k_2.do__2(new Runnable() {
            @Override
            public void run() {
                // Passes a null callback, so unlike the other two loads the banner loader is never
                // put into if__2.
                loader.load(null);
            }
        });
    }
}
