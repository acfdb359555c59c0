/*
 * When a broadcast carrying the expected action arrives, it refreshes the shared network flag from
 * ConnectivityManager and passes the new state to every registered listener; other actions and
 * null intents are ignored.
 */
package com.ixtafen.ads

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

class NetworkReceiver(
    private val expectedAction: String,
    private val connectivityManager: ConnectivityManager,
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action?.equals(expectedAction) == true) {
            setNetworkConnected(connectivityManager.activeNetworkInfo?.isConnected == true)
            getNetworkListenersList().forEach { it(isNetworkConnected()) }
        }
    }
}
