/*
 * Creates ad loaders for a game id and starts their loads through k_2.do__2. The constructor
 * builds one AdConfig from the game id and shares it with an AdDelegate in the inherited do__2 and
 * with every loader. case_ and for_ store their loader in if__2 under the placement id once its
 * load succeeds; try_ loads a banner and stores nothing.
 */
package app.ads.unity;

import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.c_2;
import com.unity3d.scar.adapter.common.e_2;
import com.unity3d.scar.adapter.common.f_2;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.j_2;
import com.unity3d.scar.adapter.common.k_2;

import adconfig.AdConfig;
import adinfo.AdData;
import adinfo.LoadCallback;
import delegate.AdDelegate;
import game.GameConfig;
import loader.AdLoader;
import loader.BannerAdLoader;
import loader.RewardedAdLoader;

public class UnityScarAdapter extends j_2 implements e_2 {

    private AdConfig adConfig;

    public UnityScarAdapter(c_2 errorHandler, String gameId) {
        super(errorHandler);

        // adConfig must be set before the delegate is built, since the delegate is given it.
        adConfig = new AdConfig(new GameConfig(gameId));
        do__2 = new AdDelegate(adConfig);
    }

    @Override
    public void case_(Context context, final AdData adData,
        final g_2 listener) {
        final AdLoader loader =
            new AdLoader(
                context,
                adConfig,
                adData,
                new_,
                listener
            );
        k_2.do__2(new Runnable() {
            @Override
            public void run() {
                loader.load(new LoadCallback() {
                    @Override
                    public void onAdLoaded() {
                        // Keyed by placement id and stored only from onAdLoaded, so a load that
                        // never succeeds leaves if__2 untouched here.
                        UnityScarAdapter.this.if__2.put(adData.getPlacementId(), loader);
                    }
                });
            }
        });
    }

    /**
     * Same flow as case_, with a rewarded loader and an h_2 listener.
     */
    @Override
    public void for_(Context context, final AdData adData,
        final h_2 listener) {
        final RewardedAdLoader loader =
            new RewardedAdLoader(
                context,
                adConfig,
                adData,
                new_,
                listener
            );
        k_2.do__2(new Runnable() {
            @Override
            public void run() {
                loader.load(new LoadCallback() {
                    @Override
                    public void onAdLoaded() {
                        UnityScarAdapter.this.if__2.put(adData.getPlacementId(), loader);
                    }
                });
            }
        });
    }

    @Override
    public void try_(Context context, RelativeLayout rootView,
        final AdData adData, int width, int height,
        final f_2 listener) {
        final BannerAdLoader banner =
            new BannerAdLoader(
                context,
                rootView,
                adConfig,
                adData,
                width,
                height,
                new_,
                listener
            );
        k_2.do__2(new Runnable() {
            @Override
            public void run() {
                // A null callback means no success hook, so the banner loader is not recorded in
                // if__2.
                banner.load(null);
            }
        });
    }
}
