// Stand-in for Google Play Billing (com.android.billingclient), which is not served here: only the members the app calls.
// The stand-in never creates one; the type is there for the code that reads purchases.
package com.android.billingclient.api;

import java.util.List;

public abstract class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public abstract int getPurchaseState();

    public abstract boolean isAcknowledged();

    public abstract boolean isAutoRenewing();

    public abstract String getPurchaseToken();

    public abstract List<String> getProducts();
}
