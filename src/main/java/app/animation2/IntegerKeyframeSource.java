/*
 * Holds integer keyframes for IntegerAnimation; the no-argument constructor starts with one
 * keyframe holding 100, the default LayerProperties gives its corner source.
 */
package app.animation2;

import app.animation.AnimationListener;
import app.animation.IntegerAnimation;

import java.util.List;

public class IntegerKeyframeSource extends BaseValueSource {
    public IntegerKeyframeSource() {
        super(100);
    }

    public IntegerKeyframeSource(List keyframes) {
        super(keyframes);
    }

    @Override
    public AnimationListener createAnimation() {
        return new IntegerAnimation(keyframes);
    }
}
