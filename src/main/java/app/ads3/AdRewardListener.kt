package app.ads3

import com.ixtafen.sdkx.Ad

/**
 * Told by AdManager when an ad has loaded, e.g. so a "watch video" button can turn active.
 */
interface AdRewardListener {
    fun onAdLoaded(ad: Ad)
}
