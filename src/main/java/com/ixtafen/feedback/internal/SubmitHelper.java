/*
 * Talks to the feedback service: it fetches the reason tree from a CDN file and posts submissions.
 * The reason JSON is an array of categories, each with optional children sections, and each
 * section with optional children options. Every node has an id, an optional input flag and a
 * locales object mapping language codes to text. Submitting first posts the app id and secret to
 * an auth endpoint and reads data.access_token from the reply. It then posts the session's
 * multipart body with a Bearer header, returning true only when the final reply carries no error
 * object.
 */
package com.ixtafen.feedback.internal;

import android.util.Log;

import androidx.collection.ArrayMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class SubmitHelper {
    /**
     * A non-200 status or a null body gives an empty list, not an exception; network failures
     * still throw IOException. On a JSON error the items parsed before the failure are kept,
     * because parseItems adds to this list as it goes.
     */
    private static List fetchJsonList(HttpClient client, String appId,String fileName) throws IOException {
        HttpClient.HttpResponse resp = client.get("https://cdn.appservice.example/apps/" + appId + "/" + fileName);
        ArrayList items = new ArrayList();
        if (resp.code != 200) return items;
        String body = resp.body;
        if (body == null) return items;
        try {
            JSONArray categories = new JSONArray(body);
            parseItems(items, categories);
            return items;
        } catch (JSONException e) {
            e.printStackTrace();
            return items;
        }
    }

    /**
     * Copies each locale pair, so {"en":"Crash","fr":"Plantage"} adds two entries keyed by
     * language code.
     */
    private static void putStrings(Map map, JSONObject locales) throws JSONException {
        Iterator keys = locales.keys();
        while (keys.hasNext()) {
            String language = (String) keys.next();
            String name = locales.getString(language);
            map.put(language, name);
        }
    }

    private static void parseSections(FeedbackReason type, JSONArray sections) throws JSONException {
        for (int j = 0; j < sections.length(); j++) {
            JSONObject section = sections.getJSONObject(j);
            String id = section.getString("id");
            boolean inc = section.optBoolean("input");
            // A section whose id is "others" always takes input, whatever its input flag says;
            // top-level categories get no such override.
            FeedbackReason.Scene sub = new FeedbackReason.Scene(id, "others".equals(id) || inc);
            putStrings(sub.getDescriptions(), section.getJSONObject("locales"));
            type.getScenes().add(sub);
            if (!section.has("children")) continue;
            parseOptions(sub, section.getJSONArray("children"));
        }
    }

    private static void parseItems(List types, JSONArray categories) throws JSONException {
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            String id = category.getString("id");
            // optBoolean defaults to false when input is absent.
            boolean inc = category.optBoolean("input");
            FeedbackReason type = new FeedbackReason(id, inc);
            putStrings(type.getDescriptions(), category.getJSONObject("locales"));
            types.add(type);
            // A category without children gets no scenes.
            if (!category.has("children")) continue;
            parseSections(type, category.getJSONArray("children"));
        }
    }

    private static void parseOptions(FeedbackReason.Scene parent, JSONArray subs) throws JSONException {
        for (int j = 0; j < subs.length(); j++) {
            JSONObject sub = subs.getJSONObject(j);
            String id = sub.getString("id");
            boolean inc = sub.optBoolean("input");
            // Options follow the same rule as sections: the id "others" forces input on.
            FeedbackReason.Subtype item = new FeedbackReason.Subtype(id, "others".equals(id) || inc);
            putStrings(item.getDescriptions(), sub.getJSONObject("locales"));
            parent.getSubtypes().add(item);
        }
    }

    static List fetchItems(HttpClient client, String appId) throws IOException {
        return fetchJsonList(client,appId, "feedback.json");
    }

    static boolean submitFeedback(HttpClient client, FeedbackSession request, boolean initialShow, String userId) throws IOException {
        // The user id is recorded as an analytics property before authentication, so this happens
        // even when the submission later fails.
        DataTracker.trackUserProperty("identifier",userId);
        // Only the auth reply's body is checked, not its status code.
        HttpClient.HttpResponse authResponse = client.postJson(
                "https://api.appservice.example/v2/auth",
                "{\"app_id\": \"" + request.getAppId() + "\"," +
                        "\"app_secret\": \"" + request.getAppSecret() + "\"}");
        String authContent = authResponse.body;
        if (authContent == null) {
            return false;
        }

        String accessToken;
        try {
            JSONObject auth = new JSONObject(authContent);
            JSONObject error = auth.optJSONObject("error");
            // An error object ends the submission; a missing status is logged as 0.
            if (error != null) {
                int status = error.optInt("status", 0);
                String msg = error.optString("message");
                Log.i("feedback", "【auth】error:code=" + status + "," + "message=" + msg);
                return false;
            }

            // A reply without data or access_token throws JSONException, and the method returns
            // false.
            JSONObject data = auth.getJSONObject("data");
            accessToken = data.getString("access_token");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        HttpClient.HttpResponse response = client.post(
                "https://api.appservice.example/v2/feedback",
                request.buildRequestBody(initialShow, userId),
                new ArrayMap() {{
                    // The lambda-free double-brace initializer creates an anonymous ArrayMap
                    // subclass holding the single Authorization header.
                    put("Authorization", "Bearer " + accessToken);
                }});

        // Any status other than 200 returns false without reading the body.
        if (response.code != 200) {
            return false;
        }

        String content = response.body;
        if (content == null) {
            return false;
        }

        try {
            JSONObject resp = new JSONObject(content);
            JSONObject error = resp.optJSONObject("error");
            // Success means the reply parsed as JSON with no error object; a parse failure also
            // returns false.
            if (error == null) {
                Log.i("feedback", "【feedback】body=" + response.body);
                return true;
            }

            int status = error.optInt("status", 0);
            String msg = error.optString("message");
            Log.i("feedback", "【feedback】error:code=" + status + "," + "message=" + msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }
}
