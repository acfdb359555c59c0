/*
 * Base for an ad slot that subclasses load and show, ranked against other slots first by
 * availability and then by a numeric priority. comparePriority does the ranking, and the companion
 * pick uses it to choose between two nullable slots. getAdUnitIdForPriority turns the current
 * priority into an ad unit id from the fallback list. deliverResult fires the callback stored by
 * setOnResult at most once.
 */
package com.ixtafen.ads

import android.app.Activity
import android.os.Handler
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult

typealias BidderData = Pair<Double, String>

abstract class PrioritizedAdSlot(
    private val activity: Activity,
    private val adUnitId: String,
    private val listener: AdListener,
    private var fallbacks: List<Pair<Double, String>>? = null
) {

    private val isNative = adUnitId.isInvalid()

    private var priority = 0.0

    private var onResult: ((AdResult) -> Unit)? = null

    protected val mainHandler = Handler(activity.mainLooper)

    protected var retryCount = 2
        private set
    protected var maxAttempts = 6
        private set

    abstract fun isAvailable(): Boolean

    abstract fun show(onResult: ((AdResult) -> Unit)? = null)

    protected fun setOnResult(onResult: ((AdResult) -> Unit)?) {
        this.onResult = onResult
    }

    // An available slot always outranks an unavailable one; priority decides only when both slots
    // share the same availability.
    fun comparePriority(other: PrioritizedAdSlot): Int {
        val available = this.isAvailable()
        val otherAvailable = other.isAvailable()
        return when {
            available && !otherAvailable -> 1
            !available && otherAvailable -> -1

            this.priority > other.priority -> 1
            this.priority < other.priority -> -1

            else -> 0
        }
    }

    fun getAdUnitId() = adUnitId

    // Clears the callback after invoking it, so each setOnResult yields one delivered result.
    fun deliverResult(result: AdResult) {
        onResult?.invoke(result)
        onResult = null
    }

    // Fallbacks are (threshold, id) pairs scanned from last to first, and the first id whose
    // threshold is below priority is returned, so thresholds should ascend. Example:
    // [(0.5,a),(1.0,b)] gives a at 0.7, b at 1.2 and adUnitId at 0.3; exactly 0.0 gives a.
    protected fun getAdUnitIdForPriority(): String {
        val fallbacks = fallbacks
        if (fallbacks.isNullOrEmpty()) {
            return adUnitId
        }

        if (priority == .0) return fallbacks[0].second
        for (index in fallbacks.indices.reversed()) {
            if (priority > fallbacks[index].first) {
                return fallbacks[index].second
            }
        }
        return adUnitId
    }

    protected fun setPriority(priority: Double) { this.priority = priority }

    companion object selector {
        fun pick(x: PrioritizedAdSlot?, y: PrioritizedAdSlot?) = when {
            x != null && y == null -> x
            x == null && y != null -> y
            x == null -> null

            // On a tie the second slot is chosen
            x.comparePriority(y!!) <= 0 -> y
            else -> x
        }
    }

}
