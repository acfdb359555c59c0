/*
 * Wraps an AdListener and, after forwarding each revenue event, logs an ad_impression event to
 * Firebase Analytics with the AppLovin network, format, ad unit and revenue value in USD.
 */
package com.ixtafen.ads

import android.os.Bundle
import com.applovin.mediation.MaxAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener
import com.google.firebase.analytics.FirebaseAnalytics

internal class FirebaseRevenueListener(
  adListener: AdListener, private val firebaseAnalytics: FirebaseAnalytics
): WrapAdListener(adListener) {

  override fun onAdRevenue(ad: Ad) {
    super.onAdRevenue(ad)
    val maxAd = ad.rawInfo as MaxAd
    val impressionParameters = Bundle().apply {
      putString("ad_platform", "appLovin")
      putString("ad_source", maxAd.networkName)
      putString("ad_format", maxAd.format.displayName)
      putString("ad_unit_name", maxAd.adUnitId)
      // Expects ad.revenue to be present; a null value throws here, before anything is logged or
      // sent.
      putDouble("value", ad.revenue!!.value)
      putString("currency", "USD")
    }
    logInfo("aro value:${ad.revenue!!.value}")
    firebaseAnalytics.logEvent("ad_impression", impressionParameters)
  }
}
