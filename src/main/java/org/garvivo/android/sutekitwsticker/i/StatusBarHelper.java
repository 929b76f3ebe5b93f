/*
 * Colors the activity's status bar from a color resource. The flag for drawing system bar
 * backgrounds is added first, because setStatusBarColor takes effect only with it.
 */
package org.garvivo.android.sutekitwsticker.i;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarHelper {

    public static void applyStatusBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(colorRes));
    }
}
