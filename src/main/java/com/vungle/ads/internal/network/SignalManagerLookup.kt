package com.vungle.ads.internal.network

import android.content.Context
import com.vungle.ads.ServiceLocator
import com.vungle.ads.internal.signals.SignalManager

/**
 * SignalManagerLookup class is used to get the SignalManager instance from service locator
 */
class SignalManagerLookup(private val context: Context) : Function0<Any?> {
    override fun invoke(): Any? {
        // Resolved on every call rather than cached, so each call gets whatever the locator
        // currently holds.
        return ServiceLocator.getInstance(context).getService(SignalManager::class.java)
    }
}
