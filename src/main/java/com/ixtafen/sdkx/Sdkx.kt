/*
 * Holds optionally injected components behind lazy accessors. Inject before the first read of ads
 * or sdkX, because lazy caches that first value, which falls back to an all-default object.
 */
package com.ixtafen.sdkx

private var adsComponent: AdsComponent? = null

val ads: AdsComponent by lazy {
    adsComponent ?: object : AdsComponent {}
}

@InternalApi
fun injectAdsComponent(adsComponent: AdsComponent) {
    com.ixtafen.sdkx.adsComponent = adsComponent
}

private var sdkXComponent: SdkXComponent? = null

val sdkX: SdkXComponent by lazy {
    sdkXComponent ?: object : SdkXComponent {}
}

@InternalApi
fun injectSdkXComponent(sdkXComponent: SdkXComponent) {
    com.ixtafen.sdkx.sdkXComponent = sdkXComponent
}
