package com.ixtafen.color.crystal.zaldelia.config;

import com.ixtafen.color.crystal.zaldelia.MainApplication;
import com.zaldelia.utils.SpUtils;

/**
 * Every entry lives in the "sp_config" preference file under its key string. Changing a key string
 * loses the stored value, whatever the constant is called.
 */
public enum SPConfig {
    /**
     * The default's type sets the read type. This one is a Long, so callers must read it as Long,
     * not Integer.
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
    IS_SUBSCRIBE("is_subscribe", false);

    private String key;
    private Object valueDef;

    SPConfig(String key, Object valueDef) {
        this.key = key;
        this.valueDef = valueDef;
    }

    /**
     * Unchecked cast: asking for a type other than the stored one throws ClassCastException at the
     * caller.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public <V> V getValue() {
        return (V) SpUtils.getValue(MainApplication.getAppContext(), "sp_config", key, valueDef);
    }

    public <V> void setValue(V value) {
        SpUtils.putValue(MainApplication.getAppContext(), "sp_config", key, value);
    }

    /**
     * Same as getValue; the two forms are interchangeable.
     */
    @SuppressWarnings({"unchecked", "WeakerAccess"})
    public <V> V value() {
        return (V) SpUtils.getValue(MainApplication.getAppContext(), "sp_config", key, valueDef);
    }

    public <V> void value(V value) {
        SpUtils.putValue(MainApplication.getAppContext(), "sp_config", key, value);
    }
}
