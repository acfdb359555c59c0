/*
 * Holds one integer raw resource ID as a static field; not instantiable.
 */
package com.ixtafen.analytics.config;

public final class R$raw {
  public static int ew_default_config = 2131886085;

  private R$raw() {}
}
