// Stand-in for Firebase (not available here): only the members the built code calls; analytics drops events, remote config has no values and its fetch fails.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() { return INSTANCE; }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Task.failed(new Exception("no remote config here"));
    }

    public Task<Boolean> fetchAndActivate() {
        return Task.failed(new Exception("no remote config here"));
    }

    public String getString(String key) { return ""; }

    public FirebaseRemoteConfigValue getValue(String key) {
        return new FirebaseRemoteConfigValue() {
            public int getSource() { return VALUE_SOURCE_STATIC; }
            public boolean asBoolean() { return false; }
        };
    }
}
