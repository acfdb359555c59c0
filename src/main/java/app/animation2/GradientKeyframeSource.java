/*
 * Holds gradient keyframes and returns a GradientAnimation, a narrower return type, built over the
 * same list.
 */
package app.animation2;

import app.animation.GradientAnimation;

import java.util.List;

public class GradientKeyframeSource extends BaseValueSource {
    public GradientKeyframeSource(List keyframes) {
        super(keyframes);
    }

    @Override
    public GradientAnimation createAnimation() {
        return new GradientAnimation(keyframes);
    }
}
