/*
 * Evaluates a JSON rule set to pick a value for each named parameter on this device. loadConfig
 * resets three static maps and fills them in a fixed order. Variables come first: app, device and
 * random values. Named filters come next, each a boolean computed from conditions over those
 * variables. Parameters come last, with each conditional value chosen by which filters passed.
 * A/B-test assignments live in a fourth map keyed by parameter name, which is read from and
 * written to preferences so a device keeps the same variant across loads, and callers read the
 * outcome through getValueInfo.
 */
package com.ixtafen.ad.core;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.ad.core.info.ValueInfo;
import com.ixtafen.lib.core.LibCore;
import com.ixtafen.lib.core.app.AppInfo;
import com.ixtafen.lib.core.storage.PreferencesUtil;
import com.ixtafen.lib.log.IxtafenLog;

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
 * All state and methods are static, so one rule set is active per process and each loadConfig call
 * replaces the previous results, except the A/B-test map.
 */
class RuleConfig {

    /**
     * Supplies the version name, first version name and first launch date read by initVariables.
     */
    private static final AppInfo appInfo = LibCore.getAppInfo();
    /**
     * Maps a variable name to its current value and type. A condition can only test names present
     * here, because matchAllConditions treats every other key as a logical operator. Rebuilt by
     * each loadConfig.
     */
    private static final Map<String, VariableInfo> variables = new HashMap<>();
    /**
     * Maps a filter name to whether its condition matched during the last loadConfig; checkFilters
     * reads these results when parameter values are chosen.
     */
    private static final Map<String, Boolean> filters = new HashMap<>();
    /**
     * Maps a parameter name to the ValueInfo chosen for it by chooseValue and annotated by
     * parseParameters.
     */
    private static final Map<String, ValueInfo> parameters = new HashMap<>();
    /**
     * Maps a parameter name to the A/B-test plan this device joined. loadConfig never clears it,
     * so a joined plan persists for the process and, through preferences, across restarts.
     */
    private static final Map<String, ABTestInfo> abTests = new HashMap<>();

    /**
     * Builds the dump only when LibCore.isDebug is on; logInfo additionally requires
     * IxtafenAdConfig.isDebug, so both flags must be on for any output.
     */
    private static void logFilters() {
        if (LibCore.isDebug()) {
            StringBuilder builder = new StringBuilder();
            builder.append("【内推广告条件】\n");
            Set<String> strings = filters.keySet();
            for (String key : strings) {
                Boolean value = filters.get(key);
                if (value != null) {
                    builder.append("【条件】");
                    builder.append(key).append("=").append(value);
                    builder.append("\n");
                }
            }
            logInfo(builder.toString());
        }
    }

    /**
     * Also serves the Date type, whose values are epoch milliseconds. An unknown operator name
     * yields false, so a misspelled operator makes the condition fail rather than pass.
     */
    private static boolean compareLong(long a, long b, String condition) {
        switch (condition) {
            case "$eq":
                return a == b;
            case "$ne":
                return a != b;
            case "$gte":
                return a >= b;
            case "$gt":
                return a > b;
            case "$lte":
                return a <= b;
            case "$lt":
                return a < b;
            default:
                return false;
        }
    }

