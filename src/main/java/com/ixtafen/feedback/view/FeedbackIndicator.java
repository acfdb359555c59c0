/*
 * Draws a three-step progress bar: three labelled circles on the horizontal center line, joined by
 * two connector lines. currentState decides each step's look. Earlier steps are filled circles
 * with a white check, the current step is a larger outlined ring with bigger text, and later steps
 * are plain pale circles. A connector takes the dark color once the step at its right end is
 * reached. Sizes are fixed density-scaled values, colors come from the feedback style attributes,
 * and setCurrentState schedules a redraw.
 */
package com.ixtafen.feedback.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.android.feedback.R;

public class FeedbackIndicator extends View {

  /** Step of the indicator: 0 general, 1 select, 2 submit. */
  public @interface State {
  }

  /**
   * Shared by all items and recolored before each use, so every draw helper sets the colors and
   * sizes it relies on.
   */
  private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final PointF center = new PointF();
  /**
   * Check mark laid out in a circleSize square at the origin; drawDoneItem translates it onto each
   * circle.
   */
  private final Path checkPath = new Path();

  private int primaryColor = 0xFF3F79FF;
  private int darkColor = 0xFF3532D3;
  private int secondaryColor = 0xFFEEEEFD;
  private int textSecondaryColor = 0xFF8789A8;
  private int textHintColor = 0xFFB8BBD1;

  private float strokeWidth;
  private float checkStrokeWidth;
  private float circleSize;
  private float textSize;
  private float leftMargin;
  private float rightMargin;
  /**
   * Indexed by step number: 0, 1 and 2.
   */
  private String[] labels;

  @State
  private int currentState = 1;

  public FeedbackIndicator(@NonNull Context context) {
    super(context);
    init(context, null);
  }

  public FeedbackIndicator(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public FeedbackIndicator(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    // Sizes are dp values converted to pixels; at density 2, circleSize is 28 px and each margin
    // is 48 px.
    float density = context.getResources().getDisplayMetrics().density;
    strokeWidth = 3 * density;
    checkStrokeWidth = 2.5f * density;
    circleSize = 14 * density;
    textSize = 9 * density;
    rightMargin = leftMargin = 24 * density;
    labels = new String[] {
      context.getString(R.string.feedback_option_general),
      context.getString(R.string.feedback_option_select),
      context.getString(R.string.feedback_option_submit)
    };

    readStyle(context, attrs);
    initPaints();
    buildCheckPath();
  }

  private void buildCheckPath() {
    // p is the circle center within the square; with circleSize 28, the check runs from (7,14) to
    // (11.2,18.9) to (21,11.2).
    final PointF p = new PointF(circleSize / 2, circleSize / 2);
    checkPath.moveTo(p.x * .5f, p.y);
    checkPath.lineTo(p.x * .8f, p.y * 1.35f);
    checkPath.lineTo(p.x * 1.5f, p.y * .8f);
  }

  private void readStyle(Context context, AttributeSet attrs) {
    // Without attributes, the hard-coded colors stay in effect.
    if (attrs == null) return;

    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FeedbackStyle);
    primaryColor = typedArray.getColor(R.styleable.FeedbackStyle_feedbackPrimaryColor, primaryColor);
    secondaryColor = typedArray.getColor(R.styleable.FeedbackStyle_feedbackSecondaryColor, secondaryColor);
    darkColor = typedArray.getColor(R.styleable.FeedbackStyle_feedbackDarkColor, darkColor);
    textSecondaryColor = typedArray.getColor(R.styleable.FeedbackStyle_feedbackTextSecondaryColor, textSecondaryColor);
    textHintColor = typedArray.getColor(R.styleable.FeedbackStyle_feedbackTextHintColor, textHintColor);
    typedArray.recycle();
  }

  private void initPaints() {
    strokePaint.setStyle(Paint.Style.STROKE);
    fillPaint.setStyle(Paint.Style.FILL);
    strokePaint.setStrokeCap(Paint.Cap.ROUND);
    strokePaint.setStrokeJoin(Paint.Join.ROUND);
    textPaint.setTextAlign(Paint.Align.CENTER);
  }

