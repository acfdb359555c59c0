/*
 * Wraps a Google Play BillingClient for a set of in-app and subscription product ids that a
 * subclass supplies. It connects, queries product details and owned purchases, launches purchase
 * flows, and acknowledges or consumes purchases. Connect, query and purchase calls first register
 * their result lambda in callbacks under the current key, which is customKey or the per-instance
 * sessionId when no key is set. They then either report a not-connected failure at once or start
 * the asynchronous library call, whose result is posted to the main thread through mainHandler.
 * connect() has to succeed first: its state listener sets ready and billingClient and clears both
 * on disconnect, and the query, purchase, acknowledge and consume calls check both. Purchase
 * outcomes arrive later through PurchaseUpdateListener.
 */
package com.zaldelia.google.bilinig2

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import callback.BillingCallbacks
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import util.forEachUntil
import java.util.UUID

/**
 * Subclasses supply the product ids through inAppSkus() and subsSkus(). These are read lazily on
 * the first details query of each type, not during construction, and the lists are kept after that
 * first read.
 */
abstract class BillingManager(private val context: Context) {

    /** Google 购买管理器的中转方法 解析回调*/
    private val purchaseUpdateListener = PurchaseUpdateListener()

    /** 监听缓存回调*/
    private val callbacks = BillingCallbacks()

    /** 购买更新结果回调*/
    private var purchaseListener: ((Int, String, List<Purchase>?) -> Unit)? = null

    /** 指定回调的key值*/
    private var customKey: String = ""

    /** 未指定key时使用的默认key*/
    private val sessionId = UUID.randomUUID().toString()

    /** 标记是否连接就绪*/
    private var ready = false

    /** 懒加载的应用内商品 id 列表*/
    private val inAppSkuLazy = lazy { inAppSkus() }

    /** 懒加载的订阅商品 id 列表*/
    private val subsSkuLazy = lazy { subsSkus() }

    /** 应用内商品 id*/
    abstract fun inAppSkus(): List<String>

    /** 订阅商品 id*/
    abstract fun subsSkus(): List<String>

    /** 应用内商品 id*/
    private val inAppProductIds: List<String> get() = inAppSkuLazy.value

    /** 用于订阅的产品 id*/
    private val subsProductIds: List<String> get() = subsSkuLazy.value

    /** 标准化返回消息提示*/
    private fun describeResult(result: BillingResult): String {
        // Used as the message in every library-result report; for example, code 7 with message m
        // reads "BillingResponseCode : 7  , debugMessage : m".
        return "BillingResponseCode : " + result.responseCode + "  , debugMessage : " + result.debugMessage
    }

    /** 购买状态的描述信息*/
    private fun describePurchase(purchase: Purchase): String {
        // Used when a purchase is rejected because of its state, for example "purchaseState : 2  ,
        // isAcknowledged : false , isAutoRenewing : false" for a pending purchase.
        return ("purchaseState : " + purchase.purchaseState
                + "  , isAcknowledged : " + purchase.isAcknowledged
                + " , isAutoRenewing : " + purchase.isAutoRenewing)
    }

    /** 未连接时的提示信息*/
    private fun notConnectedMessage(): String {
        return " isServiceConnected is false  or  mBillingClient is null !!"
    }

    /** 判断谷歌返回消息是否正确 OK*/
    private fun isResultOk(result: BillingResult): Boolean {
        // Only OK counts as success, so codes such as ITEM_ALREADY_OWNED or USER_CANCELED are
        // reported as failures.
        return result.responseCode == BillingClient.BillingResponseCode.OK
    }

    /** 主线程 Handler，回调都在主线程执行*/
    private val mainHandler = Handler(Looper.getMainLooper())

    /** 谷歌支付客户端，断开连接时置空*/
    private var billingClient: BillingClient? = null

    /** 创建支付客户端，子类可重写*/
    protected open fun createBillingClient(
        context: Context,
        listener: PurchasesUpdatedListener
    ): BillingClient {
        // The listener passed here receives purchase updates from the client, which is how
        // purchase outcomes reach PurchaseUpdateListener. An override that drops this wiring
        // leaves purchase results unreported.
        return BillingClient.newBuilder(context)
            .setListener(listener)
            .enablePendingPurchases()
            .build()
    }

