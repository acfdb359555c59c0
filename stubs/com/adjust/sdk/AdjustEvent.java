// Stand-in for the Adjust attribution SDK (not available here): only the members the built code calls; it accepts events and drops them.
package com.adjust.sdk;

public class AdjustEvent {
    public AdjustEvent(String token) { }
    public void setRevenue(double revenue, String currency) { }
    public void addPartnerParameter(String key, String value) { }
    public void addCallbackParameter(String key, String value) { }
}
