/*
 * Decides one value for each named parameter by checking a remote JSON config against the device's
 * own state. load runs four steps in a fixed order. First it restores A/B test assignments from
 * SharedPrefs. Next it builds the variables map from app info plus any random variables the config
 * declares. Then it evaluates each named filter into filterResults. Last, for each parameter, it
 * keeps the first conditional value whose filters all passed, storing it in valueInfos for
 * getValueInfo. All state sits in static maps that persist across calls to load.
 */
package com.ixtafen.service.core;

import androidx.annotation.Keep;

import app.info.AppInfo;
import app.core.CoreSdk;
import app.sdk.SharedPrefs;
import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.service.core.info.ValueInfo;
import com.vdurmont.semver4j.Semver;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, and being abstract the class cannot be created with new directly.
 */
abstract class RuleConfig {
    /**
     * Read once when the class initialises; it supplies the version, first version and install
     * date used as built-in variables.
     */
    private static final AppInfo appInfo = CoreSdk.getSdkModules();
    /**
     * Maps a variable name to its value and type. A filter key found here is treated as a
     * condition on that variable rather than as an operator.
     */
    private static final Map<String, VariableInfo> variables = new HashMap<>();
    /**
     * Maps a filter name to its outcome for the current load. Conditional values refer to filters
     * only by name, through checkFilters. Entries are overwritten but not cleared, so a filter
     * missing from a later config keeps its earlier result.
     */
    private static final Map<String, Boolean> filterResults = new HashMap<>();
    /**
     * Maps a parameter key to the ValueInfo chosen for it. load overwrites keys present in the new
     * config, and only clearParameters empties the map.
     */
    private static final Map<String, ValueInfo> valueInfos = new HashMap<>();
    /**
     * Maps a parameter key to the A/B plan this device joined for it. It is restored from
     * SharedPrefs only while empty and written back each time a new plan is joined.
     */
    private static final Map<String, ABTestInfo> abTests = new HashMap<>();

    private static void logVariables() {
        if (CoreSdk.isDebug()) {
            StringBuilder sb = new StringBuilder();
            sb.append("【在线参数变量】\n");
            for (String variablesKey : variables.keySet()) {
                final VariableInfo variableInfo = variables.get(variablesKey);
                if (variableInfo != null) {
                    sb.append("【变量】")
                            .append(variablesKey).append("=").append(variableInfo.value).append("\n");
                }
            }
            logDebug(sb.toString());
        }
    }

