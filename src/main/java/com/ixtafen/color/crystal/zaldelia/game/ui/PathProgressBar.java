/*
 * Draws a path stroked from its start up to a percentage of its length, with an optional centered
 * percent label. setPath centers the path in the view and scales it uniformly to fit the view's
 * bounds inset by the stroke width, then keeps the result in a PathMeasure. onLayout recomputes
 * those bounds and fits the stored path again, so the stroke width in effect at layout time
 * decides the inset. Each draw cuts the segment for the current progress out of the measured path.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PathProgressBar extends View {
    private Path path;
    private Path drawnPath;
    private RectF bounds;
    private Paint pathPaint;
    private Paint textPaint;
    /**
     * Percent of the path length to draw, so 0 to 100; a negative value draws nothing.
     */
    private float progress;
    private PathMeasure pathMeasure;

    /** {@link Paint#getFontMetrics()} */
    private float textHeight;

    /** {@link Paint#measureText(CharSequence, int, int)} */
    private float textWidth;

    /** {@link #setTextColor(int)} */
    private int textColor;

    /** {@link #setTextSize(float)} */
    private float textSize;

    /** {@link #setPathColor(int)} */
    private int pathColor;

    /** {@link #setStrokeWidth(float)} */
    private float strokeWidth;

    /** {@link #setHideText(boolean)} */
    private boolean hideText = false;

    public PathProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints(){
        bounds = new RectF();
        drawnPath = new Path();

        pathPaint = new Paint();
        pathPaint.setAntiAlias(true);
        pathPaint.setDither(true);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Measured here at the paint's initial text size, and again in setTextSize.
        textHeight = Math.abs(metrics.ascent) + metrics.descent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a path has been fitted to laid-out bounds.
        if(progress < 0 || pathMeasure == null)
            return;

        drawnPath.reset();
        // Example: progress 25 on a path 400 long draws the segment from 0 to 100.
        pathMeasure.getSegment(0, progress/100 * pathMeasure.getLength(), drawnPath, true);
        canvas.drawPath(drawnPath, pathPaint);

        if(!hideText) {
            // The cast truncates, so 33.9 shows as "33%".
            String text = (int)progress + "%";
            textWidth = textPaint.measureText(text, 0, text.length());
            // Centers the label horizontally by half its width; the baseline sits half the text
            // height below the view's center.
            canvas.drawText(text, getWidth() / 2 - textWidth / 2, getHeight() / 2 + textHeight / 2, textPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Insets by the full stroke width on each side so the stroked line stays inside the view.
        bounds.set(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
        if (path != null) {
            setPath(path);
        }
    }

    /**
     * 不显示百分数
     */
    public void setHideText(boolean hideText){
        this.hideText = hideText;
        postInvalidate();
    }

    /**
     * set the custom path
     */
    public void setPath(Path path){
        this.path = path;
        // Before the first layout the bounds are empty, so only the path is stored and onLayout
        // fits it later.
        if (!bounds.isEmpty()) {
            pathMeasure = new PathMeasure();

            RectF boundsPath = new RectF();
            this.path.computeBounds(boundsPath, false);

            Matrix matrix = new Matrix();
            // Moves the path's center to the view's center; the scale below is then applied about
            // that same point.
            matrix.setTranslate(-boundsPath.centerX() + getWidth() / 2, -boundsPath.centerY() + getHeight() / 2);

            // Uniform scale that keeps the aspect ratio: path bounds 200x100 inside inset bounds
            // 400x400 give min(2, 4) = 2.
            float scaleDown = Math.min(bounds.width() / boundsPath.width(), bounds.height() / boundsPath.height());
            matrix.postScale(scaleDown, scaleDown, getWidth() / 2, getHeight() / 2);

            Path boundsScaledPath = new Path();
            this.path.transform(matrix, boundsScaledPath);

            pathMeasure.setPath(boundsScaledPath, false);
        }
        postInvalidate();
    }

    public void setPathColor(int color){
        pathColor = color;
        pathPaint.setColor(color);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }

    /**
     * The new width changes the inset only at the next layout.
     */
    public void setStrokeWidth(float width){
        strokeWidth = width;
        pathPaint.setStrokeWidth(strokeWidth);
    }

    public void setTextColor(int color){
        textColor = color;
        textPaint.setColor(color);
    }

    public void setTextSize(float size){
        textSize = size;
        textPaint.setTextSize(textSize);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Recomputed so the label stays vertically centered at the new size.
        textHeight = Math.abs(metrics.ascent) + metrics.descent;
    }
}
