/*
 * Contract for any source that builds a keyframe animation from its stored values.
 */
package app.animation2;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;

public interface ValueSource {
    BaseKeyframeAnimation createAnimation();
}