    /**
     * Built-in variables are put first and custom ones after, so a custom variable with the same
     * name replaces the built-in. Custom values are random but cached per name in SharedPrefs, so
     * one device keeps the same draw across loads and restarts.
     */
    private static void initVariables(JSONObject jsonObject, boolean isTest) {
        variables.put("version", new VariableInfo(appInfo.getVersion(), ValueType.Version));
        variables.put("platform", new VariableInfo("android", ValueType.String));
        variables.put("channel", new VariableInfo(CoreSdk.getChannel(), ValueType.String));
        variables.put("first_channel", new VariableInfo(CoreSdk.getSdkModules().getChannel(), ValueType.String));
        // Formatting today as yyyy-MM-dd and parsing it back drops the time of day, giving millis
        // at local midnight as a long, which the Date comparisons expect.
        variables.put("date", new VariableInfo(parseDate(today()), ValueType.Date));
        variables.put("region", new VariableInfo(getRegion(), ValueType.String));
        // Whole days since the install date. If that date fails to parse, parseDate returns 0 and
        // the count runs from the epoch instead.
        variables.put("days", new VariableInfo(daysSince(parseDate(appInfo.getInstallDate())), ValueType.Integer));
        variables.put("first_version", new VariableInfo(appInfo.getFirstVersion(), ValueType.Version));
        variables.put("isTest", new VariableInfo(isTest, ValueType.Boolean));

        if (jsonObject.has("variables")) {
            try {
                JSONObject jsonObjectVariables = jsonObject.getJSONObject("variables");
                Iterator<String> keys = jsonObjectVariables.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = jsonObjectVariables.get(key);
                    if (value instanceof JSONObject) {
                        JSONObject valueJSONObject = jsonObjectVariables.getJSONObject(key);
                        // An object with "$random": [low, high] defines an integer variable. Other
                        // object forms are ignored.
                        if (valueJSONObject.has("$random")) {
                            JSONArray jsonArray = valueJSONObject.getJSONArray("$random");
                            // Only a two-element range is used; any other length leaves the
                            // variable undefined, so filters naming it take the operator branch in
                            // matchFilter.
                            if (jsonArray.length() == 2) {
                                // -1 is the "not cached" default, and any negative cached value is
                                // treated as absent and drawn again.
                                int cacheValue = readCachedInt(key, -1);
                                if (cacheValue < 0) {
                                    int r0 = jsonArray.getInt(0);
                                    int r1 = jsonArray.getInt(1);
                                    // Math.random is in [0, 1), so the result lies in [r0, r1)
                                    // after truncation. Example: [0, 100] with a draw of 0.4567
                                    // gives 0 + 45.67, truncated to 45.
                                    int random = (int)(r0 + Math.random() * (r1 - r0));
                                    cacheValue = random;
                                    cacheInt(key, cacheValue);
                                }
                                variables.put(key, new VariableInfo(cacheValue, ValueType.Integer));
                            }
                        }
                    } else if (value instanceof String) {
                        // The string "$rand" defines a float in [0, 1). It is typed Double but
                        // stored as a Float object, which is why the Double comparisons cast the
                        // value with (float).
                        if ("$rand".equals(jsonObjectVariables.getString(key))) {
                            float cacheValue = readCachedFloat(key, -1);
                            if (cacheValue < 0) {
                                cacheValue = (float) Math.random();
                                cacheFloat(key, cacheValue);
                            }
                            variables.put(key, new VariableInfo(cacheValue, ValueType.Double));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        logVariables();
    }

    /**
     * Every cached random value lives under "com.service.value_" plus the variable name, so
     * renaming a variable in the config gives it a fresh draw.
     */
    private static int readCachedInt(String key, int value) {
        return SharedPrefs.getInt("com.service.value_" + key, value);
    }

    private static void cacheInt(String key, int value) {
        SharedPrefs.putInt("com.service.value_" + key, value);
    }

    private static float readCachedFloat(String key, float value) {
        return SharedPrefs.getFloat("com.service.value_" + key, value);
    }

    private static void cacheFloat(String key, float value) {
        SharedPrefs.putFloat("com.service.value_" + key, value);
    }

    /**
     * A filter given as an object passes only if all its conditions hold. A filter given as an
     * array passes if any element passes. Values of other kinds get no entry, and checkFilters
     * fails any value that names them.
     */
    private static void loadFilters(JSONObject jsonObject) {
        if (jsonObject.has("filters")) {
            try {
                JSONObject jsonObjectFilter = jsonObject.getJSONObject("filters");
                Iterator<String> keys = jsonObjectFilter.keys();
                while (keys.hasNext()) {
                    String filterName = keys.next();
                    Object value = jsonObjectFilter.get(filterName);
                    if (value instanceof JSONObject) {
                        final boolean filterResult = matchFilter((JSONObject) value);
                        filterResults.put(filterName, filterResult);
                    } else if (value instanceof JSONArray) {
                        final JSONArray jsonValue = (JSONArray) value;
                        final int length = jsonValue.length();
                        boolean filterResult = false;
                        for (int i = 0; i < length; i++) {
                            // Every element must be a JSON object; otherwise getJSONObject throws
                            // and the outer catch skips all remaining filters.
                            filterResult = matchFilter(jsonValue.getJSONObject(i));
                            if (filterResult) {
                                filterResults.put(filterName, true);
                                break;
                            }
                        }
                        // Written on every load; an empty array, or one with no matching element,
                        // yields false.
                        filterResults.put(filterName, filterResult);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        logFilters();
    }

    /**
     * Every key must pass for the object to pass, so an empty object passes. A key that names a
     * variable is a condition. Otherwise only $and, $or and $not are acted on, and any other key
     * is ignored. A JSONException on one key is logged and that key counts as passed.
     */
    private static boolean matchFilter(JSONObject json) {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (hasVariable(key)) {
                try {
                    final Object value = json.get(key);
                    final boolean checkOk;
                    // An object value holds operators on the variable, as in {"days": {"$gte":
                    // 7}}. A plain value or an array goes through matchEquals as $eq or $in.
                    if (value instanceof JSONObject) {
                        checkOk = matchObjectVariable(key, (JSONObject) value);
                    } else {
                        checkOk = matchVariable(key, value);
                    }
                    if (!checkOk) {
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    switch (key) {
                        case "$and":
                            // The value of $and, $or and $not must be a JSON object, which is
                            // evaluated as a nested filter.
                            if (!matchAnd(json.getJSONObject(key))) {
                                return false;
                            }
                            break;
                        case "$or":
                            if (!matchOr(json.getJSONObject(key))) {
                                return false;
                            }
                            break;
                        case "$not":
                            if (!notMatch(json.getJSONObject(key))) {
                                return false;
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    private static boolean hasVariable(String name) {
        return variables.containsKey(name);
    }

    private static boolean matchVariable(String name, Object value) {
        if (variables.containsKey(name)) {
            final VariableInfo variableInfo = variables.get(name);
            if (variableInfo != null) {
                return matchEquals(variableInfo.value, value, variableInfo.type);
            }
        }
        return false;
    }

    /**
     * An array means membership. For example, "channel": ["a", "b"] passes when the channel is a
     * or b. Any other value means equality.
     */
    private static boolean matchEquals(Object variable, Object filter, ValueType type) {
        if (filter instanceof JSONArray) {
            return matchArray(variable, (JSONArray) filter, "$in", type);
        } else {
            return matchValue(variable, filter, "$eq", type);
        }
    }

    /**
     * Picks the comparison by the variable's declared type, then casts both sides. The filter
     * value's runtime class must fit the cast for that type, such as String for String and
     * Version, and Integer for Integer. A mismatch throws ClassCastException, which the
     * JSONException handlers above do not catch.
     */
    private static boolean matchValue(Object variableValue, Object filterValue, String action, ValueType type) {
        switch (type) {
            case String:
                return compareString((String) variableValue, (String) filterValue, action);
            case Float:
                // Going through String.valueOf lets an integer or decimal JSON number be compared
                // as a float.
                return compareFloat((float) variableValue, Float.parseFloat(String.valueOf(filterValue)), action);
            case Version:
                return compareVersion((String) variableValue, (String) filterValue, action);
            case Integer:
                return compareInt((int) variableValue, (int) filterValue, action);
            case Boolean: {
                // The action is ignored, so only identity is tested. A mismatch breaks to the
                // final identity comparison, which also yields false.
                if (variableValue == filterValue) {
                    return true;
                }
            }
            break;
            case Double: {
                // The variable is the Float stored for a "$rand" variable. Integer and Double
                // filters are widened to double, and a Float filter is compared as a float.
                // Example: a draw of 0.25 with {"$lt": 0.5} compares 0.25 < 0.5 and passes. A
                // filter of any other type falls to the identity comparison.
                if (filterValue instanceof Integer) {
                    return compareDouble((float) variableValue, Double.parseDouble(String.valueOf(filterValue)), action);
                } else if (filterValue instanceof Double) {
                    return compareDouble((float) variableValue, Double.parseDouble(String.valueOf(filterValue)), action);
                } else if (filterValue instanceof Float) {
                    return compareFloat((float) variableValue, Float.parseFloat(String.valueOf(filterValue)), action);
                }
            }
            break;
            case Date: {
                // A string filter is read as yyyy-MM-dd, giving local midnight in millis, and a
                // Long filter is taken as millis directly. Either is compared with the stored
                // millis value.
                if (filterValue instanceof String) {
                    return compareLong((long) variableValue, parseDate(filterValue.toString()), action);
                } else if (filterValue instanceof Long) {
                    return compareLong((long) variableValue, (long) filterValue, action);
                }
            }
            break;
            default:
                return true;
        }
        // Reached only from the Boolean, Double and Date cases when none of their branches
        // returned.
        return variableValue == filterValue;
    }

    /**
     * Each compareX method maps the six actions to the operator of the same meaning. An action
     * outside these six returns false.
     */
    private static boolean compareLong(long variableValue, long filterValue, String action) {
        switch (action) {
            case "$ne":
                return variableValue != filterValue;
            case "$gt":
                return variableValue > filterValue;
            case "$lt":
                return variableValue < filterValue;
            case "$gte":
                return variableValue >= filterValue;
            case "$lte":
                return variableValue <= filterValue;
            case "$eq":
                return variableValue == filterValue;
        }
        return false;
    }

    private static boolean compareFloat(float variableValue, float filterValue, String action) {
        switch (action) {
            case "$ne":
                return variableValue != filterValue;
            case "$gt":
                return variableValue > filterValue;
            case "$lt":
                return variableValue < filterValue;
            case "$gte":
                return variableValue >= filterValue;
            case "$lte":
                return variableValue <= filterValue;
            case "$eq":
                return variableValue == filterValue;
        }
        return false;
    }

    private static boolean compareDouble(double variableValue, double filterValue, String action) {
        switch (action) {
            case "$ne":
                return variableValue != filterValue;
            case "$gt":
                return variableValue > filterValue;
            case "$lt":
                return variableValue < filterValue;
            case "$gte":
                return variableValue >= filterValue;
            case "$lte":
                return variableValue <= filterValue;
            case "$eq":
                return variableValue == filterValue;
        }
        return false;
    }

    /**
     * Every action except $regex ignores case. $regex uses String.matches, which must match the
     * whole string and is case-sensitive, so region "cn" passes "c.*" but fails "c". Ordering is
     * lexicographic, so "B" is greater than "a".
     */
    private static boolean compareString(String variableValue, String filterValue, String action) {
        switch (action) {
            case "$ne":
                return !variableValue.equalsIgnoreCase(filterValue);
            case "$gt":
                return variableValue.compareToIgnoreCase(filterValue) > 0;
            case "$lt":
                return variableValue.compareToIgnoreCase(filterValue) < 0;
            case "$gte":
                return variableValue.compareToIgnoreCase(filterValue) >= 0;
            case "$lte":
                return variableValue.compareToIgnoreCase(filterValue) <= 0;
            case "$eq":
                return variableValue.equalsIgnoreCase(filterValue);
            case "$regex":
                return variableValue.matches(filterValue);
        }
        return false;
    }

    /**
     * Except for $regex, both strings are parsed as Semver before the action is looked at. $eq and $ne compare the
     * raw text ignoring case, not the parsed versions, so two spellings of the same version count
     * as different.
     */
    private static boolean compareVersion(String variableVersion, String filterVersion, String action) {
        if ("$regex".equals(action)) {
            return variableVersion.matches(filterVersion);
        }
        // Example for the ordered actions: "1.10.0" $gt "1.9.0" is true, because the numeric parts
        // are compared, whereas a plain string comparison would put "1.10.0" first.
        final Semver variableSemver = new Semver(variableVersion);
        final Semver filterSemver = new Semver(filterVersion);
        switch (action) {
            case "$ne":
                return !variableVersion.equalsIgnoreCase(filterVersion);
            case "$gt":
                return variableSemver.isGreaterThan(filterSemver);
            case "$lt":
                return variableSemver.isLowerThan(filterSemver);
            case "$gte":
                return variableSemver.isGreaterThanOrEqualTo(filterSemver);
            case "$lte":
                return variableSemver.isLowerThanOrEqualTo(filterSemver);
            case "$eq":
                return variableVersion.equalsIgnoreCase(filterVersion);
            case "$regex":
                return variableVersion.matches(filterVersion);
        }
        return false;
    }

    /**
     * Example: days 10 with {"$gte": 7} passes, and with {"$lt": 7} fails.
     */
    private static boolean compareInt(int variableValue, int filterValue, String action) {
        switch (action) {
            case "$ne":
                return variableValue != filterValue;
            case "$gt":
                return variableValue > filterValue;
            case "$lt":
                return variableValue < filterValue;
            case "$gte":
                return variableValue >= filterValue;
            case "$lte":
                return variableValue <= filterValue;
            case "$eq":
                return variableValue == filterValue;
        }
        return false;
    }

    /**
     * A filter object already requires all its keys, so $and only groups conditions under one key
     * and gives the same result as the group on its own.
     */
    private static boolean matchAnd(JSONObject filter) {
        return matchFilter(filter);
    }

    /**
     * Each key is evaluated as its own single-key filter, and the first that passes makes the
     * whole $or pass. Keys that are neither variables nor start with "$" are skipped, and an empty
     * or fully skipped group fails. Example: {"channel": "x", "days": {"$gte": 7}} with channel
     * "a" and days 10 fails on channel but passes on days, so the $or passes.
     */
    private static boolean matchOr(JSONObject filter) {
        Iterator<String> keys = filter.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A "$" key other than $and, $or or $not passes through here. matchFilter ignores it,
            // so its single-key filter passes and the $or returns true.
            if (!hasVariable(key) && !key.startsWith("$")) {
                continue;
            }
            try {
                if (matchFilter(new JSONObject().put(key, filter.get(key)))) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Inverts the nested filter as a whole, so {"$not": {"a": 1, "b": 2}} passes unless both
     * conditions hold.
     */
    private static boolean notMatch(JSONObject filter) {
        return !matchFilter(filter);
    }

    private static boolean matchObjectVariable(String name, JSONObject filter) {
        if (variables.containsKey(name)) {
            final VariableInfo variableInfo = variables.get(name);
            if (variableInfo != null) {
                return matchAllConditions(variableInfo.value, filter, variableInfo.type);
            }
        }
        return false;
    }

    /**
     * Each key is an action applied to the same variable, and all must pass. Example: days 10 with
     * {"$gte": 7, "$lt": 30} passes both. An array value goes to matchArray with the key as its
     * action, as in {"$between": [1, 5]} or {"$nin": [...]}. A key that throws JSONException is
     * logged and skipped.
     */
    private static boolean matchAllConditions(Object value, JSONObject jsonObject, ValueType type) {
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                Object jsonObjectValue = jsonObject.get(key);
                boolean checkOk;
                if (jsonObjectValue instanceof JSONArray) {
                    checkOk = matchArray(value, (JSONArray) jsonObjectValue, key, type);
                } else {
                    checkOk = matchValue(value, jsonObjectValue, key, type);
                }
                if (!checkOk) {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                IxtafenLog.e("checkOperator", e);
            }
        }
        return true;
    }

    /**
     * The raw JSON elements go into a HashSet, so membership uses equals between the variable's
     * object and each element. Types must match as well as values: an Integer variable matches
     * only an Integer element, and strings match case-sensitively, unlike compareString.
     */
    private static boolean matchArray(Object variableValue, JSONArray jsonArray, String action, ValueType type) {
        Set<Object> set = null;
        int length = jsonArray.length();
        try {
            set = new HashSet<>();
            for (int i = 0; i < length; i++) {
                set.add(jsonArray.get(i));
            }
            return matchSet(variableValue, set, action, type);
        } catch (JSONException e) {
            e.printStackTrace();
            IxtafenLog.e("checkOperatorArray", e);
            return false;
        }
    }

    /**
     * $in and $nin/$notIn test membership. $between takes the first two elements of the set. A
     * HashSet does not keep the JSON order, so the bounds are compared through min and max or both
     * orderings. String and Boolean types, and any unknown action, return false.
     */
    private static boolean matchSet(Object variableValue, Set<Object> set, String action, ValueType type) {
        switch (action) {
            case "$in":
                return set.contains(variableValue);
            case "$nin":
            case "$notIn":
                return !set.contains(variableValue);
            case "$between":
                Object[] objects = set.toArray();
                // Example: Integer bounds [10, 1] with days 5 give min 1 and max 10. Since 1 <= 5
                // <= 10, the check passes whichever element comes out first.
                Object before = objects[0];

                Object after = objects[1];
                switch (type) {
                    case Float: {
                        float beforeFloat = Float.parseFloat(String.valueOf(before));
                        float afterFloat = Float.parseFloat(String.valueOf(after));
                        float variableFloat = Float.parseFloat(String.valueOf(variableValue));
                        if (variableFloat >= Math.min(beforeFloat, afterFloat)
                                && variableFloat <= Math.max(beforeFloat, afterFloat)) {
                            return true;
                        }
                    }
                    break;
                    case Double: {
                        double beforeDouble = Double.parseDouble(String.valueOf(before));
                        double afterDouble = Double.parseDouble(String.valueOf(after));
                        double variableDouble = Double.parseDouble(String.valueOf(variableValue));
                        if (variableDouble >= Math.min(beforeDouble, afterDouble)
                                && variableDouble <= Math.max(beforeDouble, afterDouble)) {
                            return true;
                        }
                    }
                    break;
                    case Version: {
                        final Semver beforeVersion = new Semver(String.valueOf(before));
                        final Semver afterVersion = new Semver(String.valueOf(after));
                        final Semver variableVersion = new Semver(String.valueOf(variableValue));
                        // the set does not keep the order of the two bounds
                        if ((variableVersion.isGreaterThanOrEqualTo(beforeVersion) && variableVersion.isLowerThanOrEqualTo(afterVersion))
                                || (variableVersion.isGreaterThanOrEqualTo(afterVersion) && variableVersion.isLowerThanOrEqualTo(beforeVersion))) {
                            return true;
                        }
                    }
                    break;
                    case Integer: {
                        int beforeInt = Integer.parseInt(String.valueOf(before));
                        int afterInt = Integer.parseInt(String.valueOf(after));
                        int variableInt = Integer.parseInt(String.valueOf(variableValue));
                        if (variableInt >= Math.min(beforeInt, afterInt)
                                && variableInt <= Math.max(beforeInt, afterInt)) {
                            return true;
                        }
                    }
                    break;
                    case Date: {
                        // Each bound may be a yyyy-MM-dd string or a millis number. The variable
                        // is already millis.
                        long beforeLong = before instanceof String ? parseDate((String) before) : Long.parseLong(String.valueOf(before));
                        long afterLong = after instanceof String ? parseDate((String) after) : Long.parseLong(String.valueOf(after));
                        long variableLong = Long.parseLong(String.valueOf(variableValue));
                        if (variableLong >= Math.min(beforeLong, afterLong)
                                && variableLong <= Math.max(beforeLong, afterLong)) {
                            return true;
                        }
                    }
                    break;
                }
                break;
            default:
                return false;
        }

        return false;
    }

    /**
     * Current local date as yyyy-MM-dd. The cast gives access to applyPattern, and Locale.ENGLISH
     * keeps the digits ASCII.
     */
    private static String today() {
        Date date = new Date();
        final SimpleDateFormat dateInstance = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
        //---设置要获取到什么样的时间---
        dateInstance.applyPattern("yyyy-MM-dd");
        //---获取String类型的时间---
        return dateInstance.format(date);
    }

    private static String getRegion() {
        return Locale.getDefault().getCountry().toLowerCase();
    }

    /**
     * Integer division truncates toward zero. Example: 2.5 days of millis gives (216,000,000 /
     * 1000 / 3600 / 24) = 2. A time in the future gives a negative count.
     */
    private static int daysSince(long time) {
        return (int) ((System.currentTimeMillis() - time) / 1000 / 3600 / 24);
    }

    /**
     * Returns millis for local midnight of the given yyyy-MM-dd date, or 0 when parsing fails. A
     * new formatter is built on each call rather than shared.
     */
    private static long parseDate(String s) {
        final SimpleDateFormat dateInstance = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
        dateInstance.applyPattern("yyyy-MM-dd");
        try {
            Date date = dateInstance.parse(s);
            if (date != null) {
                return date.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Each parameter needs value_type, default_value and conditional_values, while remark is
     * optional. A missing field throws, which skips every later parameter and the debug log, but
     * parameters already stored stay.
     */
    private static void loadParameters(JSONObject jsonObjectJson) {
        if (jsonObjectJson.has("parameters")) {
            try {
                JSONObject jsonObjectParameters = jsonObjectJson.getJSONObject("parameters");
                Iterator<String> keys = jsonObjectParameters.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject json = jsonObjectParameters.getJSONObject(key);
                    String remark = json.optString("remark");
                    String valueType = json.getString("value_type");
                    Object defaultValue = json.get("default_value");
                    JSONArray jsonArrayConditionalValues = json.getJSONArray("conditional_values");
                    // chooseValue returns a ValueInfo even when nothing matches, so every parsed
                    // parameter gets an entry carrying its default_value and metadata.
                    final ValueInfo valueInfo = chooseValue(key, jsonArrayConditionalValues);
                    valueInfo.remark = remark;
                    valueInfo.valueType = valueType;
                    valueInfo.defaultValue = defaultValue;

                    valueInfos.put(key, valueInfo);
                }
                logRouteParameters();
            } catch (JSONException e) {
                e.printStackTrace();
                IxtafenLog.e("解析在线参数", e);
            }
        }
    }

    /**
     * Scans the conditional values in array order and returns the first accepted one, with
     * valueTitle set to its index. Example: if value 0's filters fail and value 1's pass, the
     * result has valueTitle "1" and value 1's value. If none is accepted, or the array is
     * malformed, it returns an empty ValueInfo.
     */
    private static ValueInfo chooseValue(String key, JSONArray jsonArrayValues) {
        try {
            int length = jsonArrayValues.length();
            logDebug("开始遍历所有value：数量" + length);
            for (int i = 0; i < length; i++) {
                final JSONObject valueItem = jsonArrayValues.getJSONObject(i);
                final String valueTitle = String.valueOf(i);
                Object value = valueItem.get("value");
                final String type = valueItem.optString("type");
                if ("abtesting".equals(type)) {
                    // region ABTest
                    final String exp = valueItem.getString("name");
                    final String variant = valueItem.getString("variant");
                    final String abTestName = exp + "_" + variant;
                    // Assignments are keyed by parameter, so a device holds at most one plan per
                    // parameter, named experiment_variant.
                    ABTestInfo oldAbTest = getAbTest(key);
                    if (oldAbTest == null) {
                        // Joining a plan requires its filters to pass. The assignment is persisted
                        // at once, so later loads recognise it.
                        boolean checkOk = checkFilters(valueItem);
                        if (checkOk) {
                            logDebug("第" + i + "个value，条件检查通过，参与ABTest:" + abTestName);
                            ABTestInfo info = new ABTestInfo();
                            info.plan = abTestName;
                            info.name = key;
                            abTests.put(key, info);
                            saveAbTestHistory();
                            ValueInfo result = new ValueInfo();
                            result.valueTitle = valueTitle;
                            result.exp  = exp;
                            result.name = exp;
                            result.variant = variant;
                            result.isABTest = true;
                            result.abTestName = abTestName;
                            result.value = value;
                            return result;
                        } else {
                            logDebug("第" + i + "个value，条件检查不通过，继续判断下个:" + abTestName);
                        }
                    } else {
                        // An enrolled device gets the item whose plan matches its stored one, and
                        // that item's filters are not rechecked. The device therefore keeps its
                        // variant even if its filters stop passing.
                        if (oldAbTest.plan.equals(abTestName)) {
                            logDebug("已参与的ABTest:" + abTestName);
                            ValueInfo result = new ValueInfo();
                            result.isABTest = true;
                            result.valueTitle = valueTitle;
                            result.exp  = exp;
                            result.name = exp;
                            result.variant = variant;
                            result.abTestName = abTestName;
                            result.value = value;
                            return result;
                        } else {
                            // The loop goes on, so a later value that is not A/B can still be
                            // chosen.
                            logDebug("拒绝参与ABTest:" + abTestName + "，因为已参与ABTest:" + oldAbTest.plan);
                        }
                    }
                    // endregion
                } else {
                    boolean checkOk = checkFilters(valueItem);
                    if (checkOk) {
                        logDebug("第" + i + "个value，条件检查通过");
                        ValueInfo result = new ValueInfo();
                        result.isABTest = false;
                        result.valueTitle = valueTitle;
                        result.value = value;
                        return result;
                    } else {
                        logDebug("第" + i + "个value，条件检查不通过，继续判断下个value");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            IxtafenLog.e("chooseFilter", e);
        }
        return new ValueInfo();
    }

    private static ABTestInfo getAbTest(String key) {
        if (abTests.containsKey(key)) {
            return abTests.get(key);
        }
        return null;
    }

    /**
     * Rewrites the whole map as one JSON string on each call. Within this file filter is only ever
     * set from loaded history, and org.json's put drops the key when the value is null.
     */
    private static void saveAbTestHistory() {
        if (!abTests.isEmpty()) {
            final JSONObject jsonObject = new JSONObject();
            for (String key : abTests.keySet()) {
                final ABTestInfo abTestInfo = abTests.get(key);
                if (abTestInfo != null) {
                    try {
                        JSONObject item = new JSONObject();
                        item.put("name", abTestInfo.name);
                        item.put("plan", abTestInfo.plan);
                        item.put("filter", abTestInfo.filter);
                        jsonObject.put(key, item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            SharedPrefs.putString("ixtafen_service_ab_test_history", jsonObject.toString());
        }
    }

    /**
     * Reads the stored history only while the map is empty, so after the first load the in-memory
     * map is the source of truth for the rest of the process.
     */
    private static void loadAbTestHistory() {
        if (abTests.isEmpty()) {
            final String jsonString = SharedPrefs.getString("ixtafen_service_ab_test_history", null);
            if (jsonString != null) {
                try {
                    final JSONObject jsonObject = new JSONObject(jsonString);
                    final Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        final String key = keys.next();
                        final JSONObject item = jsonObject.getJSONObject(key);
                        // Fields missing from a stored item become null through optStringValue
                        // rather than failing the item.
                        final String abTestName = optStringValue(item, "name");
                        final String plan = optStringValue(item, "plan");
                        final String filter = optStringValue(item, "filter");
                        ABTestInfo info = new ABTestInfo();
                        info.name = abTestName;
                        info.plan = plan;
                        info.filter = filter;
                        abTests.put(key, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String optStringValue(JSONObject jsonObject, String key) {
        if (jsonObject.has(key)) {
            try {
                return jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Every named filter must exist in filterResults and be true, and an empty list passes. If the
     * value has no "filters" array, getJSONArray throws, the catch falls through, and the method
     * returns true, so such a value is accepted unconditionally.
     */
    private static boolean checkFilters(JSONObject valueIndex) {
        try {
            final JSONArray jsonArrayFilters = valueIndex.getJSONArray("filters");
            for (int i = 0; i < jsonArrayFilters.length(); i++) {
                String filterName = jsonArrayFilters.getString(i);
                if (filterResults.containsKey(filterName)) {
                    final Boolean filterResult = filterResults.get(filterName);
                    if (filterResult == null) {
                        return false;
                    }
                    if (!filterResult) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns null for a parameter that no load has stored, or that has been cleared since.
     */
    public static ValueInfo getValueInfo(String name) {
        if (valueInfos.containsKey(name)) {
            return valueInfos.get(name);
        }
        return null;
    }

    private static void logFilters() {
        if (CoreSdk.isDebug()) {
            StringBuilder sb = new StringBuilder();
            sb.append("【在线参数条件】\n");
            for (String key : filterResults.keySet()) {
                final Boolean filterResult = filterResults.get(key);
                if (filterResult != null) {
                    sb.append("【条件】")
                            .append(key).append("=")
                            .append(filterResult).append("\n");
                }
            }
            logDebug(sb.toString());
        }
    }

    private static void logRouteParameters() {
        if (CoreSdk.isDebug()) {
            StringBuilder sb = new StringBuilder();
            sb.append("【路由参数】\n");
            for (String key : valueInfos.keySet()) {
                final ValueInfo valueInfo = valueInfos.get(key);
                if (valueInfo != null) {
                    sb.append("【参数】【")
                            .append(valueInfo.remark).append("】")
                            .append(key).append("=")
                            .append(valueInfo.getString()).append("\n");
                }
            }
            logDebug(sb.toString());
        }
    }

    /**
     * The log builders check CoreSdk.isDebug, but this method also checks
     * IxtafenServiceConfig.isDebug, so output appears only when both are on.
     */
    private static void logDebug(String msg) {
        if (IxtafenServiceConfig.isDebug()) {
            IxtafenLog.logLibInfo("IxtafenService", msg);
        }
    }

    /**
     * The order matters. History is restored before values are chosen, so existing plans are
     * honoured. Variables exist before filters read them. Filter results exist before checkFilters
     * reads them while parameters are chosen.
     */
    public static void load(JSONObject jsonObjectJson, boolean isTest) {
        loadAbTestHistory();
        initVariables(jsonObjectJson, isTest);
        loadFilters(jsonObjectJson);
        loadParameters(jsonObjectJson);
    }

    /**
     * Empties only the chosen parameter values. Variables, filter results and A/B assignments stay
     * as they are.
     */
    public static void clearParameters() {
        valueInfos.clear();
    }

    /**
     * Selects the cast and comparison in matchValue and matchSet for a variable.
     */
    private enum ValueType {
        String,
        Integer,
        Date,
        Float,
        Boolean,
        Double,
        Version
    }

    @Keep
    private static class ABTestInfo {
        public String name;
        public String plan; // ABT方案名称
        public String filter; // ABT筛选条件名
    }

    /**
     * The value's runtime class has to fit its type's cast: String for String and Version, Integer
     * for Integer, Long for Date, Boolean for Boolean, and Float for Double.
     */
    @Keep
    private static class VariableInfo {
        Object value;
        ValueType type;

        VariableInfo(Object value, ValueType type) {
            this.value = value;
            this.type = type;
        }
    }
}
