package com.ixtafen.lib.console.imp;

/**
 * One on/off switch of the debug console: reads and sets the flag it stands for.
 */
public interface SwitchCallback {
    void setSwitch(boolean on);

    boolean getSwitch();
}
