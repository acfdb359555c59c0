/*
 * Gathers one frame's interpolation inputs in a single reusable holder. setValues overwrites every
 * field and returns the same builder, so a caller can pass it straight into another call.
 */
package app.animation3;

public class KeyframeBuilder {
  private float startProgress;
  private float endProgress;
  private float startFrame;
  private float endFrame;
  private Object startValue;
  private Object endValue;
  private float interpolatorValue;

  public KeyframeBuilder setValues(float startFrame, float endFrame, Object startValue, Object endValue, float startProgress, float endProgress, float interpolatorValue){
    this.startFrame = startFrame;
    this.endFrame = endFrame;
    this.startValue = startValue;
    this.endValue = endValue;
    this.startProgress = startProgress;
    this.endProgress = endProgress;
    this.interpolatorValue = interpolatorValue;
    return this;
  }
}
