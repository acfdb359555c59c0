/*
 * Holds two integer layout resource IDs as static fields; the constructor is private.
 */
package com.ixtafen.analytics.config;

public final class R$layout {
  public static int debugger_conifg_edit_dialog = 2131623988;
  public static int debugger_item_config = 2131623989;

  private R$layout() {}
}
