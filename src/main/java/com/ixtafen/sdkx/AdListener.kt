/*
 * Callbacks for an ad's lifecycle. Implementers must handle shown, clicked, rewarded and closed.
 * The request, load, failure and revenue callbacks do nothing by default.
 */
package com.ixtafen.sdkx

interface AdListener {

    fun onAdRequest(ad: Ad) {
    }

    /**
     * 广告加载/填充回调，加载失败时不会回调
     * @param ad Ad
     */
    fun onAdLoaded(ad: Ad) {
    }

    fun onAdShown(ad: Ad)
    fun onAdClicked(ad: Ad)

    fun onAdRewarded(ad: Ad)
    fun onAdClosed(ad: Ad)

    fun onAdFailedToLoad(ad: Ad, e: Exception) {
    }

    fun onAdFailedToShow(ad: Ad, e: Exception) {
    }

    fun onAdRevenue(ad: Ad) {
    }
}
