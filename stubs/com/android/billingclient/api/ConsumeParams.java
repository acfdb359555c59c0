// Stand-in for Google Play Billing (com.android.billingclient), which is not served here: only the members the app calls.
package com.android.billingclient.api;

public final class ConsumeParams {
    String token;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.token = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            return params;
        }
    }
}
