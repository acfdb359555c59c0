/*
 * Maps each drawable name to a 32-bit Android resource id, one public static int per drawable,
 * with no methods and no state beyond these fields. Every value has the form 0x7f08EEEE: the top
 * byte 0x7f is the package id, the next byte 0x08 is the type id shared by the whole class, and
 * the low 16 bits are the entry index. Fields are listed in ascending id order, but the indices
 * have gaps, so an index with no field simply has no name here. The class is final with a private
 * constructor and serves only as a namespace for static reads.
 */
package com.ixtafen.lib.core;

/**
 * The fields are static but not final, so they are not compile-time constants. Readers fetch the
 * current value at run time, and these names cannot be used as case labels in a switch or as
 * constant annotation arguments. Compare them with if/else instead.
 */
public final class R$drawable {
  /**
   * Worked split of 0x7f080010: package 0x7f, type 0x08, entry 0x0010, which is index 16. This is
   * the lowest index in the class, so indices 0 through 15 of this type have no field here.
   */
  public static int abc_ab_share_pack_mtrl_alpha = 0x7f080010;

  public static int abc_action_bar_item_background_material = 0x7f080011;

  public static int abc_btn_borderless_material = 0x7f080012;

  public static int abc_btn_check_material = 0x7f080013;

  /**
   * Ids carry meaning only for equality. Adjacent values such as 0x7f080013 and 0x7f080014 say
   * nothing about how the two drawables relate beyond sharing package and type.
   */
  public static int abc_btn_check_material_anim = 0x7f080014;

  public static int abc_btn_check_to_on_mtrl_000 = 0x7f080015;

  public static int abc_btn_check_to_on_mtrl_015 = 0x7f080016;

  public static int abc_btn_colored_material = 0x7f080017;

  public static int abc_btn_default_mtrl_shape = 0x7f080018;

  public static int abc_btn_radio_material = 0x7f080019;

  public static int abc_btn_radio_material_anim = 0x7f08001a;

  public static int abc_btn_radio_to_on_mtrl_000 = 0x7f08001b;

  public static int abc_btn_radio_to_on_mtrl_015 = 0x7f08001c;

  /**
   * The digits inside these names (00001, 00012) belong to the identifiers only and do not match
   * the entry indices, which are 0x1d = 29 and 0x1e = 30.
   */
  public static int abc_btn_switch_to_on_mtrl_00001 = 0x7f08001d;

  public static int abc_btn_switch_to_on_mtrl_00012 = 0x7f08001e;

  public static int abc_cab_background_internal_bg = 0x7f08001f;

  public static int abc_cab_background_top_material = 0x7f080020;

  public static int abc_cab_background_top_mtrl_alpha = 0x7f080021;

  public static int abc_control_background_material = 0x7f080022;

  public static int abc_dialog_material_background = 0x7f080023;

  public static int abc_edit_text_material = 0x7f080024;

  /**
   * Size-like suffixes such as 24dp or 48dp are part of the name alone. The int value holds only
   * package, type and index, never a dimension.
   */
  public static int abc_ic_ab_back_material = 0x7f080025;

  public static int abc_ic_arrow_drop_right_black_24dp = 0x7f080026;

  public static int abc_ic_clear_material = 0x7f080027;

  public static int abc_ic_commit_search_api_mtrl_alpha = 0x7f080028;

  public static int abc_ic_go_search_api_material = 0x7f080029;

  public static int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08002a;

  public static int abc_ic_menu_cut_mtrl_alpha = 0x7f08002b;

  public static int abc_ic_menu_overflow_material = 0x7f08002c;

  public static int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08002d;

  public static int abc_ic_menu_selectall_mtrl_alpha = 0x7f08002e;

  public static int abc_ic_menu_share_mtrl_alpha = 0x7f08002f;

  public static int abc_ic_search_api_material = 0x7f080030;

  public static int abc_ic_voice_search_api_material = 0x7f080031;

  public static int abc_item_background_holo_dark = 0x7f080032;

  public static int abc_item_background_holo_light = 0x7f080033;

  public static int abc_list_divider_material = 0x7f080034;

  public static int abc_list_divider_mtrl_alpha = 0x7f080035;

  public static int abc_list_focused_holo = 0x7f080036;

