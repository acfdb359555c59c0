/*
 * Starts the completion animation when the dialog appears. It makes the Lottie view visible,
 * registers a FadeScaleEndListener to run the exit sequence when playback ends, and loads the
 * composition through LottieCache with the Strong cache strategy, playing it once it arrives. Its
 * view fields are package-visible so the chained listeners can animate the same views.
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

class LottieShowListener implements DialogInterface.OnShowListener {
    final LottieAnimationView lottieView;
    final ImageView imageView;
    final RelativeLayout layout;
    private final Context context;

    LottieShowListener(LottieAnimationView lottieAnimationView, ImageView imageView, RelativeLayout rl, Context context) {
        this.lottieView = lottieAnimationView;
        this.imageView = imageView;
        this.layout = rl;
        this.context = context;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        lottieView.setVisibility(View.VISIBLE);
        // Registered before playback can start so the end of the first run is not missed.
        lottieView.addAnimatorListener(new FadeScaleEndListener(this, dialog));
        LottieCache.loadAnimation(context,"anim/done.json", LottieCache.CacheStrategy.Strong, new SimpleObserver() {
            @Override
            protected void onValue(Object o) {
                // The cast requires the cached value to be a LottieComposition.
                onParserSuccess((LottieComposition) o);
            }

            protected void onParserSuccess(LottieComposition composition) {
                LottieShowListener.this.lottieView.setComposition(composition);
                LottieShowListener.this.lottieView.playAnimation();
            }

            @Override
            protected void onFailure(Throwable t) {

            }
        });
    }
}
