package app.graphics2

import android.content.Context
import android.content.res.Configuration

object DisplayUtils {

    fun isLargeScreen(context: Context): Boolean {
        val layout = context.applicationContext.resources.configuration.screenLayout
        val size = layout and Configuration.SCREENLAYOUT_SIZE_MASK
        // Size constants are ordered, so large and xlarge screens both count.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    fun getDensity(context: Context) : Float {
        return context.applicationContext.resources.displayMetrics.density
    }

    /**
     * 将dp值转成px值
     */
    fun dpToPx(context: Context, dp: Float): Float {
        // The +0.5f rounds once the value is truncated to Int. The returned Float holds the
        // whole pixel count, e.g. density 2.0 and 10dp give 20.0.
        return (getDensity(context) * dp + 0.5f).toInt().toFloat()
    }

}
