// Stand-in for the maker's purchase verifier (com.ralvodex.sdk.purchase), which has no source here: only the members the built code calls; it verifies nothing.
package com.ralvodex.sdk.purchase;

public final class GIAPConfig {
    public static void setDebugAble(boolean on) { }
}
