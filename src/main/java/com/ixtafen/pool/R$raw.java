/*
 * Holds one generated integer id for a raw resource, in a holder that cannot be instantiated.
 */
package com.ixtafen.pool;

public final class R$raw {
  public static int pool_value_mapping=0x7f120016;

  private R$raw() {}
}
