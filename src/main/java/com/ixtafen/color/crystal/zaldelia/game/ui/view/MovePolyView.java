/*
 * Draws one filled path that can be dragged by touch and animated to a new position and scale.
 * Every placement goes through updateTransform, which builds a matrix that scales the path around
 * a pivot and then shifts it so the pivot lands on a given point plus an offset, and writes the
 * result into a second path that onDraw paints. Touch events, three ValueAnimator-driven
 * animations and onLayout all feed that method, sharing currentX/currentY, scale, the offsets and
 * the isDown/isAnimating flags. setPolygon supplies the path and pivot, and a listener must be set
 * before animateMove or animateToTarget finish, since their end callbacks call it directly.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import com.zaldelia.svg.factory.utils.svg.PaintShaders;
import app.graphics.ShaderStyle;
import app.util.ScreenUtils;

public class MovePolyView extends View {
    /**
     * Notified when animateMove and animateToTarget end; it is used without a check, so it must be
     * set before either animation finishes.
     */
    private OnMovePolyListener onMovePolyListener;
    /**
     * MovePolyView 控件的宽高
     */
    private int width,height =0;
    /**
     * 整体的缩放比例。1=100% 0.9 = 90%
     */
    private float scale = 1f;
    /**
     * path holds the caller's shape in its own coordinates; transform receives path mapped through
     * matrix and is what onDraw paints, so it stays empty until a transform is applied after
     * layout.
     */
    private Path path, transform;
    /**
     * Last matrix built by updateTransform; getCenterPoint reads it back, and until the first
     * transform it is the identity.
     */
    private Matrix matrix;
    private ShaderStyle style;
    private Paint paint;
    /**
     * Last point the pivot was placed at; after a touch it is the raw touch point without
     * offsetX/offsetY, while the animations store a point that already includes them.
     */
    private float currentX,currentY;
    /**
     * 绘制时相对currentX,currentY的偏移值
     */
    private float offsetX,offsetY;
    /**
     * Set by every touch event and cleared only by animateToScale and resetState; while set, a
     * running scale animation keeps the shape under the finger.
     */
    private boolean isDown = false;
    /**
     * True between an animation's start and its end handling; for animateToTarget it is cleared
     * only after the posted settle callback runs.
     */
    private boolean isAnimating = false;
    /**
     * 缩放的中心点
     */
    private float pivotX,pivotY;
    /**
     * 每毫秒移动多少像素
     */
    private final static float speed = ScreenUtils.getScreenHeight() * 1F / 600F;
    public MovePolyView(Context context) {
        super(context);
        initPaths();
    }

    public MovePolyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaths();
    }

    public MovePolyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaths();
    }

    /**
     * Each constructor calls this, so the paths, matrix and paint exist before any setter or
     * layout callback uses them.
     */
    private void initPaths(){
        path = new Path();
        transform = new Path();
        matrix = new Matrix();
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1f);
    }


    /**
     * 从当前中心点移动到指定点。
     * @param targetX 目标x坐标
     * @param targetY 目标y坐标
     * @param duration 动画执行时长
     */
    public void animateMove(float targetX, float targetY, long duration) {
        // 记住移动开始点
        float startX, startY;
        // The start is where the pivot is currently drawn, offsets included, so the move begins
        // from the visible position rather than from currentX.
        float baseValues[] = getCenterPoint();
        startX = baseValues[0];
        startY = baseValues[1];

        // 动画值为相对开始点的偏移量
        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("x", targetX - startX);
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("y", targetY - startY);

        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(holderX, holderY).setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        // Each frame adds the animated values to the fixed start; e.g. start 100 and target 400
        // give values ending at 300, so the pivot ends at 400.
        animator.addUpdateListener(valueAnimator -> {
            applyPositionAnimation(startX, startY, valueAnimator);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The listener is notified before isAnimating is cleared, so a query inside the
                // callback still reports true.
                onMovePolyListener.onMoveFinished();
                isAnimating = false;
            }
        });
        animator.start();
    }

    /**
     * 从起始点平移并缩放到目标点，时长固定为160毫秒。
     * @param startX 起始x坐标
     * @param startY 起始y坐标
     * @param targetX 目标x坐标
     * @param targetY 目标y坐标
     * @param offsetX 新的x偏移值
     * @param offsetY 新的y偏移值
     * @param targetScale 目标缩放比例
     */
    public void animateToScale(float startX, float startY, float targetX, float targetY, float offsetX, float offsetY, float targetScale){
        // The new offsets are kept for later touches and layouts; the non-touch path of the
        // animation passes zero offsets, so startX and targetX must already include any offset.
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Clearing isDown lets the animation move the shape; a touch arriving during it sets
        // isDown again and pins the shape to the finger.
        isDown = false;
        // 动画值为相对目标点的偏移量
        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("x", startX-targetX, 0f);
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("y", startY-targetY, 0f);
        // Values run toward zero and are added back to the targets; e.g. scale 1 and targetScale
        // 0.8 start at 0.2, giving 1.0 and ending at 0.8. The scale field itself is not changed.
        PropertyValuesHolder holderScale = PropertyValuesHolder.ofFloat("scale", scale-targetScale, 0f);
        long baseDuration = 160;
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(holderX, holderY,holderScale).setDuration(baseDuration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(valueAnimator -> {
            applyScaleAnimation(targetX, targetY,targetScale, valueAnimator);
        });
        animator.start();
    }

    /**
     * While a touch is active (isDown), the current touch position plus the offset is kept and
     * only the scale changes; keepCurrentPoint is true so currentX and currentY stay at the raw touch
     * point.
     */
    private void applyScaleAnimation(float targetX, float targetY,float targetScale, ValueAnimator animation) {
        // Same for position: startX 100 and targetX 300 give an animated x from -200 to 0, so x
        // moves from 100 to 300.
        float x = targetX + (float) animation.getAnimatedValue("x");
        float y = targetY + (float) animation.getAnimatedValue("y");
        float tempScale = targetScale+ (float) animation.getAnimatedValue("scale") ;
        if (isDown) {
            // 触摸中时保持当前触摸位置，只更新缩放
            updateTransform(false, tempScale, currentX + offsetX, currentY + offsetY, 0, 0, true);
        } else {
            updateTransform(false,tempScale, x, y, 0, 0, false);
        }
        postInvalidate();
    }

    /**
     * 根据缩放比例和位置更新变换矩阵及绘制路径
     * @param invalidate 是否立即重绘
     * @param scale 此多边形的整体缩放比例
     * @param x 目标x坐标
     * @param y 目标y坐标
     * @param offsetX 额外的x偏移
     * @param offsetY 额外的y偏移
     * @param keepCurrentPoint 为true时不把x,y记录为当前坐标
     */
    private void updateTransform(boolean invalidate, float scale, float x, float y, float offsetX, float offsetY, boolean keepCurrentPoint) {
        // Skipping this lets a touch-pinned animation draw at touch point plus offset without
        // storing that sum as the new current point.
        if (!keepCurrentPoint) {
            // 记录当前坐标
            this.currentX = x;
            this.currentY = y;
        }
        // Before the first layout with a non-zero width only the point is recorded; onLayout later
        // replays the transform from the stored values.
        if (width > 0) {
            matrix.setScale(scale,scale, pivotX, pivotY);
            // Example: pivot (50,50), scale 0.5, x=200, y=300, offsetX=10 give a translation of
            // (160,250), so the path point (150,50) scales to (100,50) and is drawn at (260,300),
            // while the pivot lands on (210,300).
            matrix.postTranslate(-pivotX + x + offsetX, -pivotY + y + offsetY);
            path.transform(matrix, transform);
            if (style != null) {
                // The shader step is given the same matrix as the path.
                PaintShaders.applyFill(matrix, paint, style);
            }
            if (invalidate){
                invalidate();
            }
        }
    }

    public interface OnMovePolyListener{
        /**
         * {@link #animateMove(float, float, long)} 的动画结束后回调
         */
        void onMoveFinished();
        /**
         * {@link #animateToTarget(float, float, float, float, float)} 的动画结束后回调
         */
        void onMoveSettled();
    }

    /**
     * 放置动画的更新
     * @param offsetX 起始x坐标
     * @param offsetY 起始y坐标
     * @param animation 当前动画
     */
    private void applyDropAnimation(float offsetX,float offsetY,ValueAnimator animation){
        currentX = offsetX+ (float) animation.getAnimatedValue("x") ;
        currentY = offsetY+ (float) animation.getAnimatedValue("y") ;
        float tempScale = scale+ (float) animation.getAnimatedValue("scale") ;

        updateTransform(false,tempScale,currentX,currentY,0,0,false);
        postInvalidate();
    }

    private void applyPositionAnimation(float offsetX, float offsetY, ValueAnimator animation) {
        currentX = offsetX + (float) animation.getAnimatedValue("x");
        currentY = offsetY + (float) animation.getAnimatedValue("y");
        updateTransform(false, this.scale, currentX, currentY, 0, 0, false);
        postInvalidate();
    }


    public void setPolygon( Path path, ShaderStyle style, float currentX, float currentY, float offsetX, float offsetY, float pivotX, float pivotY) {
        // The shader is cleared first because updateTransform only reapplies one when style is
        // non-null, so a null style draws with the plain paint.
        paint.setShader(null);
        this.path.reset();
        transform.reset();
        // The given path is copied into this view's own path, so later changes to the caller's
        // path do not affect drawing.
        this.path.set(path);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.style = style;
        // The stored scale field is used, so a setScale call before this decides the initial size.
        updateTransform(true,scale, currentX, currentY, offsetX, offsetY, false);
    }

    public void setOnMovePolyListener(OnMovePolyListener listener){
        this.onMovePolyListener = listener;
    }


    /**
     * 根据速度计算执行动画的时长，最少160毫秒
     * @param fromY 当前y坐标
     * @param gridY 目标y坐标
     * @return 动画时长
     */
    public long computeDuration(float fromY,float gridY) {
        // Only vertical distance counts. With a 1800 px screen height, speed is 3 px per ms, so
        // 900 px takes 300 ms, while 240 px gives 80 ms and is raised to 160.
        long duration = (long) (Math.abs(fromY -gridY)/speed) ;
        if (duration<160){
            duration=160;
        }
        return duration;
    }

    /*------------------------------------------标准系统函数区域开始---------------------------------------*/
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPolygon(canvas, paint);
    }

    private void drawPolygon(Canvas canvas, Paint paint) {
        // Paints the mapped copy, never the untransformed path.
        canvas.drawPath(transform, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        //如果当前控件的宽高与上一次的宽高不一样，说明需要重新定位到新位置
        if ((width!=getWidth())||(height!=getHeight())){
            width=getWidth();
            height=getHeight();
            updateTransform(false,scale, currentX, currentY, offsetX, offsetY, false);
        }

    }

    public void setScale(float scale,boolean isInvalidate){
        this.scale = scale;
        // Without the flag the new scale is only stored and shows at the next touch, size change,
        // setPolygon or animateMove frame.
        if (isInvalidate){
            updateTransform(true,scale, currentX, currentY, offsetX, offsetY, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every action, including up and cancel, sets isDown and moves the pivot to the touch
        // point plus the offsets; returning true keeps the gesture's events coming to this view.
        isDown = true;
        updateTransform(true,scale, event.getX(), event.getY(), offsetX, offsetY, false);
        return true;
    }
    /*------------------------------------------标准系统函数区域结束---------------------------------------*/


    public boolean isAnimating() {
        return isAnimating;
    }

    /**
     * 重置触摸和动画状态
     */
    public void resetState(){
        isAnimating=false;
        isDown=false;
    }

    public float[] getCenterPoint(){
        float[] temp = new float[2];
        temp[0] = pivotX;
        temp[1] = pivotY;

        // Maps the pivot through the last matrix, giving where it is drawn; before any transform
        // the identity matrix returns the pivot unchanged.
        matrix.mapPoints(temp);
        return temp;
    }

    /**
     * 当前View高度
     * @return 高度
     */
    public int getCurHeight(){
        return height;
    }

    /**
     * 当前View宽度
     * @return 宽度
     */
    public int getCurWidth(){
        return width;
    }

    /**
     * 从当前位置移动并缩放到放置位置。
     * @param curX 当前x坐标
     * @param curY 当前y坐标
     * @param targetX 目标x坐标
     * @param targetY 目标y坐标
     * @param targetScale 目标缩放比例
     */
    public void animateToTarget(float curX, float curY, float targetX, float targetY, float targetScale) {
        // The offsets are added because a touch stores the raw point, so x and y match where the
        // pivot is actually drawn.
        float x = curX+offsetX;
        float y = curY+ offsetY;
        // 动画值为相对开始点的偏移量
        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("x", targetX-x);
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("y", targetY-y);
        PropertyValuesHolder holderScale = PropertyValuesHolder.ofFloat("scale", targetScale-scale);
        // The duration uses the raw curY rather than y with its offset.
        long duration = computeDuration(curY, targetY);
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(holderX, holderY,holderScale).setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(valueAnimator -> {
            // x and y already include the offsets, so applyDropAnimation calls updateTransform
            // with zero offsets; its tempScale ends at targetScale while the scale field keeps its
            // old value.
            applyDropAnimation(x, y, valueAnimator);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // 放到消息队列中延后回调
                MovePolyView.this.post(() -> {
                    onMovePolyListener.onMoveSettled();
                    isAnimating = false;
                });
            }
        });
        animator.start();
    }
}
