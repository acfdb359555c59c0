/*
 * Draws one bitmap onto another in place, pinned to the lower-right corner, but only when
 * BitmapUtil.isValid accepts both.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

public abstract class BitmapOverlay {
    public static int defaultRadius = (int) ScreenUtils.dpToPx(8);

    public static Bitmap overlay(Bitmap first, Bitmap second) {
        if (BitmapUtil.isValid(first) && BitmapUtil.isValid(second)) {
            Canvas canvas = new Canvas(first);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // These offsets line up the right and bottom edges: a 20x30 bitmap over a 100x100 one
            // lands at (80, 70), and a larger second bitmap gets negative offsets and is cropped.
            canvas.drawBitmap(second,
                    first.getWidth() - second.getWidth(),
                    first.getHeight() - second.getHeight(),
                    null);
        }

        return first;
    }
}
