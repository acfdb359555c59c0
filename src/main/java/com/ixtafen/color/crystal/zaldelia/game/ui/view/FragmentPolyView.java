/*
 * Draws a single polygon path scaled to fit the view and centred, leaving a margin for padding and
 * a drop shadow. setPath copies the shape and recomputes the transform, and onLayout recomputes it
 * whenever the size changes. Until the first layout gives a width, the transform is skipped, so a
 * path set early is placed at that first layout. Each draw fills the scaled path with a shadow,
 * then strokes it with a tinted version of the style.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui.view;

import app.graphics.ShaderStyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.util.ScreenUtils;

import com.zaldelia.svg.factory.utils.svg.PaintShaders;

/**
 * 碎片多边形预览视图——按视图尺寸缩放并居中绘制路径
 */
public class FragmentPolyView extends View {

    /**
     * Inner margin around the shape, plus room for the shadow's blur and downward offset.
     */
    private static final float innerPadding = ScreenUtils.dpToPx(2);
    private static final float shadowRadius = ScreenUtils.dpToPx(4);

    private int viewWidth = 0;
    private int viewHeight = 0;

    private Path scaledPath;
    private Path sourcePath;
    private Paint fillPaint;
    private Paint shadowPaint;
    private Matrix transformMatrix;
    private RectF pathBounds;
    private ShaderStyle polyStyle;

    public FragmentPolyView(Context context) {
        super(context);
        initState();
    }

    public FragmentPolyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    public FragmentPolyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState();
    }

    private void initState() {
        // A software layer lets the shadow layer set on the paint render for paths, which hardware
        // rendering does not draw for shapes on older platform versions.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        sourcePath = new Path();
        scaledPath = new Path();
        transformMatrix = new Matrix();
        pathBounds = new RectF();
        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setTextAlign(Paint.Align.CENTER);
        fillPaint.setStrokeWidth(ScreenUtils.dpToPx(1));

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setTextAlign(Paint.Align.CENTER);
        shadowPaint.setStrokeWidth(ScreenUtils.dpToPx(1));
    }

    /**
     * 设置碎片形状
     */
    public void setPath(Path path, ShaderStyle style) {
        this.sourcePath.set(path);
        this.polyStyle = style;
        updateTransform(true);
    }

    public int[] getViewSize() {
        return new int[]{viewWidth, viewHeight};
    }

    /**
     * Example at density 2: padding 4 px and shadow 8 px give 12 px per side, so a 100 px width
     * yields 76.
     */
    public int[] getContentSize() {
        return new int[] {
                (int) (viewWidth - (innerPadding + shadowRadius) * 2),
                (int) (viewHeight - (innerPadding + shadowRadius) * 2)
        };
    }

    /**
     * Taking the smaller ratio keeps the aspect ratio and fits the path on both axes. Example: an
     * area of 84×84 with padding 4 px leaves 76, and bounds of 200×100 give min(0.38, 0.76) =
     * 0.38.
     */
    private float computeScale(int areaWidth, int areaHeight, RectF bounds) {
        return Math.min((areaWidth - innerPadding * 2) / bounds.width(),
                (areaHeight - innerPadding * 2) / bounds.height());
    }

    private void updateTransform(boolean redraw) {
        // Before the first layout, viewWidth is 0, so the work waits for onLayout.
        if (viewWidth <= 0) return;
        sourcePath.computeBounds(pathBounds, false);
        float scaleFactor = computeScale((int) (viewWidth - shadowRadius * 2), (int) (viewHeight - shadowRadius * 2), pathBounds);
        // Moves the bounds' centre onto the view centre. viewWidth / 2 is integer division, so an
        // odd width centres half a pixel left.
        float tx = (-pathBounds.centerX()) + viewWidth / 2;
        float ty = (-pathBounds.centerY()) + viewHeight / 2;
        transformMatrix.setTranslate(tx, ty);
        // Scaling about the view centre after the translation keeps the shape centred. The same
        // matrix is passed to the shaders so fills line up with the scaled path.
        transformMatrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
        sourcePath.transform(transformMatrix, scaledPath);
        // onLayout passes false because a draw already follows layout.
        if (redraw) invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPoly(canvas);
    }

    private void drawPoly(Canvas canvas) {
        // With no style set, fillPaint keeps its previous colour or shader and shadowPaint its
        // default colour.
        if (polyStyle != null) {
            // shadowPaint is never drawn. It only supplies the shadow colour.
            PaintShaders.applyFill(transformMatrix, fillPaint, polyStyle);
            PaintShaders.applyFillAlpha(transformMatrix, shadowPaint, polyStyle, 153);
        }
        // The shadow blurs by shadowRadius and drops down by the same amount, which the margin
        // from computeScale leaves room for.
        fillPaint.setShadowLayer(shadowRadius, 0, shadowRadius, shadowPaint.getColor());
        canvas.drawPath(scaledPath, fillPaint);

        // Clears the shadow so the outline pass does not cast a second one.
        fillPaint.setShadowLayer(0, 0, 0, 0);
        fillPaint.setStyle(Paint.Style.STROKE);
        if (polyStyle != null) {
            PaintShaders.applyFillTinted(transformMatrix, fillPaint, polyStyle, 255, 0, 16, 24, 16);
        }
        canvas.drawPath(scaledPath, fillPaint);
        // Restores fill style and drops the shader so the next draw starts from the same paint
        // state.
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setShader(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputes only when the size actually changes, so repeated layouts at one size keep the
        // existing transform.
        if (getWidth() != viewWidth || getHeight() != viewHeight) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            updateTransform(false);
        }
    }
}
