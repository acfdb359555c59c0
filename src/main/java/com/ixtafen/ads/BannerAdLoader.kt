/*
 * Builds a display-ad request sized from the MAX leader or banner format and starts its load,
 * passing the given BannerAdLoader2 to the callback.
 */
package com.ixtafen.ads

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAdFormat

class BannerAdLoader(slotId: String, leader: Boolean) {
    /**
     * The size is fixed once per instance: leader uses the MAX leader dimensions, otherwise the
     * banner dimensions, both tagged with slotId.
     */
    private val adSize: DTBAdSize = if (leader) {
        MaxAdFormat.LEADER.size.run { DTBAdSize(width, height, slotId) }
    } else {
        MaxAdFormat.BANNER.size.run { DTBAdSize(width, height, slotId) }
    }

    fun loadBanner(bannerAd: BannerAdLoader2) {
        val dtbAdRequest = DTBAdRequest()
        dtbAdRequest.setSizes(adSize)
        dtbAdRequest.loadAd(BannerCallback(bannerAd))
    }

    private class BannerCallback(private val bannerAd: BannerAdLoader2) : DTBAdCallback {
        override fun onFailure(adError: AdError) {
        }

        override fun onSuccess(adResponse: DTBAdResponse) {
        }
    }
}
