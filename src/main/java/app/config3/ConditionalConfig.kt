/*
 * Builds a ConditionalConfig from a JSON object: parse reads optional flags and a binding
 * property, then turns conditional_Values into FilterCondition objects through addConditions. Keys
 * that are absent or JSON null keep their defaults: null for changeValue and bindProperty, false
 * for the two booleans. An exception in any of the first three read steps returns at once with
 * what was read so far. Failures while reading conditions are swallowed, and the conditions
 * already added are kept.
 */
package app.config3

import org.json.JSONArray
import org.json.JSONObject
import app.filter.FilterCondition

/**
 * conditionalValues stays null unless conditional_Values is an array or an object, so null and an
 * empty list come from different inputs.
 */
class ConditionalConfig(
    val changeValue: Boolean?,
    val bindProperty: String?,
    val bindOnlyFirst: Boolean,
    val appendAbTest: Boolean,
    val conditionalValues: ArrayList<FilterCondition>?
) {

    companion object {
        fun parse(jsonObject: JSONObject): ConditionalConfig {
            var changeValue: Boolean? = null
            var bindProperty: String? = null
            var bindOnlyFirst = false
            var appendAbTest = false
            var conditionalValues: ArrayList<FilterCondition>? = null
            try {
                // isNull is true for a missing key and for an explicit null, so both give a null
                // changeValue; a value optBoolean cannot read as a boolean gives false.
                changeValue = if (!jsonObject.isNull("change_value")) {
                    jsonObject.optBoolean("change_value", false)
                } else null
            } catch (e: Exception) {
                return ConditionalConfig(
                    changeValue,
                    bindProperty,
                    bindOnlyFirst,
                    appendAbTest,
                    conditionalValues
                )
            }
            try {
                bindProperty = if (!jsonObject.isNull("bind_property")) {
                    jsonObject.optString("bind_property")
                } else null
                bindOnlyFirst = if (!jsonObject.isNull("bind_OnlyFirst")) {
                    jsonObject.optBoolean("bind_OnlyFirst")
                } else false
            } catch (ignore: Exception) {
                return ConditionalConfig(
                    changeValue,
                    bindProperty,
                    bindOnlyFirst,
                    appendAbTest,
                    conditionalValues
                )
            }
            try {
                appendAbTest = if (!jsonObject.isNull("append_AbTest")) {
                    jsonObject.optBoolean("append_AbTest")
                } else false
            } catch (ignore: Exception) {
                return ConditionalConfig(
                    changeValue,
                    bindProperty,
                    bindOnlyFirst,
                    appendAbTest,
                    conditionalValues
                )
            }

            // Only an array of condition objects or a single condition object is used; any other
            // type leaves conditionalValues null.
            val value = try {
                jsonObject.opt("conditional_Values")
            } catch (ignore: Exception) {
                null
            }
            if (value is JSONArray) {
                try {
                    val valueJsonArray: JSONArray = value
                    conditionalValues = ArrayList(2)
                    val length = valueJsonArray.length()
                    // Entries that are not objects make optJSONObject return null and are skipped;
                    // an exception partway through ends the loop but keeps the list built so far.
                    for (j in 0 until length) {
                        val conditionalObject: JSONObject? =
                            valueJsonArray.optJSONObject(j)
                        if (conditionalObject != null) {
                            addConditions(conditionalObject, conditionalValues)
                        }
                    }
                } catch (ignore: Exception) {
                }
            } else if (value is JSONObject) {
                try {
                    val valueObject: JSONObject = value
                    conditionalValues = ArrayList(1)
                    addConditions(valueObject, conditionalValues)
                } catch (ignore: Exception) {
                }
            }
            return ConditionalConfig(
                changeValue,
                bindProperty,
                bindOnlyFirst,
                appendAbTest,
                conditionalValues
            )
        }

        /**
         * Adds one FilterCondition per filter, each paired with the same value as a string, and
         * adds nothing when value or filters is missing. Example: value 3 with filters a and b
         * adds create(a, "3") and create(b, "3").
         */
        private fun addConditions(obj: JSONObject, list: ArrayList<FilterCondition>) {
            val value = obj.opt("value")
            if (value != null) {
                val filters = obj.opt("filters")
                if (filters != null) {
                    if (filters is JSONArray) {
                        val length = filters.length()
                        for (i in 0 until length) {
                            val filter = filters.getString(i)
                            filter?.let {
                                list.add(FilterCondition.create(it, value.toString()))
                            }
                        }
                    } else if (filters is String) {
                        list.add(FilterCondition.create(filters, value.toString()))
                    }
                }
            }
        }
    }

}
