/*
 * Integer resource identifiers for the rating dialog and rating-bar styles.
 */
package com.ixtafen.dialog.rate;

public final class R$style {
  public static int IxtafenRateDialog = 2132017469;

  public static int IxtafenRateRatingBar = 2132017470;

  private R$style() {}
}