    /**
     * 查询应用内商品详情
     */
    fun queryInApp(queryResult: (Boolean, String, List<ProductDetails>) -> Unit) {
        // The literal equals BillingClient.ProductType.INAPP, so the ids from inAppSkus() are the
        // ones queried.
        queryProductDetails("inapp", queryResult)
    }

    /**
     * 查询订阅商品详情
     */
    fun querySubs(queryResult: (Boolean, String, List<ProductDetails>) -> Unit) {
        queryProductDetails("subs", queryResult)
    }

    /**
     * 已经购买 的消耗品物品
     */
    fun queryInAppPurchases(queryResult: (Boolean, String, List<Purchase>) -> Unit) {
        queryPurchases(BillingClient.ProductType.INAPP, queryResult)
    }

    /**
     * 已经开通 的订阅
     */
    fun querySubsPurchases(queryResult: (Boolean, String, List<Purchase>) -> Unit) {
        queryPurchases(BillingClient.ProductType.SUBS, queryResult)
    }

    /**
     * 查询已购买的商品，只回传已支付状态的订单
     */
    fun queryPurchases(skuType: String, queryResult: (Boolean, String, List<Purchase>) -> Unit) {
        // The listener is registered under the current key and skuType before the connection
        // check. As a result, the not-connected case below is reported through callbacks like a
        // real result instead of calling queryResult directly.
        callbacks.addPurchasesQueryListener(if (TextUtils.isEmpty(customKey)) sessionId else customKey, skuType, queryResult)
        if (!ready || null == billingClient) {
            callbacks.onPurchasesQueried(skuType, false, notConnectedMessage(), ArrayList())
            return
        }
        val params = QueryPurchasesParams.newBuilder().setProductType(skuType).build()
        // Filtering and reporting are posted to mainHandler, so listeners run on the main thread
        // whatever thread the library uses for this callback.
        billingClient!!.queryPurchasesAsync(params) { result: BillingResult, purchasesList: MutableList<Purchase> ->
            mainHandler.post {
                val purchases: MutableList<Purchase> = ArrayList()
                for (purchase in purchasesList) {
                    // Only PURCHASED orders are kept. For example, one PURCHASED and one PENDING
                    // purchase report a single purchase, and the ok flag still follows only the
                    // result code.
                    when (purchase.purchaseState) {
                        Purchase.PurchaseState.PURCHASED -> purchases.add(purchase)
                        Purchase.PurchaseState.PENDING, Purchase.PurchaseState.UNSPECIFIED_STATE -> {}
                    }
                }
                callbacks.onPurchasesQueried(skuType, isResultOk(result), describeResult(result), purchases)
            }
        }
    }

    /**
     * 查询商品详情
     * @param skuType inapp 或 subs
     */
    fun queryProductDetails(
        skuType: String,
        queryResult: (Boolean, String, List<ProductDetails>) -> Unit
    ) {
        // Uses the same key rule as queryPurchases. purchase() also comes through here, so a
        // purchase registers a details listener as well as a purchase listener.
        var key = if (TextUtils.isEmpty(customKey)) sessionId else customKey
        callbacks.addProductDetailsListener(skuType, key, queryResult)
        if (!ready || null == billingClient) {
            callbacks.onProductDetailsQueried(skuType, false, notConnectedMessage(), ArrayList())
            return
        }
        val products: MutableList<QueryProductDetailsParams.Product> = ArrayList()
        // Builds one product entry per configured id of the requested type; any other skuType
        // leaves the list empty.
        if (skuType == BillingClient.ProductType.INAPP) {
            for (id in inAppProductIds) {
                products.add(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductType(skuType)
                        .setProductId(id)
                        .build()
                )
            }
        } else if (skuType == BillingClient.ProductType.SUBS) {
            for (id in subsProductIds) {
                products.add(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductType(skuType)
                        .setProductId(id)
                        .build()
                )
            }
        }
        val mParams = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        billingClient!!.queryProductDetailsAsync(
            mParams
        ) { result: BillingResult, productDetailsList: MutableList<ProductDetails> ->
            mainHandler.post {
                // The library list is copied before reporting. Because the ok flag comes only from
                // the result code, an OK result with no details reports success with an empty
                // list.
                val detailsList = ArrayList<ProductDetails>()
                detailsList.addAll(productDetailsList)
                callbacks.onProductDetailsQueried(skuType, isResultOk(result), describeResult(result), detailsList)
            }
        }
    }

