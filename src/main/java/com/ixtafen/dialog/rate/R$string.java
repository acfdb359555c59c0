/*
 * Integer resource identifiers for the rating dialog's button, tip and title strings.
 */
package com.ixtafen.dialog.rate;

public final class R$string {
  public static int ixtafen_lib_rate_bt = 2131951883;

  public static int ixtafen_lib_rate_tip = 2131951884;

  public static int ixtafen_lib_rate_title = 2131951885;

  private R$string() {}
}
