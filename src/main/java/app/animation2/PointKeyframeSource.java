package app.animation2;

import android.graphics.PointF;

import app.animation.AnimationListener;
import app.animation.PointAnimation;
import app.animation.ShapeAnimation;
import app.animation3.Keyframe;

import java.util.Collections;
import java.util.List;

public class PointKeyframeSource implements ValueSource {
    private final List keyframes;

    /**
     * Default is one keyframe at the origin, so this source's list is never empty.
     */
    public PointKeyframeSource() {
        this(Collections.singletonList(new Keyframe(new PointF(0f, 0f))));
    }

    public PointKeyframeSource(List keyframes) {
        this.keyframes = keyframes;
    }

    @Override
    public AnimationListener createAnimation() {
        boolean isPath;
        // Throws on an empty list; a held first keyframe selects PointAnimation instead of
        // ShapeAnimation.
        Keyframe kf0 = (Keyframe) keyframes.get(0);
        isPath = !kf0.isHold();
        // the first keyframe decides which animation type is used
        return !isPath ? new PointAnimation(keyframes) : new ShapeAnimation(keyframes);
    }
}
