/*
 * Holds one generated integer id for a string resource, in a holder that cannot be instantiated.
 */
package com.ixtafen.pool;

public final class R$string {
  public static int sp_tag=0x7f13026f;

  private R$string() {}
}