  public static int abc_list_longpressed_holo = 0x7f080037;

  public static int abc_list_pressed_holo_dark = 0x7f080038;

  public static int abc_list_pressed_holo_light = 0x7f080039;

  public static int abc_list_selector_background_transition_holo_dark = 0x7f08003a;

  public static int abc_list_selector_background_transition_holo_light = 0x7f08003b;

  public static int abc_list_selector_disabled_holo_dark = 0x7f08003c;

  public static int abc_list_selector_disabled_holo_light = 0x7f08003d;

  public static int abc_list_selector_holo_dark = 0x7f08003e;

  public static int abc_list_selector_holo_light = 0x7f08003f;

  public static int abc_menu_hardkey_panel_mtrl_mult = 0x7f080040;

  public static int abc_popup_background_mtrl_mult = 0x7f080041;

  public static int abc_ratingbar_indicator_material = 0x7f080042;

  public static int abc_ratingbar_material = 0x7f080043;

  public static int abc_ratingbar_small_material = 0x7f080044;

  public static int abc_scrubber_control_off_mtrl_alpha = 0x7f080045;

  public static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080046;

  public static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080047;

  public static int abc_scrubber_primary_mtrl_alpha = 0x7f080048;

  public static int abc_scrubber_track_mtrl_alpha = 0x7f080049;

  public static int abc_seekbar_thumb_material = 0x7f08004a;

  public static int abc_seekbar_tick_mark_material = 0x7f08004b;

  public static int abc_seekbar_track_material = 0x7f08004c;

  public static int abc_spinner_mtrl_am_alpha = 0x7f08004d;

  public static int abc_spinner_textfield_background_material = 0x7f08004e;

  public static int abc_star_black_48dp = 0x7f08004f;

  public static int abc_star_half_black_48dp = 0x7f080050;

  public static int abc_switch_thumb_material = 0x7f080051;

  public static int abc_switch_track_mtrl_alpha = 0x7f080052;

  public static int abc_tab_indicator_material = 0x7f080053;

  public static int abc_tab_indicator_mtrl_alpha = 0x7f080054;

  public static int abc_text_cursor_material = 0x7f080055;

  public static int abc_text_select_handle_left_mtrl = 0x7f080056;

  public static int abc_text_select_handle_middle_mtrl = 0x7f080057;

  public static int abc_text_select_handle_right_mtrl = 0x7f080058;

  public static int abc_textfield_activated_mtrl_alpha = 0x7f080059;

  public static int abc_textfield_default_mtrl_alpha = 0x7f08005a;

  public static int abc_textfield_search_activated_mtrl_alpha = 0x7f08005b;

  public static int abc_textfield_search_default_mtrl_alpha = 0x7f08005c;

  public static int abc_textfield_search_material = 0x7f08005d;

  /**
   * This closes the first contiguous run. Indices 0x10 through 0x5e give 94 - 16 + 1 = 79
   * consecutive entries, which matches the 79 fields from the start of the class down to here.
   */
  public static int abc_vector_test = 0x7f08005e;

  /**
   * After 0x7f08005e the next id is 0x7f0800ba, so the 91 indices 0x5f through 0xb9 have no field.
   * An id can therefore never be computed by adding an offset to a neighbouring field.
   */
  public static int applovin_ic_check_mark_bordered = 0x7f0800ba;

  public static int applovin_ic_check_mark_borderless = 0x7f0800bb;

  public static int applovin_ic_disclosure_arrow = 0x7f0800bc;

  /**
   * Gaps also occur inside one prefix group. The ids go 0x7f0800bc, then 0x7f0800be here, then
   * 0x7f0800c0 on the next field, so even same-prefix fields are not contiguous.
   */
  public static int applovin_ic_mediation_admob = 0x7f0800be;

  public static int applovin_ic_mediation_applovin = 0x7f0800c0;

  public static int applovin_ic_mediation_chartboost = 0x7f0800c3;

  public static int applovin_ic_mediation_facebook = 0x7f0800c4;

  public static int applovin_ic_mediation_fyber = 0x7f0800c5;

  public static int applovin_ic_mediation_google_ad_manager = 0x7f0800c6;

  public static int applovin_ic_mediation_hyprmx = 0x7f0800c7;

