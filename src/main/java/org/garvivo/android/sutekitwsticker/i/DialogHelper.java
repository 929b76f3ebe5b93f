/*
 * Places a banner into the ad_container view of a dialog's content.
 */
package org.garvivo.android.sutekitwsticker.i;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import org.garvivo.android.sutekitwsticker.R;

public class DialogHelper {

    // One banner, loaded by loadBanner, serves every dialog that applyLayout fills.
    private static BannerAdHelper banner;

    private final Activity activity;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The field is static, so this replaces the banner for every helper, not just this one.
     */
    public void loadBanner() {
        banner = new BannerAdHelper(activity);
        banner.load();
    }

    public void applyLayout(View contentView) {
        // Needs loadBanner to have run first, and an ad_container in the view.
        banner.attachTo((LinearLayout)contentView.findViewById(R.id.ad_container));
    }
}
