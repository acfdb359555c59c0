/*
 * Stateless helpers for point distance, the baseline of vertically centred text, and formatting a
 * color int as a hex string.
 */
package com.zaldelia.svg.factory.utils.svg

import android.graphics.Paint
import android.graphics.PointF
import kotlin.math.pow
import kotlin.math.sqrt

object CalUtil {
    /**
     * Euclidean distance, computed in double and narrowed to Float.
     */
    fun getDistance(pointF1: PointF, pointF2: PointF): Float {
        return sqrt((pointF1.x - pointF2.x).toDouble().pow(2.0) + (pointF1.y - pointF2.y).toDouble().pow(2.0)).toFloat()
    }

    /**
     * 文本垂直居中绘制时，计算文本baseline
     */
    fun getTextBaselineY(paint: Paint, centerY: Float): Float {
        val fontMetrics = paint.fontMetrics
        // ascent is negative in Paint metrics, so subtracting it moves from the glyph top down to
        // the baseline; e.g. ascent -30, bottom 10 and centerY 100 give a height of 40 and a
        // baseline of 100 - 20 + 30 = 110.
        val fontHeight = fontMetrics.bottom - fontMetrics.ascent
        return (centerY - fontHeight / 2 - fontMetrics.ascent)
    }

    /**
     * Builds #RRGGBB, or #AARRGGBB when alpha is 0x01 to 0xFE or addAlpha adds FF. Each part
     * is padded to two lowercase hex digits, e.g. 0x0A0B0C gives #0a0b0c.
     */
    fun intToStringHex(color: Int, addAlpha: Boolean): String {
        val a = color shr 24 and 0xff
        val r = color shr 16 and 0xff
        val g = color shr 8 and 0xff
        val b = color and 0xff
        val sb = StringBuilder()
        sb.append("#")
        // Alpha 00 and FF are both left out, so 0x000A0B0C and 0xFF0A0B0C both give #0a0b0c unless
        // addAlpha is set.
        if (a in 0x01..0xfe) { // 自带Alpha
            val toHexString = a.toString(16)
            sb.append(if (toHexString.length == 2) toHexString else "0$toHexString")
        } else if (addAlpha) { // 不带Alpha时补上不透明的FF
            sb.append("FF")
        }

        val r1 = r.toString(16)
        sb.append(if (r1.length == 2) r1 else "0$r1")
        val g1 = g.toString(16)
        sb.append(if (g1.length == 2) g1 else "0$g1")
        val b1 = b.toString(16)
        sb.append(if (b1.length == 2) b1 else "0$b1")


        if (sb.length < 7 || sb.length > 9) {
            throw Exception("color err  " + 255 + "  " + (color) + "  " + sb.toString() + "  " + a + "  " + r + "  " + g + "  " + b)
        } else {
            return sb.toString()
        }
    }
}