  public static int applovin_ic_mediation_inmobi = 0x7f0800c8;

  public static int applovin_ic_mediation_ironsource = 0x7f0800c9;

  public static int applovin_ic_mediation_line = 0x7f0800ca;

  public static int applovin_ic_mediation_maio = 0x7f0800cc;

  public static int applovin_ic_mediation_mintegral = 0x7f0800cd;

  public static int applovin_ic_mediation_mytarget = 0x7f0800d0;

  public static int applovin_ic_mediation_ogury_presage = 0x7f0800d1;

  public static int applovin_ic_mediation_pangle = 0x7f0800d2;

  public static int applovin_ic_mediation_placeholder = 0x7f0800d3;

  public static int applovin_ic_mediation_smaato = 0x7f0800d5;

  public static int applovin_ic_mediation_tiktok = 0x7f0800d6;

  public static int applovin_ic_mediation_unity = 0x7f0800d7;

  public static int applovin_ic_mediation_vungle = 0x7f0800d9;

  public static int applovin_ic_mediation_yandex = 0x7f0800da;

  public static int applovin_ic_white_small = 0x7f0800e5;

  public static int applovin_ic_x_mark = 0x7f0800e6;

  public static int avd_hide_password = 0x7f0800ec;

  public static int avd_show_password = 0x7f0800ed;

  public static int btn_checkbox_checked_mtrl = 0x7f0800f0;

  public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800f1;

  public static int btn_checkbox_unchecked_mtrl = 0x7f0800f2;

  public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800f3;

  public static int btn_radio_off_mtrl = 0x7f0800f5;

  public static int btn_radio_off_to_on_mtrl_animation = 0x7f0800f6;

  public static int btn_radio_on_mtrl = 0x7f0800f7;

  public static int btn_radio_on_to_off_mtrl_animation = 0x7f0800f8;

  /**
   * 0x7f080100 is index 256, the first entry past 0xff. The entry part is 16 bits wide, so indices
   * up to 0xffff stay within this same type byte.
   */
  public static int close = 0x7f080100;

  public static int common_full_open_on_phone = 0x7f08010c;

  /**
   * This group is contiguous. It runs from 0x7f08010d to 0x7f08011e, which is 286 - 269 + 1 = 18
   * indices for 18 fields, with none skipped.
   */
  public static int common_google_signin_btn_icon_dark = 0x7f08010d;

  public static int common_google_signin_btn_icon_dark_focused = 0x7f08010e;

  public static int common_google_signin_btn_icon_dark_normal = 0x7f08010f;

  public static int common_google_signin_btn_icon_dark_normal_background = 0x7f080110;

  public static int common_google_signin_btn_icon_disabled = 0x7f080111;

  public static int common_google_signin_btn_icon_light = 0x7f080112;

  public static int common_google_signin_btn_icon_light_focused = 0x7f080113;

  public static int common_google_signin_btn_icon_light_normal = 0x7f080114;

  public static int common_google_signin_btn_icon_light_normal_background = 0x7f080115;

  public static int common_google_signin_btn_text_dark = 0x7f080116;

  public static int common_google_signin_btn_text_dark_focused = 0x7f080117;

  public static int common_google_signin_btn_text_dark_normal = 0x7f080118;

  public static int common_google_signin_btn_text_dark_normal_background = 0x7f080119;

  public static int common_google_signin_btn_text_disabled = 0x7f08011a;

  public static int common_google_signin_btn_text_light = 0x7f08011b;

  public static int common_google_signin_btn_text_light_focused = 0x7f08011c;

  public static int common_google_signin_btn_text_light_normal = 0x7f08011d;

  public static int common_google_signin_btn_text_light_normal_background = 0x7f08011e;

  public static int design_fab_background = 0x7f080120;

  public static int design_ic_visibility = 0x7f080121;

  public static int design_ic_visibility_off = 0x7f080122;

  public static int design_password_eye = 0x7f080123;

  public static int design_snackbar_background = 0x7f080124;

  /**
   * This prefix group spans 0x7f080126 to 0x7f080135 with a single hole at 0x12f, between the
   * close and dialog_bg entries.
   */
  public static int ew_policy_btn = 0x7f080126;

  public static int ew_policy_btn_cancel = 0x7f080127;

  public static int ew_policy_btn_disable = 0x7f080128;

