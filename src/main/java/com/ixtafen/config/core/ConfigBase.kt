/*
 * Shared base for config readers: it picks a platform implementation from the source type and SDK
 * availability, and layers typed getters over the subclass's loadValue. It also provides debug
 * overrides that subclasses consult first. Each typed getter passes its default as a string, then
 * converts the loaded value back. It falls back to the typed default when the value came from
 * STATIC or conversion throws.
 */
package com.ixtafen.config.core

import app.config.SdkAvailability
import app.config.SystemProps
import app.config2.ChainedConfigValue
import app.config2.ConfigValue
import app.config2.StaticConfigValue
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.debugger.RemoteConfigDebugger
import com.ixtafen.config.platform.BaseConfigPlatform
import com.ixtafen.config.platform.EmptyConfigPlatform
import com.ixtafen.config.platform.FirebaseConfigPlatform
import com.ixtafen.config.platform.SdkxConfigPlatform
import com.ixtafen.config.platform.UmengConfigPlatform
import com.ixtafen.config.platform.YifanConfigPlatform
import com.ixtafen.debugger.DebuggerDataManager

internal abstract class ConfigBase(sourceType: Int) {
    val sourceType: Int
    protected val platform: BaseConfigPlatform
    
    companion object {
        /**
         * Read once at class initialization and never reassigned here, so changing the property
         * later has no effect on this path.
         */
        private var debugConfig =
            SystemProps.getBoolean("debug.ewanalytics.config")
        
        /**
         * A debugger console value wins over the adb system property; blank values at either level
         * are ignored, and null means no override.
         */
        fun getDebugOverride(key: String): ChainedConfigValue? {
            if (RemoteConfigDebugger.isModifySwitchOn()) {
                val debugValue = DebuggerDataManager.POOL.getEntry("config_$key", true).value
                if (!debugValue.isNullOrBlank()) {
                    return StaticConfigValue(
                        EwConfigSDK.ValueSource.FORCE_DEBUG,
                        debugValue
                    )
                }
            }
            if (debugConfig) {
                val debugValue = SystemProps.getSystemProperty("debug.ewanalytics.config.$key")?.takeUnless { it.isBlank() }
                if (debugValue != null) {
                    return StaticConfigValue(
                        EwConfigSDK.ValueSource.FORCE_ADB,
                        debugValue
                    )
                }
            }
            return null
        }
    }
    
    init {
        // An unavailable SDK falls back to 6; other values are kept as given
        this.sourceType = when (sourceType) {
            1 -> if (SdkAvailability.isFirebaseAvailable) sourceType else 6
            2 -> if (SdkAvailability.isUmengAvailable) sourceType else 6
            3 -> if (SdkAvailability.isYifanAvailable) sourceType else 6
            4 -> if (SdkAvailability.isSdkxAvailable) sourceType else 6
            else -> sourceType
        }
        
        // Types 1 to 4 get their own platform; 6 or any other value gets EmptyConfigPlatform.
        platform = when (this.sourceType) {
            1 -> FirebaseConfigPlatform()
            2 -> UmengConfigPlatform()
            3 -> YifanConfigPlatform()
            4 -> SdkxConfigPlatform()
            else -> EmptyConfigPlatform()
        }
    }
    
    /**
     * Reflects the chosen platform's priority, not sourceType.
     */
    val platformId: Int get() = platform.priority
    
    /**
     * No-op by default; only subclasses that persist values override it.
     */
    open fun saveValue(key: String, value: String) = Unit
    
    abstract fun loadValue(key: String, defaultValue: String): ConfigValue
    
    private fun resolve(key: String, defaultValue: Any, resolver: ConfigValue.() -> Any?): Any? {
        val value = loadValue(key, defaultValue.toString())
        // A STATIC result means loadValue fell back to the default, so the original typed object
        // is returned instead of reparsing its string form.
        return if (value.valueSource == EwConfigSDK.ValueSource.STATIC) {
            defaultValue
        } else try {
            value.resolver()
        } catch (e: Exception) {
            defaultValue
        }
    }
    
    fun getFloat(key: String, defaultValue: Float): Float =
        resolve(key, defaultValue) { float } as Float
    
    fun getString(key: String, default: String): String =
        resolve(key, default) { string } as String
    
    fun getInt(key: String, defaultValue: Int): Int =
        resolve(key, defaultValue) { int } as Int
    
    fun getLong(key: String, defaultValue: Long): Long =
        resolve(key, defaultValue) { long } as Long
    
    fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        resolve(key, defaultValue) { boolean } as Boolean
    
    fun getDouble(key: String, defaultValue: Double): Double =
        resolve(key, defaultValue) { double } as Double
}
