/*
 * Keeps listeners in a copy-on-write set and runs the given call on each one, so iterating works
 * on a snapshot.
 */
package com.ixtafen.policy.util

import java.util.concurrent.CopyOnWriteArraySet

open class ListenerNotifier<T>{
    private val listeners = CopyOnWriteArraySet<T>()

    fun notifyListeners(flag: Boolean = true, call: T.() -> Unit) {
        if(listeners.isEmpty()) return
        listeners.forEach {
            call(it)
        }
    }
}
