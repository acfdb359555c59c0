/*
 * Turns raw touch events into one scale-and-translate Matrix for pannable, zoomable content and
 * reports each change to a Listener. onTouchEvent dispatches by action. One finger drags through
 * applyTranslation, and two fingers pinch through onScale. Lifting fingers animates a correction
 * when the content sits outside the bounds from setBounds or below the minimum scale from
 * setScaleRange. Pinch steps and direct setters report through onTransform, while drags and
 * translation animation frames report through onUpdate. The pointer fields, span and animating
 * flag carry state between events, so moves rely on the preceding ACTION_DOWN or
 * ACTION_POINTER_DOWN having seeded them.
 */
package app.gesture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import app.util.GeometryUtil;
import app.util.MatrixUtils;

public class MatrixGestureHandler {
    private final Listener listener;
    private Matrix matrix;
    /**
     * Last position of the single tracked pointer; drag deltas are measured from it, so it is
     * reset on down and again when the second finger lifts.
     */
    private float lastX, lastY;
    /**
     * Midpoint of the two pinch pointers at the previous event; its movement pans the content
     * during a pinch.
     */
    private float centerX, centerY;
    /**
     * Pointer distance at the previous event; the ratio of new to old spacing gives each pinch
     * step's scale factor.
     */
    private double lastSpan;
    private float minScale, maxScale;
    private float boundWidth, boundHeight;
    /**
     * Set while snapBack's correction runs so onUp does not start a second correction on top of
     * it.
     */
    private boolean animating;
    /**
     * Latest translation animator, kept so a newer one can cancel it.
     */
    private ValueAnimator translateAnim;

    public MatrixGestureHandler(Listener listener) {
        this.listener = listener;
        // Until setBounds and setScaleRange are called, bounds and scale range are effectively
        // unlimited; Float.MIN_VALUE is the smallest positive float, not the most negative.
        this.boundWidth = this.boundHeight = Float.MAX_VALUE;
        this.animating = false;
        this.minScale = Float.MIN_VALUE;
        this.maxScale = Float.MAX_VALUE;
        this.matrix = new Matrix();
    }

    private void onDown(MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();
        listener.onPress(lastX, lastY);
    }

    /**
     * Runs when one of two fingers lifts. A scale below minScale takes priority, because
     * animateScaleTo restores minScale and zero translation together. Otherwise any overscroll is
     * animated away. With neither, the flag is cleared at once, since no end callback will do it.
     */
    private void snapBack() {
        animating = true;
        float scale = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
        float[] over = computeOverscroll();
        if (scale < minScale) {
            animateScaleTo(160, this::stopAnimating);
        } else if (over[0] != 0 || over[1] != 0) {
            animateTo(over[0], over[1], this::finishAnimating);
        } else {
            animating = false;
        }
    }

    private void onPointerUp(MotionEvent event) {
        // The count still includes the lifting pointer, so 2 means a pinch is ending and one
        // finger remains.
        if (event.getPointerCount() == 2) {
            snapBack();
            // continue tracking the pointer that stays down
            final int pointerIndex = event.getActionIndex() == 0 ? 1 : 0;
            // Resetting the last position here keeps the next drag delta from jumping by the
            // distance between the two fingers.
            lastX = event.getX(pointerIndex);
            lastY = event.getY(pointerIndex);
            listener.onPress(lastX, lastY);
        }
    }

    private void stopAnimating() {
        animating = false;
    }

    private void finishAnimating() {
        this.animating = false;
    }

    private void onPointerDown(MotionEvent event) {
        // Only the second finger starts a pinch; moves with more than two pointers are ignored in
        // onTouchEvent.
        if (event.getPointerCount() == 2) {
            notifyMove(event);
            // Span and midpoint must be seeded before the first two-pointer ACTION_MOVE, because
            // onScale divides by lastSpan and diffs against the center.
            lastSpan = spacing(event);
            centerX = (event.getX(0) + event.getX(1)) / 2f;
            centerY = (event.getY(0) + event.getY(1)) / 2f;
        }
    }

