/*
 * Reads and writes values in the private SharedPreferences file ".ads": an account id string (null
 * when absent), a float that reads 0 when absent, and an extra-feature string saved with apply().
 */
package com.ixtafen.pool2

import android.content.Context
import android.content.SharedPreferences

object Extensions {

    private fun prefs(context: Context): SharedPreferences = context.getSharedPreferences(".ads", Context.MODE_PRIVATE)


    @JvmStatic
    fun getAccountOpenId(context: Context) =
        prefs(context).getString("sdkx_account_openid", null)


    @JvmStatic
    fun getFirstECPM(context: Context) = prefs(context).getFloat("sdkx_ecpm_1", 0.0f)


    @JvmStatic
    fun setExtraFeature(context: Context, feature: String) {
        val editor = prefs(context).edit()
        editor.putString("sdkx_extra_feature", feature)
        editor.apply()
    }
}
