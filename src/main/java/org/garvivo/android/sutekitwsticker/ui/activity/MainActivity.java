/*
 * Runs the main screen's star-based gacha, its reward-video fallback and stamp selection. Each
 * gacha play spends one stored star and opens GachaActivity. When the star count is zero, the
 * gacha panel is swapped for a reward-video panel. Earning that reward restores five stars and
 * records the reward time, which the three-hour check in getRewardVideoState reads back. Tapping
 * an unlocked stamp or a creator hands off to StampSender, while a locked stamp gets a dialog that
 * can page through the creator's stamps and offer a gacha play. Launch intents, handled both at
 * creation and when the activity is reused, can log their source, show an upgrade notice, start a
 * delayed play or grant bonus stamps.
 */
package org.garvivo.android.sutekitwsticker.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;

import org.garvivo.android.sutekitwsticker.AppInitializer;
import org.garvivo.android.sutekitwsticker.AppPreferences;
import org.garvivo.android.sutekitwsticker.BonusManager;
import org.garvivo.android.sutekitwsticker.EffectManager;
import org.garvivo.android.sutekitwsticker.R;
import org.garvivo.android.sutekitwsticker.StampRepository;
import org.garvivo.android.sutekitwsticker.StampSender;
import org.garvivo.android.sutekitwsticker.UpdateNotifier;
import org.garvivo.android.sutekitwsticker.i.Analytics;
import org.garvivo.android.sutekitwsticker.i.ConfirmDialog;
import org.garvivo.android.sutekitwsticker.i.DialogHelper;
import org.garvivo.android.sutekitwsticker.i.RewardAdManager;
import org.garvivo.android.sutekitwsticker.i.StatusBarHelper;
import org.garvivo.android.sutekitwsticker.i.TaskScheduler;

public class MainActivity extends BaseActivity {

    /**
     * Opens GachaActivity with the application context; playGacha is its only caller, and it calls
     * this only after a star has been spent.
     */
    private void openGachaActivity() {
        Intent intent = new Intent(getApplicationContext(), GachaActivity.class);
        startActivity(intent);
    }

    /**
     * Spends one star per play. At zero or below, a dialog shows instead of the gacha. Otherwise
     * the decremented count is saved before the on-screen count is refreshed and the optional
     * effect plays; e.g. 3 stars become 2, then GachaActivity opens. The locked-stamp dialog, the
     * bonus dialog, the gacha button and the delayed launch task all route through here.
     */
    private void playGacha() {
        int starCount = AppPreferences.getInstance().getStarCount();
        if(starCount <= 0) {
            showNotEnoughStarDialog();
        } else {
            starCount--;
            AppPreferences.getInstance().setStarCount(starCount);
            updateStarCount(starCount);

            if (AppPreferences.getInstance().shouldPlayEffect()) {
                EffectManager.getInstance().play();
            }

            openGachaActivity();
        }
    }

    /**
     * Single-button dialog telling the user they lack stars; its button only dismisses it.
     */
    private void showNotEnoughStarDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        final ConfirmDialog dialog = new ConfirmDialog(this);
        View contentView = layoutInflater.inflate(R.layout.dialog_message_1button, null);
        dialog.setView(contentView);

        TextView messageTextView = (TextView)contentView.findViewById(R.id.TextMessage);
        messageTextView.setText(R.string.gacha_not_enough_star);

        Button positiveButton = (Button)contentView.findViewById(R.id.ButtonPositive);
        positiveButton.setText(R.string.close);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Shown when a locked stamp is tapped. It previews the stamp, offers a gacha play, and lets
     * the user page through the creator's other stamps inside the dialog.
     */
    private void showCannotUseStampDialog(final int creator, final int index) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View contentView = layoutInflater.inflate(R.layout.dialog_cannot_use_stamp, null);
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setView(contentView);

        TextView messageTextView = (TextView)contentView.findViewById(R.id.TextMessage);
        messageTextView.setText(R.string.protect_stamp_message);

