/*
 * Contract for an ad backend in which every member has a default: hasAd returns false,
 * bannerHeight is 0, and all other calls do nothing.
 */
package com.ixtafen.sdkx

import android.app.Activity

interface AdsComponent {

    /**
     * pre init 是否已经预加载了广告。
     */
    fun hasAd(type: AdType): Boolean = false

    /**
     * 显示广告。
     */
    fun showAd(type: AdType, callback: ((AdResult) -> Unit)? = null) {}

    /**
     * 跳过一次开屏广告，当开屏广告再被显示时将会被跳过
     */
    fun skipSplashAdOnce() {}

    /**
     * 禁用某广告类型
     */
    fun disableAd(type: AdType?) {}

    /**
     * 隐藏横幅广告
     */
    fun hideBanner() {}
    /**
     * 显示横幅广告
     */
    fun showBanner(gravity: Int) {
        // Ignores gravity and forwards to showAd with no callback, so overriding showAd alone also
        // covers banners.
        showAd(AdType.BANNER)
    }
    /**
     * 获取横幅广告的高度
     */
    val bannerHeight: Int
        get() = 0

    fun showNative(params: NativeAdParams) {}

    fun hideNative() {}

    /**
     * 设置广告 回传事件 回调
     */
    fun setAdListener(adListener: AdListener) {}

    /**
     * 显示广告调试器
     */
    fun showDebugger(activity: Activity){}
}
