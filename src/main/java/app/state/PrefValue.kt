/*
 * Wraps one preference entry whose type is set by the runtime type of defaultValue, which also
 * caches the value after the first access. The getter runs loadValue, which reads preferences only
 * until loaded is set, then returns the cached value. The setter writes through and marks the
 * value as loaded. Once loaded, changes that other code makes to the stored entry are not seen by
 * this instance.
 */
package app.state

import android.content.Context
import com.ixtafen.policy.util.PolicyPrefs
import org.json.JSONArray
import org.json.JSONObject

class PrefValue<T>(
    private val context: Context,
    private val spName: String,
    private var defaultValue: T,
    private val initValueCallback: (() -> T)? = null
) {

    private var loaded = false

    var value: T
        get() {
            val result = loadValue(defaultValue)
            if (result != defaultValue) {
                defaultValue = result
            }
            return defaultValue
        }
        set(value) {
            // Writes when the value changed or nothing has been loaded yet, so a first set stores
            // even a value equal to the default; later equal sets are skipped.
            if (value != defaultValue || !loaded) {
                loaded = true
                val editor = PolicyPrefs.getPrefs(context).edit()
                when (value) {
                    is Int -> editor.putInt(spName, value)
                    is Boolean -> editor.putBoolean(spName, value)
                    is Float -> editor.putFloat(spName, value)
                    is Long -> editor.putLong(spName, value)
                    is String -> editor.putString(spName, value)
                    is JSONObject -> editor.putString(spName, value.toString())
                    is JSONArray -> editor.putString(spName, value.toString())
                }
                editor.apply()
                defaultValue = value
            }
        }

    @Suppress("UNCHECKED_CAST")
    private fun loadValue(_defaultValue: T): T {
        var value = _defaultValue
        if (!loaded) {
            val prefs = PolicyPrefs.getPrefs(context)
            // An existing entry is read with the getter matching the default's type. Example: a
            // default of 0L and a stored 5L make the first get return 5L and cache it.
            if (prefs.hasKey(spName)) {
                when (value) {
                    is Int -> value = prefs.getInt(spName, 0) as T
                    is Boolean -> value = prefs.getBoolean(spName, true) as T
                    is Float -> value = prefs.getFloat(spName, 0.0f) as T
                    is Long -> value = prefs.getLong(spName, 0L) as T
                    is String -> value = prefs.getString(spName, "") as T
                    is JSONObject -> value = JSONObject(prefs.getString(spName, "")) as T
                    is JSONArray -> value = JSONArray(prefs.getString(spName, "")) as T
                }
            } else {
                // With no entry, the callback's result is used, or the default when there is no
                // callback or it returns null; that value is written so later runs find the key.
                value = initValueCallback?.invoke() ?: value
                val editor = prefs.edit()
                when (value) {
                    is Int -> editor.putInt(spName, value)
                    is Boolean -> editor.putBoolean(spName, value)
                    is Float -> editor.putFloat(spName, value)
                    is Long -> editor.putLong(spName, value)
                    is String -> editor.putString(spName, value)
                }
                editor.apply()
            }
            loaded = true
        }
        return value
    }
}
