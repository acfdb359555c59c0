/*
 * Integer resource identifiers for the rating dialog's dimension values; the fields are non-final
 * statics, and the private constructor blocks instances.
 */
package com.ixtafen.dialog.rate;

public final class R$dimen {
  public static int ixtafen_lib_rate_dp_16 = 2131165415;

  public static int ixtafen_lib_rate_dp_8 = 2131165416;

  public static int ixtafen_lib_rate_sp_12 = 2131165417;

  public static int ixtafen_lib_rate_sp_14 = 2131165418;

  public static int ixtafen_lib_rate_sp_16 = 2131165419;

  public static int ixtafen_lib_rate_sp_8 = 2131165420;

  private R$dimen() {}
}
