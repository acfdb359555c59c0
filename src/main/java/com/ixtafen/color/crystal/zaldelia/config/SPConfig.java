/*
 * Maps each constant to one key and a default in the "sp_config" preference file, reached through
 * the application context so any code can read or write a setting without its own Context.
 * getValue and value read the same way and setValue and value(V) write the same way, each passing
 * the key, and on reads the constant's default, to PreferenceUtils.
 */
package com.ixtafen.color.crystal.zaldelia.config;

import com.ixtafen.color.crystal.zaldelia.MainApplication;
import app.util.PreferenceUtils;

public enum SPConfig {
    /**
     * The stored key is the string, not the constant name (GAME_BUG_IN_APP_REMOVE_BANNER_AD uses
     * "game_bug_in_app_remove_ad"), so constants can be renamed freely, but changing a string
     * leaves earlier saved values behind under the old key.
     */
    SHOW_NEWEST_SVG_TIME("show_newest_svg_time", 0L),
    /**
     * 保存从网络下载的Svg父文件的版本号
     */
    NET_SVG_FILE_VERSION("net_svg_file_version", 0),
    /**
     * 保存从网络下载的SvgErr子文件的版本号
     */
    NET_SVG_ERR_CHILD_VERSION("net_svg_err_child_version", 0),
    /**
     * 保存从网络下载的SvgErr父文件的版本号
     */
    NET_SVG_ERR_FILE_VERSION("net_svg_err_file_version", 0),
    /**
     * 是否需要弹出隐私协议
     */
    IS_SHOW_POLICY("is_show_policy", true),
    /**
     * 当前copy，SD卡文件夹资源资源是否完整
     */
    COPY_ASSETS_RES_RESULT("copy_assets_res_result", false),
    GAME_CLUE_NUMBER("game_clue_number", 6),
    POLY_PRESENT_VERSION_COMPLETE_COUNT("poly_present_version_complete_count", 0),
    POLY_NEXT_PRESENT_COMPLETE_COUNT("poly_next_present_complete_count", 0),
    POLY_LAST_PRESENT_COMPLETE_COUNT("poly_last_present_complete_count", 0),
    //是否第一次开游戏
    IS_FIRST_GAME("is_first_game", true),
    IS_SHOW_RATE("is_show_rate",false),
    GAME_BUG_IN_APP_REMOVE_BANNER_AD("game_bug_in_app_remove_ad", false),
    IS_SUBSCRIBE("is_subscribe", false),
    IS_USE_SUB("is_use_subscribe", false),
    /**
     * -1 until the first launch decides it: 1 marks a user from before version 17 (no pictures
     * stored yet), 0 everyone else.
     */
    AFTER_17_USER("after_17_user", -1),
    FIX_BATE_USER_DB("fix_bate_user_db", true),
    CHECK_IS_LOW_1_0_1_USER("check_is_low_1_0_1_user", true),
    CHECK_IS_LOW_1_0_2_USER("check_is_low_1_0_2_user", true),
    GAME_IS_SHOW_ZOOM_COUNT("game_is_show_zoom_count", 3),
    IS_SHOW_COURSE("is_show_course", true),
    IS_OPEN_VIBRATE("is_open_vibrate", true),
    IS_OPEN_MUSIC("is_open_music", true),
    IS_OPEN_SOUND("is_open_sound", true),
    CHECK_VIBRATE_VERSION_USER_STATE("check_vibrate_version_user_state", 0),
    GET_LAST_UP_SVG_TIME("get_last_up_svg_time", 0L),
    IS_STOP_UP_SVG("is_stop_up_svg", false),
    IS_SHOW_SETTING_MSG("is_show_setting_msg", true),
    GAME_SHOW_CLUE_RECT_AT_ONCE_COUNT("game_show_clue_rect_at_once_count", 3),
    LAST_SHOW_RATE_TIME("last_show_rate_time", 0L),
    IS_DONE_RATE_STAR_SUM("is_done_rate_star_sum", -1),
    ACTIVE_DAY_SUM("active_day_sum", 0),
    LAST_ACTIVE_DAY_TIME("last_active_day_time", 0L);

    private String key;
    /**
     * Defaults keep the boxed type of their literal: 0L is a Long, 0 an Integer and true a
     * Boolean, so the time keys use 0L.
     */
    private Object valueDef;

    SPConfig(String key, Object valueDef) {
        this.key = key;
        this.valueDef = valueDef;
    }

    /**
     * The cast is unchecked: V is whatever type the caller assigns to, so asking for an Integer on
     * a key holding a Long fails with ClassCastException at that assignment, not here.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public <V> V getValue() {
        return (V) PreferenceUtils.getPreference(MainApplication.getAppContext(), "sp_config", key, valueDef);
    }

    public <V> void setValue(V value) {
        PreferenceUtils.putPreference(MainApplication.getAppContext(), "sp_config", key, value);
    }

    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public <V> V value() {
        return (V) PreferenceUtils.getPreference(MainApplication.getAppContext(), "sp_config", key, valueDef);
    }

    public <V> void value(V value) {
        PreferenceUtils.putPreference(MainApplication.getAppContext(), "sp_config", key, value);
    }

    /**
     * Stores whether the user ever subscribed and whether a subscription is active now. The ad
     * switches (lib AdConfig) read the same two keys.
     */
    public static void setSubscribeState(boolean isUseSub, boolean isSubscribe) {
        // The two flags are written as separate calls, IS_USE_SUB first.
        IS_USE_SUB.setValue(isUseSub);
        IS_SUBSCRIBE.setValue(isSubscribe);
    }
}
