/*
 * Integer resource identifiers for the rating dialog's drawables, covering its backgrounds, close
 * icon, rating-bar states and images; the fields are non-final statics and the private constructor
 * blocks instances.
 */
package com.ixtafen.dialog.rate;

public final class R$drawable {
  public static int ixtafen_lib_rate_bt_bg = 2131231038;

  public static int ixtafen_lib_rate_dialog_bg = 2131231039;

  public static int ixtafen_lib_rate_ic_close = 2131231040;

  public static int ixtafen_lib_rate_ic_rate_off = 2131231041;

  public static int ixtafen_lib_rate_ic_rate_on = 2131231042;

  public static int ixtafen_lib_rate_img_hand = 2131231043;

  public static int ixtafen_lib_rate_img_rate = 2131231044;

  public static int ixtafen_lib_rate_ratingbar_bg = 2131231045;

  private R$drawable() {}
}