    private void onDrag(MotionEvent event) {
        // Raw finger delta; applyTranslation may damp it when the content is already out of
        // bounds.
        applyTranslation(event.getX() - lastX, event.getY() - lastY);
        lastX = event.getX();
        lastY = event.getY();
        notifyUpdated();
    }

    /**
     * Maps 0..1 to a factor of 1..0 that falls off quadratically, e.g. 0.5 gives 0.25.
     */
    private float easeOut(float percent) {
        return (float) Math.pow(1 - percent, 2);
    }

    // Movement is damped the further the content is pulled out of bounds.
    private void applyTranslation(float dx, float dy) {
        final float[] over = computeOverscroll();
        final float offsetX = over[0], offsetY = over[1];
        if (offsetX != 0) {
            boolean greater = Math.abs(offsetX) > boundWidth / 2f;
            // percent is the overscroll as a fraction of half the bound, capped at 1. With
            // boundWidth 1000 and offsetX 250, percent is 0.5 and the factor 0.25, so a 20 px drag
            // moves 5 px. At 500 or beyond the factor is 0 and that axis stops.
            float percent = greater ? 1 : (Math.abs(offsetX) * 2f / boundWidth);
            dx = dx * easeOut(percent);
        }
        // The vertical axis is damped independently, using boundHeight.
        if (offsetY != 0) {
            boolean greater = Math.abs(offsetY) > boundHeight / 2f;
            float percent = greater ? 1 : (Math.abs(offsetY) * 2f / boundHeight);
            dy = dy * easeOut(percent);
        }
        matrix.postTranslate(dx, dy);
    }

