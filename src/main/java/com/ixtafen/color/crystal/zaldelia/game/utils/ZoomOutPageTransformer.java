/*
 * Fades and shrinks ViewPager pages by their offset from the current page, keeping the current
 * page opaque and full size.
 */
package com.ixtafen.color.crystal.zaldelia.game.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MAX_SCALE = 0.9f;
    private static final float MAX_ALPHA = 0.8f;

    @Override
    public void transformPage(View view, float position) {
        if (position < -1 || position > 1) {
            view.setAlpha(MAX_ALPHA);
            view.setScaleX(MAX_SCALE);
            view.setScaleY(MAX_SCALE);
        } else {
            if (position <= 0) {
                // Alpha is 0.8 at position ±1 and 1 at position 0; pages outside [-1, 1] use
                // 0.8.
                view.setAlpha((position + 1) * (1 - MAX_ALPHA) + MAX_ALPHA);
            } else {
                view.setAlpha((1 - position) * (1 - MAX_ALPHA) + MAX_ALPHA);
            }

            // The scale bottoms out quickly: position 0.05 gives 0.95, and from 0.1 onward the 0.9
            // floor applies, while alpha is still falling.
            float scaleFactor = Math.max(MAX_SCALE, 1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }
    }

}
