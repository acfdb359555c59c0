/*
 * Wraps SharedPreferences reads so that a missing key or a stored value of another type gives back
 * the caller's default. Writes go through the standard Editor returned by edit().
 */
package com.ixtafen.policy.util

import android.content.SharedPreferences

/**
 * SharedPreferences wrapper that returns the default value for missing or unreadable keys.
 * @param instance
 */
internal class SharedPrefs(instance: SharedPreferences) {

    private var prefs = instance

    fun hasKey(key: String): Boolean = prefs.contains(key)

    fun getLong(key: String, defaultValue: Long): Long = getValue(key, defaultValue) { prefs, k, v -> prefs.getLong(k, v) }

    fun getString(key: String, defValue: String): String = getValue(key, defValue) { prefs, k, v ->
        prefs.getString(k, v)?:v
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = getValue(key, defaultValue) { prefs, k, v -> prefs.getBoolean(k, v) }

    fun getFloat(key: String, defaultValue: Float): Float = getValue(key, defaultValue) { prefs, k, v -> prefs.getFloat(k, v) }

    fun getInt(key: String, defaultValue: Int): Int = getValue(key, defaultValue) { prefs, k, v -> prefs.getInt(k, v) }

    /**
     * The getter runs only when the key exists. Any exception it throws, such as a
     * ClassCastException when getInt reads a key stored as a String, is swallowed, and the default
     * is returned.
     */
    fun <T> getValue(key: String, defaultValue: T, call: (prefs: SharedPreferences, key: String, value: T) -> T): T {
        var value = defaultValue
        if(prefs.contains(key)) {
            try {
                value = call(prefs, key, value)
            }catch (ignore: Exception){}
        }
        return value
    }

    fun edit(): SharedPreferences.Editor {
        return prefs.edit()
    }

}
