/*
 * Holds two integer view resource IDs as static, non-final fields; not instantiable.
 */
package com.ixtafen.analytics.config;

public final class R$id {
  public static int content = 2131427624;
  public static int value = 2131428542;

  private R$id() {}
}
