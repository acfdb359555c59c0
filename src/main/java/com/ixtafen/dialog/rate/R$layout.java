/*
 * Integer resource identifier for the rating dialog's layout.
 */
package com.ixtafen.dialog.rate;

public final class R$layout {
  public static int ixtafen_lib_rate_layout = 2131624027;

  private R$layout() {}
}
