package com.ixtafen.sdkx

import org.json.JSONException
import org.json.JSONObject

/**
 * 成功内购商品的信息
 *
 * @param skuId 商品skuId。
 * @param type 该商品的商品类型，订阅/消耗性应用内商品/非消耗性应用内商品。
 * @param price 该商品的售价，具有该货币的格式。
 * @param priceMicros 该商品的价格，以微分货币形式计算。
 * @param currencyCode 该商品价格的ISO 4217货币代码。
 * @param orderId 用来识别购买行为的独特的订单标识符。
 * @param purchaseToken 用来识别商品和用户对的令牌。
 * @param purchaseTime  商品被购买时的时间。
 */
data class Purchase(
    val skuId: String, val type: Type,
    val price: String, val priceMicros: Long, val currencyCode: String,
    val orderId: String, val purchaseToken: String, val purchaseTime: Long
) {

    enum class Type{
        INAPP,SUBS
    }

    companion object{
        /**
         * Throws JSONException when any field is missing or has the wrong type.
         */
        @Throws(JSONException::class)
        fun fromJson(jsonString: String): Purchase{
            val json = JSONObject(jsonString)
            return Purchase(
                json.getString("skuId"),
                Type.valueOf(json.getString("type").uppercase()),
                json.getString("price"),
                json.getLong("priceMicros"),
                json.getString("currencyCode"),
                json.getString("orderId"),
                json.getString("purchaseToken"),
                json.getLong("purchaseTime")
            )
        }
    }
}
