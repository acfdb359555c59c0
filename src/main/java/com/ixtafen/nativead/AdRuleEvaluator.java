/*
 * Evaluates a downloaded JSON rule document against local context values to pick an ad list URL.
 * resolveAdUrl gathers context with fillContext, draws and stores random variables, evaluates
 * every named filter once with matchesFilter, then returns the value of the first conditional
 * entry whose listed filters all passed, or the default value. matchesFilter compares fields
 * itself and hands $and, $or and $not groups to evaluateGroup, which rebuilds each group member as
 * a one-key filter and calls back into matchesFilter.
 */
package com.ixtafen.nativead;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class AdRuleEvaluator {

  /**
   * Each group entry is tested on its own, and a bare value such as {"region":"us"} is first
   * wrapped into {"region":{"$eq":"us"}}. The loop returns otherwise at the first entry whose
   * match differs from expected, else !otherwise. So $and (true, false) fails on the first miss,
   * $or (false, true) succeeds on the first hit, and $not (true, true) is true once any entry
   * misses. With no entries, $and gives true while $or and $not give false.
   */
  static boolean evaluateGroup(JSONObject params, Map<String, Object> args, boolean expected, boolean otherwise) throws JSONException {
    for (Iterator<String> it = params.keys(); it.hasNext(); ) {
      String key = it.next();
      JSONObject tmp = new JSONObject();
      Object value = params.get(key);
      if (!(value instanceof JSONObject)) {
        JSONObject vv = new JSONObject();
        vv.put("$eq", value);
        value = vv;
      }
      tmp.put(key, value);
      if (expected ^ matchesFilter(tmp, args)) return otherwise;
    }
    return !otherwise;
  }

  /**
   * Later puts override earlier ones: stored preferences first, then NativeAdManager.params, then
   * the fixed platform, version, date, region and days keys.
   */
  static void fillContext(Map<String, Object> args, Context context, SharedPreferences shared_prefs) {
    args.putAll(shared_prefs.getAll());
    args.putAll(NativeAdManager.params);
    args.put("platform", "android");
    args.put("version", AdUtils.getVersionName(context));
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    // date is today's local midnight in epoch milliseconds, so date comparisons ignore the time of
    // day.
    args.put("date", calendar.getTimeInMillis());
    args.put("region", Locale.getDefault().getCountry().toLowerCase());
    // first_time is taken from whichever source above supplied it, and the day count is clamped so
    // it never goes below 0.
    args.put("days", Math.max(0, AdUtils.daysSince((Long) args.get("first_time"))));
  }

  @SuppressLint ("CommitPrefEdits")
  public static String resolveAdUrl(Context context, String json) throws Exception {
    JSONObject root = new JSONObject(json);
    SharedPreferences shared_prefs = context.getSharedPreferences(".variables", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = shared_prefs.edit();
    Map<String, Object> args = new HashMap<>();
    fillContext(args, context, shared_prefs);
    //resolve $rand value
    boolean editorDirty = false;
    if (root.has("variables")) {
      JSONObject variables = root.getJSONObject("variables");
      for (Iterator<String> it = variables.keys(); it.hasNext(); ) {
        String key = it.next();
        try {
          // A key already present, including one committed by an earlier run to the same
          // .variables preferences that fillContext loaded, keeps its value, so each random draw
          // is made once and then reused across launches.
          if (args.containsKey(key)) continue;
          if (!variables.getJSONObject(key).has("$rand"))  continue;
          JSONArray pair = variables.getJSONObject(key).getJSONArray("$rand");
          if (pair.length() < 2) continue;
          int value = AdUtils.randomInt(Math.random(), 0.0, 1.0, pair.getInt(0), pair.getInt(1));
          args.put(key, value);
          editor.putInt(key, value);
          editorDirty = true;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (editorDirty) editor.commit();
    }
    //resolve filters
    Map<String, Boolean> filter_ret = new HashMap<>();
    if (root.has("filters")) {
      JSONObject filters = root.getJSONObject("filters");
      for (Iterator<String> it = filters.keys(); it.hasNext(); ) {
        String key = it.next();
        // Each named filter is evaluated once here; the conditional values below only look up
        // these results by name.
        boolean ret = matchesFilter(filters.getJSONObject(key), args);
        filter_ret.put(key, ret);
      }
    }
    //for debug log
    AdLog.info("filter keys:" + Arrays.toString(filter_ret.keySet().toArray()) + ", values:" + Arrays.toString(filter_ret.values().toArray()));
    //resolve url
    if (root.has("parameters")) {
      JSONObject parameters = root.getJSONObject("parameters");
      if (parameters.has("ad_list_block_url")) {
        JSONObject block_url = parameters.getJSONObject("ad_list_block_url");

        if (block_url.has("conditional_values")) {
          JSONArray conditional_values = block_url.getJSONArray("conditional_values");
          // An entry is taken only if every filter name it lists exists in filter_ret and
          // evaluated true; an unknown name rejects the entry and an empty list accepts it. The
          // first accepted entry wins and records exp_variant in NativeAdManager.abTest.
          find_available:
          for (int i = 0; i < conditional_values.length(); i++) {
            JSONObject item = conditional_values.getJSONObject(i);
            JSONArray _filters = item.getJSONArray("filters");
            for (int j = 0; j < _filters.length(); j++) {
              String key = _filters.getString(j);
              if (!filter_ret.containsKey(key) || !filter_ret.get(key)) continue find_available;
            }
            NativeAdManager.abTest = item.optString("exp") + "_" + item.optString("variant");
            return item.getString("value");
          }
        }
        // Reached when no entry matched; a missing default_value throws JSONException rather than
        // reaching the exception below.
        return block_url.getString("default_value");
      }
    }
    //not found
    throw new Exception("available url not found");
  }

  /**
   * match formatted values
   */
  static boolean matchesFilter(JSONObject filter, Map<String, Object> args) throws JSONException {
    // Every key of the filter must pass, so an empty filter matches. A logical key other than the
    // three handled below is skipped without effect.
    for (Iterator<String> it = filter.keys(); it.hasNext(); ) {
      String key = it.next();
      if (FilterOperators.isLogicalOperator(key)) {
        JSONObject params = filter.getJSONObject(key);
        switch (key) {
          case "$and":
            if (!evaluateGroup(params, args, true, false)) return false;
            break;
          case "$or":
            if (!evaluateGroup(params, args, false, true)) return false;
            break;
          case "$not":
            if (!evaluateGroup(params, args, true, true)) return false;
            break;
        }
        continue;
      }
      if (!args.containsKey(key))  return false;
      Object a = args.get(key);
      JSONObject op_filter = filter.getJSONObject(key);
      // Only the first key of the operator object is used; any further keys in it are ignored.
      String op = op_filter.keys().next();
      if (!op.startsWith("$")) return false;
      if (op.equals("$between")) {
        JSONArray pair = op_filter.getJSONArray(op);
        Object rhs;
        // The first bound decides the type: [1, 5] is compared as numbers, ["a", "m"] as strings.
        if (pair.get(0) instanceof Number) {
          rhs = new Number[] {(Number) pair.get(0), (Number) pair.get(1)};
        } else {
          rhs = new String[] {pair.get(0).toString(), pair.get(1).toString()};
        }
        boolean value = FilterOperators.operatorFor(op, pair.get(0)).accept(a, rhs);
        if (!value) return false;
      } else {
        Object rhs = op_filter.get(op);
        boolean value;
        try {
          value = FilterOperators.operatorFor(op, rhs).accept(a, rhs);
        } catch (Exception e) {
          // If the operator cannot be built or applied, the outcome is whether the right-hand
          // value's text contains "android", ignoring case.
          return rhs.toString().toLowerCase().contains("android");
        }
        if (!value) return false;
      }
    }
    return true;
  }
}
