/*
 * An empty interface; implementing it requires no methods.
 */
package com.zaldelia.lib.ui.view.fabutton;

public interface FabCallback {
}
