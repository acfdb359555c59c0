/*
 * Draws a Path as a progress indicator. The whole path is drawn as a gray track, the leading share
 * of its length is drawn on top in the path color, and the whole-number percentage can be centered
 * over it. onLayout insets the bounds by the stroke width and refits the path. setPath centers and
 * uniformly scales the path into those bounds and builds the PathMeasure. Nothing is drawn until
 * setPath has run with a laid-out size and progress is at least zero.
 */
package com.zaldelia.lib.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PathProgressBar extends View {
    private float progress;
    private RectF bounds;
    private Paint textPaint;
    private Paint strokePaint;

    private float strokeWidth;
    private int pathColor;
    private int textColor;
    private float textHeight;
    private Path path;
    private Path scaledPath;
    /**
     * Null until setPath runs with non-empty bounds; onDraw returns while it is null.
     */
    private PathMeasure pathMeasure;
    private Path progressPath;
    private float textSize;
    private float textWidth;
    private boolean hideText = false;

    public PathProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        bounds = new RectF();
        progressPath = new Path();
        strokePaint = new Paint();
        scaledPath = new Path();

        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);

        // Measured with the default text size; setTextSize updates textHeight.
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // ascent is negative, so its absolute value plus descent gives the full text height.
        textHeight = fontMetrics.descent + Math.abs(fontMetrics.ascent);
    }

    @SuppressWarnings("unused")
    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setHideText(boolean hideText) {
        this.hideText = hideText;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Also skips drawing when progress is NaN.
        if (!(progress >= 0) || pathMeasure == null) {
            return;
        }

        // The paint is shared with the progress stroke, so the gray track color is set again on
        // every draw.
        strokePaint.setColor(Color.GRAY);
        canvas.drawPath(scaledPath, strokePaint);

        progressPath.reset();
        // Takes the segment from the start up to progress percent of the length; a length of 200
        // at progress 25 gives the first 50 units.
        pathMeasure.getSegment(0, pathMeasure.getLength() * (progress / 100), progressPath, true);

        strokePaint.setColor(pathColor);
        canvas.drawPath(progressPath, strokePaint);

        if (!hideText) {
            // The cast truncates, so 42.9 shows as 42%.
            String progressStr = (int) progress + "%";
            textWidth = textPaint.measureText(progressStr, 0, progressStr.length());
            // Centered horizontally by half the text width; the baseline sits half the text height
            // below the view center.
            canvas.drawText(progressStr, getWidth() / 2 - textWidth / 2, getHeight() / 2 + textHeight / 2, textPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Insetting by the stroke width keeps the stroke inside the view. bounds change only here,
        // so a new stroke width takes effect at the next layout.
        bounds.set(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);

        if (path != null) {
            setPath(path);
        }
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        strokePaint.setStrokeWidth(width);
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        textHeight = fontMetrics.descent + Math.abs(fontMetrics.ascent);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
    }

    public void setPathColor(int pathColor) {
        this.pathColor = pathColor;
        strokePaint.setColor(pathColor);
    }

    /**
     * Set path that will be drawn, centered and scaled to fit the view.
     *
     * @param path Path
     */
    public void setPath(Path path) {
        this.path = path;
        // Before the first layout the bounds are empty, so only the path is stored and onLayout
        // fits it later.
        if (!bounds.isEmpty()) {
            pathMeasure = new PathMeasure();

            RectF pathBounds = new RectF();
            this.path.computeBounds(pathBounds, false);

            Matrix matrix = new Matrix();
            // Moves the path's center to the view center; postScale then scales about that same
            // point.
            matrix.setTranslate(-pathBounds.centerX() + getWidth() / 2, -pathBounds.centerY() + getHeight() / 2);

            float scaleX = bounds.width() / pathBounds.width();
            float scaleY = bounds.height() / pathBounds.height();

            // The smaller factor keeps the aspect ratio. With bounds of 180 by 80 and a path of 90
            // by 20, the factors are 2 and 4, so scale 2 makes the path 180 by 40.
            float scale = Math.min(scaleX, scaleY);
            matrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);

            Path newPath = new Path();
            this.path.transform(matrix, newPath);
            scaledPath.set(newPath);

            pathMeasure.setPath(newPath, false);
        }
    }
}
