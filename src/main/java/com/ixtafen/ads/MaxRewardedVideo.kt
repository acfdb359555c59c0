/*
 * Wraps a MAX rewarded ad whose ad unit is chosen by getAdUnitIdForPriority, and switches to a new
 * MaxRewardedAd instance whenever that choice changes before a load. Each instance's listeners
 * forward request, load, show, click, reward and revenue events to the AdListener. They also feed
 * the loaded revenue back through setPriority and turn the outcome of a showing into an AdResult
 * for the callback that show stored. A failed load or display schedules a delayed reload with
 * growing delays, while closing the ad reloads at once.
 */
package com.ixtafen.ads

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.EventEndPoint
import java.util.concurrent.TimeUnit
import kotlin.math.pow

class MaxRewardedVideo(private val activity: Activity, adUnitId: String, private val listener: AdListener, list: List<BidderData>? = null) : PrioritizedAdSlot(activity, adUnitId, listener, list) {
    private var initialAdUnitId = getAdUnitIdForPriority()
    private var ad = Ad(AdType.VIDEO, "applovinMax", initialAdUnitId)
    /**
     * True once any earlier run has stored the first eCPM, so that value is written only once per
     * preferences store.
     */
    private var ecpmSaved = getAdsPreferences(activity).contains("sdkx_ecpm_1")

    private var rewardedAd = createRewardedAd(initialAdUnitId)

    override fun show(showListener: ((AdResult) -> Unit)?) {
        if (isAvailable()) {
            setOnResult(showListener)
            rewardedAd.showAd(activity)
        } else {
            // With no ready ad, the caller gets FAIL at once and no load is started here.
            showListener?.invoke(AdResult.FAIL)
        }
    }

    fun load() {
        val newUnitId = getAdUnitIdForPriority()
        // When priority now points at another unit, the old instance is destroyed and replaced
        // before loading.
        if (ad.adUnitId != newUnitId) {
            ad = ad.copy(adUnitId = newUnitId)
            rewardedAd.destroy()
            rewardedAd = createRewardedAd(newUnitId)
        }
        getExecutor().execute {
            rewardedAd.loadAd()
        }
        logInfo("video loadAd id:$newUnitId")
    }

    override fun isAvailable(): Boolean = rewardedAd.isReady

    fun copyWithAdUnitId(adUnitId: String? = null, list: List<BidderData>? = null): MaxRewardedVideo {
        // A null or empty adUnitId falls back to this slot's own unit id from the superclass.
        return MaxRewardedVideo(activity, if (adUnitId.isNullOrEmpty()) super.getAdUnitId() else adUnitId, listener, list)
    }

    private fun createRewardedAd(adUnitId: String): MaxRewardedAd {
        return MaxRewardedAd.getInstance(adUnitId, activity).apply {
            setRevenueListener { ad ->
                listener.onAdRevenue(ad.toAd(ad.revenue))
            }
            setRequestListener { id ->
                if (this@MaxRewardedVideo.ad.adUnitId != id) {
                    logInfo("video id change, before:${this@MaxRewardedVideo.ad.adUnitId} after:$id")
                }
                listener.onAdRequest(ad.copy(adUnitId = id))
            }
            setListener(object : MaxRewardedAdListener {
                // Each listener keeps its own retry counter, which starts from the slot's value
                // and is reset to it on every successful load.
                private var retryCount = this@MaxRewardedVideo.retryCount
                private var rewarded = false

                override fun onAdLoaded(ad: MaxAd) {
                    retryCount = this@MaxRewardedVideo.retryCount
                    setPriority(ad.revenue)
                    listener.onAdLoaded(ad.toAd(ad.revenue))
                    if (!ecpmSaved) {
                        ecpmSaved = true
                        // Revenue per impression times 1000 gives eCPM; for example, revenue
                        // 0.0025 stores 2.5.
                        val ecpm = ad.revenue.toFloat() * 1000
                        getAdsPreferences(activity).edit {
                            putFloat("sdkx_ecpm_1", ecpm)
                        }
                        AdsSdkComponent.setUserProperty(EventEndPoint.YF, "ecpm_1", ecpm)
                    }
                }

                override fun onAdLoadFailed(id: String, error: MaxError) {
                    scheduleRetry(error)
                    listener.onAdFailedToLoad(ad, Exception("errCode:${error.code} msg:${error.message}"))
                }

                override fun onAdDisplayed(ad: MaxAd) {
                    listener.onAdShown(ad.toAd(ad.revenue))
                }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                    scheduleRetry(error)
                    listener.onAdFailedToShow(this@MaxRewardedVideo.ad, Exception("errCode:${error.code} msg:${error.message}"))
                    deliverResult(AdResult.FAIL)
                }

                override fun onAdClicked(ad: MaxAd) {
                    listener.onAdClicked(ad.toAd())
                }

                override fun onAdHidden(ad: MaxAd) {
                    // The reload is posted rather than run inline. The result is REWARD only if
                    // onUserRewarded fired during this showing, and the flag is then cleared for
                    // the next one.
                    mainHandler.post {
                        load()
                    }
                    listener.onAdClosed(ad.toAd())
                    deliverResult(if (rewarded) AdResult.REWARD else AdResult.COMPLETE)
                    rewarded = false
                }

                override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
                    listener.onAdRewarded(ad.toAd())
                    rewarded = true
                }

                // Exponential backoff, scaled by the error class, plus up to 2s of random jitter
                fun scheduleRetry(error: MaxError) {
                    // Example: retryCount 3, maxAttempts of at least 3 and a multiplier of 1 from
                    // classifyError give 8000 ms plus 0 to 2000 ms. retryCount then becomes 4, and
                    // the exponent stops growing at maxAttempts.
                    val delay = TimeUnit.SECONDS.toMillis(2.0.pow(minOf(maxAttempts, retryCount++)).toLong()) * classifyError(error) + (2000 * Math.random()).toLong()
                    mainHandler.postDelayed({ load() }, delay)
                }
            })
        }
    }
}
