/*
 * Each add* call stores a callback in one of four insertion-ordered maps, and the matching on*
 * call removes the callbacks it answers before running them. Details and purchase-query listeners
 * are stored under "skuType/key", so one key can wait on two types at once, as "inapp/shop" and
 * "subs/shop"; the other two maps use the key alone. removeListeners clears a key from all four
 * maps.
 */
package callback

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

/**
 * Listeners of BillingManager, one per key (and product type), replaced when the same key registers
 * again. BillingManager calls the on* methods on the main thread; each one answers every listener
 * waiting for that result once and then drops them.
 */
class BillingCallbacks {

    private val connectListeners = LinkedHashMap<String, (Boolean, String) -> Unit>()
    private val detailsListeners = LinkedHashMap<String, (Boolean, String, List<ProductDetails>) -> Unit>()
    private val purchasesQueryListeners = LinkedHashMap<String, (Boolean, String, List<Purchase>) -> Unit>()
    private val purchaseListeners = LinkedHashMap<String, (Boolean, String, List<Purchase>) -> Unit>()

    fun addConnectListener(key: String, callback: (Boolean, String) -> Unit) {
        connectListeners[key] = callback
    }

    fun onConnectResult(success: Boolean, msg: String) {
        // Copied and cleared before calling out, so a callback that registers again for a retry is
        // kept for the next result.
        val waiting = ArrayList(connectListeners.values)
        connectListeners.clear()
        waiting.forEach { it(success, msg) }
    }

    fun onDisconnected() {
        // Waiting connect callbacks are dropped without ever being called.
        connectListeners.clear()
    }

    fun addProductDetailsListener(skuType: String, key: String, callback: (Boolean, String, List<ProductDetails>) -> Unit) {
        detailsListeners["$skuType/$key"] = callback
    }

    fun onProductDetailsQueried(skuType: String, success: Boolean, msg: String, list: List<ProductDetails>) {
        take(detailsListeners, skuType).forEach { it(success, msg, list) }
    }

    fun addPurchasesQueryListener(key: String, skuType: String, callback: (Boolean, String, List<Purchase>) -> Unit) {
        purchasesQueryListeners["$skuType/$key"] = callback
    }

    fun onPurchasesQueried(skuType: String, success: Boolean, msg: String, list: List<Purchase>) {
        take(purchasesQueryListeners, skuType).forEach { it(success, msg, list) }
    }

    fun addPurchaseListener(key: String, callback: (Boolean, String, List<Purchase>) -> Unit) {
        purchaseListeners[key] = callback
    }

    fun onPurchaseResult(success: Boolean, msg: String, list: List<Purchase>) {
        val waiting = ArrayList(purchaseListeners.values)
        purchaseListeners.clear()
        waiting.forEach { it(success, msg, list) }
    }

    fun removeListeners(key: String) {
        connectListeners.remove(key)
        purchaseListeners.remove(key)
        // Compares the text after the first slash, so a key that itself contains a slash still
        // matches.
        detailsListeners.keys.removeAll { it.substringAfter('/') == key }
        purchasesQueryListeners.keys.removeAll { it.substringAfter('/') == key }
    }

    private fun <T> take(listeners: LinkedHashMap<String, T>, skuType: String): List<T> {
        // The slash keeps types apart: skuType "in" does not take "inapp/shop". Keys are collected
        // before removal because removing while iterating the key set would throw.
        val keys = listeners.keys.filter { it.startsWith("$skuType/") }
        return keys.map { listeners.remove(it)!! }
    }
}
