/*
 * Pairs an ad revenue amount with the currency code it is in.
 */
package com.ixtafen.sdkx

data class AdRevenue(val value: Double, val currencyCode: String)
