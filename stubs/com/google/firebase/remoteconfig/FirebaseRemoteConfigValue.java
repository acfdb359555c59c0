// Stand-in for Firebase Remote Config (not available here): only the members the built code calls; see FirebaseRemoteConfig.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigValue {
    int getSource();
    boolean asBoolean();
}
