// Stand-in for Google Mobile Ads' AdView, which no registry here serves: a grey box that shows
// where the banner goes.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void setAdSize(AdSize size) {
        float density = getResources().getDisplayMetrics().density;
        setWidth((int)(size.getWidth() * density));
        setHeight((int)(size.getHeight() * density));
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}
