/*
 * Supplies a value for an animation frame. buildValue loads the frame's inputs into one shared
 * KeyframeBuilder and passes it to createValue, which by default ignores it and returns the
 * constructor's value.
 */
package app.animation3;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;

public class ValueAnimation<T> {

  /**
   * The same builder is reused, so each buildValue call overwrites the previous inputs.
   */
  private final KeyframeBuilder builder = new KeyframeBuilder();

  BaseKeyframeAnimation listener;
  protected T value;
  public ValueAnimation(T t){
    value = t;
  }

  public T createValue(KeyframeBuilder keyframeBuilder){
    return value;
  }

  public final void setListener(BaseKeyframeAnimation listener) {
    this.listener = listener;
  }


  public final T buildValue(float startFrame, float endFrame, Object startValue, Object endValue, float startProgress, float endProgress, float interpolatorValue){
    return createValue(builder.setValues(startFrame,endFrame,startValue,endValue,startProgress, endProgress, interpolatorValue));
  }
}
