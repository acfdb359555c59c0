// Stand-in for the maker's purchase verifier (com.ralvodex.sdk.purchase), which has no source here: only the members the built code calls; it verifies nothing.
package com.ralvodex.sdk.purchase;

import android.content.Context;

public final class VerifyHelper {
    private static final VerifyHelper INSTANCE = new VerifyHelper();

    public static VerifyHelper getInstance() { return INSTANCE; }

    public void init(Context context) { }

    public void verifyPurchase(String type, String skuId, String price, long priceMicros, String currencyCode,
                               String orderId, String purchaseToken, long purchaseTime, Object extra1, Object extra2) { }
}
