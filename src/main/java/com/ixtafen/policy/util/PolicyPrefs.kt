/*
 * Reads and writes primitive values in one private SharedPreferences file. Reads go through the
 * SharedPrefs wrapper from getPrefs, while each write opens its own editor on the same file. Every
 * put method writes a single key and returns nothing.
 */
package com.ixtafen.policy.util

import android.content.Context

object PolicyPrefs {

    private const val PrefsName = "ew_policy"

    internal fun getPrefs(context: Context): SharedPrefs {
        // A new wrapper is built on every call, so callers should not hold any state in it between
        // calls.
        return SharedPrefs(context.getSharedPreferences(PrefsName, Context.MODE_PRIVATE))
    }

    fun getLong(context: Context, key: String, defValue: Long): Long {
        return getPrefs(context).getLong(key, defValue)
    }

    fun putLong(context: Context, key: String, value: Long) {
        val editor = context.getSharedPreferences(PrefsName, Context.MODE_PRIVATE).edit()
        editor.putLong(key, value)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // no error reaches the caller.
        editor.apply()
    }

    fun getInt(context: Context, key: String, defValue: Int): Int {
        return getPrefs(context).getInt(key, defValue)
    }

    fun putInt(context: Context, key: String, value: Int) {
        val editor = context.getSharedPreferences(PrefsName, Context.MODE_PRIVATE).edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun putString(context: Context, key: String, value: String) {
        val editor = context.getSharedPreferences(PrefsName, Context.MODE_PRIVATE).edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun putBoolean(context: Context, key: String, value: Boolean) {
        val editor = context.getSharedPreferences(PrefsName, Context.MODE_PRIVATE).edit()
        editor.putBoolean(key, value)
        editor.apply()
    }
}
