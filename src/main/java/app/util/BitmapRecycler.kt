package app.util

import android.graphics.Bitmap

public object BitmapRecycler {

    /**
     * Checks if a Bitmap is in a recyclable state.
     *
     * @param bitmap The Bitmap to check. Can be null.
     * @return `true` if the Bitmap is not null and not already recycled, `false` otherwise.
     */
    public fun isRecyclable(bitmap: Bitmap?): Boolean {
        // False for null or already recycled bitmaps, so recycleAll never recycles a bitmap twice.
        return bitmap != null && !bitmap.isRecycled
    }

    /**
     * Recycles one or more Bitmap instances if they are in a valid state.
     *
     * @param bitmaps Variable argument list of Bitmaps to recycle. Null or already recycled Bitmaps
     *                will be ignored.
     *
     */
    public fun recycleAll(vararg bitmaps: Bitmap?) {
        for (bitmap in bitmaps) {
            if (isRecyclable(bitmap)) {
                // ?. is still required because Kotlin cannot smart-cast through the isRecyclable
                // result.
                bitmap?.recycle()
            }
        }
    }
}