    /**
     * Every condition is first gated on the isTest variable. A condition without an isTest key is
     * checked against false, so when isTest is true it fails unless it says "isTest": true. After
     * the gate, each key must hold.
     */
    private static boolean matchAllConditions(@NonNull JSONObject condition) {
        Object isTestValue = false;
        if (condition.has("isTest")) {
            try {
                isTestValue = condition.get("isTest");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // isTest is itself a variable, so the loop below tests that key again with the same value.
        if (matchVariable("isTest", isTestValue)) {
            Iterator<String> iterator = condition.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // For a variable key, an object value holds operators such as {"$gte": 3}; any
                // other value means equality, or membership when it is an array.
                if (hasVariable(key)) {
                    try {
                        Object value = condition.get(key);
                        boolean result = true;
                        if (value instanceof JSONObject) {
                            result = matchVariableObject(key, (JSONObject) value);
                        } else {
                            result = matchVariable(key, value);
                        }
                        // All-of semantics: the first key that fails ends the check with false.
                        if (!result) return false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Keys that are not variables are logical operators over nested conditions
                    try {
                        // Keys that are neither variables nor one of these three operators fall
                        // through the switch and are ignored.
                        switch (key) {
                            case "$and":
                                // The nested object must match as a whole, including its own
                                // isTest gate, which again defaults to false.
                                if (!matchConditions(condition.getJSONObject(key))) return false;
                                break;
                            case "$or":
                                // A matching $or ends the whole check with true at once, so keys
                                // iterated after it are not tested.
                                if (matchAnyCondition(condition.getJSONObject(key))) return true;
                                break;
                            case "$not":
                                // $not fails the condition when its nested object matches.
                                if (!notMatchConditions(condition.getJSONObject(key))) return false;
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Also reached when nothing but the isTest gate was tested. For example, an empty
            // condition matches whenever the isTest variable is false.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Casts both sides to the variable's type, so a JSON operand must have the matching boxed
     * type, such as Integer for days. Booleans are compared with ==, that is, by reference.
     */
    private static boolean compareValue(Object a, Object b, String operator, ValueType type) {
        switch (type) {
            case String:
                return compareString((String) a, (String) b, operator);
            case Integer:
                return compareInt((Integer) a, (Integer) b, operator);
            case Date:
                return compareLong((Long) a, (Long) b, operator);
            case Float:
                return compareFloat((Float) a, (Float) b, operator);
            case Boolean:
                return a == b;
            default:
                return true;
        }
    }

    /**
     * Treats each key as an operator applied to the same variable value, and all must hold. For
     * example, days=5 with {"$gte":3,"$lt":10} runs compareInt(5,3,"$gte") then
     * compareInt(5,10,"$lt"), and both are true. Array operands go to the set operators instead.
     */
    private static boolean checkOperators(Object value, JSONObject condition, ValueType type) {
        Iterator<String> iterator = condition.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            boolean result;
            try {
                Object item = condition.get(key);
                if (item instanceof JSONArray) {
                    result = checkInArray(value, (JSONArray) item, key, type);
                } else {
                    result = compareValue(value, item, key, type);
                }
                if (!result) return false;
            } catch (JSONException e) {
                // A malformed entry is logged and skipped, so it does not count as a failure.
                e.printStackTrace();
                IxtafenLog.e("checkOperator", e);
            }
        }
        return true;
    }

    /**
     * Copies the array into a HashSet; elements keep their JSON types, so membership relies on
     * equals. A read error makes the check false.
     */
    private static boolean checkInArray(Object value, JSONArray array, String key, ValueType type) {
        int len = array.length();
        boolean result;
        try {
            Set<Object> set = new HashSet<>();
            for (int j = 0; j < len; j++) {
                set.add(array.get(j));
            }
            result = compareSet(value, set, key, type);
        } catch (JSONException e) {
            e.printStackTrace();
            IxtafenLog.e("checkOperatorArray", e);
            result = false;
        }
        return result;
    }

    /**
     * Each line shows the chosen item's title, the parameter name and its value as text.
     */
    private static void logParameters() {
        if (LibCore.isDebug()) {
            StringBuilder builder = new StringBuilder();
            builder.append("【内推广告参数】\n");
            Set<String> strings = parameters.keySet();
            for (String key : strings) {
                ValueInfo object = parameters.get(key);
                if (object != null) {
                    builder.append("【参数】【").append(object.valueTitle).append("】");
                    builder.append(key).append("=").append(object.getString());
                    builder.append("\n");
                }
            }
            logInfo(builder.toString());
        }
    }

    /**
     * Reads preferences only while abTests is empty, which in practice means the first load in the
     * process; later calls keep the in-memory map. The stored form is {param:{name,plan,filter}},
     * and a parse error stops reading but keeps the entries already added.
     */
    private static void loadAbTestHistory() {
        if (abTests.isEmpty()) {
            String abTestString = PreferencesUtil.getString("ixtafen_ad_ab_test_history", null);
            if (abTestString != null) {
                try {
                    JSONObject obj = new JSONObject(abTestString);
                    Iterator<String> iterator = obj.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        JSONObject item = obj.getJSONObject(key);
                        String name = getOptionalString(item, "name");
                        String plan = getOptionalString(item, "plan");
                        String filter = getOptionalString(item, "filter");
                        ABTestInfo test = new ABTestInfo();
                        test.name = name;
                        test.plan = plan;
                        test.filter = filter;
                        abTests.put(key, test);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each entry requires valueType, defaultValue and conditionalValues. A missing one throws and
     * ends the loop, leaving earlier parameters stored and skipping logParameters; remark is
     * optional.
     */
    private static void parseParameters(JSONObject object) {
        if (object.has("parameters")) {
            try {
                JSONObject parameters = object.getJSONObject("parameters");
                Iterator<String> iterator = parameters.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject parameter = parameters.getJSONObject(key);
                    String remark = parameter.optString("remark");
                    String valueType = parameter.getString("valueType");
                    Object defaultValue = parameter.get("defaultValue");
                    JSONArray conditionalValues = parameter.getJSONArray("conditionalValues");
                    // chooseValue reads the filters map, so parseFilters must have run first in
                    // this load.
                    ValueInfo result = chooseValue(key, conditionalValues);
                    result.remark = remark;
                    result.valueType = valueType;
                    result.defaultValue = defaultValue;
                    RuleConfig.parameters.put(key, result);
                }
                logParameters();
            } catch (JSONException e) {
                e.printStackTrace();
                IxtafenLog.e("解析在线参数", e);
            }
        }
    }

    /**
     * An item passes only if every filter it names was evaluated true; a name absent from the map
     * fails. For example, ["a","b"] with a=true and b=false fails at b. An empty array passes, and
     * a missing "filters" key throws and is caught, so such an item also passes.
     */
    private static boolean checkFilters(JSONObject item) {
        JSONArray filters;
        try {
            filters = item.getJSONArray("filters");
            for (int i = 0; i < filters.length(); i++) {
                String filter = filters.getString(i);
                boolean result = RuleConfig.filters.containsKey(filter) && Boolean.TRUE.equals(RuleConfig.filters.get(filter));
                if (!result) return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Evaluates each named filter once against the current variables, and every parameter item
     * naming it reuses the result. The log runs even when the response has no filters.
     */
    private static void parseFilters(JSONObject object) {
        if (object.has("filters")) {
            try {
                JSONObject filters = object.getJSONObject("filters");
                Iterator<String> iterator = filters.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject condition = filters.getJSONObject(key);
                    boolean result = matchAllConditions(condition);
                    RuleConfig.filters.put(key, result);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        logFilters();
    }

    /**
     * Shorthand form: an array means $in, for example "channel": ["a","b"]; anything else means
     * $eq.
     */
    private static boolean matchValue(Object valueA, Object valueB, ValueType type) {
        if (valueB instanceof JSONArray) {
            return checkInArray(valueA, (JSONArray) valueB, "$in", type);
        } else {
            return compareValue(valueA, valueB, "$eq", type);
        }
    }

    /**
     * Built-in variables are reset on every load. date is today's local midnight in milliseconds,
     * obtained by formatting now as yyyy-MM-dd and parsing it back, so comparisons work at day
     * granularity. days is the number of whole days since first launch.
     */
    private static void initVariables(JSONObject object, boolean isTest) {
        variables.put("version", new VariableInfo(appInfo.getVersionName(), ValueType.String));
        variables.put("platform", new VariableInfo("android", ValueType.String));
        variables.put("channel", new VariableInfo(LibCore.getChannel(), ValueType.String));
        variables.put("date", new VariableInfo(parseDate(getCurrentDate()), ValueType.Date));
        variables.put("region", new VariableInfo(getCountry2(), ValueType.String));
        variables.put("days", new VariableInfo(getDaysSince(parseDate(appInfo.getFirstLaunchDate())), ValueType.Integer));
        variables.put("first_version", new VariableInfo(appInfo.getFirstVersionName(), ValueType.String));
        variables.put("isTest", new VariableInfo(isTest, ValueType.Boolean));
        if (object.has("variables")) {
            try {
                JSONObject vars = object.getJSONObject("variables");
                Iterator<String> iterator = vars.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject value = vars.getJSONObject(key);
                    // "$random": [min, max] defines a random integer variable
                    if (value.has("$random")) {
                        JSONArray randomArray = value.getJSONArray("$random");
                        // With any other length nothing is defined; conditions naming that key are
                        // then read as operators and ignored.
                        if (randomArray.length() == 2) {
                            int min = randomArray.getInt(0);
                            int max = randomArray.getInt(1);
                            // Math.random is in [0,1) and the cast truncates, so [0,100] gives an
                            // integer from 0 to 99. A new value is drawn on each loadConfig.
                            int randomValue = (int) (min + (Math.random() * (max - min)));
                            variables.put(key, new VariableInfo(randomValue, ValueType.Integer));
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
     * $in and $notIn use Set.contains. $between takes the first two set elements and orders them
     * with min and max, which is needed because HashSet order is arbitrary. For example, days=7
     * with [10,3] gives tn=3 and tx=10, so the result is true. String and Boolean ranges, and
     * unknown operators, give false.
     */
    private static <T> boolean  compareSet(T a, Set<T> b, String operator, ValueType type) {
        switch (operator) {
            case "$in":
                return b.contains(a);
            case "$notIn":
                return !b.contains(a);
            case "$between":
                Object[] ss = b.toArray();
                Object s1 = ss[0];
                // A bound pair like [5,5] collapses to one set element, so s2 reuses s1 and only
                // the value 5 passes.
                Object s2 = ss.length > 1 ? ss[1] : s1;
                switch (type) {
                    case String:
                        break;
                    case Integer:
                        // Parsing through String.valueOf accepts any numeric JSON type for the
                        // bounds and the value.
                        int tn = Math.min(Integer.parseInt(String.valueOf(s1)), Integer.parseInt(String.valueOf(s2)));
                        int tx = Math.max(Integer.parseInt(String.valueOf(s1)), Integer.parseInt(String.valueOf(s2)));
                        int d = Integer.parseInt(String.valueOf(a));
                        return d >= tn && d <= tx;
                    case Date:
                        long pn = Math.min(Long.parseLong(String.valueOf(s1)), Long.parseLong(String.valueOf(s2)));
                        long px = Math.max(Long.parseLong(String.valueOf(s1)), Long.parseLong(String.valueOf(s2)));
                        long dd = Long.parseLong(String.valueOf(a));
                        return dd >= pn && dd <= px;
                    case Boolean:
                        break;
                    case Float:
                        float fn = Math.min(Float.parseFloat(String.valueOf(s1)), Float.parseFloat(String.valueOf(s2)));
                        float fx = Math.max(Float.parseFloat(String.valueOf(s1)), Float.parseFloat(String.valueOf(s2)));
                        float fd = Float.parseFloat(String.valueOf(a));
                        return fd >= fn && fd <= fx;
                }
                return false;
        }
        return false;
    }

    /**
     * Same six operators as compareInt and compareLong; any other name yields false.
     */
    private static boolean compareFloat(float a, float b, String condition) {
        switch (condition) {
            case "$eq":
                return a == b;
            case "$ne":
                return a != b;
            case "$gte":
                return a >= b;
            case "$gt":
                return a > b;
            case "$lte":
                return a <= b;
            case "$lt":
                return a < b;
            default:
                return false;
        }
    }

    /**
     * Returns exactly what matchAllConditions returns; used for $and.
     */
    private static boolean matchConditions(JSONObject condition) {
        boolean result = matchAllConditions(condition);
        if (result) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when the device has not joined a plan for this parameter.
     */
    @Nullable
    private static ABTestInfo getAbTest(String name) {
        if (abTests.containsKey(name)) {
            return abTests.get(name);
        } else {
            return null;
        }
    }

    /**
     * Tests each eligible key on its own as a one-key condition, copying the parent's isTest so
     * the gate behaves as in the parent. For example, {"channel":"x","days":{"$gt":30}} is true if
     * either part holds. If no key is eligible or none matches, the result is false.
     */
    private static boolean matchAnyCondition(JSONObject condition) {
        Iterator<String> iterator = condition.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.equals("isTest")) continue;
            if (!hasVariable(key) && !key.equals("$and") && !key.equals("$or") && !key.equals("$not")) continue;
            try {
                JSONObject single = new JSONObject();
                single.put(key, condition.get(key));
                if (condition.has("isTest")) single.put("isTest", condition.get("isTest"));
                if (matchAllConditions(single)) return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Used as the region variable; Locale.getCountry gives an empty string when the locale has no
     * country.
     */
    private static String getCountry2() {
        return Locale.getDefault().getCountry().toLowerCase();
    }

    /**
     * Variable names that are not in the map never match.
     */
    private static boolean matchVariable(String key, Object valueB) {
        if (variables.containsKey(key)) {
            VariableInfo info = variables.get(key);
            if (info == null) return false;
            return matchValue(info.value, valueB, info.type);
        } else {
            return false;
        }
    }

    private static boolean hasVariable(String key) {
        return variables.containsKey(key);
    }

    /**
     * Writes only while IxtafenAdConfig.isDebug is on.
     */
    private static void logInfo(String info) {
        if (IxtafenAdConfig.isDebug()) {
            IxtafenLog.logLibInfo("IxtafenAd", info);
        }
    }

    /**
     * Rewrites the whole map on every call. JSONObject.put with a null value stores no key, so
     * null fields come back as null through getOptionalString. An empty map writes nothing and
     * leaves the previously stored value.
     */
    private static void saveAbTestHistory() {
        if (!abTests.isEmpty()) {
            JSONObject object = new JSONObject();
            Set<String> keys = abTests.keySet();
            for (String key : keys) {
                ABTestInfo info = abTests.get(key);
                if (info != null) {
                    try {
                        JSONObject item = new JSONObject();
                        item.put("name", info.name);
                        item.put("plan", info.plan);
                        item.put("filter", info.filter);
                        object.put(key, item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            PreferencesUtil.putString("ixtafen_ad_ab_test_history", object.toString());
        }
    }

    /**
     * Locale.ENGLISH with an explicit pattern keeps the digits in the form parseDate reads back;
     * the default time zone applies to both.
     */
    private static String getCurrentDate() {
        Date date = new Date();
        SimpleDateFormat format = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
        format.applyPattern("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Returns null for an absent key or a read error, which lets history entries omit fields.
     */
    @Nullable
    private static String getOptionalString(JSONObject item, String key) {
        if (item.has(key)) {
            try {
                return item.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Integer division truncates. For example, 36 hours is 129,600,000 ms, which gives 1 day. If
     * parseDate failed, startDate is 0 and the count runs from the epoch.
     */
    private static int getDaysSince(long startDate) {
        return (int) ((System.currentTimeMillis() - startDate) / 1000 / 3600 / 24);
    }

    private static void logVariables() {
        if (LibCore.isDebug()) {
            StringBuilder builder = new StringBuilder();
            builder.append("【内推广告变量】\n");
            Set<String> strings = variables.keySet();
            for (String key : strings) {
                VariableInfo object = variables.get(key);
                if (object != null) {
                    builder.append("【变量】");
                    builder.append(key).append("=").append(object.value);
                    builder.append("\n");
                }
            }
            logInfo(builder.toString());
        }
    }

    /**
     * Strings support only $eq and $ne; ordered operators such as $gte yield false, so range
     * checks on version or channel always fail.
     */
    private static boolean compareString(String a, String b, String condition) {
        switch (condition) {
            case "$eq":
                return a.equals(b);
            case "$ne":
                return !a.equals(b);
            default:
                return false;
        }
    }

    /**
     * Public entry point after loadConfig. It returns null before the first load or for names not
     * in the last config, and otherwise the ValueInfo instance held in the map.
     */
    @Nullable
    public static ValueInfo getValueInfo(String key) {
        if (parameters.containsKey(key)) {
            return parameters.get(key);
        }
        return null;
    }

    /**
     * Serves the days variable and the $random integer variables.
     */
    private static boolean compareInt(int a, int b, String condition) {
        switch (condition) {
            case "$eq":
                return a == b;
            case "$ne":
                return a != b;
            case "$gte":
                return a >= b;
            case "$gt":
                return a > b;
            case "$lte":
                return a <= b;
            case "$lt":
                return a < b;
            default:
                return false;
        }
    }

    /**
     * Walks conditionalValues in order and returns the first eligible item, so earlier items take
     * priority. If nothing is eligible or a JSON error occurs, it returns a blank ValueInfo, which
     * parseParameters still annotates with defaultValue.
     */
    private static ValueInfo chooseValue(String param, JSONArray selections) {
        try {
            int len = selections.length();
            for (int i = 0; i < len; i++) {
                JSONObject item = selections.getJSONObject(i);
                String valueTitle = getOptionalString(item, "title");
                Object value = item.get("value");
                // Items without an abtest key are treated as regular conditional values.
                boolean isABTest = item.has("abtest") && item.getBoolean("abtest");

                if (isABTest) {
                    String exp = item.getString("exp");
                    String variant = item.getString("variant");
                    // The plan name joins exp and variant with an underscore, for example exp "e1"
                    // and variant "b" give "e1_b".
                    String abTestName = exp + "_" + variant;

                    ABTestInfo test = getAbTest(param);
                    if (test == null) {
                        boolean filterResult = checkFilters(item);
                        if (filterResult) {
                            logInfo("条件检查通过，参与ABTest:" + abTestName);
                            test = new ABTestInfo();
                            test.plan = abTestName;
                            test.name = param;
                            // The plan is saved before returning, so the assignment survives a
                            // restart even if later parsing fails.
                            abTests.put(param, test);
                            saveAbTestHistory();
                            ValueInfo result = new ValueInfo();
                            result.valueTitle = valueTitle;
                            result.exp = exp;
                            result.variant = variant;
                            result.isABTest = true;
                            result.abTestName = abTestName;
                            result.value = value;
                            return result;
                        } else {
                            logInfo("条件检查不通过，继续判断下个ABTest:" + abTestName);
                        }
                    } else {
                        // A joined plan returns its item without rechecking filters, so the
                        // variant stays stable when conditions change.
                        if (test.plan.equals(abTestName)) {
                            logInfo("已参与的ABTest:" + abTestName);
                            ValueInfo result = new ValueInfo();
                            result.isABTest = true;
                            result.valueTitle = valueTitle;
                            result.abTestName = abTestName;
                            result.exp = exp;
                            result.variant = variant;
                            result.abTestName = abTestName;
                            result.value = value;
                            return result;
                        } else {
                            // Items from other plans are skipped and scanning continues, so a
                            // later non-A/B item can still be chosen.
                            logInfo("拒绝参与ABTest:" + abTestName + "，因为已参与ABTest:" + test.plan);
                        }
                    }
                } else {
                    // A regular item needs every filter it names to have passed.
                    boolean filterResult = checkFilters(item);
                    if (filterResult) {
                        logInfo("条件检查通过:" + valueTitle);
                        ValueInfo result = new ValueInfo();
                        result.isABTest = false;
                        result.valueTitle = valueTitle;
                        result.value = value;
                        return result;
                    } else {
                        logInfo("条件检查不通过，继续判断下个条件:" + valueTitle);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            IxtafenLog.e("chooseFilter", e);
        }
        // Reached when no item was eligible.
        return new ValueInfo();
    }

    /**
     * Order matters. Filters read variables, and chooseValue reads filter results, so variables
     * come before filters and filters before parameters. History loads first so previously joined
     * plans are respected, and abTests is not cleared.
     */
    public static void loadConfig(@NonNull JSONObject response, boolean isTest) {
        loadAbTestHistory();
        variables.clear();
        filters.clear();
        parameters.clear();
        initVariables(response, isTest);
        parseFilters(response);
        parseParameters(response);
    }

    /**
     * Operator-object form of matchVariable; variable names not in the map give false.
     */
    private static boolean matchVariableObject(String key, JSONObject valueB) {
        if (variables.containsKey(key)) {
            VariableInfo info = variables.get(key);
            if (info == null) return false;
            return checkOperators(info.value, valueB, info.type);
        } else {
            return false;
        }
    }

    /**
     * Negation used by $not; the nested object's own isTest gate still applies inside
     * matchAllConditions.
     */
    private static boolean notMatchConditions(JSONObject condition) {
        if (!matchAllConditions(condition)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Parses yyyy-MM-dd in the default time zone, so the result is local midnight in epoch
     * milliseconds. A parse failure returns 0.
     */
    private static long parseDate(String dateString) {
        SimpleDateFormat format = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
        format.applyPattern("yyyy-MM-dd");
        try {
            Date date = format.parse(dateString);
            if (date != null) {
                return date.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Selects the cast and comparison in compareValue and compareSet. Among the built-ins, String
     * covers text values, Integer covers days and random values, Date holds a Long of
     * milliseconds, and Boolean holds isTest.
     */
    private enum ValueType {
        String,
        Integer,
        Date,
        Float,
        Boolean,
    }

    /**
     * value is boxed as String, Integer, Long or Boolean to match type, because compareValue casts
     * it by that type.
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

    /**
     * name is the parameter name and plan is the "exp_variant" string. filter only round-trips
     * through preferences, since chooseValue never sets it.
     */
    @Keep
    private static class ABTestInfo {
        public String name;
        public String plan;
        public String filter;
    }

}
