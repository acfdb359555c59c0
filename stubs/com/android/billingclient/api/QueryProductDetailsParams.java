// Stand-in for Google Play Billing (com.android.billingclient), which is not served here: only the members the app calls.
package com.android.billingclient.api;

import java.util.List;

/**
 * Builders check nothing: unset ids or types and mixed product types pass, where Play Billing's
 * build throws; BillingClient here reads these fields.
 */
public final class QueryProductDetailsParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    List<Product> productList;

    public static final class Builder {
        private List<Product> productList;

        public Builder setProductList(List<Product> productList) {
            this.productList = productList;
            return this;
        }

        public QueryProductDetailsParams build() {
            QueryProductDetailsParams params = new QueryProductDetailsParams();
            params.productList = productList;
            return params;
        }
    }

    public static final class Product {
        String productType;
        String productId;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final Product product = new Product();

            public Builder setProductType(String productType) {
                product.productType = productType;
                return this;
            }

            public Builder setProductId(String productId) {
                product.productId = productId;
                return this;
            }

            public Product build() {
                return product;
            }
        }
    }
}
