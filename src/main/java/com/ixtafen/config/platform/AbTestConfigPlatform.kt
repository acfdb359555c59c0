/*
 * Resolves config values for platforms that layer client-side conditional (A/B) parameters over a
 * remote source. loadParamsConfig parses the "params_config" JSON into per-key ConditionalConfig
 * entries and keeps its "multi_abTest" object. getConfigValue first asks findMatchingValue for a
 * filter-matched value and otherwise falls back to the subclass's fetchRemoteValue.
 * onConfigUpdated uses the same parsed entries to report bound A/B properties as user properties.
 * Until loadParamsConfig has run, abTestItems is empty, so conditional lookups can come only from
 * the secondary cache.
 */
package com.ixtafen.config.platform

import app.config2.ChainedConfigValue
import app.config2.ConfigValue
import app.config2.StaticConfigValue
import app.config3.ConditionalConfig
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.core.ConfigBase
import com.ixtafen.config.core.ConfigStore
import com.ixtafen.event.EwEventSDK
import com.ixtafen.pool.AppStatePool
import org.json.JSONObject
import logging2.DebugLog

abstract class AbTestConfigPlatform: BaseConfigPlatform() {

    private var multiAbTestJson: JSONObject? = null
    private val abTestItems = HashMap<String, ConditionalConfig>()

    /**
     * Evaluate the matching config value based on client-side filters.
     */
    private fun findMatchingValue(key: String): String? {
        // Locally parsed entries take precedence over the store's secondary cache for the same
        // key.
        val raw =
            abTestItems[key] ?: ConfigStore.instance.getSecondaryCache()[key] as ConditionalConfig?
        if (raw != null) {
            val conditionalValues = raw.conditionalValues ?: return null
            // Filters are tried in the map's iteration order and the first one whose
            // "$ft_<filterName>" flag reads true wins; for example, with {new_user: "B", paid:
            // "C"}, "$ft_new_user" false and "$ft_paid" true, the result is "C".
            for ((filterName, conditionValue) in conditionalValues) {
                val shouldApply =
                    AppStatePool.getBooleanWithDefault("\$ft_$filterName")
                if (!shouldApply) continue
                DebugLog.instance.ifEnabled()
                    ?.log("参数${key}匹配过滤器[${filterName}]成功，值=${conditionValue}")
                return conditionValue
            }
        }
        return null
    }

    protected fun loadParamsConfig() {
        // The lookup through this class's own getConfigValue means "params_config" itself can be
        // answered by a conditional match before the remote fetch.
        val rawConfig =
            ConfigBase.getConfigValue("params_config") ?: getConfigValue("params_config")
        val configJsonStr = rawConfig?.asString
        // A null or empty value leaves previously parsed items and multiAbTestJson untouched.
        if (configJsonStr.isNullOrEmpty()) return
        val root = try {
            JSONObject(configJsonStr).also { multiAbTestJson = it.optJSONObject("multi_abTest") }
        } catch (e: Exception) {
            return
        }
        // Top-level entries whose values are not JSON objects are skipped; parsed keys are added
        // or overwritten but never removed, so keys dropped from a later config remain.
        val iterator = root.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            root.optJSONObject(key)?.let { abTestItems[key] = ConditionalConfig.fromJson(it) }
        }
    }

    override fun onConfigUpdated(key: String, value: ConfigValue, isA: Boolean) {
        // Only remote-sourced updates are reported, and sources are compared by their underlying
        // value.
        if (value.valueSource.value != EwConfigSDK.ValueSource.REMOTE.value) return
            val item = abTestItems[key] ?: return
            val specific = item.bindProperty ?: return
            // The key must have a bound property that names a different key, and that property's
            // current value is what gets reported.
            if (specific == key) return


            val rawProperty = ConfigBase.getConfigValue(specific) ?: getConfigValue(specific)
            val propertyValue = rawProperty?.asString

            if (propertyValue.isNullOrEmpty()) return
            if (!isA && item.isBindOnlyFirst) return

            val multi = multiAbTestJson
            val usEvent = StringBuilder()

            // When multi_abTest lists the bound property, the report is the property value
            // followed by every other listed key whose mapped event name starts with that key's
            // prefix; for example, with {exp_a: "x", exp_b: "grp_"}, property exp_a = "v1" and
            // exp_b mapping to "grp_2", the result is "v1,grp_2". Otherwise it stays an empty
            // string, which setAbTestUserProperty ignores.
            if (multi?.has(specific) == true) {
                usEvent.append(propertyValue)
                multi.keys().forEach { mKey ->
                    if (mKey == specific) return@forEach
                    val prefix = multi.optString(mKey)
                    val eventName = EwEventSDK.mapEventName(mKey) ?: return@forEach
                    if (eventName.startsWith(prefix)) {
                        usEvent.append(',').append(eventName)
                    }
                }
            }

            setAbTestUserProperty(specific, propertyValue, item.isAppendAbTest, usEvent.toString())
    }

    /**
     * Final, so every subclass lookup goes through the conditional match first; matches are tagged
     * CONDITION rather than REMOTE.
     */
    final override fun getConfigValue(key: String): ChainedConfigValue? {
        return findMatchingValue(key)?.let {
            StaticConfigValue(EwConfigSDK.ValueSource.CONDITION, it)
        } ?: fetchRemoteValue(key)
    }

    /**
     * Returns null when the key has no parsed item.
     */
    override fun getAbTestFlag(key: String): Boolean? = abTestItems[key]?.changeValue

    abstract fun fetchRemoteValue(key: String): ChainedConfigValue?

}
