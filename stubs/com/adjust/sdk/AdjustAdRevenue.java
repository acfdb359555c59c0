// Stand-in for the Adjust attribution SDK (not available here): only the members the built code calls; it accepts events and drops them.
package com.adjust.sdk;

public class AdjustAdRevenue {
    public AdjustAdRevenue(String source) { }
    public void setRevenue(Double revenue, String currency) { }
    public void setAdRevenueNetwork(String network) { }
    public void setAdRevenueUnit(String unit) { }
    public void setAdRevenuePlacement(String placement) { }
}
