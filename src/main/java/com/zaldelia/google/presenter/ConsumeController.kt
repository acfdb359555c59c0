/*
 * Drives one-time in-app purchases and product queries through a BillingManager that is fetched
 * from the listener's data source under a random per-instance session key. Each public call first
 * checks whether billing is ready. If it is not, the call connects, and after a successful
 * connection with a usable activity it calls itself again, so the store work runs from a ready
 * state. Product lists reach the ListCallback through onFinally, and bought product ids reach it
 * through onBreak. Call release when done so the session key is removed.
 */
package com.zaldelia.google.presenter

import android.app.Activity
import com.android.billingclient.api.Purchase
import com.zaldelia.google.bilinig2.BillingManager
import java.util.UUID
import guard.ActivityGuard

/**
 * 单笔消耗模式
 *
 * 每个实例使用新的 sessionId 获取 BillingManager, 不再使用时调用 [release] 移除 sessionId.
 */
class ConsumeController(private val mActivity: Activity, private val mListener: ListCallback) {
    // 随机产生 sessionId
    private val sessionId = UUID.randomUUID().toString()

    /**
     * The getter runs on every access, so each use asks the data source again with the same
     * sessionId.
     */
    val billing: BillingManager
        get() = mListener.dataSource.withKey(sessionId)

    private fun handlePurchases(purchases: List<Purchase>, orderConsume: Boolean) {
        if (purchases.isNotEmpty()) {
            // Only the first purchase is reported and optionally consumed; any further entries in
            // the list are ignored.
            val purchase = purchases[0]
            val products = purchase.products
            mListener.onBreak(products)
            if (orderConsume) {
                // Consumption is requested only after the listener has been given the products, so
                // onBreak has already run whatever the consume call does.
                billing.consumePurchase(purchase, null, null)
            }
        }
    }

    /**
     * 购买一次性商品
     *
     * @param inAppSkuId      内购 sku
     * @param isConsume true 到账并且在本机消耗此订单; false 到账但不在本机消耗此订单
     */
    fun consumeProduct(inAppSkuId: String, isConsume: Boolean) {
        if (billing.isReady) {
            billing.purchaseInApp(mActivity, inAppSkuId) { responseCode, msg, purchases ->
                if (!responseCode || ActivityGuard.isUnusable(mActivity)) {
                    return@purchaseInApp
                }
                handlePurchases(purchases, isConsume)
            }
        } else {
            // 链接商店
            billing.connect { responseCode, msg ->
                if (!responseCode || ActivityGuard.isUnusable(mActivity)) {
                    return@connect
                }
                // 重试购买
                consumeProduct(inAppSkuId, isConsume)
            }
        }
    }

    /**
     * 查询商品列表
     *
     * 详情信息处理见 [ListCallback.onFinally]
     */
    fun queryProductDetails() {
        if (billing.isReady) {
            billing.queryInApp { responseCode, msg, list ->
                if (!responseCode || list.isEmpty() || ActivityGuard.isUnusable(mActivity)) {
                    return@queryInApp
                }
                mListener.onFinally(list)
            }
        } else {
            // 链接商店
            billing.connect { responseCode, msg ->
                if (!responseCode || ActivityGuard.isUnusable(mActivity)) {
                    return@connect
                }
                // 商品列表
                queryProductDetails()
            }
        }
    }

    /**
     * 移除 sessionId
     */
    fun release() {
        billing.removeKey(sessionId)
    }
}
