/*
 * Reads and writes preference values through entries pooled in AppStatePool under a key qualified
 * by file name. Every accessor goes through openEntry, which fetches the pooled entry, attaches a
 * PrefsHandler when the entry lacks flag 1, loads it, and passes any non-null value to
 * setValueAndFlush. Getters pass their default as that value and release the entry afterwards;
 * setDefault and putValue leave it unreleased and call setValue on it. getSharedPreferences caches
 * the platform SharedPreferences object in the same pool, keyed by file name.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences

import com.ixtafen.pool.AppStatePool
import com.ixtafen.pool.StateEntry

import handlers.PrefsHandler

object SharedPrefs {
    var defaultSpfName = "sp_ixtafen"
        private set

    @JvmStatic
    fun getString(key: String, spfName: String): String? {
        return getPref(key, null, spfName).stringValue
    }

    /**
     * Keys in the default file stay bare; others get a prefix, so key "count" in file "stats"
     * becomes "stats-count", which keeps same-named keys in different files apart in the pool.
     */
    private fun qualifyKey(key: String, spfName: String): String {
        return if (spfName != defaultSpfName) {
            "$spfName-$key"
        } else key
    }

    @JvmStatic
    fun getPref(key: String, value: Any?, spfName: String): StateEntry {
        return openEntry(key, value, spfName, true)
    }

    private fun openEntry(
        key: String,
        value: Any?,
        spfName: String,
        flush: Boolean
    ): StateEntry {
        val fullKey = qualifyKey(key, spfName)
        val entry = AppStatePool.instance.getState(fullKey, false)
        if (entry.lacksFlag(1)) {
            // The handler receives the bare key and file name, not the qualified pool key.
            entry.handler = PrefsHandler(key, spfName, null)
        }

        entry.load()
        value?.let {
            entry.setValueAndFlush(it, 100, false)
        }
        if (flush) entry.release()
        return entry
    }

    @JvmStatic
    fun setDefault(key: String, value: Any) {
        openEntry(key, null, defaultSpfName, false)
            .setValue(value)
    }

    @JvmStatic
    fun getBoolean(
        key: String,
        defaultValue: Boolean = false,
        spfName: String = defaultSpfName
    ) = getPref(key, defaultValue, spfName).booleanValue ?: defaultValue

    @JvmStatic
    fun getLong(
        key: String,
        defaultValue: Long = 0L,
        spfName: String = defaultSpfName
    ) = getPref(key, defaultValue, spfName).longValue ?: defaultValue

    @JvmStatic
    fun putValue(key: String, value: Any, spfName: String) {
        openEntry(key, null, spfName, false)
            .setValue(value)
    }

    @JvmStatic
    fun getInt(key: String, default: Int = 0, spfName: String = defaultSpfName): Int {
        return getPref(key, default, spfName).intValue ?: default
    }

    @JvmStatic
    fun getSharedPreferences(spfName: String): SharedPreferences? {
        // A cached instance is returned first; otherwise one is opened in private mode, cached
        // under spfName and returned, and the result is null only when no application is set.
        val pool = AppStatePool.instance
        (pool.getValue(spfName) as? SharedPreferences)
            ?.let { return it }

        AppStatePool.application
            ?.getSharedPreferences(spfName, Context.MODE_PRIVATE)
            ?.let {
                pool.setValue(spfName, it)
                return it
            }
        return null
    }
}