    // Translation needed to bring the content back inside the bounds.
    private float[] computeOverscroll() {
        // Only MSCALE_X is read; every matrix change here scales uniformly, so it stands for both
        // axes.
        final float scale = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
        final float translateX = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_X);
        final float translateY = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_Y);
        final float width = boundWidth;
        final float height = boundHeight;
        final float minSc = minScale;
        // Extra extent beyond the minimum-scale size; below minScale it is 0, so the only in-range
        // translation is 0.
        final float offsetX = width * ((scale < minSc) ? 0 : scale - minSc);
        final float offsetY = height * ((scale < minSc) ? 0 : scale - minSc);
        float clampedBoundX = -offsetX;
        float clampedBoundY = -offsetY;
        // The allowed range is -offsetX..0. With width 1000, scale 2 and minScale 1 the range is
        // -1000..0, so translateX 100 gives -100, -1200 gives 200 and -400 gives 0.
        float offsetXFinal = (translateX > 0) ? (0 - translateX) : (translateX < clampedBoundX) ? (clampedBoundX - translateX) : 0;
        float offsetYFinal = (translateY > 0) ? (0 - translateY) : (translateY < clampedBoundY) ? (clampedBoundY - translateY) : 0;
        return new float[]{offsetXFinal, offsetYFinal};
    }

    private void onScale(MotionEvent event) {
        // Factor since the last move, e.g. spacing 300 after 200 gives 1.5.
        final float scaleGrowth = (float) (spacing(event) / lastSpan);
        lastSpan = spacing(event);
        final float dx = (event.getX(0) + event.getX(1)) / 2f;
        final float dy = (event.getY(0) + event.getY(1)) / 2f;
        // Midpoint movement pans the content, damped like a drag.
        applyTranslation(dx - centerX, dy - centerY);
        centerX = dx;
        centerY = dy;
        float oldScale = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
        // The lower limit passed is Float.MIN_VALUE, so a pinch can go below minScale, which
        // snapBack later animates back. The result is applied as a postScale factor about the
        // midpoint, keeping that point fixed on screen.
        final float newScale = GeometryUtil.clampScale(oldScale, scaleGrowth * oldScale, Float.MIN_VALUE, maxScale);
        matrix.postScale(newScale, newScale, centerX, centerY);
        commitMatrix();
    }

    private void commitMatrix() {
        dispatchMatrix();
    }

    private void notifyUpdated() {
        dispatchUpdated();
    }

    /**
     * Replaces the whole matrix: scale first, then translation in screen units, then an
     * onTransform report.
     */
    public void setScaleAndTranslate(float scale, float translateX, float translateY) {
        matrix.setScale(scale, scale);
        matrix.postTranslate(translateX, translateY);
        commitMatrix();
    }

    public float getMaxScale() {
        return maxScale;
    }

    public void onTouchEvent(MotionEvent event) {
        final int pointerCount = event.getPointerCount();
        // ACTION_MASK strips the pointer index bits carried by pointer down and up actions.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                break;
            case MotionEvent.ACTION_UP:
                onUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves with three or more pointers change nothing.
                if (pointerCount == 1) onDrag(event);
                else if (pointerCount == 2) onScale(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;
        }
    }

    /**
     * Only width and height are kept; computeOverscroll measures the allowed translation from 0,
     * not from left or top.
     */
    public void setBounds(float left, float top, float right, float bottom) {
        this.boundWidth = right - left;
        this.boundHeight = bottom - top;
    }

    public void setScaleRange(float minScale, float maxScale) {
        this.maxScale = maxScale;
        this.minScale = minScale;
    }

    /**
     * The handler never reads the boolean results of these callbacks.
     */
    public interface Listener {
        boolean onPress(float x, float y);

        boolean onTransform(float scale, float x, float y);

        boolean onUpdate(float scale, float x, float y);

        boolean onMove(float x, float y);
    }

    /**
     * Post-concatenates onto the current matrix, so scaling pivots on cx, cy and the offset is
     * added afterwards in unscaled screen units; the clamp range comes from setScaleRange.
     */
    public void scaleAround(float targetScale, float cx, float cy, float offsetX, float offsetY) {
        float old = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
        final float newScale = GeometryUtil.clampScale(old, targetScale, minScale, maxScale);
        matrix.postScale(newScale, newScale, cx, cy);
        matrix.postTranslate(offsetX, offsetY);
        commitMatrix();
    }

    /**
     * Same as scaleAround, but the clamp range comes from the arguments, which shadow the fields,
     * and the stored range is left unchanged.
     */
    public void scaleAroundAndTranslate(float targetScale, float cx, float cy, float offsetX, float offsetY, float minScale, float maxScale) {
        float old = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
        final float newScale = GeometryUtil.clampScale(old, targetScale, minScale, maxScale);
        matrix.postScale(newScale, newScale, cx, cy);
        matrix.postTranslate(offsetX, offsetY);
        commitMatrix();
    }

    /**
     * Each holder has one value, so ValueAnimator runs it from 0 to that value. applyScaleFrame
     * adds the scale delta to the start scale and subtracts the translation, so with scale 0.8,
     * minScale 1 and translateX 30 the frames move from 0.8 to 1 and from 30 to 0.
     */
    public void animateScaleTo(long duration, final Callback callback) {
        final float scale = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
        final float translateX = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_X);
        final float translateY = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_Y);
        PropertyValuesHolder valuesScaleX = PropertyValuesHolder.ofFloat("x", translateX);
        PropertyValuesHolder valuesScaleY = PropertyValuesHolder.ofFloat("y", translateY);
        PropertyValuesHolder valuesScale = PropertyValuesHolder.ofFloat("scale", minScale - scale);
        ValueAnimator anim = ValueAnimator.ofPropertyValuesHolder(valuesScaleX, valuesScaleY, valuesScale).setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        // Frames are computed from values captured at start, so each one overwrites the matrix
        // instead of accumulating.
        anim.addUpdateListener(animation -> applyScaleFrame(scale, translateX, translateY, animation));
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (callback != null) callback.onFinished();
            }
        });
        anim.start();
    }

    /**
     * Shifts the translation by the given delta over 160 ms, keeping the scale captured at start;
     * the animated values run from 0 to the delta.
     */
    private void animateTo(float translateX, float translateY, final Callback callback) {
        final float scale = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
        final float tX = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_X);
        final float tY = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_Y);
        PropertyValuesHolder valuesX = PropertyValuesHolder.ofFloat("x", translateX);
        PropertyValuesHolder valuesY = PropertyValuesHolder.ofFloat("y", translateY);
        ValueAnimator anim = ValueAnimator.ofPropertyValuesHolder(valuesX, valuesY).setDuration(160);
        anim.setInterpolator(new DecelerateInterpolator());
        // Frames add to the current translation, so a correction still running is stopped first.
        if (translateAnim != null) translateAnim.cancel();
        translateAnim = anim;
        // Offset applied by the previous frame, subtracted out to recover the base. With
        // translateX 50 the delta is -50; with no drag the base stays 50 and the last frame lands
        // on 0.
        final float[] applied = new float[2];
        anim.addUpdateListener(animation -> {
            // Rebase on the current translation so drags made during the animation are kept.
            final float baseX = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_X) - applied[0];
            final float baseY = MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_Y) - applied[1];
            applied[0] = (float) animation.getAnimatedValue("x");
            applied[1] = (float) animation.getAnimatedValue("y");
            applyTranslateFrame(scale, baseX, baseY, animation);
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (callback != null) callback.onFinished();
            }
        });
        anim.start();
    }

    /**
     * The matrix is rebuilt on each frame from the start plus any drag made since, so frames do not accumulate.
     * Frames are reported with onUpdate, not onTransform.
     */
    private void applyTranslateFrame(float scale, float translateX, float translateY, ValueAnimator animation) {
        final float x = (float) animation.getAnimatedValue("x") + translateX;
        final float y = (float) animation.getAnimatedValue("y") + translateY;
        matrix.setScale(scale, scale);
        matrix.postTranslate(x, y);
        notifyUpdated();
    }

    /**
     * Goes through setScaleAndTranslate, so scale frames are reported with onTransform.
     */
    private void applyScaleFrame(float scale, float translateX, float translateY, ValueAnimator animation) {
        final float newScale = (float) animation.getAnimatedValue("scale") + scale;
        final float x = translateX - (float) animation.getAnimatedValue("x");
        final float y = translateY - (float) animation.getAnimatedValue("y");
        setScaleAndTranslate(newScale, x, y);
    }

    /**
     * Euclidean distance between pointers 0 and 1; the callers here run it only with at least two
     * pointers down.
     */
    private double spacing(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }

    /**
     * Replaces the matrix like setScaleAndTranslate but notifies no listener.
     */
    public void applyMatrix(float scale, float tx, float ty) {
        matrix.setScale(scale, scale);
        matrix.postTranslate(tx, ty);
    }

    private void dispatchMatrix() {
        listener.onTransform(MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X), MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_X), MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_Y));
    }

    private void dispatchUpdated() {
        listener.onUpdate(MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X), MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_X), MatrixUtils.getMatrixValue(matrix, Matrix.MTRANS_Y));
    }

    /**
     * While snapBack runs, its animation already corrects the position, so only onMove is sent.
     * Otherwise any overscroll is animated away with no callback, leaving animating false.
     */
    private void onUp(MotionEvent event) {
        if (!animating) {
            final float[] over = computeOverscroll();
            final float offsetX = over[0], offsetY = over[1];
            if (offsetX != 0 || offsetY != 0) {
                animateTo(offsetX, offsetY, null);
            }
        }
        notifyMove(event);
    }

    private void notifyMove(MotionEvent event) {
        listener.onMove(event.getX(), event.getY());
    }

    public interface Callback {
        void onFinished();
    }
}
