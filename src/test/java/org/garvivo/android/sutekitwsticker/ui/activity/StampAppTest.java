/*
 * Drives MainActivity, GachaActivity and SendStampActivity under Robolectric and checks their
 * views, started intents, dialogs and stored state. Tests set preferences or ownership, launch a
 * screen and tap views by id or child position. They then inspect the next started activity, the
 * latest dialog, the logs, the played tones or the repositories. getNextStartedActivity consumes
 * the intent it returns, so successive checks read successive intents. Stamps are compared by
 * decoded pixels.
 */
package org.garvivo.android.sutekitwsticker.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;

import org.garvivo.android.sutekitwsticker.AppPreferences;
import org.garvivo.android.sutekitwsticker.R;
import org.garvivo.android.sutekitwsticker.StampRepository;
import org.garvivo.android.sutekitwsticker.StampRepository.StampId;
import org.garvivo.android.sutekitwsticker.i.RewardAdManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StampAppTest {

    /**
     * setup runs create, start and resume, so onResume's refresh has already happened. A null
     * intent starts the activity with Robolectric's default intent.
     */
    private static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static View child(Activity activity, int parentId, int position) {
        return ((ViewGroup)activity.findViewById(parentId)).getChildAt(position);
    }

    private static String text(View view) {
        return ((TextView)view).getText().toString();
    }

    /**
     * Reads and consumes the next started intent.
     */
    private static void assertGachaStarted(Activity activity) {
        assertEquals(GachaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Flips the remote default that AppInitializer sets to true. After this, stamp taps send at
     * once instead of opening SendStampActivity, as the tests that call it show.
     */
    private static void sendDirectly() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.<String, Object>singletonMap("launch_send_stamp_activity", false));
    }

    /**
     * Every share goes through a chooser, so the ACTION_SEND intent is the one wrapped in
     * EXTRA_INTENT.
     */
    private static Intent shared(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Joins the three extras as creator, stamp and category, for example 1 2 Smiles. An absent int
     * extra reads as 0.
     */
    private static void assertSendScreen(Activity activity, String extras) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendStampActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(extras, intent.getIntExtra("creator_index", 0) + " " + intent.getIntExtra("stamp_index", 0)
                + " " + intent.getStringExtra("category_string"));
    }

    /**
     * sameAs compares size, config and pixels, so a view passes only when it shows exactly that
     * stamp.
     */
    private static void assertStamp(int creator, int index, ImageView view) {
        int resId = StampRepository.stampResIds[creator][index];
        assertTrue(((BitmapDrawable)view.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(view.getResources(), resId)));
    }

    /**
     * Checks only the head of the recent list, where markStampUsed puts the latest use.
     */
    private static void assertRecent(int creator, int index) {
        StampId first = StampRepository.getInstance().getRecentStamps().get(0);
        assertEquals(creator + "_" + index, first.creator + "_" + first.index);
    }

    /**
     * Counts owned stamps across all 12; fresh preferences give 0.
     */
    private static int owned() {
        int owned = 0;
        for (StampId id : StampRepository.getInstance().getAllStamps()) {
            owned += StampRepository.getInstance().isOwned(id.creator, id.index) ? 1 : 0;
        }
        return owned;
    }

    /**
     * With only (0,1) owned, the first tab shows creator 0. The check expects three tabs, stamp
     * (0,2) at position 2, full alpha on the owned stamp, a dimmed stamp at position 3, the
     * default 5 stars and a banner.
     */
    @Test
    public void mainScreenShowsTabsStampsStarsAndBanner() {
        StampRepository.getInstance().setOwned(0, 1, true);
        MainActivity activity = launch(null);

        assertEquals(3, ((ViewGroup)activity.findViewById(R.id.LayoutTabs)).getChildCount());
        assertEquals("Hearts", text(activity.findViewById(R.id.TextCategory)));
        assertStamp(0, 2, (ImageView)child(activity, R.id.LayoutStamps, 2));
        assertEquals(1f, child(activity, R.id.LayoutStamps, 1).getAlpha(), 0);
        assertTrue(child(activity, R.id.LayoutStamps, 3).getAlpha() < 1f);
        assertEquals("Stars: 5", text(activity.findViewById(R.id.TextStarCount)));
        assertTrue(child(activity, R.id.ad_container, 0) instanceof AdView);
    }

    @Test
    public void ownedStampOpensSendScreenOrSendsDirectly() {
        StampRepository.getInstance().setOwned(1, 2, true);
        MainActivity activity = launch(null);
        // Tab 1 selects creator 1, so position 2 is (1,2), the owned stamp.
        child(activity, R.id.LayoutTabs, 1).performClick();
        child(activity, R.id.LayoutStamps, 2).performClick();

        // The remote default is still true, so the tap opens SendStampActivity with category_1's
        // text.
        assertSendScreen(activity, "1 2 Smiles");

        sendDirectly();
        child(activity, R.id.LayoutStamps, 2).performClick();
        // Direct send: the stamp is shared through the chooser with no target package and becomes
        // the most recent stamp.
        assertNull(shared(activity).getPackage());
        assertRecent(1, 2);
    }

    @Test
    public void categoryNameOpensAllStampsOrSendsDirectly() {
        MainActivity activity = launch(null);
        child(activity, R.id.LayoutTabs, 2).performClick();
        // The title of category 2 opens all-stamps mode: creator -1 with stamp_index 2, which is a
        // position in getAllStamps, not an index within a row.
        activity.findViewById(R.id.TextCategory).performClick();

        assertSendScreen(activity, "-1 2 Greetings");

        sendDirectly();
        activity.findViewById(R.id.TextCategory).performClick();
        shared(activity);
        // Position 2 of the full list is 0 * 4 + 2, which is (0,2).
        assertRecent(0, 2);
    }

    @Test
    public void lockedStampDialogScrollsPlaysGachaAndCancels() {
        MainActivity activity = launch(null);
        child(activity, R.id.LayoutStamps, 0).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView icon = dialog.findViewById(R.id.ImageIcon);
        View right = dialog.findViewById(R.id.ButtonScrollRight);
        // The dialog opens on (0,0) with the left arrow hidden. Three right taps reach (0,3), the
        // row's last stamp, where the right arrow hides.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.ButtonScrollLeft).getVisibility());
        for (int i = 0; i < 3; i++) {
            right.performClick();
        }
        assertStamp(0, 3, icon);
        assertEquals(View.INVISIBLE, right.getVisibility());
        dialog.findViewById(R.id.ButtonScrollLeft).performClick();
        assertStamp(0, 2, icon);

        // The positive button dismisses the dialog and starts the gacha, while the negative button
        // below only dismisses.
        dialog.findViewById(R.id.ButtonPositive).performClick();
        assertFalse(dialog.isShowing());
        assertGachaStarted(activity);

        child(activity, R.id.LayoutStamps, 1).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ButtonNegative).performClick();
        assertFalse(dialog.isShowing());
        // The gacha intent was already consumed above, so an empty queue means nothing new
        // started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void gachaTakesAStarAndGrantsAStamp() {
        // Made visible so the test can see the gacha clear it.
        AppPreferences.getInstance().setFreePopVisible(true);
        MainActivity activity = launch(null);
        activity.findViewById(R.id.ButtonGacha).performClick();

        assertEquals(4, AppPreferences.getInstance().getStarCount());
        assertEquals("Stars: 4", text(activity.findViewById(R.id.TextStarCount)));
        // One tone recorded by the ToneGenerator shadow, the kind EffectManager.play makes.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(View.GONE, activity.findViewById(R.id.ImageFreePop).getVisibility());
        assertFalse(AppPreferences.getInstance().isFreePopVisible());

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Robolectric does not launch the next activity by itself, so the started intent is
        // replayed by hand.
        GachaActivity gacha = Robolectric.buildActivity(GachaActivity.class, intent).setup().get();
        // Creating GachaActivity grants exactly one stamp, so the count is 1 whatever the draw.
        assertEquals(1, owned());
        gacha.findViewById(R.id.ButtonClose).performClick();
        assertTrue(gacha.isFinishing());
    }

    @Test
    public void gachaWithoutStarsShowsNotEnoughDialog() {
        // Zero stars, a reward just taken and no ad held: in this state the gacha layout stays
        // visible but cannot be played.
        AppPreferences.getInstance().setStarCount(0);
        AppPreferences.getInstance().setLastRewardTime(System.currentTimeMillis());
        RewardAdManager.getInstance().clearReward();
        MainActivity activity = launch(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LayoutGacha).getVisibility());

        activity.findViewById(R.id.ButtonGacha).performClick();
        // There is no star to take, so nothing starts, the count stays at 0 and a dialog explains
        // instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, AppPreferences.getInstance().getStarCount());
        assertEquals("You have no stars left.", text(ShadowDialog.getLatestDialog().findViewById(R.id.TextMessage)));
    }

    @Test
    public void rewardVideoGivesFiveStarsAndOneMessage() {
        // Zero stars with the reward time left at its default of 0 hides the gacha layout and
        // shows the reward offer, unlike the previous test, where the time was just set.
        AppPreferences.getInstance().setStarCount(0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(View.GONE, activity.findViewById(R.id.LayoutGacha).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.TextRewardVideoText).getVisibility());

        long before = System.currentTimeMillis();
        // The click alone raises the count to 5 and records a reward time no earlier than the
        // moment before the click.
        activity.findViewById(R.id.ButtonRewardVideo).performClick();
        assertEquals(5, AppPreferences.getInstance().getStarCount());
        assertTrue(AppPreferences.getInstance().getLastRewardTime() >= before);

        // Pausing and resuming refreshes the screen: the gacha layout returns and a message dialog
        // reports the stars.
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LayoutGacha).getVisibility());
        assertEquals("You got 5 stars!", text(ShadowDialog.getLatestDialog().findViewById(R.id.TextMessage)));
        // A second pause and resume must add no dialog, so the message appears once per reward.
        int shown = ShadowDialog.getShownDialogs().size();
        controller.pause().resume();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void bonusGrantsTheFirstFourNotOwnedOrOne() {
        // The bonus arrives through the action_local_push_bouns intent; extra_key_is_single set to
        // false asks for the four-stamp bonus.
        StampRepository.getInstance().setOwned(0, 1, true);
        MainActivity activity = launch(new Intent("action_local_push_bouns").putExtra("extra_key_is_single", false));

        // With (0,1) owned, getBonusStamps picks (0,0), (0,2), (0,3) and (1,0), so 1 + 4 = 5
        // stamps are owned.
        assertEquals(5, owned());
        assertTrue(StampRepository.getInstance().isOwned(1, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.ImageStamp04));
        assertEquals("Bonus stamps", text(dialog.findViewById(R.id.TextBonusTitle)));
        dialog.findViewById(R.id.ButtonGacha).performClick();
        assertGachaStarted(activity);
        assertFalse(dialog.isShowing());

        // With no extra, one stamp
        launch(new Intent("action_local_push_bouns"));
        // The next stamp not owned, in order, is (1,1), so the count rises to 6. The single-stamp
        // dialog has no second image slot.
        assertEquals(6, owned());
        assertTrue(StampRepository.getInstance().isOwned(1, 1));
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.ImageStamp02));
        // After a bonus, a plain launch shows the free badge.
        assertEquals(View.VISIBLE, launch(null).findViewById(R.id.ImageFreePop).getVisibility());
    }

    @Test
    public void bonusWithFewerThanFourLeftGrantsNothingButShowsTheBadge() {
        // Owning the first 10 of the 12 stamps leaves only (2,2) and (2,3), two stamps, fewer than
        // four.
        for (StampId id : StampRepository.getInstance().getAllStamps().subList(0, 10)) {
            StampRepository.getInstance().setOwned(id.creator, id.index, true);
        }
        MainActivity activity = launch(new Intent("action_local_push_bouns"));

        // Still 10 owned and no dialog at all, even for the single bonus this intent asks for, yet
        // the badge shows.
        assertEquals(10, owned());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ImageFreePop).getVisibility());
    }

    @Test
    public void upgradeNoticeOpensTheStorePage() {
        MainActivity activity = launch(new Intent("action_upgrade_notify"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("A new version is out.", text(dialog.findViewById(R.id.TextMessage)));

        dialog.findViewById(R.id.ButtonPositive).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store URI carries this app's own package name.
        assertEquals("market://details?id=org.garvivo.android.sutekitwsticker", store.getDataString());
    }

    @Test
    public void gachaTryNowPlaysTheGacha700msLater() {
        // The time is taken before the launch, so the delay counts from there. Idling until launch
        // + 699 ms must start nothing.
        long launched = SystemClock.uptimeMillis();
        MainActivity activity = launch(new Intent("action_launch_from_gacha_try_now"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(launched + 699 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Another 700 ms passes the 700 ms mark, by which point the gacha has started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertGachaStarted(activity);
    }

    @Test
    public void notificationEventIsLoggedThroughOnNewIntent() {
        // newIntent delivers the action to a MainActivity that is already running.
        Robolectric.buildActivity(MainActivity.class).setup().newIntent(new Intent("action_launch_from_gacha_notification"));

        // logEvent writes event, then the category, then the action, so this is category
        // from_launch with action local_push_fullstar. get(0) requires it to be the first
        // Analytics log.
        assertEquals("event from_launch local_push_fullstar", ShadowLog.getLogsForTag("Analytics").get(0).msg);
    }

    // SendStampActivity

    private SendStampActivity start(Intent intent) {
        return Robolectric.buildActivity(SendStampActivity.class, intent).setup().get();
    }

    private Intent stamp(int creator, int index) {
        // Uses the same extra names that launchSendStamp fills.
        return new Intent().putExtra("creator_index", creator).putExtra("stamp_index", index).putExtra("category_string", "Smiles");
    }

    @Test
    public void showsCreatorStampAndScrollsWithinItsStamps() {
        // Creator mode: the screen starts at index 2 of row 1 and scrolls only within that row.
        SendStampActivity activity = start(stamp(1, 2));
        ImageView icon = activity.findViewById(R.id.ImageIcon);
        View left = activity.findViewById(R.id.ButtonScrollLeft);
        View right = activity.findViewById(R.id.ButtonScrollRight);
        assertEquals("Smiles", text(activity.findViewById(R.id.text_stamp_category)));
        assertStamp(1, 2, icon);

        // One right tap reaches (1,3), the row's last stamp, which hides the right arrow. Three
        // left taps reach (1,0), which hides the left arrow.
        right.performClick();
        assertStamp(1, 3, icon);
        assertEquals(View.INVISIBLE, right.getVisibility());
        for (int i = 0; i < 3; i++) {
            left.performClick();
        }
        assertStamp(1, 0, icon);
        assertEquals(View.INVISIBLE, left.getVisibility());
    }

    @Test
    public void showsAllStampsFromPositionOrTheRecentOnes() {
        // Creator -1 means all stamps, and 5 is a position: 1 * 4 + 1 gives (1,1).
        assertStamp(1, 1, (ImageView)start(stamp(-1, 5)).findViewById(R.id.ImageIcon));

        // Using (2,3), (0,1) and (2,3) leaves the recent list as (2,3), (0,1): the repeat moves to
        // the front and is not duplicated.
        StampRepository.getInstance().markStampUsed(2, 3);
        StampRepository.getInstance().markStampUsed(0, 1);
        StampRepository.getInstance().markStampUsed(2, 3);
        // With no extras the screen lists the recent stamps, so it opens on (2,3) and holds only
        // two.
        SendStampActivity activity = start(new Intent());
        ImageView icon = activity.findViewById(R.id.ImageIcon);
        assertStamp(2, 3, icon);
        activity.findViewById(R.id.ButtonScrollRight).performClick();
        assertStamp(0, 1, icon);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ButtonScrollRight).getVisibility());
    }

    @Test
    public void sendButtonsShareTheStampPngAndMarkItRecent() throws Exception {
        SendStampActivity activity = start(stamp(2, 1));
        activity.findViewById(R.id.ButtonOther).performClick();

        Intent send = shared(activity);
        assertEquals("image/png", send.getType());
        assertNull(send.getPackage());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the URI back through the content resolver goes through StampProvider to the
        // cached PNG, which must decode to the same stamp.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            ImageView read = new ImageView(activity);
            read.setImageBitmap(BitmapFactory.decodeStream(in));
            assertStamp(2, 1, read);
        }
        assertRecent(2, 1);

        // After scrolling to (2,2), ButtonLine aims the share at LINE_PACKAGE and makes (2,2) the
        // most recent stamp.
        activity.findViewById(R.id.ButtonScrollRight).performClick();
        activity.findViewById(R.id.ButtonLine).performClick();
        assertEquals("jp.naver.line.android", shared(activity).getPackage());
        assertRecent(2, 2);
    }

    @Test
    public void directSendGoesToLineOnlyWhileAutoSendIsOn() {
        StampRepository.getInstance().setOwned(0, 0, true);
        // Written straight into app_preferences before launch, so isSendEnabled reads true when
        // the screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_preferences", 0).edit().putBoolean("send_enabled", true).apply();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        sendDirectly();

        child(controller.get(), R.id.LayoutStamps, 0).performClick();
        // With the screen resumed and sending enabled, a direct send targets LINE_PACKAGE even
        // though toLine is not asked for.
        assertEquals("jp.naver.line.android", shared(controller.get()).getPackage());
        // After a pause the same tap shares with no package, so pausing turns autoSend off.
        controller.pause();
        child(controller.get(), R.id.LayoutStamps, 0).performClick();
        assertNull(shared(controller.get()).getPackage());
    }
}
