// Stand-in for the Adjust attribution SDK (not available here): only the members the built code calls; it accepts events and drops them.
package com.adjust.sdk.imei;

public final class AdjustImei {
    public static void readImei() { }
}
