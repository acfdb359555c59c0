package com.ixtafen.lib.console;

import com.ixtafen.lib.console.imp.SwitchCallback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The debug console's registry of named switches, in the order they were registered. A second
 * registration under a name replaces the first.
 */
public abstract class IxtafenConsole {
    private static final Map<String, SwitchCallback> switches = new LinkedHashMap<>();

    public static void registerSwitch(String name, SwitchCallback callback) {
        synchronized (switches) {
            switches.put(name, callback);
        }
    }
}
