/*
 * A config value held as a string with a source that can be changed later; typed reads parse the
 * trimmed string. When the source is STATIC and the string is null or empty, reads give 0, false
 * or "" and do not parse. A string that fails to parse raises IllegalArgumentException with the
 * NumberFormatException as its cause.
 */
package app.config2

import com.ixtafen.config.EwConfigSDK

class StaticConfigValue @JvmOverloads constructor(
    private var source: EwConfigSDK.ValueSource, value: String?,
    defaultValue: String? = null
) : ChainedConfigValue() {

    /**
     * The default is used only when value is null or empty and a default exists: ("", "5") gives
     * "5", while (null, null) stays null.
     */
    private val value = if (value != null && value.isNotEmpty() || defaultValue == null) value else defaultValue

    private val trimmedValue: String
        get() = getString().trim()

    override fun readFloat(): Float {
        if (source === EwConfigSDK.ValueSource.STATIC && (value == null || value.isEmpty())) {
            return 0f
        }
        // With a non-STATIC source an empty or null value becomes "", which fails to parse and
        // throws.
        val trimmed = trimmedValue
        try {
            return trimmed.toFloat()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(String.format("[Value: %s] cannot be converted to a %s.", trimmed, "float"), e)
        }
    }

    override fun readInt(): Int {
        if (source === EwConfigSDK.ValueSource.STATIC && (value == null || value.isEmpty())) {
            return 0
        }
        val trimmed = trimmedValue
        try {
            return trimmed.toInt()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(
                String.format(
                    "[Value: %s] cannot be converted to a %s.",
                    trimmed,
                    "int"
                ), e
            )
        }
    }

    override fun readLong(): Long {
        if (source === EwConfigSDK.ValueSource.STATIC && (value == null || value.isEmpty())) {
            return 0L
        }
        val trimmed = trimmedValue
        try {
            return trimmed.toLong()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(
                String.format(
                    "[Value: %s] cannot be converted to a %s.",
                    trimmed,
                    "long"
                ), e
            )
        }
    }

    override fun readString(): String {
        if ((source == EwConfigSDK.ValueSource.STATIC &&
                    (value == null || value.isEmpty()))
        ) {
            return ""
        }
        // A null value under a non-STATIC source still reads as "".
        return value ?: ""
    }

    override fun readBoolean(): Boolean {
        if ((source == EwConfigSDK.ValueSource.STATIC &&
                    (value == null || value.isEmpty()))
        ) {
            return false
        }
        val trimmed = trimmedValue
        try {
            // Any text other than "true" in any letter case gives false, so "yes" or "1" read as
            // false.
            return trimmed.toBoolean()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(
                String.format(
                    "[Value: %s] cannot be converted to a %s.",
                    trimmed,
                    "boolean"
                ), e
            )
        }
    }

    fun setSource(source: EwConfigSDK.ValueSource) {
        // Changing the source also changes whether an empty value reads as a zero default or is
        // parsed.
        this.source = source
    }

    override fun readSource(): EwConfigSDK.ValueSource {
        return source
    }

    override fun readDouble(): Double {
        if (source === EwConfigSDK.ValueSource.STATIC && (value == null || value.isEmpty())) {
            return 0.0
        }
        val trimmed = trimmedValue
        try {
            return trimmed.toDouble()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(
                String.format("[Value: %s] cannot be converted to a %s.", trimmed, "double"), e
            )
        }
    }

    override fun toString(): String {
        return getString()
    }

    companion object {
    }
}
