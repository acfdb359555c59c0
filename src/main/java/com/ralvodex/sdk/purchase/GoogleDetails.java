/*
 * Holds a product's id, type, title, description and price, copied from either a Billing Library
 * ProductDetails or an older SkuDetails object, so callers read one flat set of getters whatever
 * the source. Both setters write the same shared fields and store their own source object. The
 * setter that ran last decides the values, and the other source object is left as it was.
 */
package com.ralvodex.sdk.purchase;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;
import com.ralvodex.sdk.purchase.util.Logger2;

import java.io.Serializable;
import java.util.List;

public class GoogleDetails implements Serializable {

    private String productId;
    private String type;//商品类型 “inapp” or “subs”
    private String title;
    private String description;
    private String formattedPrice;//谷歌返回的格式化价格字符串
    /**
     * A price of 4.99 arrives as 4990000, so divide by 1,000,000 to get the amount in
     * priceCurrencyCode units.
     */
    private long priceAmountMicros; //谷歌返回的价格，单位为百万分之一
    private String priceCurrencyCode;//谷歌返回的币种代码
    private ProductDetails productDetails;
    private SkuDetails skuDetails;

    public String getDescription() {
        return description;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public String getProductId() {
        return productId;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    /**
     * Copies the common fields first, then picks the price source by the product type string: the
     * one-time offer for "inapp", the pricing phases for "subs". For any other type the three
     * price fields keep what they held before, which is 0 and null on a fresh object.
     */
    public void setProductDetails(ProductDetails productDetails) {
        this.productId = productDetails.getProductId();
        this.type = productDetails.getProductType();
        this.title = productDetails.getTitle();
        this.description = productDetails.getDescription();

        if (type.equals("inapp")) {
            ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
            this.formattedPrice = offerDetails.getFormattedPrice();
            this.priceAmountMicros = offerDetails.getPriceAmountMicros();
            this.priceCurrencyCode = offerDetails.getPriceCurrencyCode();
            Logger2.debug("GoogleDetails","setProductDetails formattedPrice:"+formattedPrice+" priceAmountMicros:"+priceAmountMicros+" priceCurrencyCode:"+priceCurrencyCode);
        } else if (type.equals("subs")) {
            List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
            Logger2.debug("GoogleDetails","subscriptionOfferDetailsList size:"+subscriptionOfferDetailsList.size());
            // 遍历所有订阅方案的价格阶段，最终保留最后一个阶段的价格
            for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails:subscriptionOfferDetailsList) {
                ProductDetails.PricingPhases pricingPhases = subscriptionOfferDetails.getPricingPhases();
                List<ProductDetails.PricingPhase> pricingPhasesList = pricingPhases.getPricingPhaseList();
                // Each phase overwrites the previous one across all offers. With offers A[P1, P2]
                // and B[P3], the fields end with P3's values, following the order of the lists the
                // library returns.
                for (ProductDetails.PricingPhase pricingPhase:pricingPhasesList) {
                    this.formattedPrice = pricingPhase.getFormattedPrice();
                    this.priceAmountMicros = pricingPhase.getPriceAmountMicros();
                    this.priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
                    Logger2.debug("GoogleDetails","setProductDetails formattedPrice:"+formattedPrice+" priceAmountMicros:"+priceAmountMicros+" priceCurrencyCode:"+priceCurrencyCode);
                }
            }
        }
        this.productDetails = productDetails;
    }

    /**
     * The SkuDetails path reads every field, price included, directly from the object, with
     * getPrice supplying the formatted string. productDetails is not touched, so an earlier
     * ProductDetails stays stored.
     */
    public void setSkuDetails(SkuDetails skuDetails) {
        this.productId = skuDetails.getSku();
        this.type = skuDetails.getType();
        this.title = skuDetails.getTitle();
        this.description = skuDetails.getDescription();
        this.formattedPrice = skuDetails.getPrice();
        this.priceCurrencyCode = skuDetails.getPriceCurrencyCode();
        this.priceAmountMicros = skuDetails.getPriceAmountMicros();
        this.skuDetails = skuDetails;
    }
}
