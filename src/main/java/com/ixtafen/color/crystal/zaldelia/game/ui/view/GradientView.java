/*
 * Draws a GradientSource into a rounded rectangle filling the view, with a colored border when
 * selected; it draws nothing until a gradient is set and the view has a nonzero size.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.color.crystal.zaldelia.game.utils.GradientRenderer;
import com.zaldelia.svg.factory.model.gradient.GradientSource;
import com.zaldelia.utils.ScreenUtils;

public class GradientView extends View {
    private Paint paint;
    private boolean selected = false;
    private GradientSource gradient;

    public GradientView(Context context) {
        super(context);
        initPaint(context);
    }

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public GradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Passing invalidate as false only records the state, leaving the redraw to a later
     * invalidate.
     */
    public void setSelectState(boolean selected, boolean invalidate) {
        this.selected = selected;
        if (invalidate) {
            invalidate();
        }
    }

    public void setGradient(GradientSource gradient) {
        this.gradient = gradient;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gradient != null && getWidth() > 0 && getHeight() > 0) {
            // The rect is inset by half the border width (1dp inset for a 2dp border, 1.5dp for
            // 3dp on tablets), so the border stroke, centered on the rect edge, ends exactly at
            // the view edge.
            float stroke = ScreenUtils.dpToPx(ScreenUtils.isTablet() ? 1.5f : 1);
            int radius = (int) ScreenUtils.dpToPx(10);
            RectF rectF = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
            GradientRenderer.drawGradient(canvas, paint, gradient, rectF, radius);
            if (selected) {
                // These settings stay on the shared paint, so the next drawGradient call receives
                // it already set to stroke style and this color.
                paint.setColor(Color.parseColor("#6E26FF"));
                paint.setStrokeWidth(ScreenUtils.dpToPx(ScreenUtils.isTablet() ? 3 : 2));
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(rectF, radius, radius, paint);
            }
        }
    }
}
