/*
 * Each AdListener callback defined here passes its arguments unchanged to the wrapped adListener,
 * so an instance behaves like the listener it wraps. Because the class is open, a subclass can
 * override selected callbacks, such as onAdRevenue, and call super to keep forwarding them.
 */
package com.ixtafen.sdkx

open class WrapAdListener(private val adListener: AdListener) : AdListener {

    override fun onAdClicked(ad: Ad) {
        adListener.onAdClicked(ad = ad)
    }

    override fun onAdClosed(ad: Ad) {
        adListener.onAdClosed(ad = ad)
    }

    override fun onAdFailedToLoad(ad: Ad, e: Exception) {
        adListener.onAdFailedToLoad(ad = ad, e = e)
    }

    override fun onAdFailedToShow(ad: Ad, e: Exception) {
        adListener.onAdFailedToShow(ad = ad, e = e)
    }

    override fun onAdLoaded(ad: Ad) {
        adListener.onAdLoaded(ad = ad)
    }

    override fun onAdRequest(ad: Ad) {
        adListener.onAdRequest(ad = ad)
    }

    override fun onAdRevenue(ad: Ad) {
        adListener.onAdRevenue(ad = ad)
    }

    override fun onAdRewarded(ad: Ad) {
        adListener.onAdRewarded(ad = ad)
    }

    override fun onAdShown(ad: Ad) {
        adListener.onAdShown(ad = ad)
    }
}
