/*
 * Adds a log line to every ad lifecycle event of the listener wrapped by WrapAdListener. Each
 * override calls the base implementation with the same arguments first, then logs the event name
 * and a summary from describeAd. Load and show failures go to the error log with the exception
 * message, and all other events go to the info log.
 */
package com.ixtafen.ads

import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.WrapAdListener

internal open class LoggingAdListener(adListener: AdListener) : WrapAdListener(adListener) {

  override fun onAdRequest(ad: Ad) {
    super.onAdRequest(ad)
    logInfo("onAdRequest ${ad.describeAd()}")
  }

  override fun onAdFailedToLoad(ad: Ad, e: Exception) {
    super.onAdFailedToLoad(ad, e)
    logError("onAdFailedToLoad ${ad.describeAd()} msg:${e.message}")
  }

  override fun onAdLoaded(ad: Ad) {
    super.onAdLoaded(ad)
    logInfo("onAdLoaded ${ad.describeAd()}")
  }

  override fun onAdShown(ad: Ad) {
    super.onAdShown(ad)
    logInfo("onAdShown ${ad.describeAd()}")
  }

  override fun onAdFailedToShow(ad: Ad, e: Exception) {
    super.onAdFailedToShow(ad, e)
    logError("onAdFailedToShow ${ad.describeAd()} msg:${e.message}")

  }

  override fun onAdRewarded(ad: Ad) {
    super.onAdRewarded(ad)
    logInfo("onAdRewarded ${ad.describeAd()}")
  }

  override fun onAdClicked(ad: Ad) {
    super.onAdClicked(ad)
    logInfo("onAdClicked ${ad.describeAd()}")
  }

  override fun onAdClosed(ad: Ad) {
    super.onAdClosed(ad)
    logInfo("onAdClosed ${ad.describeAd()}")
  }

  override fun onAdRevenue(ad: Ad) {
    super.onAdRevenue(ad)
    logInfo("onAdRevenue ${ad.describeAd()}")
  }

  /**
   * Revenue is appended only when present and above zero: null or 0.0 leaves an empty tail after a
   * trailing space, while 0.0042 gives revenue:0.0042.
   */
  private fun Ad.describeAd(): String {
    val value = (this.revenue?.value ?: 0.0)
    val revenue = if (value > 0.0) "revenue:$value" else ""
    return "unitId:${this.adUnitId} type:${this.type.toString().lowercase()} network:${this.networkName} $revenue"
  }
}
