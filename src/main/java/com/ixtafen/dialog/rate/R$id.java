/*
 * Integer resource identifiers for the views inside the rating dialog's layout, with no instances
 * allowed.
 */
package com.ixtafen.dialog.rate;

public final class R$id {
  public static int btRate = 2131427578;

  public static int conLayout = 2131427619;

  public static int ivClose = 2131427897;

  public static int ivHand = 2131427898;

  public static int ratingBar = 2131428317;

  public static int tvTip = 2131428492;

  private R$id() {}
}
