/*
 * Sends one user property to the analytics SDK, returning quietly when that SDK class cannot be
 * loaded at runtime.
 */
package com.ixtafen.feedback.internal;

import com.fineboost.sdk.dataacqu.YFDataAgent;

import java.util.HashMap;
import java.util.Map;

public abstract class DataTracker {
    public static void trackUserProperty(String name, Object value) {
        try {
            // The unreachable throw lets the checked ClassNotFoundException be named in the catch
            // clause.
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // touches the analytics SDK class before using it
            int probe = YFDataAgent.do__2;
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            return;
        }
        Map map = new HashMap();
        map.put(name, value);
        YFDataAgent.trackUserSet(map);
    }
}
