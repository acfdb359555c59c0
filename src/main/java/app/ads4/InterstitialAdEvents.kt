/*
 * Static hooks for the interstitial ad events (loaded, show failed, shown, clicked) that take a
 * possibly null listener, the ad info and, on failure, the error, and return without using any of
 * them.
 */
package app.ads4

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

// Default no-op listener callbacks.
abstract class InterstitialAdEvents {

    companion object {
        @JvmStatic
        fun onAdLoaded(listener: LevelPlayInterstitialAdListener?, adInfo: LevelPlayAdInfo) {

        }

        @JvmStatic
        fun onAdShowFailed(listener: LevelPlayInterstitialAdListener?, error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {

        }

        @JvmStatic
        fun onAdShown(listener: LevelPlayInterstitialAdListener?, adInfo: LevelPlayAdInfo) {

        }

        @JvmStatic
        fun onAdClicked(listener: LevelPlayInterstitialAdListener?, adInfo: LevelPlayAdInfo) {

        }
    }
}
