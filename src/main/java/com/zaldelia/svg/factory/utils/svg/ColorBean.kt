/*
 * A color value with a mutable count and rate, both starting at zero.
 */
package com.zaldelia.svg.factory.utils.svg

class ColorBean(val color: Int, var count: Int = 0, var rate: Float = 0f)
