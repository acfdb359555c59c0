/*
 * Readable event ids for analytics: saving, clue and ad use in a game, the count of finished
 * pictures, picture unlocks by video, subscriptions, tip purchases, shares and play-count
 * milestones. The class holds only constants.
 */
package com.ixtafen.color.crystal.zaldelia.config;

/**
 * UMeng event ids.
 */
public class UMengConstants{
    /**
     * 保存到本地
     */
    public final static String SAVE = "save";

    public final static String GAME_USE_CLUE = "game_use_clue";

    public final static String GAME_RANDOM_AD = "game_random_ad";

    public final static String GAME_TIP_TOP_AD = "game_tip_top_ad";
    /**
     * 已上完的图总数
     */
    public final static String DONE_GAME_NUM = "done_game_num";
    /**
     * add_play_info_fail
     */
    public final static String ADD_PLAY_INFO_FAIL = "add_play_info_fail";

    /**
     * Video unlocks are split by where they start, either the home screen or a theme page.
     */
    public static final String WATCH_VIDEO_ON_HOME = "AD_Unlock_Pic";
    public static final String WATCH_VIDEO_ON_THEME = "AD_Unlock_Pic_Topic";
    /**
     * The sales variants are separate ids from the plain Sub_Month and Sub_Year below.
     */
    public static final String SUBSCRIBE_SALES_MONTH_USER = "Sub_Month_Sales";
    public static final String SUBSCRIBE_SALES_YEAR_USER = "Sub_Year_Sales";

    //订阅
    public static final String SUBSCRIBE_MONTH_USER = "Sub_Month";
    public static final String SUBSCRIBE_YEAR_USER = "Sub_Year";
    public static final String SUBSCRIBE_FREE_USE = "Sub_Freetrial";

    //Game
    public static final String GAME_TIP_01 = "AD_Get_Tips";
    public static final String GAME_TIP_02 = "Buy_Tips_1";
    public static final String GAME_TIP_03 = "Buy_Tips_2";
    public static final String GAME_TIP_04 = "Buy_Tips_3";

    //分享
    public static final String SHARE_INSTAGRAM = "Share_Instagram";
    public static final String SHARE_FACEBOOK = "Share_Facebook";

    /**
     * The values mark 1, 5 and 10 pictures played, so FIRST carries the 5 step.
     */
    public static final String PLAY_COMPLETE_ONCE = "Play_Pics_1";
    public static final String PLAY_COMPLETE_FIRST = "Play_Pics_5";
    public static final String PLAY_COMPLETE_THAN_OR_TEN = "Play_Pics_10";



}
