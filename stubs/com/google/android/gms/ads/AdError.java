// Stand-in for Google Mobile Ads (not available here): only the members the built code calls; an app-open load gets no fill.
package com.google.android.gms.ads;

public class AdError {
    public int getCode() { return 3; }
    public String getMessage() { return "No fill"; }
}
