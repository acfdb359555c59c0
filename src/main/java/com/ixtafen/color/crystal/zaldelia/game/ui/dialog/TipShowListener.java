/*
 * Starts the tip variant of the completion animation when its dialog appears. It shows the Lottie
 * view, registers a TipFadeScaleEndListener so the exit runs when playback ends, and loads the
 * composition through LottieCache with the Strong strategy before playing it. The package-visible
 * view fields let the chained tip listeners animate the same views.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import app.util.LottieCache;
import app.util.SimpleObserver;

class TipShowListener implements DialogInterface.OnShowListener {
    final LottieAnimationView lottieView;
    final ImageView imageView;
    final RelativeLayout layout;
    private final Context context;

    TipShowListener(LottieAnimationView lottieAnimationView, ImageView imageView, RelativeLayout rl, Context context) {
        this.lottieView = lottieAnimationView;
        this.imageView = imageView;
        this.layout = rl;
        this.context = context;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        lottieView.setVisibility(View.VISIBLE);
        // Added before the composition loads and playback starts, so the end of the first run is
        // caught.
        lottieView.addAnimatorListener(new TipFadeScaleEndListener(this, dialog));
        LottieCache.loadAnimation(context,"anim/done.json", LottieCache.CacheStrategy.Strong, new SimpleObserver() {
            @Override
            protected void onValue(Object o) {
                // The cast requires the observer's value to be a LottieComposition.
                onParserSuccess((LottieComposition) o);
            }

            protected void onParserSuccess(LottieComposition composition) {
                TipShowListener.this.lottieView.setComposition(composition);
                TipShowListener.this.lottieView.playAnimation();
            }

            @Override
            protected void onFailure(Throwable t) {

            }
        });
    }
}
