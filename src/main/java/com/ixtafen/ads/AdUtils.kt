/*
 * Helpers for the ad layer: building a Bundle from key/value pairs, turning an AppLovin MaxAd into
 * the SDK's Ad, choosing ad unit ids from config, classifying MaxError codes and reading Firebase
 * Remote Config booleans. getAdUnitIds picks an id list by device country, or by total device
 * memory through parseRamConfig and getTotalRamMb when the config contains "ram". A matching entry
 * also writes its ids back through putParam, so later getParam reads return them.
 */
package com.ixtafen.ads

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Size
import android.util.SizeF
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxError
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdRevenue
import com.ixtafen.sdkx.AdType
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import location.IgniteServiceManager
import util.MemoryUtils
import java.io.Serializable

/**
 * Maps MaxAd network display names to the identifiers put into Ad; toAd passes any name not listed
 * here through unchanged.
 */
private val networkAliases = mapOf(
    "Unity Ads" to "unityads",
    "Pangle" to "toutiao",
    "ironSource" to "ironsrc",
    "Mintegral" to "mobvista"
)

/**
 * Each value goes to the put method for its runtime type, and branch order matters because types
 * overlap: Bundle is Parcelable, String is a CharSequence and arrays are Serializable. Unsupported
 * types throw IllegalArgumentException. Example: toBundle("n" to 1, "s" to arrayOf("x")) calls
 * putInt and putStringArray.
 */
