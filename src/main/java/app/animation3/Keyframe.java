/*
 * Describes one animation segment that goes from a start value to an end value over a frame range,
 * and maps that range onto the 0 to 1 progress scale of a LottieComposition. getStartProgress and
 * getEndProgress compute this mapping lazily and cache it. containsProgress uses both of them to
 * test whether a progress value falls inside the segment. A keyframe built from a single value has
 * no composition, so it spans the whole 0 to 1 range and has no interpolator.
 */
package app.animation3;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;

public class Keyframe {
  private final LottieComposition composition;

  /**
   * Float.MIN_VALUE marks a progress that has not been computed yet.
   */
  private float startProgress = Float.MIN_VALUE;
  private float endProgress = Float.MIN_VALUE;

  public final float startFrame;

  @Nullable public Float endFrame;

  public final Interpolator interpolator;

  public final Object startValue;
  public final Object endValue;

  @Nullable public PointF pathStart = null;
  @Nullable public PointF pathEnd = null;

  public Keyframe(LottieComposition composition, @Nullable Object startValue, @Nullable Object endValue,
      @Nullable Interpolator interpolator, float startFrame, @Nullable Float endFrame) {
    this.composition = composition;
    this.startValue = startValue;
    this.endValue = endValue;
    this.interpolator = interpolator;
    this.startFrame = startFrame;
    this.endFrame = endFrame;
  }

  /**
   * Static keyframe: the start value and end value are the same object, and without a composition
   * its progress range is 0 to 1.
   */
  public Keyframe(final Object value) {
    this.composition = null;
    this.startValue = value;
    this.endValue = value;
    this.interpolator = null;
    this.startFrame = Float.MIN_VALUE;
    this.endFrame = Float.MAX_VALUE;
  }

  public boolean containsProgress(float progress) {
    // The range is half-open, so a progress equal to the end progress is outside this keyframe.
    return progress >= getStartProgress() && progress < getEndProgress();
  }

  public float getStartProgress() {
    if (composition == null) {
      return 0;
    }

    if (startProgress == Float.MIN_VALUE) {
      // With a composition start frame of 10 and 100 duration frames, startFrame 30 gives (30 -
      // 10) / 100 = 0.2.
      startProgress = (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
    }
    return startProgress;
  }

  public float getEndProgress() {
    if (composition == null) {
      return 1f;
    }
    if (endProgress == Float.MIN_VALUE) {
      // A null endFrame makes the segment run to the end of the composition.
      if (endFrame == null) {
        endProgress = 1f;
      } else {
        // The end is the start plus the segment length as a fraction of the composition, so
        // startFrame 30 and endFrame 50 over 100 frames give 0.2 + 0.2 = 0.4.
        float startProgress = getStartProgress();
        float durationFrames = endFrame - startFrame;
        float durationProgress = durationFrames / composition.getDurationFrames();
        endProgress = startProgress + durationProgress;
      }
    }
    return endProgress;
  }

  /**
   * Whether this keyframe holds its value, that is, it has no interpolator.
   */
  public boolean isHold() {
    return interpolator == null;
  }

  @Override
  public String toString() {
    return "Keyframe{" +
        "startValue=" + startValue +
        ", endValue=" + endValue +
        ", startFrame=" + startFrame +
        ", endFrame=" + endFrame +
        ", interpolator=" + interpolator +
        '}';
  }
}
