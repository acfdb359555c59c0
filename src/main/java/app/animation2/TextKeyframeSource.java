/*
 * Holds text keyframes and creates a TextAnimation over the same list each time createAnimation is
 * called.
 */
package app.animation2;

import app.animation.AnimationListener;
import app.animation.TextAnimation;

import java.util.List;

public class TextKeyframeSource extends BaseValueSource {
    public TextKeyframeSource(List keyframes) {
        super(keyframes);
    }

    @Override
    public AnimationListener createAnimation() {
        return new TextAnimation(keyframes);
    }
}
