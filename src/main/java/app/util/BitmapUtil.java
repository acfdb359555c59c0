/*
 * Static shortcuts that pass bitmap validity checks and bulk recycling on to
 * BitmapRecycler.INSTANCE.
 */
package app.util;

import android.graphics.Bitmap;

public abstract class BitmapUtil {

    public static boolean isValid(Bitmap bitmap) {
        return BitmapRecycler.INSTANCE.isRecyclable(bitmap);
    }

    public static void recycleBitmaps(Bitmap... bitmaps) {
        BitmapRecycler.INSTANCE.recycleAll(bitmaps);
    }
}
