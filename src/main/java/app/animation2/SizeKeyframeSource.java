/*
 * Holds size keyframes for SizeAnimation; the package-private no-argument form starts with a
 * single Dimension of 1 by 1, the default LayerProperties gives its size source.
 */
package app.animation2;

import app.animation.AnimationListener;
import app.animation.SizeAnimation;
import app.animation3.Dimension;

import java.util.List;

public class SizeKeyframeSource extends BaseValueSource {
    SizeKeyframeSource() {
        this(new Dimension(1f, 1f));
    }

    public SizeKeyframeSource(Dimension initialValue) {
        super(initialValue);
    }

    public SizeKeyframeSource(List keyframes) {
        super(keyframes);
    }

    @Override
    public AnimationListener createAnimation() {
        return new SizeAnimation(keyframes);
    }
}
