/*
 * Wraps an AdListener and, after the wrapped listener has handled a revenue event, reports that
 * revenue to Adjust with the AppLovin MAX source, network, ad unit and placement.
 */
package com.ixtafen.ads

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.applovin.mediation.MaxAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener

internal class AdjustRevenueListener(adListener: AdListener): WrapAdListener(adListener) {
  override fun onAdRevenue(ad: Ad) {
    super.onAdRevenue(ad)
    val maxAd = ad.rawInfo as MaxAd
    // An event with no revenue value is not sent to Adjust, though the wrapped listener has
    // already been called.
    val revenue = ad.revenue ?: return
    val adRevenue = AdjustAdRevenue("applovin_max_sdk")
    // Revenue is always sent to Adjust in USD.
    adRevenue.setRevenue(revenue.value, "USD")
    adRevenue.setAdRevenueNetwork(maxAd.networkName)
    adRevenue.setAdRevenueUnit(maxAd.adUnitId)
    adRevenue.setAdRevenuePlacement(maxAd.placement)
    Adjust.trackAdRevenue(adRevenue)
  }
}
