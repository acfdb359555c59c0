/*
 * Draws a horizontal row of circleCount dots centred in the view, one larger dot at selectedIndex
 * in the selected colour, and maps a finger lift to the nearest dot's index for the listener. Each
 * setter stores its value and calls invalidate so onDraw repaints, and onDraw and onTouchEvent
 * share circleX for positions.
 */
package com.ixtafen.color.crystal.zaldelia.game.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import app.util.ScreenUtils;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * A row of dots, one per page: the selected page's dot is larger and drawn in the selected
 * colour. Tapping a dot reports its index.
 */
public class ScaleCircleNavigator extends View implements IPagerNavigator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float minRadius = ScreenUtils.dpToPx(3);
    private final float maxRadius = ScreenUtils.dpToPx(4);
    private final float spacing = ScreenUtils.dpToPx(10);
    private int circleCount;
    private int normalCircleColor;
    private int selectedCircleColor;
    /**
     * Starts at 0, so the first dot is drawn as selected until onPageSelected is called.
     */
    private int selectedIndex;
    private OnCircleClickListener circleClickListener;

    public ScaleCircleNavigator(Context context) {
        super(context);
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
        invalidate();
    }

    public void setNormalCircleColor(int color) {
        normalCircleColor = color;
        invalidate();
    }

    public void setSelectedCircleColor(int color) {
        selectedCircleColor = color;
        invalidate();
    }

    public void setCircleClickListener(OnCircleClickListener listener) {
        circleClickListener = listener;
    }

    @Override
    public void onPageSelected(int position) {
        selectedIndex = position;
        invalidate();
    }

    /**
     * Centres are one step (maxRadius * 2 + spacing) apart and the row is centred on the view.
     * With maxRadius 4dp and spacing 10dp the step is 18dp; for 3 dots the row spans 36dp, giving
     * centres at width/2 − 18dp, width/2 and width/2 + 18dp.
     */
    private float circleX(int index) {
        float width = (circleCount - 1) * (maxRadius * 2 + spacing);
        return getWidth() / 2f - width / 2 + index * (maxRadius * 2 + spacing);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < circleCount; i++) {
            paint.setColor(i == selectedIndex ? selectedCircleColor : normalCircleColor);
            canvas.drawCircle(circleX(i), getHeight() / 2f, i == selectedIndex ? maxRadius : minRadius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (circleClickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < circleCount; i++) {
                // The hit zone is half a step either side of a centre, so neighbouring zones meet
                // without overlapping; a tap outside every zone reports nothing.
                if (Math.abs(event.getX() - circleX(i)) <= maxRadius + spacing / 2) {
                    circleClickListener.onClick(i);
                    break;
                }
            }
        }
        // Returning true while a listener is set keeps the gesture, which is needed for the
        // ACTION_UP checked above to arrive.
        return circleClickListener != null || super.onTouchEvent(event);
    }

    public interface OnCircleClickListener {
        void onClick(int index);
    }
}
