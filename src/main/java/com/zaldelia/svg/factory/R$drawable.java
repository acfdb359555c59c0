/*
 * Holds a fixed table of named int identifiers, one public static field per name, with no methods
 * or behaviour beyond these values. The names run in alphabetical order and the values rise
 * strictly in that same order, so no two fields share a value. Code elsewhere reads a field by
 * name to get its number. Because the fields are not final, any code can overwrite one at run
 * time, and every reader then sees the new value.
 */
package com.zaldelia.svg.factory;

/**
 * The class is final and its only constructor is private, so it can be neither subclassed nor
 * instantiated. Every member is static and is reached through the class name alone.
 */
public final class R$drawable {
  /**
   * Every value shares the upper sixteen bits 0x7f08 and differs only in the lower half. This
   * first entry uses 0x0010, and the abc_ block then counts up by one per field to 0x005e on
   * abc_vector_test.
   */
  public static int abc_ab_share_pack_mtrl_alpha = 0x7f080010;
  public static int abc_action_bar_item_background_material = 0x7f080011;
  public static int abc_btn_borderless_material = 0x7f080012;
  public static int abc_btn_check_material = 0x7f080013;
  public static int abc_btn_check_material_anim = 0x7f080014;
  /**
   * Pairs ending in _000 and _015, or _00001 and _00012, sit next to each other and take
   * consecutive values. Here 0x7f080015 is followed by 0x7f080016.
   */
  public static int abc_btn_check_to_on_mtrl_000 = 0x7f080015;
  public static int abc_btn_check_to_on_mtrl_015 = 0x7f080016;
  public static int abc_btn_colored_material = 0x7f080017;
  public static int abc_btn_default_mtrl_shape = 0x7f080018;
  public static int abc_btn_radio_material = 0x7f080019;
  public static int abc_btn_radio_material_anim = 0x7f08001a;
  public static int abc_btn_radio_to_on_mtrl_000 = 0x7f08001b;
  public static int abc_btn_radio_to_on_mtrl_015 = 0x7f08001c;
  /**
   * Although the numeric suffixes differ from the neighbouring pairs, these two still take
   * consecutive values, 0x7f08001d and 0x7f08001e. The values follow only the alphabetical order
   * of the names, not the digits inside them.
   */
  public static int abc_btn_switch_to_on_mtrl_00001 = 0x7f08001d;
  public static int abc_btn_switch_to_on_mtrl_00012 = 0x7f08001e;
  public static int abc_cab_background_internal_bg = 0x7f08001f;
  public static int abc_cab_background_top_material = 0x7f080020;
  public static int abc_cab_background_top_mtrl_alpha = 0x7f080021;
  public static int abc_control_background_material = 0x7f080022;
  public static int abc_dialog_material_background = 0x7f080023;
  public static int abc_edit_text_material = 0x7f080024;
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
  public static int abc_vector_test = 0x7f08005e;
  /**
   * The values jump here from 0x005e to 0x00ec, and they skip 0x00ee, 0x00ef and 0x00f4 below. A
   * new field therefore cannot be given the next integer after its alphabetical neighbour without
   * checking for a clash with the values already in the table.
   */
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
   * The design_ group starts at 0x0120 and runs without a break to 0x0124.
   */
  public static int design_fab_background = 0x7f080120;
  public static int design_ic_visibility = 0x7f080121;
  public static int design_ic_visibility_off = 0x7f080122;
  public static int design_password_eye = 0x7f080123;
  public static int design_snackbar_background = 0x7f080124;
  /**
   * The values here rise from 0x0182 to 0x0183 and then to 0x0187 on the following ic_mtrl_ entry.
   * This is one more gap in an ordering that still keeps increasing.
   */
  public static int ic_clock_black_24dp = 0x7f080182;
  public static int ic_keyboard_black_24dp = 0x7f080183;
  public static int ic_mtrl_checked_circle = 0x7f080187;
  public static int ic_mtrl_chip_checked_black = 0x7f080188;
  public static int ic_mtrl_chip_checked_circle = 0x7f080189;
  public static int ic_mtrl_chip_close_circle = 0x7f08018a;
  /**
   * These fields are not compile-time constants because they lack final. They cannot appear as
   * case labels in a switch and must instead be compared with if statements. The compiler also
   * cannot inline them into other classes.
   */
  public static int material_cursor_drawable = 0x7f0801a3;
  public static int material_ic_calendar_black_24dp = 0x7f0801a4;
  public static int material_ic_clear_black_24dp = 0x7f0801a5;
  public static int material_ic_edit_black_24dp = 0x7f0801a6;
  public static int material_ic_keyboard_arrow_left_black_24dp = 0x7f0801a7;
  public static int material_ic_keyboard_arrow_next_black_24dp = 0x7f0801a8;
  public static int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0801a9;
  public static int material_ic_keyboard_arrow_right_black_24dp = 0x7f0801aa;
  public static int material_ic_menu_arrow_down_black_24dp = 0x7f0801ab;
  public static int material_ic_menu_arrow_up_black_24dp = 0x7f0801ac;
  /**
   * The mtrl_ run counts from 0x024e to 0x0255 and then steps to 0x0257 on
   * mtrl_tabs_default_indicator, leaving 0x0256 unassigned in this table.
   */
  public static int mtrl_dialog_background = 0x7f08024e;
  public static int mtrl_dropdown_arrow = 0x7f08024f;
  public static int mtrl_ic_arrow_drop_down = 0x7f080250;
  public static int mtrl_ic_arrow_drop_up = 0x7f080251;
  public static int mtrl_ic_cancel = 0x7f080252;
  public static int mtrl_ic_error = 0x7f080253;
  public static int mtrl_navigation_bar_item_background = 0x7f080254;
  public static int mtrl_popupmenu_background = 0x7f080255;
  public static int mtrl_tabs_default_indicator = 0x7f080257;
  public static int navigation_empty_icon = 0x7f080263;
  /**
   * The notification_ and notify_ fields form one unbroken run, from 0x0271 to 0x027c. notify_
   * sorts after notification_ because the letter y comes after i.
   */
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
   * The last three values are 0x02ab, 0x02ae and 0x02af. tooltip_frame_light therefore holds the
   * largest number in the table.
   */
  public static int test_custom_background = 0x7f0802ab;
  public static int tooltip_frame_dark = 0x7f0802ae;
  public static int tooltip_frame_light = 0x7f0802af;

  /**
   * The empty private constructor keeps other code from creating an instance. An instance would
   * add nothing, since every field belongs to the class itself.
   */
  private R$drawable() {
  }
}
