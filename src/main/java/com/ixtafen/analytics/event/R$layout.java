/*
 * Holds one layout resource ID, with the same value as the config package's copy.
 */
package com.ixtafen.analytics.event;

public final class R$layout {
  public static int debugger_conifg_edit_dialog = 2131623988;

  private R$layout() {}
}
