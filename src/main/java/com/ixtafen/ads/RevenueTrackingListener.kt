/*
 * Passes every revenue report to the wrapped AdListener and adds it to a float persisted under
 * prefKey in the ".taichi" preferences, so the sum survives restarts. Once the sum exceeds
 * threshold, a Firebase event named eventKey is logged with the sum and a currency, and the sum
 * starts again from zero.
 */
package com.ixtafen.ads

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.WrapAdListener
import com.google.firebase.analytics.FirebaseAnalytics

// 追踪广告收益
class RevenueTrackingListener(
    adListener: AdListener,
    context: Context,
    private val analytics: FirebaseAnalytics,
    private val prefKey: String,
    private val eventKey: String,
    private val threshold: Float
): WrapAdListener(adListener) {
    private val prefs = context.getSharedPreferences(".taichi", Context.MODE_PRIVATE)
    private var editor: SharedPreferences.Editor? = prefs.edit()

    private var accumulated = prefs.getFloat(prefKey, 0f)

    /**
     * 累计收益，超过阈值时上报事件并清零，累计值保存在 SharedPreferences 中
     */
    private fun trackRevenue(revenue: AdRevenue) {
        accumulated += revenue.value.toFloat()
        // The comparison is strict: with threshold 0.01, a sum of 0.008 + 0.003 = 0.011 logs 0.011
        // with the currency of that last revenue and resets.
        if (accumulated > threshold) {
            logInfo("taichi event:$eventKey value:$accumulated")
            analytics.logEvent(eventKey, Bundle().apply {
                putDouble("value", accumulated.toDouble())
                putString("currency", revenue.currencyCode)
            })
            accumulated = 0f
        }
        // The sum is saved after every report, including right after a reset to zero.
        editor?.putFloat(prefKey, accumulated)
        editor?.apply()
    }

    override fun onAdRevenue(ad: Ad) {
        super.onAdRevenue(ad)
        ad.revenue?.run { trackRevenue(this) }
    }
}
