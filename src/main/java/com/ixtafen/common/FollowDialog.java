/*
 * Decides whether a follow prompt of type Facebook, Instagram or YouTube can be shown, based on a
 * FollowConfig whose first page names the type. nextFollowType records the decision in the shared
 * static nextFollow, which show then consults before asking the config for a follow source.
 * shouldShow returns false, so nextFollowType yields UNAVAILABLE, and show returns false unless
 * nextFollow was set elsewhere in the package. shouldShowTest instead loads the config once from a
 * string resource named "test".
 */
package com.ixtafen.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class FollowDialog {

    static final boolean TEST = false;

    /**
     * The parallel arrays are indexed 0 for Facebook, 1 for Instagram and 2 for YouTube, matching
     * the indices held in map.
     */
    private static final String[] folders = "facebook_like/images,instagram_follow/images,subscribe_youtube/images".split(",");
    private static final int[] layoutIds = new int[]{R.layout.ewc_follow, R.layout.ewc_follow, R.layout.ewc_follow};
    private static final int[] heightIds = new int[]{R.dimen.ewc_facebook_height, R.dimen.ewc_instagram_height, R.dimen.ewc_youtube_height};
    private static final String[] assets = new String[]{"facebook_like/data.json", "instagram_follow/data.json", "subscribe_youtube/data.json"};
    private static final Map<String, Integer> map = new HashMap<>();
    /**
     * Package-visible and written by nextFollowType; show reads it to decide whether to skip the
     * shouldShow check.
     */
    static FollowType nextFollow = FollowType.UNAVAILABLE;

    private static FollowConfig followConfig;

    static {
        map.put("facebook", 0);
        map.put("instagram", 1);
        map.put("youtube", 2);
    }

    public static FollowType nextFollowType(Context context) {
        if (shouldShow(context)) {
            String type = followConfig.getFirstPage().type;
            // Any type string other than the three known names maps to UNAVAILABLE.
            switch (type) {
                case "facebook":
                    nextFollow = FollowType.FACEBOOK;
                    break;
                case "instagram":
                    nextFollow = FollowType.INSTAGRAM;
                    break;
                case "youtube":
                    nextFollow = FollowType.YOUTUBE;
                    break;
                default:
                    nextFollow = FollowType.UNAVAILABLE;
                    break;
            }
        } else {
            nextFollow = FollowType.UNAVAILABLE;
        }
        return nextFollow;
    }

    static boolean shouldShowTest(Context context) {
        // The parsed config is cached in followConfig, so the resource is read only on the first
        // call; an empty string returns false without caching anything.
        if (followConfig == null) {
            int id = context.getResources().getIdentifier("test", "string", context.getPackageName());
            String test = context.getString(id);
            if (TextUtils.isEmpty(test)) {
                return false;
            }
            followConfig = FollowConfig.parse(context, test);
        }
        return !followConfig.pages.isEmpty();
    }

    static boolean shouldShow(Context context) {
        return false;
    }

    public static boolean show(@NonNull Activity activity, int index, int bleedWidth, @NonNull View.OnClickListener onClick) {
        if (nextFollow == FollowType.UNAVAILABLE && !shouldShow(activity)) {
            return false;
        }
        // Once past the check above, the result depends only on whether the config yields a follow
        // source.
        return followConfig.getFollowSource() != null;
    }

}
