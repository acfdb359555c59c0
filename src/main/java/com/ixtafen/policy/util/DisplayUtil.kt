package com.ixtafen.policy.util

import android.content.Context
import android.content.res.Configuration

object DisplayUtil {

    /**
     * Looks up a hidden platform dimen by reflection; returns 0 if any step of the lookup fails.
     */
    fun getStatusBarHeight(context: Context): Int {
        var statusBarHeight = 0
        try {
            val clazz = Class.forName("com.android.internal.R\$dimen")
            val obj = clazz.newInstance()
            val field = clazz.getField("status_bar_height")
            val resId = field[obj].toString().toInt()
            statusBarHeight= context.resources.getDimensionPixelSize(resId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return statusBarHeight
    }

    fun isPortrait(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    fun isLargeScreen(context: Context): Boolean {
        // The infix and binds tighter than >=, so the size bits are masked first; both LARGE and
        // XLARGE pass.
        return context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }
}