        Button positiveButton = (Button)contentView.findViewById(R.id.ButtonPositive);
        positiveButton.setText(R.string.try_gacha);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playGacha();
                dialog.cancel();
            }
        });

        Button negativeButton = (Button)contentView.findViewById(R.id.ButtonNegative);
        negativeButton.setText(R.string.cancel);

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        ImageView iconImageView = (ImageView)contentView.findViewById(R.id.ImageIcon);
        iconImageView.setImageBitmap(getStampBitmap(creator, index));

        // The icon's tag holds a position within indexes, not a stamp index, so paging maps it
        // back through indexes.get. E.g. indexes [2, 5, 9] with index 5 gives position 1, and both
        // arrows show.
        final List<Integer> indexes = StampRepository.getInstance().getStampIndexes(creator);
        final int stampCount = indexes.size();
        final int currentIndex = indexes.indexOf(index);

        iconImageView.setTag(currentIndex);
        final Button scrollLeftButton = (Button)contentView.findViewById(R.id.ButtonScrollLeft);
        final Button scrollRightButton = (Button)contentView.findViewById(R.id.ButtonScrollRight);
        // Arrows are hidden at either end of the list. The click handlers below do not clamp, so
        // these visibility checks are what keep the position within 0..stampCount-1.
        if(currentIndex > 0) {
            scrollLeftButton.setVisibility(View.VISIBLE);
        } else {
            scrollLeftButton.setVisibility(View.INVISIBLE);
        }

        if(currentIndex < stampCount - 1) {
            scrollRightButton.setVisibility(View.VISIBLE);
        } else {
            scrollRightButton.setVisibility(View.INVISIBLE);
        }

        // Steps back one position, shows that stamp and re-runs the same end checks for both
        // arrows.
        scrollLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int)iconImageView.getTag();
                --index;
                iconImageView.setTag(index);
                iconImageView.setImageBitmap(getStampBitmap(creator, indexes.get(index)));

                if(index > 0) {
                    scrollLeftButton.setVisibility(View.VISIBLE);
                } else {
                    scrollLeftButton.setVisibility(View.INVISIBLE);
                }

                if(index < stampCount - 1) {
                    scrollRightButton.setVisibility(View.VISIBLE);
                } else {
                    scrollRightButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        scrollRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int)iconImageView.getTag();
                ++index;
                iconImageView.setTag(index);
                iconImageView.setImageBitmap(getStampBitmap(creator, indexes.get(index)));

                if(index > 0) {
                    scrollLeftButton.setVisibility(View.VISIBLE);
                } else {
                    scrollLeftButton.setVisibility(View.INVISIBLE);
                }

                if(index < stampCount - 1) {
                    scrollRightButton.setVisibility(View.VISIBLE);
                } else {
                    scrollRightButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        new DialogHelper(this).applyLayout(contentView);

        // Taps outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        Analytics.getInstance().logEvent("dialog", "can_not_use_stamp");
    }

    // 0: stars left, 1: no stars and over 3 hours since the last reward, 2: no stars within 3 hours
    private int getRewardVideoState() {
        // Any non-zero star count yields 0. At zero stars, the time since the last reward is
        // compared with 3 hours, which is 10,800,000 ms. E.g. a reward 2 hours ago gives
        // 7,200,000, which is not greater, so the result is 2. Because of Math.abs, a stored time
        // ahead of the clock is judged by its distance as well.
        if(AppPreferences.getInstance().getStarCount() == 0) {
            if(Math.abs(System.currentTimeMillis() - AppPreferences.getInstance().getLastRewardTime()) > 3 * 60 * 60 * 1000) {
                return 1;
            } else {
                return 2;
            }
        }

        return 0;
    }

    /**
     * Picks the bottom panel on each resume. With stars, the gacha panel shows. Otherwise the
     * reward panel appears with a disabled-looking button, and the callback either falls back to
     * the gacha panel when no ad is available or enables the button once an ad loads. State 1 asks
     * the manager to load an ad and state 2 to show one, both with the same callback.
     */
    private void refreshRewardState() {
        int state = getRewardVideoState();
        if(state == 0) {
            showGachaLayout();
        } else {
            showRewardLayout();
            RewardAdManager.AdCallback callback = new RewardAdManager.AdCallback() {
                @Override
                public void onAdUnavailable() {
                    showGachaLayout();
                }

                @Override
                public void onAdLoaded() {
                    enableRewardVideoButton();
                }
            };
            if(state == 1) {
                RewardAdManager.getInstance().loadAd(this, callback);
            } else {
                RewardAdManager.getInstance().showAd(this, callback);
            }
        }
    }

    private void showGachaLayout() {
        findViewById(R.id.LayoutGacha).setVisibility(View.VISIBLE);
        findViewById(R.id.LayoutRewardViedeo).setVisibility(View.GONE);
    }

    private void showRewardLayout() {
        findViewById(R.id.LayoutGacha).setVisibility(View.GONE);
        findViewById(R.id.LayoutRewardViedeo).setVisibility(View.VISIBLE);
        // The button keeps this disabled background until onAdLoaded swaps in the active selector;
        // its click listener stays attached either way.
        findViewById(R.id.ButtonRewardVideo).setBackgroundResource(R.drawable.btn_reward_disable);
    }

    private void enableRewardVideoButton() {
        findViewById(R.id.TextRewardVideoText).setVisibility(View.VISIBLE);
        findViewById(R.id.ButtonRewardVideo).setBackgroundResource(R.drawable.btn_video_reward_selector);
    }

    /**
     * Stamps are granted only when BonusManager returns exactly four. The one-day bonus owns just
     * the first, otherwise all four become owned, and each granted creator is marked shown before
     * the dialog opens. The free badge is set visible and saved in every case, even when the list
     * is null or another size.
     */
    private void grantStampBonus(boolean is1dayBonus) {
        List<StampRepository.StampId> bonusStamps = BonusManager.getBonusStamps();
        if (is1dayBonus) {
            if(bonusStamps != null && bonusStamps.size() == 4) {
                StampRepository.StampId id = bonusStamps.get(0);
                StampRepository.getInstance().setOwned(id.creator, id.index, true);
                AppPreferences.getInstance().setCreatorShown(id.creator, true);
                showBonusDialog(bonusStamps, is1dayBonus);
            }
        } else {
            if (bonusStamps != null && bonusStamps.size() == 4) {
                for (int i = 0; i < 4; ++i) {
                    StampRepository.StampId id = bonusStamps.get(i);
                    StampRepository.getInstance().setOwned(id.creator, id.index, true);
                    AppPreferences.getInstance().setCreatorShown(id.creator, true);
                }
                showBonusDialog(bonusStamps, is1dayBonus);
            }
        }

        AppPreferences.getInstance().setFreePopVisible(true);
        findViewById(R.id.ImageFreePop).setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches on the intent action; a null intent or an unmatched action does nothing. It is
     * called from both onCreate and onNewIntent, so an already-open activity still handles the
     * intent that brought it back.
     */
    private void handleLaunchIntent(Intent intent) {
        if(intent == null) {
            return;
        }

        String action = intent.getAction();
        if(TextUtils.equals(action, "action_launch_from_gacha_notification")) {
            Analytics.getInstance().logEvent("from_launch", "local_push_fullstar");
        } else if("action_upgrade_notify".equals(action)) {
            Analytics.getInstance().logEvent("from_launch", "upgrade_notification");
            UpdateNotifier.showUpgradeNotice(this);
        } else if(TextUtils.equals(action, "action_launch_from_gacha_try_now")) {
            TaskScheduler.DelayedTask task = new TaskScheduler.DelayedTask() {
                @Override
                public void run() {
                    playGacha();
                }
            };

            // Runs playGacha after a 700 ms delay instead of calling it directly during intent
            // handling.
            TaskScheduler.schedule(task, 700);
        } else if("action_local_push_bouns".equals(action)) {
            // The flag defaults to true, so an intent without this extra grants only the single
            // stamp.
            boolean is1dayBonus = intent.getBooleanExtra("extra_key_is_single", true);
            grantStampBonus(is1dayBonus);
        }
    }

    /**
     * Inflates the one-stamp or four-stamp layout according to the flag and fills its images from
     * the list, which grantStampBonus has already checked holds four entries. The title follows
     * the stored bonus type instead, where 1 selects the one-day title. After the dialog is shown,
     * that bonus type is passed to BonusManager.markBonusShown.
     */
    private void showBonusDialog(List<StampRepository.StampId> bonusStamps, boolean is1BonusStamp) {
        int bonusType = AppPreferences.getInstance().getBonusType();
        View contentView = null;

        LayoutInflater layoutInflater = LayoutInflater.from(this);

        if(is1BonusStamp) {
            contentView = layoutInflater.inflate(R.layout.dialog_1bouns_stamp, null);
            ImageView img = (ImageView)contentView.findViewById(R.id.ImageStamp01);
            img.setImageResource(getStampResId(bonusStamps.get(0)));
        } else {
            contentView = layoutInflater.inflate(R.layout.dialog_4bouns_stamp, null);
            ImageView img01 = (ImageView)contentView.findViewById(R.id.ImageStamp01);
            img01.setImageResource(getStampResId(bonusStamps.get(0)));

            ImageView img02 = (ImageView)contentView.findViewById(R.id.ImageStamp02);
            img02.setImageResource(getStampResId(bonusStamps.get(1)));

            ImageView img03 = (ImageView)contentView.findViewById(R.id.ImageStamp03);
            img03.setImageResource(getStampResId(bonusStamps.get(2)));

            ImageView img04 = (ImageView)contentView.findViewById(R.id.ImageStamp04);
            img04.setImageResource(getStampResId(bonusStamps.get(3)));
        }

        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setView(contentView);

        TextView titleTextView = (TextView)contentView.findViewById(R.id.TextBonusTitle);
        titleTextView.setText(bonusType == 1 ? R.string.dialog_bouns_1day_title : R.string.dialog_bouns_title);

        View closeButton = contentView.findViewById(R.id.ButtonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        View gachaButton = contentView.findViewById(R.id.ButtonGacha);
        gachaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playGacha();
                dialog.cancel();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        BonusManager.markBonusShown(bonusType);
    }

    /**
     * Acts only when the manager reports a ready reward, and consumeReward runs before the dialog
     * is built. onResume calls this after refreshRewardState.
     */
    private void showRewardMessage() {
        if(RewardAdManager.getInstance().isRewardReady()) {
            RewardAdManager.getInstance().consumeReward();
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            final ConfirmDialog dialog = new ConfirmDialog(this);
            View contentView = layoutInflater.inflate(R.layout.dialog_message_1button, null);
            dialog.setView(contentView);

            TextView messageTextView = (TextView)contentView.findViewById(R.id.TextMessage);
            messageTextView.setText(R.string.reward_rewarded_meesage);

            Button positiveButton = (Button)contentView.findViewById(R.id.ButtonPositive);
            positiveButton.setText(R.string.close);

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void initBanner() {
        super.initBanner();
        new DialogHelper(this).loadBanner();
    }

    /**
     * Only creators with stored info are handled. A remote-config flag chooses between launching
     * the send screen, passing -1 where onStampSelected passes the creator, and starting the
     * sender over all stamps.
     */
    @Override
    protected void onCreatorSelected(int creator) {
        if(StampRepository.getInstance().getCreatorInfo(creator) != null) {
            if(FirebaseRemoteConfig.getInstance().getBoolean("launch_send_stamp_activity")) {
                StampSender.launchSendStamp(this, -1, creator, getString(categoryNames[getCategoryIndex()]));
            } else {
                StampSender.startSendStamp(this, StampRepository.getInstance().getAllStamps(), creator, false);
            }
        }
    }

    /**
     * Locked stamps open the preview dialog instead of sending. Unlocked ones follow the same
     * remote-config switch as onCreatorSelected. On the fallback path, sending starts from the
     * stamp's position within the creator's list, as found by findPosition.
     */
    @Override
    protected void onStampSelected(int creator, int index) {
        if(isUnlocked(creator, index)) {
            if(FirebaseRemoteConfig.getInstance().getBoolean("launch_send_stamp_activity")) {
                StampSender.launchSendStamp(this, creator, index, getString(categoryNames[getCategoryIndex()]));
            } else {
                List<StampRepository.StampId> stamps = StampRepository.getInstance().getStampsByCreator(creator);
                StampSender.startSendStamp(this, stamps, StampRepository.findPosition(stamps, creator, index), false);
            }
        } else {
            showCannotUseStampDialog(creator, index);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies before any views exist.
        setTheme(android.R.style.Theme_NoTitleBar);
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyStatusBarColor(this, R.color.stamp_statusbar_color);
        initViews();
        initData();
        initListeners();
        initBanner();
        // The launch intent is handled only after views, data, listeners and the banner are set
        // up, because it may play gacha or open a dialog on the built screen.
        handleLaunchIntent(getIntent());
        AppInitializer.init(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleLaunchIntent(intent);
    }

    @Override
    protected void onPause() {
        // Auto sending is stopped here and restarted in onResume, both only when sending is
        // enabled, so it runs only while this screen is in the foreground.
        if(AppPreferences.getInstance().isSendEnabled()) {
            StampSender.stopAutoSend(getApplicationContext());
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        if(AppPreferences.getInstance().isSendEnabled()) {
            StampSender.startAutoSend(getApplicationContext());
        }

        super.onResume();

        // The panel refresh comes first, so stars granted by a reward earned while away bring back
        // the gacha panel; any pending reward message then follows.
        refreshRewardState();
        showRewardMessage();
    }

    @Override
    protected void initViews() {
        // The content view is set before super.initViews and the lookups below, so they all
        // resolve against activity_main.
        setContentView(R.layout.activity_main);

        super.initViews();

        // Tapping gacha also clears the free badge, on screen and in preferences, if it is
        // showing; this happens even when playGacha finds no stars.
        findViewById(R.id.ButtonGacha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playGacha();

                View freeView = findViewById(R.id.ImageFreePop);
                if(freeView.getVisibility() == View.VISIBLE) {
                    freeView.setVisibility(View.GONE);
                    AppPreferences.getInstance().setFreePopVisible(false);
                }
            }
        });

        findViewById(R.id.ButtonRewardVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On an earned reward, the pending reward is cleared and stars are set to exactly
                // 5 rather than added. The time is recorded for the three-hour check. The panels
                // change on the next refreshRewardState, which onResume runs.
                RewardAdManager.getInstance().showRewardedVideo(MainActivity.this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        RewardAdManager.getInstance().clearReward();
                        AppPreferences.getInstance().setStarCount(5);
                        AppPreferences.getInstance().setLastRewardTime(System.currentTimeMillis());
                    }
                });
            }
        });

        // Restores the free badge that grantStampBonus saved as visible.
        if(AppPreferences.getInstance().isFreePopVisible()) {
            findViewById(R.id.ImageFreePop).setVisibility(View.VISIBLE);
        }
    }
}
