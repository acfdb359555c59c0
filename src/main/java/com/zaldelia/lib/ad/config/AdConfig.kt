/*
 * Enum of typed preference entries stored in the "sp_config" file through PreferenceUtils. The
 * companion's init, called from BaseAdApplication.onCreate, must supply the Application before any
 * read or write. getValue and value() read an entry, falling back to its default, and setValue and
 * value(v) write it.
 */
package com.zaldelia.lib.ad.config

import android.app.Application

import app.util.PreferenceUtils

/**
 * Each entry names a key in the app's "sp_config" preferences, the file SPConfig writes. The second argument is
 * returned when the key is unset.
 */
enum class AdConfig(key: String, value: Any) {
    GAME_BUG_IN_APP_REMOVE_BANNER_AD("game_bug_in_app_remove_ad", false),

    GET_CURRENT_SUB_SKU_ID("get_current_sub_sku_id", ""),
    IS_USE_SUB("is_use_subscribe", false),
    IS_SUBSCRIBE("is_subscribe", false),

    ;


    companion object {
        private var appContext: Application? = null

        fun init(application: Application) {
            appContext = application
        }

    }

    private var key = ""
    private var valueDef: Any = false // 默认false

    init {
        value?.apply { valueDef = this }
        this.key = key

    }

    @Suppress("UNCHECKED_CAST")
    fun <V> getValue(): V {
        // The cast is unchecked, so V must match the stored type; for example
        // IS_SUBSCRIBE.getValue<Boolean>() returns false while unset, but asking for a String
        // fails only where the result is used.
        return PreferenceUtils.getPreference(appContext, "sp_config", key, valueDef) as V
    }

    fun <V> setValue(value: V) {
        PreferenceUtils.putPreference(appContext, "sp_config", key, value)
    }

    @Suppress("UNCHECKED_CAST")
    fun <V> value(): V {
        return PreferenceUtils.getPreference(appContext, "sp_config", key, valueDef) as V
    }

    fun <V> value(value: V) {
        PreferenceUtils.putPreference(appContext, "sp_config", key, value)
    }


}
