// Stand-in for the Umeng SDK (not available here): only the members the built code calls; it accepts events and drops them.
package com.umeng.cconfig;

public class RemoteConfigSettings {
    public static class Builder {
        public Builder setAutoUpdateModeEnabled(boolean on) { return this; }
        public RemoteConfigSettings build() { return new RemoteConfigSettings(); }
    }
}
