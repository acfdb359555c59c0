/*
 * Combines separate x and y float sources into one value: createAnimation builds a fresh animation
 * from each source and joins them in a SplitVectorAnimation, so the two axes keep independent
 * keyframes.
 */
package app.animation2;

import app.animation.AnimationListener;
import app.animation.SplitVectorAnimation;

public class SplitVectorSource implements ValueSource {
    private final FloatKeyframeSource xSource;
    private final FloatKeyframeSource ySource;

    public SplitVectorSource(FloatKeyframeSource xSource, FloatKeyframeSource ySource) {
        this.xSource = xSource;
        this.ySource = ySource;
    }

    @Override
    public AnimationListener createAnimation() {
        return new SplitVectorAnimation(this.xSource.createAnimation(), this.ySource.createAnimation());
    }
}
