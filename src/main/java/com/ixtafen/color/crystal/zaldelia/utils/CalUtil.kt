/*
 * Computes the baseline y that vertically centres a Paint's text on centerY.
 */
package com.ixtafen.color.crystal.zaldelia.utils

import android.graphics.Paint

object CalUtil {

    /**
     * 计算文字在画布中Y轴的位置(因为要居中展示,所以有基线的概念)
     * @param paint 画笔
     * @param centerY 画布中心坐标
     */
    fun getTextBaselineY(paint: Paint, centerY: Float): Float {
        val fontMetrics: Paint.FontMetrics = paint.fontMetrics
        // Ascent is negative. With ascent -30, bottom 10 and centerY 100, the result is 100 - 20 +
        // 30 = 110.
        return centerY - (fontMetrics.bottom - fontMetrics.ascent) / 2 - fontMetrics.ascent
    }

}
