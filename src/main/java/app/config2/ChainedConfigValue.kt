/*
 * Base for config values: each typed getter is final and forwards to an attached fallback when one
 * is set, else to the subclass's protected read* method. Because the fallback is itself a
 * ChainedConfigValue, reads follow the chain until a value has no fallback. detachFallback removes
 * the link so reads go back to this value's own data.
 */
package app.config2

import com.ixtafen.config.EwConfigSDK

abstract class ChainedConfigValue : ConfigValue() {
    // When present, all reads are answered by this value instead of this one
    private var fallback: ChainedConfigValue? = null

    private var forced = false
    private var valueSource = EwConfigSDK.ValueSource.LOCAL_SAVED

    final override fun getString(): String {
        // The fallback's getters return non-null types, so the elvis operator falls through to
        // readString only when no fallback is attached.
        return fallback?.getString() ?: readString()
    }

    final override fun getBoolean(): Boolean {
        return fallback?.getBoolean() ?: readBoolean()
    }

    final override fun getValueSource(): EwConfigSDK.ValueSource {
        return fallback?.getValueSource() ?: readSource()
    }

    /**
     * Returns the removed fallback, or null if none was attached.
     */
    fun detachFallback(): ChainedConfigValue? {
        val fb = fallback
        fallback = null
        return fb
    }

    final override fun getFloat(): Float {
        return fallback?.getFloat() ?: readFloat()
    }
    final override fun getDouble(): Double {
        return fallback?.getDouble() ?: readDouble()
    }

    final override fun getInt(): Int {
        return fallback?.getInt() ?: readInt()
    }

    final override fun getLong(): Long {
        return fallback?.getLong() ?: readLong()
    }

    fun setForced(forced: Boolean) {
        this.forced = forced
    }

    fun setValueSource(valueSource: EwConfigSDK.ValueSource) {
        this.valueSource = valueSource
    }

    protected abstract fun readFloat(): Float

    protected abstract fun readInt(): Int

    protected abstract fun readLong(): Long

    protected abstract fun readString(): String

    protected abstract fun readBoolean(): Boolean

    protected abstract fun readSource(): EwConfigSDK.ValueSource

    protected abstract fun readDouble(): Double
}
