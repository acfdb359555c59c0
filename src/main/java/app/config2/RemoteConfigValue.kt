/*
 * Wraps a Firebase Remote Config value, reading each type through Firebase's own converters and
 * turning its integer source code into a ValueSource.
 */
package app.config2

import com.ixtafen.config.EwConfigSDK
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

class RemoteConfigValue(
    private val remoteValue: FirebaseRemoteConfigValue
) : ChainedConfigValue() {

    override fun readFloat(): Float {
        // The float is narrowed from the double reading, since the wrapped value is read as a
        // double here.
        return remoteValue.asDouble().toFloat()
    }

    override fun readInt(): Int {
        // Longs outside the Int range keep only their low 32 bits.
        return remoteValue.asLong().toInt()
    }

    override fun readLong(): Long {
        return remoteValue.asLong()
    }

    override fun readString(): String {
        return remoteValue.asString()
    }

    override fun readBoolean(): Boolean {
        return remoteValue.asBoolean()
    }

    override fun readSource(): EwConfigSDK.ValueSource {
        // Firebase codes 0, 1 and 2 are static, default and remote; any other code is treated as
        // LOCAL_SAVED.
        return when (remoteValue.source) {
            0 -> EwConfigSDK.ValueSource.STATIC
            1 -> EwConfigSDK.ValueSource.LOCAL_SAVED
            2 -> EwConfigSDK.ValueSource.REMOTE
            else -> EwConfigSDK.ValueSource.LOCAL_SAVED
        }
    }

    override fun readDouble(): Double {
        return remoteValue.asDouble()
    }
}
