/*
 * Holds fixed addresses of the terms-of-service and privacy-policy pages, as bundled asset file
 * URLs and as web URLs.
 */
package com.ixtafen.color.crystal.zaldelia.game.constant

object PathConstant {

    const val PATH_SERVICE = "file:///android_asset/policy_html/termsofservice.html"
    const val PATH_POLICY = "file:///android_asset/policy_html/privacypolicy.html"

    const val URL_SERVICE = "https://www.studio.example/en/terms"
    const val URL_POLICY = "https://www.studio.example/en/privacy"
}
