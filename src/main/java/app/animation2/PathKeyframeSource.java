/*
 * Holds path keyframes and creates a PathAnimation over the same list each time createAnimation is
 * called.
 */
package app.animation2;

import app.animation.AnimationListener;
import app.animation.PathAnimation;

import java.util.List;

public class PathKeyframeSource extends BaseValueSource {
    public PathKeyframeSource(List keyframes) {
        super(keyframes);
    }

    @Override
    public AnimationListener createAnimation() {
        return new PathAnimation(keyframes);
    }
}
