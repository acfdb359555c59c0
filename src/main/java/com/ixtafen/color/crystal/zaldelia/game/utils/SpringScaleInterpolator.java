/*
 * Damped spring curve: a sine with period factor, scaled by 2^(-10·input) and added to 1.
 */
package com.ixtafen.color.crystal.zaldelia.game.utils;

import android.view.animation.Interpolator;

public class SpringScaleInterpolator implements Interpolator {
    private float factor;//这个可以用来指定弹簧次数

    public SpringScaleInterpolator(float factor) {
        this.factor = factor;
    }


    @Override
    public float getInterpolation(float input) {
        // At 0 this gives sin(-π/2) = -1, so the output is 0; at 1 the 2^-10 term keeps the output
        // within 0.001 of 1.
        return (float) (Math.pow(2, -10 * input) * Math.sin((input - factor / 4) * (2 * Math.PI) / factor) + 1);
    }
}
