/*
 * Holds shape keyframes and creates a ShapeAnimation over the same list each time createAnimation
 * is called.
 */
package app.animation2;

import app.animation.AnimationListener;
import app.animation.ShapeAnimation;

import java.util.List;

public class ShapeKeyframeSource extends BaseValueSource {
    public ShapeKeyframeSource(List keyframes) {
        super(keyframes);
    }

    @Override
    public AnimationListener createAnimation() {
        return new ShapeAnimation(keyframes);
    }
}
