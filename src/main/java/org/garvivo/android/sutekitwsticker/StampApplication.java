package org.garvivo.android.sutekitwsticker;

import android.app.Application;

public class StampApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The singletons that need a context get it here, for every activity.
        AppPreferences.init(this);
        StampRepository.init(this);
    }
}
