/*
 * Forwards every AdListener event to a target listener that can be swapped at any time, so the
 * object given to the SDK stays fixed while the receiver changes.
 */
package com.ixtafen.ads

import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener

class AdListenerDelegate : AdListener {

  private var delegate: AdListener? = null

  /**
   * Passing null detaches the target, and later events are dropped until a new one is set.
   */
  fun setDelegate(listener: AdListener?) {
    delegate = listener
  }

  override fun onAdClicked(ad: Ad) {
    delegate?.onAdClicked(ad)
  }

  override fun onAdClosed(ad: Ad) {
    delegate?.onAdClosed(ad)
  }

  override fun onAdFailedToLoad(ad: Ad, e: Exception) {
    delegate?.onAdFailedToLoad(ad, e)
  }

  override fun onAdFailedToShow(ad: Ad, e: Exception) {
    delegate?.onAdFailedToShow(ad, e)
  }

  override fun onAdLoaded(ad: Ad) {
    delegate?.onAdLoaded(ad)
  }

  override fun onAdRequest(ad: Ad) {
    delegate?.onAdRequest(ad)
  }

  override fun onAdRevenue(ad: Ad) {
    delegate?.onAdRevenue(ad)
  }

  override fun onAdRewarded(ad: Ad) {
    delegate?.onAdRewarded(ad)
  }

  override fun onAdShown(ad: Ad) {
    delegate?.onAdShown(ad)
  }
}
