package com.vungle.ads.internal.network

import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

/**
 * Proxy selector that delegates to the default one and falls back to no proxy when it fails
 **/
class FallbackProxySelector internal constructor() : ProxySelector() {

    override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {
        // Errors from the default selector are dropped so reporting a failed connection never
        // throws.
        try {
            getDefault().connectFailed(uri, sa, ioe)
        } catch (ignored: Exception) {
            // no-op
        }
    }

    override fun select(uri: URI): List<Proxy> {
        return try {
            getDefault().select(uri)
        } catch (ignored: Exception) {
            // Connect directly when the default selector throws or is unset.
            listOf(Proxy.NO_PROXY)
        }
    }
}
