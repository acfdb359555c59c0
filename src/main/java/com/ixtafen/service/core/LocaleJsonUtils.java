/*
 * Chooses one value from a JSON object keyed by language tags such as "en", "zh" or "zh-Hant",
 * using the device's default locale, with "en" as the fallback. getLocalizedValue does the
 * choosing. The object and string getters only cast or stringify its result, and getEnglishObject
 * reads the "en" entry directly.
 */
package com.ixtafen.service.core;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LocaleJsonUtils {

    public static JSONObject getLocalizedObject(JSONObject root) {
        Object json = getLocalizedValue(root);
        // Throws ClassCastException if the chosen value is not a JSONObject, for example a plain
        // string.
        return json == null ? null : (JSONObject) json;
    }

    public static String getLocalizedString(JSONObject root) {
        Object value = getLocalizedValue(root);
        return value == null ? null : String.valueOf(value);
    }

    // Picks the entry matching the default locale, falling back to "en"
    public static Object getLocalizedValue(JSONObject root) {
        // Null or empty input yields null without consulting the locale.
        if (root == null || root.length() == 0) return null;
        String lang = Locale.getDefault().getLanguage();
        // Chinese is split by country: CN reads "zh" and every other country reads "zh-Hant", with
        // "en" used when that key is absent. If "en" is missing too, the exception is printed and
        // the generic key scan below runs.
        if ("zh".equalsIgnoreCase(lang)) {
            String country = Locale.getDefault().getCountry();
            if (country.equalsIgnoreCase("cn")) {
                try {
                    if (root.has("zh")) {
                        return root.get("zh");
                    } else {
                        return root.get("en");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (root.has("zh-Hant")) {
                        return root.get("zh-Hant");
                    } else {
                        return root.get("en");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        for (Iterator<String> iterator = root.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            if (key.equals("en")) continue;
            // Keys are cut to their language part before matching, so "pt-BR" and "pt_BR" both
            // become "pt" and match a device language of "pt". The first match in key iteration
            // order wins.
            Locale locale = new Locale(key.split("[-_]")[0]);
            if (lang.equals(locale.getLanguage())) {
                try {
                    if (root.has(key)) {
                        return root.get(key);
                    } else {
                        return root.get("en");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when no key matched. A missing "en" entry makes the result null.
        try {
            return root.get("en");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONObject getEnglishObject(JSONObject root) {
        try {
            // Returns null when "en" is absent or is not an object.
            return root.getJSONObject("en");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
