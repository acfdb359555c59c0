/*
 * Handles subscription purchases, subscription detail queries and a subscription-status check
 * through a BillingManager looked up from the listener's data source under a random per-instance
 * session key. Every public method has the same shape. If billing is ready, it calls the store
 * directly; otherwise it connects and, when the connection succeeds and the activity is still
 * usable, calls itself again. Results go to the PagedListCallback through onNativeItems,
 * onConstItems and onNewItems. release removes the session key and belongs at the end of the
 * controller's use.
 */
package com.zaldelia.google.presenter

import android.app.Activity
import com.android.billingclient.api.Purchase
import com.zaldelia.google.bilinig2.BillingManager
import java.util.UUID
import guard.ActivityGuard

/**
 * 订阅商品控制器
 *
 * 每个实例使用新的 sessionId 获取 BillingManager, 不再使用时调用 [release] 移除 sessionId.
 */
class QueryController(private val mActivity: Activity, private val mListener: PagedListCallback) {

    // 随机产生 sessionId
    private val sessionId = UUID.randomUUID().toString()

    val billing: BillingManager
        get() = mListener.dataSource.withKey(sessionId)

    private fun handlePurchases(purchases: List<Purchase>) {
        // 确认订阅
        for (purchase in purchases) {
            // Every returned purchase is acknowledged, with no callbacks attached, before the
            // listener hears about any of them.
            billing.acknowledgePurchase(purchase, null, null)
        }

        // 通知 listener
        val items: MutableList<String> = ArrayList()
        // Only the first purchase's product ids are forwarded, and an empty purchase list still
        // produces an onNativeItems call with an empty list.
        if (purchases.isNotEmpty()) {
            items.addAll(purchases[0].products)
        }
        mListener.onNativeItems(items)
    }

    /**
     * 购买订阅商品
     */
    fun consumeSku(skuId: String) {
        if (billing.isReady) {
            billing.purchaseSubs(mActivity, skuId) { responseCode, msg, purchases ->
                if (!responseCode) {
                    return@purchaseSubs
                }
                handlePurchases(purchases)
            }
        } else {
            // 链接商店
            billing.connect { responseCode, msg ->
                if (!responseCode || ActivityGuard.isUnusable(mActivity)) {
                    return@connect
                }
                // 重试购买
                consumeSku(skuId)
            }
        }
    }

    /**
     * 查询商品列表
     *
     * 详情信息处理见 [PagedListCallback.onConstItems]
     */
    fun querySkuDetails() {
        if (billing.isReady) {
            billing.querySubs { responseCode, msg, skuDetails ->
                if (!responseCode || skuDetails.isEmpty() || ActivityGuard.isUnusable(mActivity)) {
                    return@querySubs
                }
                mListener.onConstItems(skuDetails)
            }
        } else {
            // 链接商店
            billing.connect { responseCode, msg ->
                if (!responseCode || ActivityGuard.isUnusable(mActivity)) {
                    return@connect
                }
                // 商品列表
                querySkuDetails()
            }
        }
    }

    /**
     * 移除 sessionId
     */
    fun release() {
        billing.removeKey(sessionId)
    }

    /**
     * 检查订阅状态
     *
     * 结果通过 [PagedListCallback.onNewItems] 反馈: 1 有订阅, 0 无订阅, -1 查询失败
     */
    fun reportPurchaseStatus() {
        if (billing.isReady) {
            // The listener always gets the purchase list together with the code. For example, a
            // successful query with two purchases gives onNewItems(1, purchases), and a failed
            // query gives onNewItems(-1, purchases).
            billing.querySubsPurchases { responseCode, msg, purchases ->
                if (responseCode) {
                    if (purchases.isNotEmpty()) {
                        mListener.onNewItems(1, purchases)
                    } else {
                        mListener.onNewItems(0, purchases)
                    }
                } else {
                    mListener.onNewItems(-1, purchases)
                }
            }
        } else {
            // 链接商店
            billing.connect { responseCode, msg ->
                if (!responseCode || ActivityGuard.isUnusable(mActivity)) {
                    // When connecting fails or the activity is unusable, no status is reported at
                    // all, not even -1.
                    return@connect
                }
                // 查询订阅状态
                reportPurchaseStatus()
            }
        }
    }
}
