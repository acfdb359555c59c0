// Stand-in for the Umeng SDK (not available here): only the members the built code calls; it accepts events and drops them.
package com.umeng.cconfig;

public class UMRemoteConfig {
    private static final UMRemoteConfig INSTANCE = new UMRemoteConfig();

    public static UMRemoteConfig getInstance() { return INSTANCE; }

    public void setConfigSettings(RemoteConfigSettings settings) { }
}
