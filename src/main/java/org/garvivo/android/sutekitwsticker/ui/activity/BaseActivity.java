/*
 * Builds a row of category tabs and a row of stamp images for the selected one, and hands taps to
 * the subclass through onStampSelected and onCreatorSelected. initListeners needs initViews to
 * have run, since it sets listeners on the tab buttons that initViews adds. initData, which every
 * onResume runs, needs those views too, so initViews must run before the first resume. initBanner
 * puts a newly loaded banner into ad_container.
 */
package org.garvivo.android.sutekitwsticker.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.garvivo.android.sutekitwsticker.AppPreferences;
import org.garvivo.android.sutekitwsticker.R;
import org.garvivo.android.sutekitwsticker.StampRepository;
import org.garvivo.android.sutekitwsticker.i.BannerAdHelper;

// The stamp browser of activity_main: one tab a category, one category a creator.
public abstract class BaseActivity extends Activity {

    /**
     * Must have no more entries than stampResIds has rows, because the selected index is also used
     * as a creator row.
     */
    protected final int[] categoryNames = {R.string.category_0, R.string.category_1, R.string.category_2};

    /**
     * Starts at 0, so the first tab is the selected one at launch.
     */
    private int categoryIndex;

    private LinearLayout tabLayout;

    private LinearLayout stampLayout;

    private TextView categoryTextView;

    protected int getCategoryIndex() {
        return categoryIndex;
    }

    protected void initViews() {
        tabLayout = (LinearLayout)findViewById(R.id.LayoutTabs);
        stampLayout = (LinearLayout)findViewById(R.id.LayoutStamps);
        categoryTextView = (TextView)findViewById(R.id.TextCategory);

        for (int name : categoryNames) {
            Button tab = new Button(this);
            tab.setText(name);
            // Zero width with weight 1 splits the row evenly among the tabs.
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    protected void initData() {
        showStamps();
        // Reads the stored count, so a new user sees 5.
        updateStarCount(AppPreferences.getInstance().getStarCount());
    }

    protected void initListeners() {
        for (int i = 0; i < categoryNames.length; i++) {
            // Copied into a final local so that each listener keeps its own tab number.
            final int category = i;
            tabLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    categoryIndex = category;
                    showStamps();
                }
            });
        }

        categoryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCreatorSelected(categoryIndex);
            }
        });
    }

    protected void initBanner() {
        // Each call creates and requests a new AdView.
        BannerAdHelper bannerAdHelper = new BannerAdHelper(this);
        bannerAdHelper.load();
        bannerAdHelper.attachTo((LinearLayout)findViewById(R.id.ad_container));
    }

    /**
     * The count is formatted into the star_count string, so a count of 4 shows as Stars: 4.
     */
    protected void updateStarCount(int count) {
        ((TextView)findViewById(R.id.TextStarCount)).setText(getString(R.string.star_count, count));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reward, the gacha and the bonus change both while this screen is away.
        initData();
    }

    protected boolean isUnlocked(int creator, int index) {
        return StampRepository.getInstance().isOwned(creator, index);
    }

    protected Bitmap getStampBitmap(int creator, int index) {
        // Decodes a new bitmap on each call; the index must lie inside the row.
        return BitmapFactory.decodeResource(getResources(), StampRepository.stampResIds[creator][index]);
    }

    protected int getStampResId(StampRepository.StampId id) {
        return StampRepository.stampResIds[id.creator][id.index];
    }

    private void showStamps() {
        categoryTextView.setText(categoryNames[categoryIndex]);
        // Disabling the current tab leaves only the other tabs clickable.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setEnabled(i != categoryIndex);
        }

        // Cleared first because showStamps runs on every tab tap and every resume, and would
        // otherwise pile up views.
        stampLayout.removeAllViews();
        // The selected category is the creator row, so tab 1 shows stamp_1_0 to stamp_1_3.
        final int creator = categoryIndex;
        for (final int index : StampRepository.getInstance().getStampIndexes(creator)) {
            ImageView stampView = new ImageView(this);
            stampView.setImageBitmap(getStampBitmap(creator, index));
            // Stamps not owned show dimmed.
            stampView.setAlpha(isUnlocked(creator, index) ? 1f : 0.3f);
            stampView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Locked stamps are passed on too; the subclass decides what a tap on one of
                    // them does.
                    onStampSelected(creator, index);
                }
            });
            stampLayout.addView(stampView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    protected abstract void onCreatorSelected(int creator);

    protected abstract void onStampSelected(int creator, int index);
}