  public static int ew_policy_btn_enable = 0x7f080129;

  public static int ew_policy_check_bg = 0x7f08012a;

  public static int ew_policy_check_img = 0x7f08012b;

  public static int ew_policy_checkbox = 0x7f08012c;

  public static int ew_policy_checkbox_checked = 0x7f08012d;

  public static int ew_policy_close = 0x7f08012e;

  public static int ew_policy_dialog_bg = 0x7f080130;

  public static int ew_policy_edittext_bg = 0x7f080131;

  public static int ew_policy_img_banner = 0x7f080132;

  public static int ew_policy_notwifi = 0x7f080133;

  public static int ew_policy_reward_img = 0x7f080134;

  public static int ew_policy_toast_bg = 0x7f080135;

  /**
   * The list follows ascending id, not name. That is why this name, with id 0x146, sits between
   * the ew_policy group (ending at 0x135) and the googleg group (starting at 0x15f).
   */
  public static int ixtafen_sdk_toast_bg = 0x7f080146;

  /**
   * 0x7f08015f follows 0x7f080146, leaving the 24 indices 0x147 through 0x15e without a field.
   */
  public static int googleg_disabled_color_18 = 0x7f08015f;

  public static int googleg_standard_color_18 = 0x7f080160;

  public static int ia_close = 0x7f080167;

  public static int ia_collapse = 0x7f080168;

  public static int ia_expand = 0x7f08016a;

  public static int ia_ib_background = 0x7f08016f;

  public static int ia_ib_close = 0x7f080170;

  public static int ia_ib_left_arrow = 0x7f080171;

  public static int ia_ib_refresh = 0x7f080172;

  public static int ia_ib_right_arrow = 0x7f080173;

  public static int ia_ib_unleft_arrow = 0x7f080174;

  public static int ia_ib_unright_arrow = 0x7f080175;

  public static int ia_mute = 0x7f080176;

  public static int ia_play = 0x7f080177;

  public static int ia_progress_bar_drawable = 0x7f080178;

  public static int ia_round_overlay_bg = 0x7f080179;

  public static int ia_round_overlay_bg_with_close = 0x7f08017b;

  public static int ia_sel_expand_collapse = 0x7f08017c;

  public static int ia_sel_mute = 0x7f08017d;

  public static int ia_unmute = 0x7f08017e;

  public static int ic_mtrl_checked_circle = 0x7f080187;

  public static int ic_mtrl_chip_checked_black = 0x7f080188;

  public static int ic_mtrl_chip_checked_circle = 0x7f080189;

  public static int ic_mtrl_chip_close_circle = 0x7f08018a;

  public static int material_ic_calendar_black_24dp = 0x7f0801a4;

  public static int material_ic_clear_black_24dp = 0x7f0801a5;

  public static int material_ic_edit_black_24dp = 0x7f0801a6;

  public static int material_ic_keyboard_arrow_left_black_24dp = 0x7f0801a7;

  /**
   * 0x7f0801a7 jumps to 0x7f0801aa here, skipping indices 0x1a8 and 0x1a9.
   */
  public static int material_ic_keyboard_arrow_right_black_24dp = 0x7f0801aa;

  public static int material_ic_menu_arrow_down_black_24dp = 0x7f0801ab;

  public static int material_ic_menu_arrow_up_black_24dp = 0x7f0801ac;

  /**
   * The prefix group that starts here spans ids 0x7f0801b1 to 0x7f080246, which is 582 - 433 + 1 =
   * 150 index values. It holds only 51 fields, so its indices are sparse.
   */
  public static int mbridge_banner_close = 0x7f0801b1;

  public static int mbridge_cm_alertview_bg = 0x7f0801b3;

  public static int mbridge_cm_alertview_cancel_bg = 0x7f0801b4;

  public static int mbridge_cm_alertview_cancel_bg_nor = 0x7f0801b5;

  public static int mbridge_cm_alertview_cancel_bg_pressed = 0x7f0801b6;

  public static int mbridge_cm_alertview_confirm_bg = 0x7f0801b7;

  public static int mbridge_cm_alertview_confirm_bg_nor = 0x7f0801b8;

  public static int mbridge_cm_alertview_confirm_bg_pressed = 0x7f0801b9;

