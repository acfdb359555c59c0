/*
 * Typed preference entries, each pairing a storage key with a default value. All entries read and
 * write through SpUtils in one shared preference file, using the Application passed to init.
 */
package com.zaldelia.lib.ixtafen.config

import android.app.Application

import com.zaldelia.utils.SpUtils

/**
 * 公用读写配置信息
 */
enum class IxtaFenConfig(private val key: String, private val valueDef: Any) {

    /**
     *  游戏内移除横幅广告 bug
     */
    GAME_BUG_IN_APP_REMOVE_BANNER_AD("game_bug_in_app_remove_ad", false),

    GET_CURRENT_SUB_SKU_ID("get_current_sub_sku_id", ""),
    IS_USE_SUB("is_use_subscribe", false),
    IS_SUBSCRIBE("is_subscribe", false);

    companion object {
        private var application: Application? = null

        /**
         * Must run before any read or write; IxtafenApplication calls it in onCreate.
         */
        fun init(application: Application?) {
            this.application = application
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <V> getValue() = SpUtils.get(application, "zaldelia_ixtafen_config", key, valueDef) as V

    fun <V> setValue(value: V) {
        SpUtils.put(application, "zaldelia_ixtafen_config", key, value)
    }

    @Suppress("UNCHECKED_CAST")
    fun <V> value() = SpUtils.get(application, "zaldelia_ixtafen_config", key, valueDef) as V

    /**
     * Writes exactly as setValue does, just as value() reads exactly as getValue() does.
     */
    fun <V> value(value: V) {
        SpUtils.put(application, "zaldelia_ixtafen_config", key, value)
    }

}
