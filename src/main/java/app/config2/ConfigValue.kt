/*
 * Abstract typed config value whose equality, hash and string form all come from getString(), so
 * two values with the same string are equal whatever their source or subclass.
 */
package app.config2

import com.ixtafen.config.EwConfigSDK

abstract class ConfigValue {
    companion object {

    }

    abstract fun getString(): String

    abstract fun getBoolean(): Boolean

    abstract fun getValueSource(): EwConfigSDK.ValueSource?

    abstract fun getFloat(): Float

    abstract fun getDouble(): Double

    abstract fun getInt(): Int

    abstract fun getLong(): Long

    override fun equals(that: Any?): Boolean {
        if (this === that) return true
        if (that == null) return false
        return if (that !is ConfigValue) false else getString() == that.getString()
    }

    override fun hashCode(): Int {
        return getString().hashCode()
    }

    override fun toString(): String {
        return getString()
    }
}