  public static int mbridge_cm_backward = 0x7f0801ba;

  public static int mbridge_cm_backward_disabled = 0x7f0801bb;

  public static int mbridge_cm_backward_nor = 0x7f0801bc;

  public static int mbridge_cm_backward_selected = 0x7f0801bd;

  public static int mbridge_cm_end_animation = 0x7f0801c1;

  public static int mbridge_cm_exits = 0x7f0801c2;

  public static int mbridge_cm_exits_nor = 0x7f0801c3;

  public static int mbridge_cm_exits_selected = 0x7f0801c4;

  public static int mbridge_cm_forward = 0x7f0801cb;

  public static int mbridge_cm_forward_disabled = 0x7f0801cc;

  public static int mbridge_cm_forward_nor = 0x7f0801cd;

  public static int mbridge_cm_forward_selected = 0x7f0801ce;

  public static int mbridge_cm_head = 0x7f0801cf;

  public static int mbridge_cm_highlight = 0x7f0801d0;

  public static int mbridge_cm_progress = 0x7f0801d1;

  public static int mbridge_cm_progress_drawable = 0x7f0801d2;

  public static int mbridge_cm_progress_icon = 0x7f0801d3;

  public static int mbridge_cm_refresh = 0x7f0801d4;

  public static int mbridge_cm_refresh_nor = 0x7f0801d5;

  public static int mbridge_cm_refresh_selected = 0x7f0801d6;

  public static int mbridge_cm_tail = 0x7f0801d7;

  /**
   * After 0x7f0801d7 the ids resume at 0x7f0801fb, so the 35 indices 0x1d8 through 0x1fa have no
   * field.
   */
  public static int mbridge_reward_activity_ad_end_land_des_rl_hot = 0x7f0801fb;

  public static int mbridge_reward_close = 0x7f0801fc;

  public static int mbridge_reward_close_ec = 0x7f0801fd;

  public static int mbridge_reward_end_close_shape_oval = 0x7f0801ff;

  public static int mbridge_reward_end_land_shape = 0x7f080200;

  public static int mbridge_reward_end_pager_logo = 0x7f080201;

  public static int mbridge_reward_end_shape_oval = 0x7f080202;

  public static int mbridge_reward_flag_cn = 0x7f080203;

  public static int mbridge_reward_flag_en = 0x7f080204;

  public static int mbridge_reward_notice = 0x7f080206;

  public static int mbridge_reward_shape_end_pager = 0x7f08020a;

  public static int mbridge_reward_shape_progress = 0x7f080210;

  public static int mbridge_reward_sound_close = 0x7f080212;

  public static int mbridge_reward_sound_open = 0x7f080213;

  public static int mbridge_reward_user = 0x7f080224;

  public static int mbridge_reward_vast_end_close = 0x7f080225;

  public static int mbridge_reward_vast_end_ok = 0x7f080226;

  public static int mbridge_shape_btn = 0x7f08022b;

  public static int mbridge_shape_line = 0x7f08022d;

  public static int mbridge_video_common_full_star = 0x7f080244;

  public static int mbridge_video_common_full_while_star = 0x7f080245;

  public static int mbridge_video_common_half_star = 0x7f080246;

  /**
   * The mtrl_ entries here start at 0x7f08024e and run to 0x7f080257 with holes at 0x254 and
   * 0x256. They are a separate run from the ic_mtrl_ entries near 0x187, because ordering is by
   * id, not by prefix.
   */
  public static int mtrl_dialog_background = 0x7f08024e;

  public static int mtrl_dropdown_arrow = 0x7f08024f;

  public static int mtrl_ic_arrow_drop_down = 0x7f080250;

  public static int mtrl_ic_arrow_drop_up = 0x7f080251;

  public static int mtrl_ic_cancel = 0x7f080252;

  public static int mtrl_ic_error = 0x7f080253;

  public static int mtrl_popupmenu_background = 0x7f080255;

  public static int mtrl_tabs_default_indicator = 0x7f080257;

  public static int navigation_empty_icon = 0x7f080263;

  public static int notification_action_background = 0x7f080271;

  public static int notification_bg = 0x7f080272;

  public static int notification_bg_low = 0x7f080273;

  public static int notification_bg_low_normal = 0x7f080274;

