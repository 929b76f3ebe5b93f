package org.garvivo.android.sutekitwsticker.i;

import android.util.Log;

// Records the app's events in the Android log; no analytics service is served here.
public class Analytics {

    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void logEvent(String category, String action) {
        Log.i("Analytics", "event " + category + " " + action);
    }

    public void logClick(String category, String label) {
        Log.i("Analytics", "click " + category + " " + label);
    }
}
