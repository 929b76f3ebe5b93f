/*
 * Wraps one rewarded video ad for the whole process. loadAd fetches an ad, storing it on success
 * or clearing it on failure, and reports through AdCallback. showRewardedVideo plays the stored ad
 * and, once the user earns the reward, raises a ready flag before passing the reward on.
 * isRewardReady and consumeReward let a caller act on one reward just once.
 */
package org.garvivo.android.sutekitwsticker.i;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardAdManager {

    public interface AdCallback {
        void onAdUnavailable();

        void onAdLoaded();
    }

    private static final String AD_UNIT_ID = "reward_video";

    private static final RewardAdManager instance = new RewardAdManager();

    private RewardedAd rewardedAd;

    /**
     * Set only from the earned-reward callback and lowered only by consumeReward.
     */
    private boolean rewardReady;

    public static RewardAdManager getInstance() {
        return instance;
    }

    public void loadAd(Activity activity, final AdCallback callback) {
        // The result arrives later through these callbacks, and each outcome overwrites the ad
        // stored by any earlier load.
        RewardedAd.load(activity, AD_UNIT_ID, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                callback.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                rewardedAd = null;
                callback.onAdUnavailable();
            }
        });
    }

    // Reports the ad already loaded, without loading one.
    public void showAd(Activity activity, AdCallback callback) {
        if (rewardedAd != null) {
            callback.onAdLoaded();
        } else {
            callback.onAdUnavailable();
        }
    }

    public void showRewardedVideo(Activity activity, final OnUserEarnedRewardListener listener) {
        if (rewardedAd == null) {
            // When no ad is stored, returns without calling the listener.
            return;
        }
        rewardedAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // Set before the listener runs, so code inside the listener already sees
                // isRewardReady as true.
                rewardReady = true;
                listener.onUserEarnedReward(rewardItem);
            }
        });
    }

    // Drops the ad that was used; the ready mark stays until consumeReward.
    public void clearReward() {
        rewardedAd = null;
    }

    public boolean isRewardReady() {
        return rewardReady;
    }

    public void consumeReward() {
        rewardReady = false;
    }
}
