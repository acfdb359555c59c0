/*
 * Classifies touch movement between two points against a fixed slop of 10, and tests whether a
 * point falls inside a view's rectangle in the window.
 */
package app.util;

import android.graphics.RectF;
import android.view.View;

public abstract class TouchSlopUtils {

    private static float slop = 10f;

    public static boolean isWithinSlop(float x1, float y1, float x2, float y2) {
        float absX = Math.abs(x2 - x1);
        float absY = Math.abs(y2 - y1);
        // One axis under slop is enough, so a move of (30, 5) counts as within slop.
        return absX < slop || absY < slop;
    }

    public static boolean isVerticalScroll(float x1, float y1, float x2, float y2) {
        float absY = Math.abs(y2 - y1);
        float absX = Math.abs(x2 - x1);
        return absY > slop && absY > absX;
    }

    public static boolean isScrollBeyondSlop(float x1, float y1, float x2, float y2) {
        // Uses straight-line distance, so a move of (6, 9), about 10.8, passes here although
        // isVerticalScroll rejects it.
        return (float) Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow(y1 - y2, 2)) > slop && Math.abs(y2 - y1) > Math.abs(x2 - x1);
    }

    public static boolean isPointInVisibleView(View view, float x, float y) {
        int[] locationG = new int[2];
        RectF rectF = new RectF();
        view.getLocationInWindow(locationG);
        rectF.left = locationG[0];
        rectF.top = locationG[1];
        rectF.right = locationG[0] + view.getWidth();
        rectF.bottom = locationG[1] + view.getHeight();
        // x and y must be window coordinates; INVISIBLE views still pass, while GONE or disabled
        // views do not.
        return rectF.contains(x, y) && view.getVisibility() != View.GONE && view.isEnabled();
    }
}
