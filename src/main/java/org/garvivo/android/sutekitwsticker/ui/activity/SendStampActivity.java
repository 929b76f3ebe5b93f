/*
 * Shows one stamp at a time from a list picked by intent extras, lets the user page through that
 * list, and shares the image on screen. The list is chosen once in setupViews. The stampIndex
 * field is a shared cursor: the arrow handlers move it and the two share handlers read it, so a
 * share always sends the stamp on display. Each share passes the shown bitmap with a name built
 * from its resource id, marks the stamp used and logs the click. A banner ad is loaded into the ad
 * container.
 */
package org.garvivo.android.sutekitwsticker.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.garvivo.android.sutekitwsticker.R;
import org.garvivo.android.sutekitwsticker.StampRepository;
import org.garvivo.android.sutekitwsticker.StampRepository.StampId;
import org.garvivo.android.sutekitwsticker.StampSender;
import org.garvivo.android.sutekitwsticker.i.Analytics;
import org.garvivo.android.sutekitwsticker.i.BannerAdHelper;
import org.garvivo.android.sutekitwsticker.i.StatusBarHelper;

public class SendStampActivity extends Activity {

    /**
     * Position of the shown stamp in the list chosen by setupViews, not a stamp index within a
     * creator; the arrow visibility checks keep it inside the list.
     */
    private int stampIndex;

    private void setupAds() {
        LinearLayout adContainer = findViewById(R.id.ad_container);
        BannerAdHelper bannerAdHelper = new BannerAdHelper(this);
        bannerAdHelper.load();
        bannerAdHelper.attachTo(adContainer);
    }

    private void setupViews() {
        setContentView(R.layout.activity_send_stamp);

        findViewById(R.id.ImageBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Creator -1 selects all stamps and -2 the recent ones; -2 is also the default when the
        // extra is missing. For both, the stamp extra is used directly as the list position. Any
        // other value is a creator whose stamp index is turned into a position with findPosition.
        int creator = getIntent().getIntExtra("creator_index", -2);
        int index = getIntent().getIntExtra("stamp_index", 0);
        String categoryName = getIntent().getStringExtra("category_string");

        ((TextView)findViewById(R.id.text_stamp_category)).setText(categoryName);

        List<StampId> stamps = null;

        if(creator == -1) {
            stamps = StampRepository.getInstance().getAllStamps();
            stampIndex = index;
        } else if (creator == -2) {
            stamps = StampRepository.getInstance().getRecentStamps();
            stampIndex = index;
        } else {
            stamps = StampRepository.getInstance().getStampsByCreator(creator);
            stampIndex = StampRepository.findPosition(stamps, creator, index);
        }

        final List<StampId> finalStamps = stamps;

        final ImageView stampIcon = (ImageView)findViewById(R.id.ImageIcon);
        StampId stampId = stamps.get(stampIndex);
        int resId = StampRepository.stampResIds[stampId.creator][stampId.index];
        stampIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));

        // Shares the bitmap already on screen rather than decoding it again. The suggested name is
        // the resource id plus .png, e.g. resource 1234 becomes 1234.png. The last argument is
        // null here, where the other button passes a package name.
        findViewById(R.id.ButtonOther).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StampId id = finalStamps.get(stampIndex);
                Bitmap bmp = ((BitmapDrawable)stampIcon.getDrawable()).getBitmap();
                String suggestedName = StampRepository.stampResIds[id.creator][id.index] + ".png";
                StampSender.shareStamp(SendStampActivity.this, bmp, suggestedName, null);
                StampRepository.getInstance().markStampUsed(id.creator, id.index);

                Analytics.getInstance().logClick("button", "send_other_ab");
            }
        });

        findViewById(R.id.ButtonLine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the system to end background processes of the same package the share then
                // targets; the rest matches the other button.
                ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
                activityManager.killBackgroundProcesses("jp.naver.line.android");

                StampId id = finalStamps.get(stampIndex);
                Bitmap bmp = ((BitmapDrawable)stampIcon.getDrawable()).getBitmap();
                String suggestedName = StampRepository.stampResIds[id.creator][id.index] + ".png";
                StampSender.shareStamp(SendStampActivity.this, bmp, suggestedName, "jp.naver.line.android");
                StampRepository.getInstance().markStampUsed(id.creator, id.index);

                Analytics.getInstance().logClick("button", "send_line_ab");
            }
        });

        final Button scrollLeftButton = (Button)findViewById(R.id.ButtonScrollLeft);
        final Button scrollRightButton = (Button)findViewById(R.id.ButtonScrollRight);
        final int stampCount = stamps.size();
        if(stampIndex > 0) {
            scrollLeftButton.setVisibility(View.VISIBLE);
        } else {
            scrollLeftButton.setVisibility(View.INVISIBLE);
        }

        if(stampIndex < stampCount - 1) {
            scrollRightButton.setVisibility(View.VISIBLE);
        } else {
            scrollRightButton.setVisibility(View.INVISIBLE);
        }

        // Decodes the previous stamp's resource anew on each step and re-runs both end checks.
        // Hiding the arrow at either end is what keeps stampIndex inside the list.
        scrollLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                --stampIndex;
                StampId stampId = finalStamps.get(stampIndex);
                int resId = StampRepository.stampResIds[stampId.creator][stampId.index];
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
                stampIcon.setImageBitmap(bitmap);

                if(stampIndex > 0) {
                    scrollLeftButton.setVisibility(View.VISIBLE);
                } else {
                    scrollLeftButton.setVisibility(View.INVISIBLE);
                }

                if(stampIndex < stampCount - 1) {
                    scrollRightButton.setVisibility(View.VISIBLE);
                } else {
                    scrollRightButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Mirror of the left handler, stepping forward one position.
        scrollRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ++stampIndex;
                StampId stampId = finalStamps.get(stampIndex);
                int resId = StampRepository.stampResIds[stampId.creator][stampId.index];
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
                stampIcon.setImageBitmap(bitmap);

                if(stampIndex > 0) {
                    scrollLeftButton.setVisibility(View.VISIBLE);
                } else {
                    scrollLeftButton.setVisibility(View.INVISIBLE);
                }

                if(stampIndex < stampCount - 1) {
                    scrollRightButton.setVisibility(View.VISIBLE);
                } else {
                    scrollRightButton.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setupViews();
        setupAds();

        super.onCreate(savedInstanceState);
        StatusBarHelper.applyStatusBarColor(this, R.color.stamp_statusbar_color);
    }

}
