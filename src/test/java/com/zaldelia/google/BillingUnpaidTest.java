package com.zaldelia.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.zaldelia.google.bilinig2.BillingManager;
import com.zaldelia.google.presenter.PagedListCallback;
import com.zaldelia.google.presenter.QueryController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** With the billing stand-in the user stays unpaid: no connection, no purchase, no status. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingUnpaidTest {

    @Test
    public void buyingAndRestoringLeaveTheUserUnsubscribed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingManager billing = new BillingManager(activity) {
            @Override
            public List<String> inAppSkus() {
                return Arrays.asList("tip_level1", "tip_level2", "tip_level3");
            }

            @Override
            public List<String> subsSkus() {
                return Arrays.asList("weekly", "monthly", "yearly");
            }
        };
        List<String> calls = new ArrayList<>();
        QueryController controller = new QueryController(activity, new PagedListCallback() {
            public void onConstItems(List list) { calls.add("prices"); }
            public void onNativeItems(List list) { calls.add("bought"); }
            public void onNewItems(int index, List list) { calls.add("status " + index); }
            public BillingManager getDataSource() { return billing; }
        });
        controller.querySkuDetails();
        controller.consumeSku("weekly");
        controller.reportPurchaseStatus();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(billing.isReady());
        assertTrue(calls.isEmpty());

        // A purchase asked for while not connected reports failure to its caller.
        List<Boolean> results = new ArrayList<>();
        billing.purchaseSubs(activity, "weekly", (ok, msg, purchases) -> {
            results.add(ok);
            return kotlin.Unit.INSTANCE;
        });
        assertEquals(Arrays.asList(false), results);
    }
}
