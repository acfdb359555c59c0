package com.zaldelia.svg.factory.utils.svg

import android.graphics.PointF
import kotlin.math.pow
import kotlin.math.sqrt

object SvgColorUtils {

    /**
     * Straight-line distance, computed in Double; (0,0) to (3,4) gives 5.
     */
    fun distance(point1: PointF, point2: PointF): Float = sqrt((point1.x - point2.x).toDouble().pow(2.0) +
            (point1.y - point2.y).toDouble().pow(2.0)).toFloat()

    /**
     * Formats [intColor] as a "#"-prefixed hex string. The alpha byte is written only when
     * it is between 0x01 and 0xFE; otherwise "FF" is written in its place if [isHideAlpha] is true.
     */
    fun colorToHex(intColor: Int, isHideAlpha: Boolean): String {
        var alphaHex: String
        val alpha = intColor shr 24 and 0xff
        val red = intColor shr 16 and 0xff
        val green = intColor shr 8 and 0xff
        val blue = intColor and 0xff
        val result = StringBuilder("#")
        // Int is signed, so the alpha byte is tested directly; a color whose alpha is 0x00 or 0xFF
        // takes the else branch.
        if (alpha in 0x01..0xfe) {
            alphaHex = Integer.toHexString(alpha)
            // Pads a single hex digit, e.g. 0x5 becomes "05".
            if (alphaHex.length != 2) {
                alphaHex = 0.toString() + alphaHex
            }
            result.append(alphaHex)
        } else if (isHideAlpha) {
            result.append("FF")
        }

        var redHex = Integer.toHexString(red)
        if (redHex.length != 2) {
            redHex = 0.toString() + redHex
        }
        var greenHex = Integer.toHexString(green)
        if (greenHex.length != 2) {
            greenHex = 0.toString() + greenHex
        }
        var blueHex = Integer.toHexString(blue)
        if (blueHex.length != 2) {
            blueHex = 0.toString() + blueHex
        }
        result.append(redHex)
        result.append(greenHex)
        result.append(blueHex)
        val check = result.toString()
        // A valid result is "#RRGGBB" or "#AARRGGBB", 7 or 9 characters.
        if (check.length < 7 || check.length > 9) {
            throw Exception("color err  255  $intColor  $check  $alpha  $red  $green  $blue")
        }
        return check
    }
}
