// Stand-in for the SafeDK SDK's DexBridge (outside code that can't be had here): the hook does nothing.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
