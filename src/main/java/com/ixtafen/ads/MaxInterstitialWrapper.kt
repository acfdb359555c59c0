/*
 * Runs an AppLovin MAX interstitial as a PrioritizedAdSlot, taking its unit id from
 * getAdUnitIdForPriority and rebuilding the SDK object when that choice changes. load starts
 * loading on the executor. SDK callbacks set the loaded flag and priority, forward events to the
 * listener and schedule delayed reloads after failures. show stores the result callback, which the
 * hide or display-failure callback later fills with REWARD, COMPLETE or FAIL.
 */
package com.ixtafen.ads

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import java.util.concurrent.TimeUnit
import kotlin.math.pow

open class MaxInterstitialWrapper : PrioritizedAdSlot {

	private val activity: Activity
	private var ad: Ad
	private val listener: AdListener
	private var adUnitId: String
	private var interstitial: MaxInterstitialAd
	private var loaded = false
	var rewarded = false

	constructor(
		activity: Activity,
		adUnitId: String,
		listener: AdListener,
		fallbacks: List<BidderData>? = null
	) : super(activity, adUnitId, listener, fallbacks) {
		// activity must be assigned before createInterstitial, which builds the SDK object with
		// it; the unit id comes from the priority choice, not straight from the argument.
		this.activity = activity
		this.listener = listener
		this.adUnitId = getAdUnitIdForPriority()
		this.ad = Ad(
			type = AdType.INTERSTITIAL,
			networkName = "applovinMax",
			adUnitId = this.adUnitId,
		)
		this.interstitial = createInterstitial(this.adUnitId)
	}

	/**
	 * Returns a new wrapper and leaves this one as it is; a null or empty id falls back to the
	 * base unit id, and fallbacks are not carried over unless passed again.
	 */
	fun withAdUnitId(adUnitId: String? = null, fallbacks: List<BidderData>? = null): MaxInterstitialWrapper {
		val overriddenAdUnitId = if (adUnitId.isNullOrEmpty()) super.getAdUnitId() else adUnitId
		return MaxInterstitialWrapper(
			activity = activity,
			adUnitId = overriddenAdUnitId,
			listener = listener,
			fallbacks = fallbacks
		)
	}

	open fun load() {
		val selectedAdUnitId = getAdUnitIdForPriority()
		// A MaxInterstitialAd is bound to one unit id, so a new choice destroys it and builds
		// another with fresh callbacks and a reset retry counter.
		if (ad.adUnitId != selectedAdUnitId) {
			ad = ad.copy(adUnitId = selectedAdUnitId)
			interstitial.destroy()
			interstitial = createInterstitial(selectedAdUnitId)
		}
		getExecutor().execute { interstitial.loadAd() }
		logInfo("interstitial loadAd id:${selectedAdUnitId}")
	}

	override fun show(onResult: ((AdResult) -> Unit)?) {
		if (isAvailable()) {
			// The callback is stored before showing so the later callbacks can deliver to it;
			// clearing loaded keeps isAvailable false until the next onAdLoaded.
			setOnResult(onResult)
			loaded = false
			interstitial.showAd(activity)
		} else {
			onResult?.invoke(AdResult.FAIL)
		}
	}

	override fun isAvailable(): Boolean {
		return interstitial.isReady && loaded
	}

	private fun createInterstitial(adUnitId: String): MaxInterstitialAd {
		return MaxInterstitialAd(adUnitId, activity).apply {
			setRevenueListener { listener.onAdRevenue(it.toAd(it.revenue)) }
			setRequestListener {
				if (ad.adUnitId != it) {
					logInfo("interstitial id change, before:${ad.adUnitId} after:${it}")
				}
				// Reports the id the SDK actually requested on a copy, leaving the stored ad
				// unchanged.
				listener.onAdRequest(ad.copy(adUnitId = it))
			}
			setListener(object : MaxAdListener {
				private var retryCount = this@MaxInterstitialWrapper.retryCount
				override fun onAdLoaded(maxAd: MaxAd) {
					retryCount = this@MaxInterstitialWrapper.retryCount
					setPriority(maxAd.revenue)
					loaded = true
					listener.onAdLoaded(maxAd.toAd(maxAd.revenue))
				}

				override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
					scheduleRetry(error)
					listener.onAdFailedToLoad(ad, Exception("errCode:${error.code} msg:${error.message}"))
				}

				override fun onAdDisplayed(maxAd: MaxAd) {
					listener.onAdShown(maxAd.toAd(maxAd.revenue))
				}

				override fun onAdClicked(maxAd: MaxAd) {
					listener.onAdClicked(maxAd.toAd())
				}

				override fun onAdHidden(maxAd: MaxAd) {
					// Preloads the next ad once this one closes; rewarded is reset so it does not
					// carry into the next show.
					mainHandler.post { this@MaxInterstitialWrapper.load() }
					listener.onAdClosed(maxAd.toAd())
					deliverResult(if (rewarded) AdResult.REWARD else AdResult.COMPLETE)
					rewarded = false
				}

				override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
					scheduleRetry(error)
					listener.onAdFailedToShow(ad, Exception("errCode:${error.code} msg:${error.message}"))
					deliverResult(AdResult.FAIL)
					// Clears the callback after FAIL so it cannot fire again.
					setOnResult(null)
				}

				// Exponential backoff with random jitter before reloading
				fun scheduleRetry(error: MaxError) {
					// The exponent is the count before the increment, capped at maxAttempts: a
					// count of 3 gives 8000 ms times classifyError's factor, plus 0 to 1999 ms of
					// jitter.
					val exponent = retryCount++.coerceAtMost(maxAttempts)
					val baseDelay = TimeUnit.SECONDS.toMillis(2.0.pow(exponent.toDouble()).toLong())
					val delay = baseDelay * classifyError(error) + (2000 * Math.random()).toLong()
					mainHandler.postDelayed({ this@MaxInterstitialWrapper.load() }, delay)
				}
			})
		}
	}
}
