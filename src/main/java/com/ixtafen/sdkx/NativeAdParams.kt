/*
 * Placement options for a native ad. The layoutId, size and marginStart fields have defaults.
 */
package com.ixtafen.sdkx

data class NativeAdParams(val alignBottom: Boolean, val marginVertical: Int, val layoutId: Int = 0,  val width: Int = -1,  val height: Int = -2, val marginStart: Int = 0)
