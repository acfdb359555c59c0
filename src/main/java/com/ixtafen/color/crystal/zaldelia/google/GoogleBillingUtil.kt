/*
 * Sets up one app-wide Google Play billing helper and names the products it handles: three
 * one-time tips and three subscriptions. The companion lazily builds a single GoogleBilling from
 * the application context. On creation, that instance sends each purchase update to a purchase
 * verifier. Its one-time purchase wrapper reports the result to the caller, then consumes the
 * returned purchases.
 */
package com.ixtafen.color.crystal.zaldelia.google

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.Purchase
import com.ixtafen.color.crystal.zaldelia.MainApplication
import com.zaldelia.google.bilinig2.GoogleBillingHelper2
import com.ralvodex.sdk.purchase.GooglePurchase
import com.ralvodex.sdk.purchase.VerifyPurchaseUtil

class GoogleBillingUtil {

    companion object {
        /**
         * Built on the first googleBilling() call, so MainApplication.getAppContext() must already
         * return a context by then; later calls get the same instance.
         */
        private val mGoogleBilling by lazy {
            GoogleBilling(MainApplication.getAppContext())
        }

        fun googleBilling() = mGoogleBilling

        const val INAPP_TIP_FIRST_ID = "tip_level1"
        const val INAPP_TIP_SECOND_ID = "tip_level2"
        const val INAPP_TIP_THREE_ID = "tip_level3"

        const val SUBS_WEEKLY_ID = "weekly"
        const val SUBS_MONTHLY_ID = "monthly"
        const val SUBS_YEARLY_ID = "yearly"
    }

    class GoogleBilling(context: Context) : GoogleBillingHelper2(context) {
        init {
            val verifyPurchaseUtil =
                VerifyPurchaseUtil.getInstance()
                    .setMaxVerifyTime(10)
                    .setOnVerifyPurchaseListener(object :
                        VerifyPurchaseUtil.OnVerifyPurchaseListener {
                        override fun onVerifyFinish(purchase: GooglePurchase?) {
                        }

                        override fun onVerifyError(error: Int, purchase: GooglePurchase?) {
                        }
                    })
                    .build(context)
            // Passes each update's result code and purchase list to the verifier; the middle
            // argument is ignored.
            setPurchasesUpdated { code, _, purchases ->
                verifyPurchaseUtil.verifyPurchase(code, purchases)
            }
        }

        /**
         * Returns the companion's three subscription IDs in a new list on each call.
         */
        override fun setSubId(): List<String> {
            return arrayListOf(
                SUBS_WEEKLY_ID,
                SUBS_MONTHLY_ID,
                SUBS_YEARLY_ID
            )
        }

        override fun setInAppId(): List<String> {
            return arrayListOf(
                INAPP_TIP_FIRST_ID,
                INAPP_TIP_SECOND_ID,
                INAPP_TIP_THREE_ID
            )
        }

        /**
         * Wraps purchaseInAppGoods: the caller gets the success flag and purchases, but the
         * message is dropped; on success, each purchase goes to consumeAsyncGoods.
         */
        fun purchaseInAppGoodsConsumeAsync(
            activity: Activity,
            skuId: String,
            purchaseResult: (isSuccess: Boolean, purchaseHistoryRecords: List<Purchase>) -> Unit
        ) {
            purchaseInAppGoods(activity, skuId) { success, msg, purchaseHistoryRecords ->
                purchaseResult(success, purchaseHistoryRecords)
                // The caller is notified before consumption starts, and both consume callbacks
                // ignore their arguments, so consume outcomes never reach it.
                if (success) {
                    purchaseHistoryRecords.forEach {
                        consumeAsyncGoods(
                            it,
                            { _, _ -> },
                            { _, _, _ -> }
                        )
                    }
                }
            }
        }
    }
}
