/*
 * Describes one ad. The revenue and rawInfo fields are optional and default to null.
 */
package com.ixtafen.sdkx

data class Ad(
    val type: AdType, val networkName: String, val adUnitId: String,
    val revenue: AdRevenue? = null, val rawInfo: Any? = null
) {}
