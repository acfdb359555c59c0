/*
 * Shared drawing sizes and colors, a helper that builds a polyline path, and scale lookups by
 * point count.
 */
package com.zaldelia.svg.factory.constant

import android.graphics.Color
import android.graphics.Path
import android.graphics.PointF

object GameConstants {

    const val BASE_POINT_SIZE = 24f

    const val BASE_TEXT_SIZE = 40f

    private const val MIN_SCALE = 4f

    val UN_POINT_NORMAL_COLOR = Color.parseColor("#E60012")

    val UN_POINT_NORMAL_COLOR_2 = Color.parseColor("#000000")

    /**
     * Draws through the first length points, starting from list[0], so the list needs at least
     * length entries.
     */
    fun setLinePath(dstPath: Path, list: List<PointF>, length: Int) {
        dstPath.reset()
        dstPath.moveTo(list[0].x, list[0].y)
        for (i in 1 until length) {
            dstPath.lineTo(list[i].x, list[i].y)
        }
    }

    /**
     * 根据点的数量返回放大级别
     * 数量越多级别越高
     */
    fun getSizeScale(pointCount: Int): Int {
        // Counts up to 40 give 0, counts from 41 to 80 give 2, and counts above 80 give 3.
        var scale = 0
        if (pointCount <= 20) {
        } else if (pointCount <= 40) {
        } else if (pointCount <= 60) {
            scale += 2
        } else if (pointCount <= 80) {
            scale += 2
        } else {
            scale += 3
        }
        return scale
    }

    fun getSvgScale(pointCount: Int): Float {
        // Starts at MIN_SCALE 4 and adds by bracket, so 50 points gives 6 and 150 points gives 9.
        var scale = MIN_SCALE
        if (pointCount <= 20) {
        } else if (pointCount <= 40) {
            scale++
        } else if (pointCount <= 60) {
            scale += 2f
        } else if (pointCount <= 80) {
            scale += 3f
        } else if (pointCount <= 100) {
            scale += 4f
        } else {
            scale += 5f
        }
        return scale
    }
}
