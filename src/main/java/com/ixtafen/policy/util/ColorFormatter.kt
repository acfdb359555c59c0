/*
 * Formats an int color as "#rrggbb": alpha is masked off and the lowercase hex is left-padded, so
 * 0xFF00FF00 becomes "#00ff00".
 */
package com.ixtafen.policy.util

object ColorFormatter {

    fun toHexColor(color: Int): String {
        val sb = StringBuilder()
        sb.append('#')
        val value = Integer.toHexString(0xFFFFFF and color)
        if (value.length < 6) {
            for (i in 0 until 6 - value.length) {
                sb.append(0)
            }
        }
        return sb.append(value).toString()
    }
}
