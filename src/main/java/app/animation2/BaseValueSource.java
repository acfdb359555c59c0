/*
 * Base for keyframe value sources: stores the keyframe list that subclasses pass to their
 * animation in createAnimation and prints it in toString, which is empty for an empty list. The
 * single-value constructor wraps that value in one keyframe.
 */
package app.animation2;

import app.animation3.Keyframe;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

abstract class BaseValueSource implements ValueSource {
    final List keyframes;

    BaseValueSource(Object initialValue) {
        this(Collections.singletonList(new Keyframe(initialValue)));
    }

    BaseValueSource(List keyframes) {
        this.keyframes = keyframes;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (!keyframes.isEmpty()) {
            sb.append("values=");
            sb.append(Arrays.toString(keyframes.toArray()));
        }
        return sb.toString();
    }
}
