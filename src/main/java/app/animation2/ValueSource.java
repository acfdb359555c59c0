package app.animation2;

import app.animation.AnimationListener;

/**
 * Produces an animation from keyframes; every implementation here returns a new one per call.
 */
public interface ValueSource {
    AnimationListener createAnimation();
}
