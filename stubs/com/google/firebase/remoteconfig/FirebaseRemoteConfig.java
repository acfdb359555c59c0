// Stand-in for Firebase Remote Config (not available here): only the members the built code calls.
// The code sets no in-app defaults, so values come only from a fetch, as on a device: here the fetch
// reads the properties file (key=value lines, what the server would send) that the system property
// firebase.remoteconfig.file names, and activates it. Without that file the fetch fails and the values
// activated before stay (none at first).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_REMOTE = 2;
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Properties activated = new Properties();

    public static FirebaseRemoteConfig getInstance() { return INSTANCE; }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        String file = System.getProperty("firebase.remoteconfig.file");
        if (file == null) return Tasks.forException(new IOException("no remote config server here"));
        Properties fetched = new Properties();
        try (Reader in = new FileReader(file)) {
            fetched.load(in);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        boolean changed = !fetched.equals(activated);
        activated.clear();
        activated.putAll(fetched);
        return Tasks.forResult(changed);
    }

    public synchronized String getString(String key) { return activated.getProperty(key, ""); }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        String value = activated.getProperty(key);
        return new FirebaseRemoteConfigValue() {
            public int getSource() { return value == null ? VALUE_SOURCE_STATIC : VALUE_SOURCE_REMOTE; }
            public boolean asBoolean() { return value != null && value.trim().matches("(?i)1|true|t|yes|y|on"); }
        };
    }
}
