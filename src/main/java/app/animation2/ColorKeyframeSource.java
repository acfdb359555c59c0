/*
 * Holds color keyframes and hands the same list to a new ColorAnimation each time createAnimation
 * is called.
 */
package app.animation2;

import app.animation.AnimationListener;
import app.animation.ColorAnimation;

import java.util.List;

public class ColorKeyframeSource extends BaseValueSource {
    public ColorKeyframeSource(List keyframes) {
        super(keyframes);
    }

    @Override
    public AnimationListener createAnimation() {
        return new ColorAnimation(keyframes);
    }
}
