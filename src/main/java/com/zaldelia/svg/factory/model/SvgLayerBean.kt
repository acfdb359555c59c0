/*
 * Plain holder for a width, a height and a mutable list of SvgGBean groups.
 */
package com.zaldelia.svg.factory.model

class SvgLayerBean(val width: Int, val height: Int, val list: MutableList<SvgGBean>)
