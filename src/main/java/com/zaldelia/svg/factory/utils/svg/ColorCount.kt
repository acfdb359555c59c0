/*
 * Holds one color, its pixel count and that count's share of an area.
 */
package com.zaldelia.svg.factory.utils.svg

class ColorCount(val color: Int, var count: Int = 0, var ratio: Float = 0f)
