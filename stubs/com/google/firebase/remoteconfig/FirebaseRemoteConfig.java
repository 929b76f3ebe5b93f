// Stand-in for Firebase Remote Config, which no registry here serves: no server, it keeps the
// values it is given.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private final Map<String, Object> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setDefaultsAsync(Map<String, Object> defaults) {
        values.putAll(defaults);
    }

    // false for a key with no value
    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }
}
