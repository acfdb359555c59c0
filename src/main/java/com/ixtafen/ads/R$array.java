/*
 * Holds the integer identifiers of two array resources, type byte 0x03.
 */
package com.ixtafen.ads;

public final class R$array {
  public static int al_exo_playback_speeds = 0x7f030001;
  public static int al_exo_speed_multiplied_by_100 = 0x7f030002;

  private R$array() {}
}