  @State
  public int getCurrentState() {
    return currentState;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    final int w = getWidth(), h = getHeight();
    center.set(w / 2f, h / 2f);

    drawConnectors(canvas);

    float cx, cy;
    cy = center.y;
    // The first circle touches the left margin, the second sits at the view center, and the third
    // touches the right margin.
    cx = leftMargin + circleSize / 2;
    drawItem(canvas, cx, cy, labels[0], 0);

    cx = center.x;
    drawItem(canvas, cx, cy, labels[1], 1);

    cx = w - circleSize / 2 - rightMargin;
    drawItem(canvas, cx, cy, labels[2], 2);
  }

  private void drawItem(Canvas canvas, float cx, float cy, String label, @State int state) {
    // The step index compared with currentState picks the look, so a state of 3 draws all steps as
    // done and -1 draws all as pending.
    if (state == currentState) {
      drawCurrentItem(canvas, cx, cy, label);
    } else if (state < currentState) {
      drawDoneItem(canvas, cx, cy, label);
    } else {
      drawPendingItem(canvas, cx, cy, label);
    }
  }

  private void drawDoneItem(Canvas canvas, float cx, float cy, String label) {
    fillPaint.setColor(primaryColor);
    strokePaint.setColor(Color.WHITE);
    strokePaint.setStrokeWidth(checkStrokeWidth);
    textPaint.setColor(textHintColor);
    textPaint.setTextSize(textSize);
    canvas.drawCircle(cx, cy, circleSize / 2, fillPaint);
    canvas.save();
    canvas.translate(cx - circleSize / 2, cy - circleSize / 2);
    canvas.drawPath(checkPath, strokePaint);
    canvas.restore();

    canvas.drawText(label, cx, cy + circleSize + textSize * .5f, textPaint);
  }

  private void drawCurrentItem(Canvas canvas, float cx, float cy, String label) {
    strokePaint.setColor(primaryColor);
    // A thicker stroke and a radius of 0.54 of circleSize, against 0.5 for the others, make the
    // current ring larger; its label is pushed lower to match.
    strokePaint.setStrokeWidth(strokeWidth * 1.3f);
    textPaint.setColor(textSecondaryColor);
    textPaint.setTextSize(textSize * 1.2f);
    canvas.drawCircle(cx, cy, circleSize * .54f, strokePaint);

    canvas.drawText(label, cx, cy + circleSize * 1.2f + textSize * .5f, textPaint);
  }

  private void drawPendingItem(Canvas canvas, float cx, float cy, String label) {
    fillPaint.setColor(secondaryColor);
    textPaint.setColor(textHintColor);
    textPaint.setTextSize(textSize);
    canvas.drawCircle(cx, cy, circleSize / 2, fillPaint);
    canvas.drawText(label, cx, cy + circleSize + textSize * .5f, textPaint);
  }

  /**
   * Each line stops short of its circles, with a wider gap beside the current, larger ring. With
   * circleSize 28, margin 48 and state 1, the first line runs from x 62 to center minus 16.8.
   */
  private void drawConnectors(Canvas canvas) {
    strokePaint.setStrokeWidth(strokeWidth);
    float sx, ex;
    final boolean ok0 = currentState > 0;
    sx = circleSize * (currentState == 0 ? 1f : .5f) + leftMargin;
    ex = center.x - circleSize * (currentState == 1 ? .6f : .35f);
    drawConnector(canvas, ok0, sx, ex);

    final boolean ok1 = currentState > 1;
    sx = center.x + circleSize * (currentState == 1 ? .6f : .35f);
    // center.x times 2 is the view width, so the right end mirrors the left.
    ex = center.x * 2 - circleSize * (currentState == 2 ? 1f : .5f) - rightMargin;
    drawConnector(canvas, ok1, sx, ex);
  }

  private void drawConnector(Canvas canvas, boolean success, float sx, float ex) {
    // Dark only once the step at the connector's right end is reached.
    final int color = success ? darkColor : secondaryColor;
    strokePaint.setColor(color);

    canvas.drawLine(sx, center.y, ex, center.y, strokePaint);
  }

  public void setCurrentState(@State int currentState) {
    this.currentState = currentState;
    // Schedules a redraw on the next animation frame so the new step styles appear.
    postInvalidateOnAnimation();
  }
}
