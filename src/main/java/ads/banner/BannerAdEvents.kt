/*
 * Holds static hooks, one for each banner ad event reported through the LevelPlay banner listener.
 * Every hook takes the listener and the ad info, and the load-failure hook also takes the error;
 * each one returns without using its arguments.
 */
package ads.banner

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener

abstract class BannerAdEvents {
    companion object {
        @JvmStatic
        fun onAdClicked(listener: LevelPlayBannerAdViewListener, adInfo: LevelPlayAdInfo) {
        }

        @JvmStatic
        fun onAdLoaded(listener: LevelPlayBannerAdViewListener, adInfo: LevelPlayAdInfo) {
        }

        /**
         * Only this hook receives a LevelPlayAdError.
         */
        @JvmStatic
        fun onAdLoadFailed(
            listener: LevelPlayBannerAdViewListener,
            adInfo: LevelPlayAdInfo,
            error: LevelPlayAdError
        ) {
        }

        @JvmStatic
        fun onAdDisplayed(listener: LevelPlayBannerAdViewListener, adInfo: LevelPlayAdInfo) {
        }

        @JvmStatic
        fun onAdExpanded(listener: LevelPlayBannerAdViewListener, adInfo: LevelPlayAdInfo) {
        }

        @JvmStatic
        fun onAdCollapsed(listener: LevelPlayBannerAdViewListener, adInfo: LevelPlayAdInfo) {
        }
    }
}
