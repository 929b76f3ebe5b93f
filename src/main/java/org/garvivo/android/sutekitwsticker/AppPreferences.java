/*
 * Keeps the app's per-user settings and counters in one private SharedPreferences file, behind a
 * process-wide singleton. init must run before getInstance returns anything but null, and a second
 * init replaces the instance. Every setter writes through apply, so this object can read the new
 * value at once while the disk write finishes later. Keys never written read as fixed defaults.
 */
package org.garvivo.android.sutekitwsticker;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private static AppPreferences instance;

    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new AppPreferences(context);
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    // A new user starts with 5 stars, the count that the reward gives.
    public int getStarCount() {
        return prefs.getInt("star_count", 5);
    }

    public void setStarCount(int count) {
        prefs.edit().putInt("star_count", count).apply();
    }

    public boolean shouldPlayEffect() {
        return prefs.getBoolean("play_effect", true);
    }

    public long getLastRewardTime() {
        return prefs.getLong("last_reward_time", 0);
    }

    public void setLastRewardTime(long time) {
        prefs.edit().putLong("last_reward_time", time).apply();
    }

    /**
     * Each creator gets its own key, so creator 2 writes creator_shown_2.
     */
    public void setCreatorShown(int creator, boolean shown) {
        prefs.edit().putBoolean("creator_shown_" + creator, shown).apply();
    }

    public void setFreePopVisible(boolean visible) {
        prefs.edit().putBoolean("free_pop_visible", visible).apply();
    }

    public boolean isFreePopVisible() {
        return prefs.getBoolean("free_pop_visible", false);
    }

    public int getBonusType() {
        return prefs.getInt("bonus_type", 0);
    }

    /**
     * Always stores true, under one key per type, such as bonus_shown_0.
     */
    public void setBonusShown(int type) {
        prefs.edit().putBoolean("bonus_shown_" + type, true).apply();
    }

    // No screen of the app sets this.
    public boolean isSendEnabled() {
        return prefs.getBoolean("send_enabled", false);
    }
}
