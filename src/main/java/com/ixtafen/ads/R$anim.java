/*
 * Maps each animation resource name to its integer resource identifier, one public static int
 * field per resource, so code can pass a field such as abc_fade_in wherever an animation id is
 * expected instead of a raw number.
 */
package com.ixtafen.ads;

/**
 * Every value here shares the top byte 0x7f and the type byte 0x01, so all entries belong to one
 * package and one resource type and differ only in their low 16 bits.
 */
public final class R$anim {
  /**
   * Example: 0x7f010000 splits into package 0x7f, type 0x01 and entry 0x0000. The fields are
   * static but not final, so javac does not inline them into callers and each use reads the field
   * at run time.
   */
  public static int abc_fade_in = 0x7f010000;
  public static int abc_fade_out = 0x7f010001;
  public static int abc_grow_fade_in_from_bottom = 0x7f010002;
  public static int abc_popup_enter = 0x7f010003;
  public static int abc_popup_exit = 0x7f010004;
  public static int abc_shrink_fade_out_from_bottom = 0x7f010005;
  public static int abc_slide_in_bottom = 0x7f010006;
  public static int abc_slide_in_top = 0x7f010007;
  public static int abc_slide_out_bottom = 0x7f010008;
  public static int abc_slide_out_top = 0x7f010009;
  public static int abc_tooltip_enter = 0x7f01000a;
  public static int abc_tooltip_exit = 0x7f01000b;
  /**
   * Entry numbers skip from 0x000b to 0x000f here, and later from 0x0020 to 0x002b, so no id may
   * be derived from a neighbour by adding an offset.
   */
  public static int applovin_slide_down_animation = 0x7f01000f;
  public static int applovin_slide_up_animation = 0x7f010010;
  public static int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f010011;
  public static int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010012;
  public static int btn_checkbox_to_checked_icon_null_animation = 0x7f010013;
  public static int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010014;
  public static int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f010015;
  public static int btn_checkbox_to_unchecked_icon_null_animation = 0x7f010016;
  public static int btn_radio_to_off_mtrl_dot_group_animation = 0x7f010017;
  public static int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f010018;
  public static int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f010019;
  public static int btn_radio_to_on_mtrl_dot_group_animation = 0x7f01001a;
  public static int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f01001b;
  public static int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f01001c;
  public static int design_bottom_sheet_slide_in = 0x7f01001d;
  public static int design_bottom_sheet_slide_out = 0x7f01001e;
  public static int design_snackbar_in = 0x7f01001f;
  public static int design_snackbar_out = 0x7f010020;
  public static int fragment_fast_out_extra_slow_in = 0x7f01002b;
  public static int mbridge_reward_activity_open = 0x7f01002c;
  public static int mbridge_reward_activity_stay = 0x7f01002d;
  public static int renlarix_bounce_edge_bottom = 0x7f01002e;
  public static int renlarix_bounce_edge_left = 0x7f01002f;
  public static int renlarix_bounce_edge_right = 0x7f010030;
  public static int renlarix_bounce_edge_top = 0x7f010031;
  public static int renlarix_close_pulltab = 0x7f010032;
  public static int mtrl_bottom_sheet_slide_in = 0x7f010033;
  public static int mtrl_bottom_sheet_slide_out = 0x7f010034;
  public static int mtrl_card_lowers_interpolator = 0x7f010035;
  public static int tt_dislike_animation_dismiss = 0x7f010039;
  public static int tt_dislike_animation_show = 0x7f01003a;
  public static int tt_fade_out = 0x7f01003b;
  public static int tt_loading_two_icon_scale = 0x7f01003c;
  public static int tt_text_animation_x_in = 0x7f01003d;
  public static int tt_text_animation_y_in = 0x7f01003e;
  public static int tt_text_animation_y_out = 0x7f01003f;

  /**
   * The private constructor keeps the class from being instantiated from outside; it serves only
   * as a holder of static fields.
   */
  private R$anim() {}
}
