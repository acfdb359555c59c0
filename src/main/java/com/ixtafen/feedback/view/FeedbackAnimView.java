/*
 * Draws a circular loading indicator that ends in an animated result mark. showLoading makes the
 * view visible and sets the Loading status, after which onDraw advances a spinning arc and
 * schedules its own next frame. showSuccess and showFailure clear all progress values and paths,
 * switch the status, and start an animator set. That set first sweeps the full circle through the
 * shared startAnimator and then strokes a check or the two strokes of a cross. Animator listeners
 * only store their fraction and invalidate; onDraw turns each fraction into a partial path through
 * PathMeasure.
 */
package com.ixtafen.feedback.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.android.feedback.R;

public class FeedbackAnimView extends View {

  /**
   * Selects the branch onDraw renders; Stop, or a status never set, draws nothing.
   */
  public enum StatusEnum { Loading, LoadSuccess, LoadFailure, Stop }

  /**
   * Reused each loading frame for the arc's bounding square instead of allocating one per draw.
   */
  private final RectF arcBounds = new RectF();

  /**
   * Destination that PathMeasure.getSegment fills with the visible part of the circle, check or
   * cross.
   */
  private Path segmentPath;

  /**
   * Fractions from 0 to 1, each telling onDraw how much of its path's length to draw.
   */
  private float checkProgress;
  private float circleProgress;
  private float crossProgressSecond;
  private float crossProgressFirst;

  private Path circlePath;
  private Path checkPath;
  private PathMeasure pathMeasure;
  private Path crossPathSecond;
  private Path crossPathFirst;

  /**
   * Drives circleProgress and is the first step of both result animator sets, so a mark only
   * begins after the ring is closed.
   */
  private ValueAnimator startAnimator;

  private Paint paint;
  private StatusEnum status;

  /**
   * Defaults, replaced by the styled attribute values in the constructor when those are present.
   */
  private int progressColor = Color.BLUE;
  private int successColor = Color.GREEN;
  private int failureColor = Color.RED;
  private float strokeWidth = 6;
  private float radius = 100f;

  /**
   * Loading arc state in degrees: start angle, the angle where the current grow phase began, arc
   * length, and an extra canvas rotation added every frame.
   */
  private int arcStart = -90;
  private int arcBase = -90;
  private int sweepAngle = 120;
  private int rotation = 0;

  public FeedbackAnimView(Context context) {
    this(context, null);
  }

