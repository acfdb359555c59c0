/*
 * Maps integer resource names to ids of the form 0x7f0cEEEE, with type byte 0x0c, listed by
 * ascending id. The 25 fields spread over indices 0 to 0x34 and leave gaps such as 0x0002 to
 * 0x0003 and 0x000f to 0x0024. The fields are static and not final, so they are read at run time
 * and cannot serve as switch case labels.
 */
package com.ixtafen.lib.core;

public final class R$integer {
  public static int abc_config_activityDefaultDur = 0x7f0c0000;

  public static int abc_config_activityShortDur = 0x7f0c0001;

  /**
   * The id jumps from 0x7f0c0001 to 0x7f0c0004, so indices 2 and 3 have no field.
   */
  public static int app_bar_elevation_anim_duration = 0x7f0c0004;

  public static int bottom_sheet_slide_duration = 0x7f0c0005;

  public static int cancel_button_image_alpha = 0x7f0c0006;

  public static int config_tooltipAnimTime = 0x7f0c0007;

  public static int design_snackbar_text_max_lines = 0x7f0c0008;

  public static int design_tab_indicator_anim_duration_ms = 0x7f0c0009;

  /**
   * The value 0x7f0c000b, index 11, is the id used to look the integer up, not the version number
   * itself. The same holds for every field here; for example, the snackbar max-lines field holds
   * an id, not a line count.
   */
  public static int google_play_services_version = 0x7f0c000b;

  public static int hide_password_duration = 0x7f0c000c;

  public static int ia_ib_button_size_dp = 0x7f0c000d;

  public static int ia_ib_toolbar_height_dp = 0x7f0c000e;

  public static int mtrl_badge_max_character_count = 0x7f0c0025;

  public static int mtrl_btn_anim_delay_ms = 0x7f0c0026;

  public static int mtrl_btn_anim_duration_ms = 0x7f0c0027;

  public static int mtrl_calendar_header_orientation = 0x7f0c0028;

  public static int mtrl_calendar_selection_text_lines = 0x7f0c0029;

  public static int mtrl_calendar_year_selector_span = 0x7f0c002a;

  public static int mtrl_card_anim_delay_ms = 0x7f0c002b;

  public static int mtrl_card_anim_duration_ms = 0x7f0c002c;

  public static int mtrl_chip_anim_duration = 0x7f0c002d;

  public static int mtrl_tab_indicator_anim_duration_ms = 0x7f0c002e;

  public static int pob_controls_alpha = 0x7f0c0032;

  public static int show_password_duration = 0x7f0c0033;

  public static int status_bar_notification_info_maxnum = 0x7f0c0034;

  /**
   * The private constructor together with the final class keeps this a static-only holder.
   */
  private R$integer() {}
}
