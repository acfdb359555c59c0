package com.ixtafen.sdkx

/**
 * The kinds of ad the facade shows.
 */
enum class AdType {
    SPLASH, BANNER, INTERSTITIAL, VIDEO, NATIVE, OTHER
}
