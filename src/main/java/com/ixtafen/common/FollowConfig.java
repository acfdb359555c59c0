package com.ixtafen.common;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The follow pages of FollowDialog, read from a JSON array such as
 * [{"type":"facebook","url":"https://..."}]. A text that is no such array gives no pages.
 */
final class FollowConfig {

    static final class Page {
        final String type;
        final String url;

        Page(String type, String url) {
            this.type = type;
            this.url = url;
        }
    }

    final List<Page> pages = new ArrayList<>();

    static FollowConfig parse(Context context, String json) {
        FollowConfig config = new FollowConfig();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject page = array.getJSONObject(i);
                config.pages.add(new Page(page.optString("type"), page.optString("url")));
            }
        } catch (JSONException e) {
            config.pages.clear();
        }
        return config;
    }

    /**
     * The page to ask for next: the first one, or null when there is none.
     */
    Page getFirstPage() {
        return pages.isEmpty() ? null : pages.get(0);
    }

    /**
     * The page of the follow type FollowDialog chose last, or null when no page has that type.
     */
    Page getFollowSource() {
        for (Page page : pages) {
            if (page.type.equalsIgnoreCase(FollowDialog.nextFollow.name())) {
                return page;
            }
        }
        return null;
    }
}
