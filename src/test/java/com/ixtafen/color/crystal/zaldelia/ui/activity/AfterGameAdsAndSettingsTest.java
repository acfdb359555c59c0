/*
 * Drives MainActivity through Robolectric to check ad timing, the rating prompt and the settings
 * panel. Each test starts from FreshStart.install(), and all four tests go through main(), which
 * launches the activity, accepts the privacy dialog if it shows and idles twenty seconds so ad
 * slots load. The activity controller is kept in the static screen field so promptOnResume can
 * pause and resume it later. Private fields are read and written with ReflectionHelpers, and
 * reset() puts back the no-fill flag, AdManager's last ad time, the remote-config property and
 * values, the Rx plugins and the subscription state.
 */
package com.ixtafen.color.crystal.zaldelia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.applovin.sdk.StandInNetwork;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.color.crystal.zaldelia.game.ui.activity.CourseActivity;
import com.ixtafen.color.crystal.zaldelia.ui.view.ClueView;
import com.ixtafen.color.crystal.zaldelia.ui.view.PolyDrawView;
import com.ixtafen.sdkx.AdType;
import com.ixtafen.sdkx.SdkxKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import app.ads3.AdManager;
import com.ixtafen.color.crystal.zaldelia.music.MusicControl;
import com.ixtafen.dialog.rate.RatingDialog;
import app.ads3.PathUtils;
import app.ui.base.BaseLayerView;
import app.ui.panel.SettingsPanel;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import com.ixtafen.policy.dialog.PrivacyDialog;
import kotlin.Unit;
import loading.LoadingDialog;
import start.DeviceStartApplication;
import x1.GameState;
import start.FreshStart;