    /**
     * 确认已支付但未确认的购买
     */
    fun acknowledgePurchase(
        purchase: Purchase,
        stateCallback: ((Boolean, Int) -> Unit)?,
        callback: ((String, String, Boolean) -> Unit)?
    ) {
        // Without a connection only callback is called; stateCallback is not invoked on this path.
        if (!ready || null == billingClient) {
            callback?.let { it(purchase.purchaseToken, notConnectedMessage(), false) }
            return
        }
        // Pending, unspecified or already acknowledged purchases are rejected with their state
        // description, and stateCallback receives false with the raw purchase state.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED ||
            purchase.isAcknowledged
        ) {
            stateCallback?.let { it(false, purchase.purchaseState) }
            callback?.let { it(purchase.purchaseToken, describePurchase(purchase), false) }
            return
        }
        // stateCallback learns that acknowledgement has started before the asynchronous result
        // arrives. callback later gets the token, the result text and the ok flag on the main
        // thread.
        stateCallback?.let { it(true, purchase.purchaseState) }
        billingClient!!.acknowledgePurchase(
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        ) { result: BillingResult ->
            mainHandler.post {
                callback?.let {
                    it(
                        purchase.getPurchaseToken(),
                        describeResult(result),
                        isResultOk(result)
                    )
                }
            }
        }
    }

    /**
     * 消耗已支付的购买
     */
    fun consumePurchase(
        purchase: Purchase,
        stateCallback: ((Boolean, Int) -> Unit)?,
        callback: ((List<String>, String, Boolean) -> Unit)?
    ) {
        // Uses the same connection and state checks as acknowledgePurchase, except that an already
        // acknowledged purchase may still be consumed.
        if (!ready || null == billingClient) {
            callback?.let { it(purchase.getProducts(), notConnectedMessage(), false) }
            return
        }
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            stateCallback?.let { it(false, purchase.purchaseState) }
            callback?.let { it(purchase.getProducts(), describePurchase(purchase), false) }
            return
        }
        stateCallback?.let { it(true, purchase.purchaseState) }
        billingClient!!.consumeAsync(
            ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        ) { result: BillingResult, token: String ->
            mainHandler.post {
                // Reports the purchase's product ids together with the result text and the ok
                // flag.
                callback?.let { purchase.getProducts().let { p -> it(p, describeResult(result), isResultOk(result)) } }
            }
        }
    }

    /** 查询商品详情后对匹配的商品发起购买 */
    fun purchase(
        activity: Activity,
        skuType: String,
        skuId: String,
        purchaseResult: (Boolean, String, List<Purchase>) -> Unit
    ) {
        // The purchase listener is registered first. Failures found here or while launching are
        // reported through callbacks at once, while a successful launch leaves the outcome to
        // PurchaseUpdateListener.
        callbacks.addPurchaseListener(if (TextUtils.isEmpty(customKey)) sessionId else customKey, purchaseResult)
        if (!ready || null == billingClient) {
            callbacks.onPurchaseResult(false, notConnectedMessage(), ArrayList())
            return
        }
        // Fresh details are fetched for every id of skuType, and the flow is launched from inside
        // that callback, which runs on the main thread.
        queryProductDetails(skuType) { suc: Boolean, msg: String, list: List<ProductDetails> ->
            if (suc && list.isNotEmpty()) {
                var duplication = false
                // The lambda returns true once the product with skuId has been handled and false
                // for the others; duplication records that a match was found.
                list.forEachUntil { productDetails: ProductDetails ->
                    if (productDetails.productId == skuId) {
                        duplication = true
                        val result = launchFlow(activity, productDetails)
                        // Only a failed launch is reported here. An OK launch means the purchase
                        // screen opened, and the result comes later through onPurchasesUpdated.
                        if (!isResultOk(result)) {
                            callbacks.onPurchaseResult(
                                false,
                                describeResult(result),
                                ArrayList()
                            )
                        }
                        true
                    } else {
                        false
                    }
                }
                // Reached when details loaded but none matched skuId, for example an id not
                // returned by inAppSkus().
                if (!duplication) {
                    callbacks.onPurchaseResult(false, "no exist sku id !!!!", ArrayList())
                }
            } else {
                // A failed query, and an OK query that returned no details, pass the query message
                // on as a purchase failure.
                callbacks.onPurchaseResult(false, msg, ArrayList())
            }
        }
    }

    /**启动支付 */
    private fun launchFlow(activity: Activity, details: ProductDetails): BillingResult {
        // Takes the first subscription offer's token. In-app products have no subscription offers,
        // so for them the token stays empty and none is set.
        val offers = details.subscriptionOfferDetails?.get(0)
        val token = offers?.offerToken ?: ""
        val builder = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details)
        if (!TextUtils.isEmpty(token)) {
            builder.setOfferToken(token)
        }
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(builder.build()))
        // Returns only the library's immediate launch result; the purchase outcome itself goes to
        // the client's listener.
        return billingClient!!.launchBillingFlow(activity, flowParams.build())
    }

    /**
     * 设置购买更新监听
     */
    fun setListener2(listener: (Int, String, List<Purchase>?) -> Unit) {
        // This listener gets the raw response code for every purchase update that
        // PurchaseUpdateListener passes on, in addition to the keyed callbacks.
        this.purchaseListener = listener
    }

    /**
     * 设置回调的 key
     */
    fun withKey(key: String): BillingManager {
        // Later calls register their listeners under this key until it is removed. Returning this
        // allows chaining, as in withKey(k).connect(...).
        this.customKey = key
        return this
    }

    /**
     * 购买应用内商品
     */
    fun purchaseInApp(
        activity: Activity,
        skuId: String,
        purchaseResult: (Boolean, String, List<Purchase>) -> Unit
    ) {
        purchase(activity, BillingClient.ProductType.INAPP, skuId, purchaseResult)
    }

    /**
     * 移除该 key 的回调
     */
    fun removeKey(key: String) {
        // customKey is cleared only when it is the key being removed, so later registrations fall
        // back to sessionId.
        if (key == customKey) {
            customKey = ""
        }
        callbacks.removeListeners(key)
    }

    /**
     * 连接谷歌支付服务
     */
    fun connect(connectResult: (Boolean, String) -> Unit) {
        // When already connected, success is reported at once and no new client is created.
        val key = if (TextUtils.isEmpty(customKey)) sessionId else customKey
        callbacks.addConnectListener(key, connectResult)
        if (ready && null != billingClient) {
            callbacks.onConnectResult(true, "BillingClient is connecting!!")
            return
        }
        // A new client replaces any earlier one, while ready changes only when setup finishes.
        billingClient = createBillingClient(context, purchaseUpdateListener)
        billingClient!!.startConnection(object : BillingClientStateListener {
            // Clearing both fields makes every later call take its not-connected path until
            // connect() runs again. Listeners hear a failed connection and then the disconnect.
            override fun onBillingServiceDisconnected() {
                ready = false
                billingClient = null
                mainHandler.post {
                    callbacks.onConnectResult(false, "onBillingServiceDisconnected")
                    callbacks.onDisconnected()
                }
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // ready is set before the report is posted, so after a failed setup the manager
                // stays not ready and isReady is false.
                ready = isResultOk(billingResult)
                mainHandler.post {
                    callbacks.onConnectResult(ready, describeResult(billingResult))
                }
            }
        })
    }

    /**
     * 是否已连接
     */
    val isReady: Boolean
        get() = ready && null != billingClient

    /**
     * 购买订阅
     */
    fun purchaseSubs(
        activity: Activity,
        skuId: String,
        purchaseResult: (Boolean, String, List<Purchase>) -> Unit
    ) {
        purchase(activity, BillingClient.ProductType.SUBS, skuId, purchaseResult)
    }


    /** 购买更新监听，结果转到主线程回调*/
    inner class PurchaseUpdateListener : PurchasesUpdatedListener {
        /**
         * Updates with no purchases are dropped, including failed or cancelled results that carry
         * none. Batches whose first purchase is pending are dropped too; only that first
         * purchase's state is checked.
         */
        override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
            if (null == purchases || purchases.size == 0
                || purchases[0].purchaseState == Purchase.PurchaseState.PENDING
            ) {
                return
            }
            // On the main thread, the copied list goes first to purchaseListener with the raw code
            // and then to callbacks with the ok flag.
            mainHandler.post {
                val list: MutableList<Purchase> = ArrayList()
                list.addAll(purchases)
                purchaseListener?.let { it(billingResult.responseCode, describeResult(billingResult), list) }
                callbacks.onPurchaseResult(isResultOk(billingResult), describeResult(billingResult), list)
            }
        }
    }
}
