/*
 * Routes configuration reads to one of four remote sources. Each RemoteSource constant holds its
 * own listener set, a PlainConfig fallback and an optional CachedConfig. Every getter goes through
 * getProxy, which uses the CachedConfig once createImpInstance has run and the PlainConfig before
 * that. currentSource is chosen once from SdkAvailability.remoteSource(), and the static getters
 * read from it. ValueSource tags where a value came from and whether it may be saved.
 */
package com.ixtafen.config

import android.app.Application

import app.config.SdkAvailability
import app.config2.ConfigValue

import com.ixtafen.config.core.CachedConfig
import com.ixtafen.config.core.ConfigBase
import com.ixtafen.config.core.PlainConfig

import api.LegacyConfig
import api.LegacyListener
import api.ParamsLoadedListener

import listeners.ListenerSet

object EwConfigSDK {

    private val firebaseSource = RemoteSource.FIREBASE
    private val umengSource = RemoteSource.UMENG
    private val yifanSource = RemoteSource.YIFAN
    private val sdkxSource = RemoteSource.SDKX
    /**
     * Read once when the object is first accessed, and no code here reassigns it.
     */
    private var currentSource: RemoteSource = SdkAvailability.remoteSource()


    enum class RemoteSource(val source: Int) {
        FIREBASE(1),
        UMENG(2),
        YIFAN(3),
        SDKX(4);

        // Enum constants are single instances, so this state is process-wide. The same listener
        // set is handed to CachedConfig, so listeners added before or after createImpInstance
        // share one set.
        private val paramLoadedListeners: ListenerSet = ListenerSet()
        private val defaultImp = PlainConfig(source)
        private var imp: ConfigBase? = null

        fun addOnParamsLoadedListener(listener: ParamsLoadedListener) {
            paramLoadedListeners.addListener(listener)
        }

        fun removeOnParamsLoadedListener(listener: ParamsLoadedListener) {
            paramLoadedListeners.removeListener(listener)
        }

        // Calling this again replaces the previous CachedConfig, and until the first call every
        // read and write falls through to defaultImp.
        fun createImpInstance(application: Application) {
            imp = CachedConfig(application, this, paramLoadedListeners)
        }

        internal fun getProxy(): ConfigBase {
            return imp ?: defaultImp
        }

        // True when the active proxy reports the same source number as this constant; for example,
        // UMENG needs sourceType 2.
        fun isSupport() = getProxy().sourceType == source

        fun get(key: String): ConfigValue {
            return getProxy().getConfigValue(key, null)
        }

        fun getStringValue(key: String, default: String = ""): String {
            return getProxy().getString(key, default)
        }

        fun getBooleanValue(key: String, def: Boolean = false): Boolean {
            return getProxy().getBoolean(key, def)
        }

        fun getDoubleValue(key: String, def: Double = 0.0): Double {
            return getProxy().getDouble(key, def)
        }

        fun getLongValue(key: String, def: Long = 0L): Long {
            return getProxy().getLong(key, def)
        }

        fun getIntValue(key: String, def: Int = 0): Int {
            return getProxy().getInt(key, def)
        }
        fun getFloatValue(key: String, def: Float = 0f): Float {
            return getProxy().getFloat(key, def)
        }

        // Returns the value's string form when its source is REMOTE, and null otherwise.
        fun getOnlineParam(key: String): String? {
            return get(key)
                .takeIf { it.valueSource == ValueSource.REMOTE }
                ?.asString()
        }

        // Before createImpInstance, the value is saved through the PlainConfig fallback.
        fun set(key: String, value: String) {
            getProxy().saveValue(key, value)
        }

        // Reports the proxy's platformId, so its meaning depends on which implementation is
        // active.
        fun loadState(): Int {
            return getProxy().platformId
        }
    }

    /**
     * saveAble is false only for CONDITION, FORCE_ADB and FORCE_DEBUG.
     */
    enum class ValueSource(val value: Int, val saveAble: Boolean) {
        STATIC(0, true),
        STATIC_FOR_USE(1, true),
        LOCAL_CONFIG(2, true),
        LOCAL_SAVED(3, true),
        REMOTE(4, true),
        CONDITION(5, false),
        FORCE_APP(6, true),
        FORCE_REMOTE(7, true),
        FORCE_ADB(8, false),
        FORCE_DEBUG(9, false)
    }

    /**
     *  remote config
     */
    @JvmStatic
    fun getConfig(key: String) = currentSource.get(key)

    /**
     * def is passed to the proxy of whichever source was chosen at init.
     */
    @JvmStatic
    fun getBooleanConfig(key: String, def: Boolean) = currentSource.getBooleanValue(key, def)

    @JvmStatic
    fun getLegacyConfig(): LegacyConfig? {
        return null
    }

    @JvmStatic
    fun getLegacyListener(): LegacyListener? {
        return null
    }

    @JvmStatic
    fun getUmengSource(): RemoteSource {
        return umengSource
    }

}
