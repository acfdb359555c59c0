package billing

import com.ixtafen.color.crystal.zaldelia.MainApplication
import com.zaldelia.google.bilinig2.BillingManager

/**
 * The app's one BillingManager, with the product ids of the clue packs and the subscriptions
 * (the ids the older google/GoogleBillingUtil lists).
 */
object SubscriptionRepo {

    val billingManager: BillingManager by lazy {
        object : BillingManager(MainApplication.getInstance()) {
            override fun inAppSkus(): List<String> = listOf("tip_level1", "tip_level2", "tip_level3")

            override fun subsSkus(): List<String> = listOf("weekly", "monthly", "yearly")
        }
    }
}