  public static int notification_bg_low_pressed = 0x7f080275;

  public static int notification_bg_normal = 0x7f080276;

  public static int notification_bg_normal_pressed = 0x7f080277;

  public static int notification_icon_background = 0x7f080278;

  public static int notification_template_icon_bg = 0x7f080279;

  public static int notification_template_icon_low_bg = 0x7f08027a;

  public static int notification_tile_bg = 0x7f08027b;

  public static int notify_panel_notification_icon_bg = 0x7f08027c;

  /**
   * This entry is an ordinary id like the rest, 0x7f0802ab, index 683. Nothing in this class
   * treats it differently.
   */
  public static int test_custom_background = 0x7f0802ab;

  public static int tooltip_frame_dark = 0x7f0802ae;

  public static int tooltip_frame_light = 0x7f0802af;

  /**
   * The last prefix group spans 0x7f0802ba to 0x7f080309, which is 777 - 698 + 1 = 80 index
   * values, and it holds 39 fields.
   */
  public static int tt_ad_logo = 0x7f0802ba;

  public static int tt_ad_logo_new = 0x7f0802bd;

  public static int tt_ad_logo_reward_full = 0x7f0802be;

  public static int tt_close_move_details_normal = 0x7f0802c9;

  public static int tt_close_move_details_pressed = 0x7f0802ca;

  public static int tt_dislike_icon = 0x7f0802cb;

  public static int tt_dislike_icon2 = 0x7f0802cc;

  public static int tt_enlarge_video = 0x7f0802ce;

  public static int tt_lefterbackicon_titlebar = 0x7f0802d0;

  public static int tt_lefterbackicon_titlebar_for_dark = 0x7f0802d1;

  public static int tt_lefterbackicon_titlebar_press = 0x7f0802d2;

  public static int tt_lefterbackicon_titlebar_press_for_dark = 0x7f0802d3;

  public static int tt_mute = 0x7f0802d4;

  public static int tt_new_pause_video = 0x7f0802d5;

  public static int tt_new_pause_video_press = 0x7f0802d6;

  public static int tt_new_play_video = 0x7f0802d7;

  public static int tt_normalscreen_loading = 0x7f0802d8;

  public static int tt_pangle_ad_close_drawable = 0x7f0802d9;

  public static int tt_refreshing_video_textpage_normal = 0x7f0802db;

  public static int tt_refreshing_video_textpage_pressed = 0x7f0802dc;

  public static int tt_shadow_fullscreen_top = 0x7f0802e1;

  public static int tt_shadow_lefterback_titlebar = 0x7f0802e2;

  public static int tt_shadow_lefterback_titlebar_press = 0x7f0802e3;

  public static int tt_shadow_lefterback_titlebar_press_withoutnight = 0x7f0802e4;

  public static int tt_shadow_lefterback_titlebar_withoutnight = 0x7f0802e5;

  public static int tt_shrink_fullscreen = 0x7f0802e6;

  public static int tt_shrink_video = 0x7f0802e7;

  /**
   * The ids go from 0x7f0802e7 to 0x7f0802f9 here, leaving the 17 indices 0x2e8 through 0x2f8
   * unused.
   */
  public static int tt_star = 0x7f0802f9;

  public static int tt_star_thick = 0x7f0802fa;

  public static int tt_suggestion_logo = 0x7f0802fc;

  public static int tt_titlebar_close_drawable = 0x7f0802fd;

  public static int tt_titlebar_close_for_dark = 0x7f0802fe;

  public static int tt_titlebar_close_press = 0x7f0802ff;

  public static int tt_titlebar_close_press_for_dark = 0x7f080300;

  public static int tt_unmute = 0x7f080302;

  public static int tt_user = 0x7f080304;

  public static int tt_video_close_drawable = 0x7f080306;

  public static int tt_white_lefterbackicon_titlebar = 0x7f080308;

  /**
   * This is the highest id in the class, 0x7f080309 or index 777. In total the table holds 301
   * fields spread over indices 16 to 777.
   */
  public static int tt_white_lefterbackicon_titlebar_press = 0x7f080309;

  /**
   * A final class with a private constructor has no instances and no subclasses. All use goes
   * through static reads such as R$drawable.close.
   */
  private R$drawable() {}
}
