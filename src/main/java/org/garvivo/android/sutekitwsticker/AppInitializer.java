package org.garvivo.android.sutekitwsticker;

import android.app.Activity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Collections;

public class AppInitializer {

    public static void init(Activity activity) {
        // SendStampActivity is reached unless the remote value says to send directly.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.<String, Object>singletonMap("launch_send_stamp_activity", true));
    }
}