fun toBundle(vararg pairs: Pair<String, Any?>) = Bundle(pairs.size).apply {
    pairs.forEach { (key, value) ->
        when (value) {
            // A null value still creates the key, stored as a null String.
            null -> putString(key, null)
            is Boolean -> putBoolean(key, value)
            is Byte -> putByte(key, value)
            is Char -> putChar(key, value)
            is Double -> putDouble(key, value)
            is Float -> putFloat(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Short -> putShort(key, value)
            is Bundle -> putBundle(key, value)
            is CharSequence -> putCharSequence(key, value)
            is Parcelable -> putParcelable(key, value)

            is BooleanArray -> putBooleanArray(key, value)
            is ByteArray -> putByteArray(key, value)
            is CharArray -> putCharArray(key, value)
            is DoubleArray -> putDoubleArray(key, value)
            is FloatArray -> putFloatArray(key, value)
            is IntArray -> putIntArray(key, value)
            is LongArray -> putLongArray(key, value)
            is ShortArray -> putShortArray(key, value)

            is Array<*> -> {
                val componentType = value.javaClass.componentType!!
                @Suppress("UNCHECKED_CAST")
                when {
                    Parcelable::class.java.isAssignableFrom(componentType) -> {
                        putParcelableArray(key, value as Array<Parcelable>)
                    }
                    // String is tested before CharSequence so that String arrays keep
                    // putStringArray.
                    String::class.java.isAssignableFrom(componentType) -> {
                        putStringArray(key, value as Array<String>)
                    }
                    CharSequence::class.java.isAssignableFrom(componentType) -> {
                        putCharSequenceArray(key, value as Array<CharSequence>)
                    }
                    // Arrays with any other Serializable element type are stored whole as one
                    // Serializable entry.
                    Serializable::class.java.isAssignableFrom(componentType) -> {
                        putSerializable(key, value as Serializable)
                    }
                    else -> {
                        val valueType = componentType.canonicalName
                        throw IllegalArgumentException(
                            "Illegal value array type $valueType for key \"$key\"")
                    }
                }
            }

            is Serializable -> putSerializable(key, value)

            is IBinder -> putBinder(key, value)
            is Size -> putSize(key, value)
            is SizeF -> putSizeF(key, value)

            else -> {
                val valueType = value.javaClass.canonicalName
                throw IllegalArgumentException("Illegal value type $valueType for key \"$key\"")
            }
        }
    }
}

/**
 * Rewarded maps to VIDEO and rewarded interstitial to INTERSTITIAL. Revenue is attached as USD
 * only when above zero, so the default 0.0 gives a null AdRevenue.
 */
fun MaxAd.toAd(revenue: Double = 0.0): Ad {
    return Ad(
        when (format) {
            MaxAdFormat.REWARDED -> AdType.VIDEO
            MaxAdFormat.INTERSTITIAL,
            MaxAdFormat.REWARDED_INTERSTITIAL -> AdType.INTERSTITIAL
            MaxAdFormat.BANNER -> AdType.BANNER
            MaxAdFormat.APP_OPEN -> AdType.SPLASH
            MaxAdFormat.NATIVE -> AdType.NATIVE
            else -> AdType.OTHER
        },
        networkAliases[networkName] ?: networkName,
        adUnitId,
        if (revenue > 0) AdRevenue(revenue, "USD") else null,
        this
    )
}

/**
 * Returns null when sdkX_initAdUnitIds is missing or not valid. Otherwise the config is
 * ';'-separated entries of "countries:video,interstitial,banner[,splash]", and the first entry
 * whose country part contains the predicted country code wins, e.g. "us,ca:v1,i1,b1" matches "ca".
 */
fun getAdUnitIds(context: Context): List<String>? {
    val dstAdUnitIds = getParam("sdkX_initAdUnitIds")?.takeIf { it.isValidValue() }
    if (dstAdUnitIds != null) {
        val matchedIds: List<String>?
        if (dstAdUnitIds.contains("ram")) {
            matchedIds = parseRamConfig(context, dstAdUnitIds)?.toMutableList()
        } else {
            // Read before the loop, so this is the previously stored splash id; it is appended
            // only when the matched entry lists three ids.
            val splashId = getParam("sdkX_splashId")
            val countryCode = IgniteServiceManager.getPredictionLocationCountryCode(context).lowercase()
            matchedIds = dstAdUnitIds.split(";")
                .firstNotNullOfOrNull {
                    val split = it.split(":")
                    val country = split[0].lowercase()
                    if (country.contains(countryCode)) {
                        // An entry needs at least three ids, or the indexing below throws.
                        split[1].split(",")
                            .map { s -> s.trim() }
                            .toMutableList()
                            .apply {
                                putParam("sdkX_videoId", this[0])
                                putParam("sdkX_interstitialId", this[1])
                                putParam("sdkX_bannerId", this[2])
                                if (size > 3) putParam("sdkX_splashId", this[3])
                                else if (splashId.isValidValue()) add(splashId)
                            }
                    } else null
                }
        }

        // If no entry matches, the ids stored under the individual params are returned, with the
        // splash id last when it is valid.
        return matchedIds ?: mutableListOf(
            getParam("sdkX_videoId"),
            getParam("sdkX_interstitialId"),
            getParam("sdkX_bannerId")
        ).apply {
            val splashId = getParam("sdkX_splashId")
            if (splashId.isValidValue()) add(splashId)
        }
    }
    return null
}

/**
 * Entries look like "ram<limit>:ids"; the first three characters are dropped and the rest is
 * parsed as the limit in MB. The first entry whose limit exceeds device RAM wins, so limits should
 * ascend. Example: 3000 MB with "ram2048:a,b,c;ram4096:d,e,f" returns d,e,f.
 */
private fun parseRamConfig(context: Context, config: String): List<String>? {
    val splashId = getParam("sdkX_splashId")
    val totalRamMb = getTotalRamMb(context)
    return config.split(";")
        .firstNotNullOfOrNull {
            val split = it.split(":")
            // Throws NumberFormatException when the text after the prefix is not an integer.
            val limit = split[0].substring(3).toInt()
            if (totalRamMb < limit) {
                split[1].split(",")
                    .map { s -> s.trim() }
                    .toMutableList()
                    .apply {
                        putParam("sdkX_videoId", this[0])
                        putParam("sdkX_interstitialId", this[1])
                        putParam("sdkX_bannerId", this[2])
                        if (size > 3) putParam("sdkX_splashId", this[3])
                        else if (splashId.isValidValue()) add(splashId)
                    }
            } else null
        }
}

private fun getTotalRamMb(context: Context): Int {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val memoryInfo = ActivityManager.MemoryInfo()
    activityManager.getMemoryInfo(memoryInfo)
    // totalMem is in bytes, so dividing twice by 1024 gives mebibytes before MemoryUtils.toMb
    // produces the Int result.
    val totalMemory = memoryInfo.totalMem
    return MemoryUtils.toMb(totalMemory.toDouble() / 1024 / 1024)
}

/**
 * Returns 2 for the two listed MaxError codes and 1 for every other code.
 */
fun classifyError(error: MaxError): Int {
    return when (error.code) {
        -2051, -1001 -> 2
        else -> 1
    }
}

/**
 * Returns null when only the static default exists, meaning neither a fetched value nor an in-app
 * default was set, so callers can tell unset apart from false.
 */
fun getRemoteBoolean(key: String): Boolean? {
    val remoteConfig = FirebaseRemoteConfig.getInstance()
    val value = remoteConfig.getValue(key)
    return if (value.source != FirebaseRemoteConfig.VALUE_SOURCE_STATIC) value.asBoolean()
    else null
}
