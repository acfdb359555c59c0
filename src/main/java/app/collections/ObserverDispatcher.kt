/*
 * Treats each item of its inherited list as a callback from a value to a KeyMapping.
 */
package app.collections

import mapping.KeyMapping

class ObserverDispatcher : UniqueItemList() {
    
    // Returns the first non-null result produced by the observers
    fun dispatchToObservers(value: Any?): KeyMapping? {
        // Callbacks run while the items lock is held, so other access to the list waits until
        // dispatch returns.
        synchronized(items) {
            for (_item in items) {
                val cb = _item as Function1<Any?, KeyMapping?>
                val mapping = cb.invoke(value)
                
                if (mapping != null) {
                    return mapping
                }
            }
        }
        return null
    }
}
