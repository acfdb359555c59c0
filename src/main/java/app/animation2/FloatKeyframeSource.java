/*
 * Holds float keyframes for FloatAnimation; the package-private no-argument form starts with a
 * single keyframe of 0, which LayerProperties uses for its default float sources.
 */
package app.animation2;

import app.animation.AnimationListener;
import app.animation.FloatAnimation;

import java.util.List;

public class FloatKeyframeSource extends BaseValueSource {
    FloatKeyframeSource() {
        super(0f);
    }

    public FloatKeyframeSource(List keyframes) {
        super(keyframes);
    }

    @Override
    public AnimationListener createAnimation() {
        return new FloatAnimation(keyframes);
    }
}