  public FeedbackAnimView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FeedbackAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FeedbackAnimView, defStyleAttr, 0);
    progressColor = a.getColor(R.styleable.FeedbackAnimView_feedback_progress_color, progressColor);
    successColor = a.getColor(R.styleable.FeedbackAnimView_feedback_success_color, successColor);
    failureColor = a.getColor(R.styleable.FeedbackAnimView_feedback_failure_color, failureColor);
    strokeWidth = a.getDimension(R.styleable.FeedbackAnimView_feedback_progress_width, strokeWidth);
    radius = a.getDimension(R.styleable.FeedbackAnimView_feedback_progress_radius, radius);
    a.recycle();

    // Paint, paths and the start animator must exist before any show call or draw uses them.
    initPaint();
    initPaths();
    initStartAnimator();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int viewWidth, viewHeight;

    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

    if (widthSpecMode == MeasureSpec.EXACTLY) {
      viewWidth = widthSize;
    } else {
      // Without an exact width, the view asks for the diameter plus one stroke width plus padding;
      // with radius 100, stroke 6 and no padding, that is 206 pixels.
      viewWidth = (int) (radius * 2 + strokeWidth + getPaddingLeft() + getPaddingRight());
    }
    if (heightSpecMode != MeasureSpec.EXACTLY) {
      viewHeight = (int) (radius * 2 + strokeWidth + getPaddingTop() + getPaddingBottom());
    } else {
      // an exact height takes the requested height
      viewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    setMeasuredDimension(viewWidth, viewHeight);
  }

  private void initPaint() {
    paint = new Paint();
    paint.setColor(progressColor);
    paint.setStyle(Paint.Style.STROKE);
    paint.setDither(true);
    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);
    paint.setStrokeWidth(strokeWidth);
    paint.setStrokeCap(Paint.Cap.ROUND);
  }

  private void initPaths() {
    circlePath = new Path();
    pathMeasure = new PathMeasure();
    segmentPath = new Path();
    checkPath = new Path();
    crossPathSecond = new Path();
    crossPathFirst = new Path();
  }

  private void initStartAnimator() {
    // No duration is set here; the AnimatorSet's setDuration of 500 ms later applies to it and to
    // the mark animators.
    startAnimator = ValueAnimator.ofFloat(0, 1);
    startAnimator.addUpdateListener(this::updateCircleProgress);
  }

  private void updateCircleProgress(ValueAnimator animation) {
    circleProgress = (float) animation.getAnimatedValue();
    invalidate();
  }

  private void updateCheckProgress(ValueAnimator animation) {
    checkProgress = (float) animation.getAnimatedValue();
    invalidate();
  }

  private void updateCrossProgressFirst(ValueAnimator animation) {
    crossProgressFirst = (float) animation.getAnimatedValue();
    invalidate();
  }

  private void updateCrossProgressSecond(ValueAnimator animation) {
    crossProgressSecond = (float) animation.getAnimatedValue();
    invalidate();
  }

  private void playCheckAnimation() {
    ValueAnimator checkAnimator = ValueAnimator.ofFloat(0, 1);
    checkAnimator.addUpdateListener(this::updateCheckProgress);

    AnimatorSet animatorSet = new AnimatorSet();
    // Circle first, then check, each lasting 500 ms.
    animatorSet.play(checkAnimator).after(startAnimator);
    animatorSet.setDuration(500);
    animatorSet.start();
  }

  private void playCrossAnimation() {
    ValueAnimator crossAnimatorFirst = ValueAnimator.ofFloat(0, 1);
    crossAnimatorFirst.addUpdateListener(this::updateCrossProgressFirst);

    ValueAnimator crossAnimatorSecond = ValueAnimator.ofFloat(0, 1);
    crossAnimatorSecond.addUpdateListener(this::updateCrossProgressSecond);

    AnimatorSet animatorSet = new AnimatorSet();
    // Orders the circle, then the first cross stroke, then the second, each lasting 500 ms.
    animatorSet.play(crossAnimatorFirst).after(startAnimator).before(crossAnimatorSecond);
    animatorSet.setDuration(500);
    animatorSet.start();
  }

  /**
   * Zeroes every fraction and empties every path, so a new result starts from a blank drawing.
   */
  private void resetProgress() {
    checkProgress = 0;
    circleProgress = 0;
    crossProgressSecond = 0;
    crossProgressFirst = 0;
    circlePath.reset();
    segmentPath.reset();
    crossPathSecond.reset();
    crossPathFirst.reset();
    checkPath.reset();
  }

  /**
   * The only show method that sets visibility; the invalidate starts the per-frame loop that
   * onDraw keeps going.
   */
  public void showLoading() {
    setVisibility(VISIBLE);
    setStatus(StatusEnum.Loading);
    postInvalidateOnAnimation();
  }

  /**
   * Leaves visibility unchanged, so after hide the result plays while the view stays invisible.
   */
  public void showSuccess() {
    resetProgress();
    setStatus(StatusEnum.LoadSuccess);
    playCheckAnimation();
  }

  public void showFailure() {
    resetProgress();
    setStatus(StatusEnum.LoadFailure);
    playCrossAnimation();
  }

  /**
   * Stop ends the loading loop, because onDraw requests a new frame only while Loading.
   */
  public void hide() {
    setStatus(StatusEnum.Stop);
    setVisibility(INVISIBLE);
  }

  private void setStatus(StatusEnum status) {
    this.status = status;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.save();
    canvas.translate(getPaddingLeft(), getPaddingTop());

    float mRight = getWidth() - getPaddingLeft() - getPaddingRight();
    // Half the full width serves as both the center x and y, so the ring is centered in a square
    // as wide as the view.
    float tmp = getWidth() / 2f;
    if (status == StatusEnum.Loading) {
      paint.setColor(progressColor);
      // grow the arc, then advance its start while shrinking it, and wrap around
      if (arcStart == arcBase) {
        // From the initial 120, the arc grows 6 degrees a frame for 30 frames up to 300. It then
        // moves its start 6 degrees a frame while shrinking to a floor of 20.
        sweepAngle += 6;
      }
      if (sweepAngle >= 300 || arcStart > arcBase) {
        arcStart += 6;
        if (sweepAngle > 20) {
          sweepAngle -= 6;
        }
      }
      // When the start passes base plus 300, it is reduced modulo 360 and becomes the new base,
      // and the sweep restarts at 20. From base -90 this first happens at 216; from base 216 it
      // happens at 522, which is stored as 162.
      if (arcStart > arcBase + 300) {
        arcBase = arcStart %= 360;
        sweepAngle = 20;
      }
      // Adds 4 degrees more each frame around the center, on top of the arc's own movement.
      canvas.rotate(rotation += 4, tmp, tmp);
      arcBounds.set(tmp - radius, tmp - radius, tmp + radius, tmp + radius);
      canvas.drawArc(arcBounds, arcStart, sweepAngle, false, paint);
      // Requests the next frame from inside the draw, keeping the loading animation running.
      postInvalidateOnAnimation();
    } else if (status == StatusEnum.LoadSuccess) {
      paint.setColor(successColor);

      // Only circleProgress of the circle's length is drawn, so the ring appears clockwise as the
      // start animator advances.
      circlePath.addCircle(tmp, tmp, radius, Path.Direction.CW);
      pathMeasure.setPath(circlePath, false);
      pathMeasure.getSegment(0, pathMeasure.getLength() * circleProgress, segmentPath, true);
      canvas.drawPath(segmentPath, paint);

      // The check is built only once the ring is complete, at fractions of mRight: with 200 it
      // runs from (75,100) to (100,120) to about (133,80).
      if (circleProgress == 1.0f) {
        checkPath.moveTo(1.f / 8 * 3 * mRight, mRight / 2f);
        checkPath.lineTo(mRight / 2f, 1.f / 5 * 3 * mRight);
        checkPath.lineTo(2.f / 3 * mRight, 2.f / 5 * mRight);

        pathMeasure.nextContour();
        pathMeasure.setPath(checkPath, false);
        pathMeasure.getSegment(0, pathMeasure.getLength() * checkProgress, segmentPath, true);
        canvas.drawPath(segmentPath, paint);
      }
    } else if (status == StatusEnum.LoadFailure) {
      paint.setColor(failureColor);

      circlePath.addCircle(tmp, tmp, radius, Path.Direction.CW);
      pathMeasure.setPath(circlePath, false);
      pathMeasure.getSegment(0, pathMeasure.getLength() * circleProgress, segmentPath, true);
      canvas.drawPath(segmentPath, paint);

      // The first stroke runs from upper right to lower left; with mRight 300, that is from
      // (200,100) to (100,200).
      if (circleProgress == 1.0f) {
        crossPathFirst.moveTo(2.f / 3 * mRight, 1.f / 3 * mRight);
        crossPathFirst.lineTo(1.f / 3 * mRight, 2.f / 3 * mRight);

        pathMeasure.nextContour();
        pathMeasure.setPath(crossPathFirst, false);
        pathMeasure.getSegment(0, pathMeasure.getLength() * crossProgressFirst, segmentPath, true);
        canvas.drawPath(segmentPath, paint);
      }

      // The second stroke waits until the first is fully drawn, matching the order of the animator
      // set.
      if (crossProgressFirst == 1.0f) {
        crossPathSecond.moveTo(1.f / 3 * mRight, 1.f / 3 * mRight);
        crossPathSecond.lineTo(2.f / 3 * mRight, 2.f / 3 * mRight);

        pathMeasure.nextContour();
        pathMeasure.setPath(crossPathSecond, false);
        pathMeasure.getSegment(0, pathMeasure.getLength() * crossProgressSecond, segmentPath, true);
        canvas.drawPath(segmentPath, paint);
      }
    }
    canvas.restore();
  }

}