/** Ads: after a game the 3-2-1 countdown, then the interstitial; the clue panel's video; the game banner's switch. The rating prompt's rules. Settings: vibration, sound, About, Help. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = DeviceStartApplication.class, instrumentedPackages = "com.ixtafen.sdkx")
public class AfterGameAdsAndSettingsTest {

    /**
     * Each test begins from FreshStart.install(), which assertions such as a fresh install
     * starting without vibration depend on.
     */
    @Before
    public void freshDatabases() {
        FreshStart.install();
    }

    @After
    public void reset() {
        StandInNetwork.noFill = false;
        ReflectionHelpers.setStaticField(AdManager.class, "lastAdTime", 0L); // as a fresh install: no interstitial shown yet
        // The banner test points remote config at a temporary file through this property; clearing
        // it stops later launches from reading that file.
        System.clearProperty("firebase.remoteconfig.file");
        // An empty Properties replaces the activated values, so banner_ad or interstitial_ad set
        // by one test does not carry into the next.
        ReflectionHelpers.setField(FirebaseRemoteConfig.getInstance(), "activated", new java.util.Properties());
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
        // The interstitial test ends in the subscribed state; setting it back to false keeps ads
        // allowed for later tests.
        SPConfig.setSubscribeState(false, false);
    }

    /**
     * Static so helpers such as promptOnResume can pause and resume the activity from the latest
     * main() call; each call overwrites it.
     */
    private static ActivityController<MainActivity> screen;

    /**
     * With returning false, the first-game and tutorial flags keep the values a fresh install
     * gives them, which the settings test relies on.
     */
    private static MainActivity main(boolean returning) throws Exception {
        if (returning) SPConfig.IS_FIRST_GAME.value(false);
        Intent next = FreshStart.launch();
        if (returning) SPConfig.IS_SHOW_COURSE.value(false); // the tutorial was seen: ads allowed
        screen = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = screen.get();
        // Runs pending main-looper work so a privacy dialog shown during setup exists before the
        // check below.
        shadowOf(Looper.getMainLooper()).idle();
        if (ShadowDialog.getLatestDialog() instanceof PrivacyDialog) { // first start: consent, then the ads start
            // The accept button's id comes from the com.ixtafen.pool2 resources, not from the
            // app's R.
            ShadowDialog.getLatestDialog().findViewById(com.ixtafen.pool2.R.id.ew_policy_accept).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20)); // the ad slots load
        return main;
    }

    @Test
    public void finishedGameCountsDownThenShowsInterstitialButNotForSubscriber() throws Exception {
        MainActivity main = main(true);
        // One TestScheduler backs both the single and computation schedulers, so the countdown
        // only moves when the test calls triggerActions or advanceTimeBy. The handlers are set
        // after main(), so launch and ad loading ran on the real schedulers.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setSingleSchedulerHandler(s -> clock);
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        // Precondition: main(true) idled long enough for an interstitial to load.
        assertTrue(AdManager.INSTANCE.isInterstitialReady());

        main.onReallyShowInterstitial(); // what a finished game calls
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        LoadingDialog dialog = (LoadingDialog) ShadowDialog.getLatestDialog();
        // Lets 400 ms of the dialog's main-thread work run; triggerActions then fires the
        // countdown's tick due at time zero, which shows 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        clock.triggerActions();
        assertEquals("3", ((android.widget.TextView) dialog.findViewById(R.id.tv_number)).getText().toString());
        // Three seconds of scheduler time take the countdown from 3 to its end, where the
        // interstitial is shown; idle() then delivers its show and close callbacks on the main
        // thread.
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // The stand-in interstitial showed and closed: the gap to the next one starts.
        assertFalse(AdManager.INSTANCE.isInterstitialReady());
        // Three more seconds plus 400 ms of looper time let the dialog finish and dismiss.
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(dialog.isShowing());

        // A subscriber gets no countdown and no ad, even once the gap has passed.
        AdManager.INSTANCE.setAdsEnabled(true);
        // Ads are switched back on first, so the missing dialog below comes from the subscription,
        // not from ads being off.
        SPConfig.setSubscribeState(true, true);
        // Clearing the shadow's last dialog makes a null from getLatestDialog() prove that no new
        // countdown opened.
        ShadowDialog.reset();
        main.onReallyShowInterstitial();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Sets what the rule reads, comes back to the app (pause, resume) and returns the rating prompt if it showed. */
    private static RatingDialog promptOnResume(int done, int stars, int activeDays) {
        // done, stars and activeDays set the completed-picture count, the stored star rating (-1
        // where the tests' messages say never rated) and the active-day total.
        SPConfig.POLY_PRESENT_VERSION_COMPLETE_COUNT.value(done);
        SPConfig.IS_DONE_RATE_STAR_SUM.value(stars);
        SPConfig.ACTIVE_DAY_SUM.value(activeDays);
        // pause().resume() takes the activity through its resume path, where the prompt rule is
        // checked.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the dialog's rapid-click guard
        // The activity holds the prompt only through a WeakReference in rateDialog; a null field,
        // a cleared reference or a hidden dialog each count as no prompt.
        WeakReference<RatingDialog> prompt = ReflectionHelpers.getField(screen.get(), "rateDialog");
        return prompt != null && prompt.get() != null && prompt.get().isShowing() ? prompt.get() : null;
    }

    /**
     * Closes a shown prompt with its close button, then backdates the last-shown time by exactly
     * 24 hours so the once-a-day rule lets the next check through.
     */
    private static void closedAndAskedYesterday(RatingDialog prompt) {
        assertNotNull(prompt);
        prompt.findViewById(com.ixtafen.dialog.rate.R.id.ivClose).performClick();
        assertFalse(prompt.isShowing());
        // 24 * 60 * 60 * 1000 is 86,400,000 ms; the L suffix keeps the product and the subtraction
        // in long arithmetic.
        SPConfig.LAST_SHOW_RATE_TIME.value(System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
    }

    @Test
    public void ratingPromptShowsByItsRulesOncePerDay() throws Exception {
        MainActivity main = main(true);
        assertNull("3 pictures done, but under 4 minutes played", promptOnResume(3, -1, 1));
        // Five minutes back makes the session 300,000 ms, past the 240,000 ms of the 4-minute
        // rule.
        ReflectionHelpers.setField(main, "startTime", System.currentTimeMillis() - 5 * 60 * 1000L);
        RatingDialog first = promptOnResume(3, -1, 1);
        assertNotNull("3 pictures, 4 minutes, never rated", first);
        first.dismiss();
        // Without resetting LAST_SHOW_RATE_TIME, the prompt just shown blocks another on the same
        // day.
        assertNull("asked once a day", promptOnResume(3, -1, 1));
        // Zeroing the last-shown time lifts the daily block, so the null that follows is due to
        // the star value 2 alone.
        SPConfig.LAST_SHOW_RATE_TIME.value(0L);
        assertNull("the 4-minute rule is for users who never rated", promptOnResume(3, 2, 1));

        // A new session: the active-day rules.
        ReflectionHelpers.setField(main, "startTime", System.currentTimeMillis());
        // The following checks change one input at a time: 9 versus 10 pictures, day 5 versus day
        // 6, then 3 versus 4 stars on day 18. Each prompt that shows is closed and backdated, so
        // the daily block does not hide the next case.
        assertNull("under 10 pictures", promptOnResume(9, -1, 5));
        closedAndAskedYesterday(promptOnResume(10, -1, 5));
        assertNull("not a listed day", promptOnResume(10, -1, 6));
        closedAndAskedYesterday(promptOnResume(10, 3, 18));
        assertNull("rated 4 stars: not asked again", promptOnResume(10, 4, 18));

        // The prompt after a closed one still stores the stars given.
        RatingDialog prompt = promptOnResume(10, -1, 11);
        ((RatingBar) prompt.findViewById(com.ixtafen.dialog.rate.R.id.ratingBar)).setProgress(5);
        prompt.findViewById(com.ixtafen.dialog.rate.R.id.btRate).performClick();
        // The five stars set on the bar are stored as IS_DONE_RATE_STAR_SUM when Rate is tapped.
        assertEquals(5, (int) SPConfig.IS_DONE_RATE_STAR_SUM.value());
        shadowOf(Looper.getMainLooper()).idle(); // the review request answers on the main thread
        // After a five-star rating, the next started activity opens the market URL for this
        // package.
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** Opens P0001's game screen, once its pieces are in. */
    private static PolyDrawView game(MainActivity main) throws Exception {
        TestScheduler frozen = new TestScheduler(); // the interstitial countdown a game start shows stays at 3
        RxJavaPlugins.setSingleSchedulerHandler(s -> frozen);
        RxJavaPlugins.setComputationSchedulerHandler(s -> frozen);
        // A zoom-tutorial count of 0 keeps the zoom tutorial from playing over the game.
        SPConfig.GAME_IS_SHOW_ZOOM_COUNT.value(0);
        main.onClickSvgInfo("P0001", PathUtils.namePath(main, "P0001.svg"), "", "", false, false, true, false, false);
        // The game screen is held weakly in the previewView field.
        PolyDrawView game = (PolyDrawView) ((WeakReference<?>) ReflectionHelpers.getField(main, "previewView")).get();
        GameState state = ReflectionHelpers.getField(game, "gameState");
        // Pieces load while the layer slides in, so slide() runs up to 40 times until GameState
        // reports items; if none arrive, the game is returned with no pieces.
        for (int i = 0; i < 40 && state.getItemCount() == 0; i++) slide(main);
        return game;
    }

    /** Runs the layers' slides: view animations advance as the window is drawn. */
    private static void slide(MainActivity main) throws Exception {
        View decor = main.getWindow().getDecorView();
        // One pixel larger than the decor view, so the bitmap is never 0 by 0 even before layout;
        // Bitmap.createBitmap rejects a width or height of 0.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth() + 1, decor.getHeight() + 1, Bitmap.Config.ARGB_8888));
        // Six rounds of 100 ms of looper time, each followed by a draw, move the view animations
        // 600 ms in all.
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            decor.draw(canvas);
        }
        Thread.sleep(200); // the click guard lets the next tap through
    }

    /** Taps the game's clue button: the clue panel opens. */
    private static View openCluePanelVideoButton(MainActivity main, PolyDrawView game) throws Exception {
        // The tap opens the clue panel, and slide() lets it animate in before the video button is
        // looked up.
        game.contentView().findViewById(R.id.rl_clue).performClick();
        slide(main);
        return clues(main).contentView().findViewById(R.id.rl_video);
    }

    private static ClueView clues(MainActivity main) {
        // The clue panel is held weakly in the sizeView field.
        return (ClueView) ((WeakReference<?>) ReflectionHelpers.getField(main, "sizeView")).get();
    }

    @Test
    public void cluePanelVideoAddsSixCluesAndWithNoFillTheCountStaysAndTheButtonGrey() throws Exception {
        MainActivity main = main(true);
        PolyDrawView game = game(main);
        // Starting from 3 clues makes the gain visible: the video adds 6, so 3 becomes 9.
        SPConfig.GAME_CLUE_NUMBER.value(3);
        StandInNetwork.noFill = true; // from here the network fills nothing; the ads loaded so far still show
        View video = openCluePanelVideoButton(main, game);
        // While a video can be shown, the button's ColorDrawable carries app_bt_sub_2_color.
        assertEquals(main.getColor(R.color.app_bt_sub_2_color), ((ColorDrawable) video.getBackground()).getColor());
        video.performClick();
        slide(main);
        // After the video the panel hides, and both the stored count and the game's clue label
        // read 9.
        assertFalse(clues(main).isShowing());
        assertEquals(9, (int) (Integer) SPConfig.GAME_CLUE_NUMBER.value());
        assertEquals("9", ((TextView) game.contentView().findViewById(R.id.tv_clue_num)).getText().toString());

        SdkxKt.getAds().showAd(AdType.INTERSTITIAL, null); // the interstitial, which stands in for a missing video, goes too
        video = openCluePanelVideoButton(main, game);
        // Once nothing can be shown, the button turns color_5828282.
        assertEquals(main.getColor(R.color.color_5828282), ((ColorDrawable) video.getBackground()).getColor());
        video.performClick();
        slide(main);
        assertTrue("no video: the tap does nothing", clues(main).isShowing());
        assertEquals(9, (int) (Integer) SPConfig.GAME_CLUE_NUMBER.value());
        StandInNetwork.noFill = false; // the slots load again before the next test of this sandbox
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
    }

    @Test
    public void gameBannerAndInterstitialGapFollowTheRemoteConfigSwitches() throws Exception {
        MainActivity main = main(true);
        // Ads are on, but the online switch (banner_ad) is not set: no banner.
        assertTrue(AdManager.INSTANCE.isAdsEnabled());
        // onShowBanner returns false here even though ads are enabled, since banner_ad has no
        // value.
        assertFalse(main.onShowBanner());

        // The next start fetches the remote config: banner on, 1 s between interstitials.
        File config = File.createTempFile("remote-config", ".properties");
        // banner_ad and interstitial_ad are both set to 1 in the properties file that the system
        // property below points to.
        Files.writeString(config.toPath(), "banner_ad=1\ninterstitial_ad=1\n");
        System.setProperty("firebase.remoteconfig.file", config.getPath());
        // launchFlow runs with that property set; the callback returns Unit.INSTANCE because the
        // lambda implements a Kotlin function type.
        SdkxKt.getSdkX().launchFlow(main, null, (action, ok) -> Unit.INSTANCE);
        SdkxKt.getAds().showAd(AdType.INTERSTITIAL, null); // closes at once
        assertFalse(AdManager.INSTANCE.isInterstitialReady());
        // 1100 ms is the 1 s gap plus 100 ms of margin, after which the slot is ready again.
        Thread.sleep(1100);
        assertTrue(AdManager.INSTANCE.isInterstitialReady());

        // game(main) opens a game screen; its banner container must be visible with a positive
        // height.
        View banner = game(main).contentView().findViewById(R.id.llc_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getLayoutParams().height > 0);
    }

    @Test
    public void settingsVibrationSoundAboutHelp() throws Exception {
        MainActivity main = main(false);
        // VIBRATE is granted so the vibrator shadow records the vibration when the switch goes
        // off.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.VIBRATE);
        main.onClickMineSet();
        // The settings panel is held weakly in syncView; its content view holds the switches.
        View set = ((SettingsPanel) ((WeakReference<?>) ReflectionHelpers.getField(main, "syncView")).get()).contentView();
        assertFalse("a fresh install starts without vibration", SPConfig.IS_OPEN_VIBRATE.value());
        set.findViewById(R.id.acb_vib).performClick();
        assertTrue(SPConfig.IS_OPEN_VIBRATE.value());
        set.findViewById(R.id.acb_vib).performClick();
        assertFalse(SPConfig.IS_OPEN_VIBRATE.value());
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue("turning vibration off vibrates once", shadowOf(vibrator).isVibrating());
        SoundPool sounds = ReflectionHelpers.getField(MusicControl.Companion.getInstance(), "mSoundPool");
        // Fires the load-complete callback for m_click_open, so the pool treats the click sound as
        // loaded before it is played.
        shadowOf(sounds).notifyResourceLoaded(R.raw.m_click_open, true);
        assertTrue(SPConfig.IS_OPEN_SOUND.value());
        set.findViewById(R.id.acb_sound).performClick();
        assertFalse(SPConfig.IS_OPEN_SOUND.value());
        assertTrue("one last click as sound goes off", shadowOf(sounds).wasResourcePlayed(R.raw.m_click_open));
        // clearPlayed empties the record, so the About check below sees only later plays.
        shadowOf(sounds).clearPlayed();

        // The 200 ms pause gets past the click guard between taps.
        Thread.sleep(200);
        set.findViewById(R.id.atv_about).performClick();
        assertFalse("then taps are silent", shadowOf(sounds).wasResourcePlayed(R.raw.m_click_open));
        // About shows as a layer held weakly in dialogView.
        WeakReference<?> about = ReflectionHelpers.getField(main, "dialogView");
        assertTrue(((BaseLayerView) about.get()).isShowing());

        // Settings is opened again before Help; the test then taps Help on the content view it
        // looked up earlier.
        main.onClickMineSet();
        Thread.sleep(200);
        set.findViewById(R.id.atv_help).performClick();
        assertEquals(CourseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
