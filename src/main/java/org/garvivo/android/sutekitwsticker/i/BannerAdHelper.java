/*
 * Creates and loads one banner AdView for an activity and places it in a container. load must run
 * before attachTo, which would otherwise act on a null view. Calling load again replaces the view.
 */
package org.garvivo.android.sutekitwsticker.i;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAdHelper {

    private final Activity activity;

    private AdView adView;

    public BannerAdHelper(Activity activity) {
        this.activity = activity;
    }

    public void load() {
        adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void attachTo(LinearLayout container) {
        // A banner shared between dialogs leaves the one that showed it before.
        if (adView.getParent() != null) {
            ((ViewGroup)adView.getParent()).removeView(adView);
        }
        container.addView(adView);
    }
}
