/*
 * Drives the main screen end to end under Robolectric: each test starts from FreshStart.install,
 * opens MainActivity through FreshStart, calls its click handlers directly, and then checks which
 * layer is showing, what the databases and preferences hold, which activity was started or what
 * file was written. Layers are read from the activity's WeakReference fields by reflection, so the
 * field names here must match the activity's. Taps that follow another tap are preceded by a 200
 * ms sleep so the click guard keeps them, and background work is drained by alternating real
 * sleeps with idling the main looper. IS_SUBSCRIBE is switched on only around the calls that need
 * it.
 */
package com.ixtafen.color.crystal.zaldelia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.os.Looper;

import com.google.android.material.tabs.TabLayout;
import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.color.crystal.zaldelia.model.FindInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.List;

import app.ads3.PathUtils;
import app.db.PlayInfoDb;
import app.db.SvgInfoDb;
import app.db.ThemeRepository;
import app.dialog.ShareDialog;
import app.gallery.FindFragment;
import app.gameinfo.PlayView;
import app.ui.panel.SettingsPanel;
import app.ui.panel.SubscribePanel;
import com.ixtafen.color.crystal.zaldelia.music.MusicControl;
import com.ixtafen.dialog.rate.RatingDialog;
import app.util.ScreenUtils;
import app.gallery.GalleryTabFragment;
import app.gallery.ThemeFragment;
import androidx.fragment.app.Fragment;
import app.ui.base.BaseLayerView;
import settings.EncoderSettings;
import settings.ExportSettings;
import start.FreshStart;

/** The start as users see it: the launcher installs the bundled pictures, then the main screen routes clicks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    @Before
    public void freshDatabases() {
        // Runs before each test, so every test sees the same installed pictures and themes.
        FreshStart.install();
    }

    /**
     * Reads the named WeakReference field of the activity and reports whether its layer is
     * showing; a missing field value, a cleared reference or a hidden layer all give false, and a
     * referent that is not a BaseLayerView throws ClassCastException.
     */
    private static boolean showing(MainActivity main, String field) {
        WeakReference<?> ref = ReflectionHelpers.getField(main, field);
        return ref != null && ref.get() != null && ((BaseLayerView) ref.get()).isShowing();
    }

    /**
     * Linear scan for the first Find item whose EncoderSettings has this svgKey, returning -1 when
     * none matches; every item's obj is cast to EncoderSettings, so any other kind of item makes
     * the cast fail.
     */
    private static int position(List<?> items, String key) {
        for (int i = 0; i < items.size(); i++) {
            if (key.equals(((EncoderSettings) ((FindInfoBean) items.get(i)).obj).svgKey)) return i;
        }
        return -1;
    }

    @Test
    public void firstLaunchInstallsOnceAndMainShowsThreeTabs() throws Exception {
        MainActivity main = FreshStart.main();
        // Five pictures are stored after the first launch; the same count is checked again after
        // the second launch to show no rows were added.
        assertEquals(5, SvgInfoDb.getInstance().getAllSvgInfo().size());
        assertEquals(2, ThemeRepository.getInstance().getDefaultThemeInfos(System.currentTimeMillis(), 0L).size());
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertFalse(main.getFindInfoList().isEmpty());
        // Gallery: the three pictures outside a theme, and the two themes (their pictures are on their pages).
        assertEquals(3, main.getSvgInfoList().size());
        assertEquals(2, main.getThemeInfoList().size());

        // A second launch copies nothing: a removed preview stays removed.
        File preview = new File(PathUtils.imagePath(main, "P0001.png"));
        // The delete must succeed, which also proves the first launch wrote this preview.
        assertTrue(preview.delete());
        FreshStart.launch();
        // The file is not recreated, so the second launch copied nothing.
        assertFalse(preview.exists());
        assertEquals(5, SvgInfoDb.getInstance().getAllSvgInfo().size());
    }

    @Test
    public void findClicksOpenGameSubscribeAndTheme() throws Exception {
        MainActivity main = FreshStart.main();
        // Assumes the first fragment of the activity is the Find tab; the cast throws otherwise.
        FindFragment find = (FindFragment) main.getSupportFragmentManager().getFragments().get(0);
        List<?> items = main.getFindInfoList();
        find.onClickItem(position(items, "P0001"));
        // P0001 opens the preview layer, while P0002 below opens loadingView, which holds the
        // subscribe panel.
        assertTrue(showing(main, "previewView"));
        find.onClickItem(position(items, "P0002"));
        assertTrue(showing(main, "loadingView"));

        // Gallery tab, themes page: a theme card opens its theme page.
        main.onClickGoPlay();
        // Lets the tab switch and the child fragment transactions run before the fragments are
        // walked.
        shadowOf(Looper.getMainLooper()).idle();
        // If no GalleryTabFragment or ThemeFragment is found nothing is clicked, and the themeView
        // assertion after the loops fails.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (!(tab instanceof GalleryTabFragment)) continue;
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (!(f instanceof ThemeFragment)) continue;
                // The card's name and play label lie within the card's height.
                View card = ((androidx.recyclerview.widget.RecyclerView) f.getView().findViewById(R.id.recycler_view)).getChildAt(0);
                assertTrue(card.findViewById(R.id.tv_title).getBottom() <= card.getHeight());
                assertTrue(card.findViewById(R.id.tv_play).getBottom() <= card.getHeight());
                ((ThemeFragment) f).onClickItem(0);
            }
        }
        assertTrue(showing(main, "themeView"));
    }

    @Test
    public void applyStyleRoutes() throws Exception {
        MainActivity main = FreshStart.main();
        // video-locked and not unlocked: the unlock layer
        main.onClickSvgInfo("P0003", "", "", "", false, false, false, true, false);
        assertTrue(showing(main, "lockView"));
        // locked: the subscribe panel
        main.onClickSvgInfo("P0002", "", "", "", false, false, false, false, false);
        assertTrue(showing(main, "loadingView"));
        // day-unlocked with a saved play: the game-info layer
        ExportSettings play = new ExportSettings();
        play.playKey = "play1";
        play.svgKey = "P0002";
        // The play is stored first, so the lookup by "play1" in the next call finds it.
        PlayInfoDb.getInstance().savePlayInfo(play);
        main.onClickSvgInfo("P0002", "", "", "play1", false, false, true, false, false);
        assertTrue(showing(main, "mapView"));
        // The game-info layer opens instead of the preview for a picture with a saved play.
        assertFalse(showing(main, "previewView"));
        // subscribed: even a locked picture opens the game
        SPConfig.IS_SUBSCRIBE.value(true);
        main.onClickSvgInfo("P0002", "", "", "", false, true, false, false, false);
        // Reset before asserting, so a failing assertion cannot leave the flag on for the rest of
        // the test.
        SPConfig.IS_SUBSCRIBE.value(false);
        assertTrue(showing(main, "previewView"));
        // newest of the day, unsubscribed: marked day-unlocked and opened
        main.onClickSvgInfo("F0001", "", "", "", false, true, false, true, false);
        // The day's flag is written through to the stored picture, not only used for this one
        // route.
        assertTrue(SvgInfoDb.getInstance().getSvg("F0001").isDayVideoUnLocked);
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        MainActivity main = FreshStart.main();
        main.onBackPressed();
        // The first back press only shows the exit toast and keeps the activity open.
        assertEquals(main.getString(R.string.app_click_exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsMusicSwitchAndLinksOpenTheirPages() throws Exception {
        // A new music player for this run, which prepares the bundled track (Robolectric's player needs its length).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        // A fresh MusicControl is built by reflection and placed into the value held by the static
        // instance$delegate field, so the shared instance the main screen uses is this player; it
        // must happen before the screen is opened.
        MusicControl player = ReflectionHelpers.callConstructor(MusicControl.class);
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(MusicControl.class, "instance$delegate"), "_value", player);
        MainActivity main = FreshStart.main();
        MediaPlayer bgm = ReflectionHelpers.getField(player, "mBGMPlayer");
        assertTrue("the main screen plays the music", bgm.isPlaying());
        main.onClickMineSet();
        View set = ((SettingsPanel) ((WeakReference<?>) ReflectionHelpers.getField(main, "syncView")).get()).contentView();
        CheckBox music = set.findViewById(R.id.acb_music);
        // Each toggle is checked twice: the stored preference and the actual player state.
        music.performClick();
        assertFalse(SPConfig.IS_OPEN_MUSIC.value());
        assertFalse(bgm.isPlaying());
        music.performClick();
        assertTrue(SPConfig.IS_OPEN_MUSIC.value());
        assertTrue(bgm.isPlaying());

        // Waits past the click guard's window after the music taps so the rate tap is not dropped.
        Thread.sleep(200);
        set.findViewById(R.id.atv_rate).performClick();
        // The rate entry opens the store details page for this app's own package name.
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        // Each link is labelled as the page it opens.
        TextView terms = set.findViewById(R.id.atv_service);
        // The label is compared with the string resource as its name stands.
        assertEquals(main.getString(R.string.index_menu_left_privacy), terms.getText().toString());
        Thread.sleep(200);
        terms.performClick();
        // The next started activity carries the terms page address; the privacy entry below is
        // checked the same way.
        assertEquals("https://www.studio.example/en/terms", shadowOf(main).getNextStartedActivity().getDataString());
        Thread.sleep(200);
        set.findViewById(R.id.atv_police).performClick();
        assertEquals("https://www.studio.example/en/privacy", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void subscribePanelShowsPricesButBuyingAndRestoringLeaveTheUserUnsubscribed() throws Exception {
        MainActivity main = FreshStart.main();
        main.onClickSub(); // Settings' Subscribe entry, or a locked picture
        // Idling lets the panel fill in its prices before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        View sub = ((SubscribePanel) ((WeakReference<?>) ReflectionHelpers.getField(main, "loadingView")).get()).contentView();
        // The three plans with the billing stand-in's prices (no free-trial offer).
        assertEquals("$1.99/week", ((TextView) sub.findViewById(R.id.mtv_one)).getText().toString());
        assertEquals("$4.99/month", ((TextView) sub.findViewById(R.id.mtv_two)).getText().toString());
        assertEquals("$29.99/year", ((TextView) sub.findViewById(R.id.mtv_three)).getText().toString());
        // The offer row stays hidden.
        assertEquals(View.GONE, sub.findViewById(R.id.mll_one).getVisibility());

        Thread.sleep(200);
        sub.findViewById(R.id.rl_year).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the year plan leaves the flag off and the panel still open.
        assertFalse("the purchase flow does not complete", SPConfig.IS_SUBSCRIBE.value());
        assertTrue(showing(main, "loadingView"));
        Thread.sleep(200);
        sub.findViewById(R.id.atv_re_sub).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Restoring with nothing to restore reports failure with a toast and leaves the user
        // unsubscribed.
        assertEquals(main.getString(R.string.tip_subscribe_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(SPConfig.IS_SUBSCRIBE.value());
    }

    /** Opens the finished-picture screen of a done play, then the share option and its picture choice. */
    private static View finishedPicture(MainActivity main) throws Exception {
        // A done play of P0001 whose svgPath points at the installed puzzle file, so the share
        // screen has a finished picture to draw.
        ExportSettings play = new ExportSettings();
        play.playKey = "play2";
        play.svgKey = "P0001";
        play.isDone = true;
        play.svgPath = PathUtils.namePath(main, "P0001.svg");
        PlayInfoDb.getInstance().savePlayInfo(play);
        // onClickShare looks the play up by its key and opens the finished-picture layer.
        main.onClickShare("play2");
        assertTrue(showing(main, "playView"));
        // The user allows what the manifest declares.
        shadowOf(main.getApplication()).grantPermissions(main.getPackageManager()
                .getPackageInfo(main.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Returns the layer's content view so callers can find its buttons.
        return ((PlayView) ((WeakReference<?>) ReflectionHelpers.getField(main, "playView")).get()).contentView();
    }

    private static void pickPicture(View finished, int option) throws Exception {
        Thread.sleep(200);
        // Opens the share dialog from the given option of the finished-picture screen; the dialog
        // must be a ShareDialog and showing.
        finished.findViewById(option).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());
        Thread.sleep(200);
        share.findViewById(R.id.ll_pic).performClick();
        // Twenty rounds of a 50 ms real sleep plus 300 ms of looper time, about 1 s real and 6 s
        // of looper time, with no early exit, so the background render and its posted results
        // finish.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    @Test
    public void finishedPictureCopiesTextAndSavesASquarePng() throws Exception {
        MainActivity main = FreshStart.main();
        View view = finishedPicture(main);
        shadowOf(Looper.getMainLooper()).idle();
        // The label shown above the copy button is checked before the copy.
        assertEquals("Tap to copy #Low Poly Puzzle", ((TextView) view.findViewById(R.id.tv_tap)).getText().toString());
        view.findViewById(R.id.rl_copy).performClick();
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        assertEquals(main.getString(R.string.share_copy_content), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The "copied" strip shows, folds back, and shows again on a second copy.
        for (int copy = 0; copy < 2; copy++) {
            if (copy > 0) {
                Thread.sleep(200); // ClickGuard drops a tap within 150 ms of the last
                view.findViewById(R.id.rl_copy).performClick();
            }
            // Polls up to twenty rounds until the strip becomes visible, since it appears after
            // work posted back to the main thread.
            for (int i = 0; i < 20 && view.findViewById(R.id.ll_copy_result).getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertEquals(View.VISIBLE, view.findViewById(R.id.ll_copy_result).getVisibility());
            // Four seconds of looper time carry the strip through its fold, so it is gone
            // afterwards.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertEquals(View.GONE, view.findViewById(R.id.ll_copy_result).getVisibility());
        }

        // Save: the picture option writes a square PNG and hands it to MediaStore.
        pickPicture(view, R.id.iv_share_local);
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(main.getContentResolver()).getInsertStatements();
        // Exactly one MediaStore insert is made for the one save.
        assertEquals(1, inserts.size());
        // The media store gets the folder relative to the storage root, not the file's path.
        assertTrue(inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH).endsWith("Pictures/"));
        // The save directory holds exactly one PNG.
        File[] png = new File(PathUtils.getSaveDir()).listFiles();
        assertEquals(1, png.length);
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(png[0]));
        // The saved picture is a square with the screen's shorter side, for example a 320 by 470
        // screen gives 320 by 320.
        int edge = Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        assertEquals(edge, saved.getWidth());
        assertEquals(edge, saved.getHeight());
        // Unsubscribed, the watermark corner holds drawn pixels.
        assertTrue("watermark when not subscribed", logoPixels(saved) > 0);
    }

    /** Non-white pixels in the bottom-right corner, where the watermark goes (the drawing keeps clear of it). */
    private static int logoPixels(Bitmap picture) {
        // Scans the bottom-right 72 by 24 block, up to 1728 pixels; any pixel not exactly opaque
        // white counts, and a picture narrower than 72 or shorter than 24 makes getPixel throw.
        int count = 0;
        for (int x = picture.getWidth() - 72; x < picture.getWidth(); x++) {
            for (int y = picture.getHeight() - 24; y < picture.getHeight(); y++) {
                if (picture.getPixel(x, y) != Color.WHITE) count++;
            }
        }
        return count;
    }

    @Test
    public void closingTheFinishedPictureAsksForTheRatingWhenDue() throws Exception {
        MainActivity main = FreshStart.main();
        // The completed count is set so the rating is due once the play time below is long enough.
        SPConfig.POLY_PRESENT_VERSION_COMPLETE_COUNT.value(3); // 3 pictures, 4 minutes played, never rated
        // Moves the start time back five minutes, so the session has run longer than the time the
        // rating needs.
        ReflectionHelpers.setField(main, "startTime", System.currentTimeMillis() - 5 * 60 * 1000L);
        finishedPicture(main);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back closes the finished-picture layer, and closing it shows the rating dialog.
        assertFalse(showing(main, "playView"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareMoreSendsThePngThroughAChooser() throws Exception {
        MainActivity main = FreshStart.main();
        // Subscribed for the whole save and share, so the cached PNG is drawn without the
        // watermark; the flag is reset right after.
        SPConfig.IS_SUBSCRIBE.value(true);
        pickPicture(finishedPicture(main), R.id.iv_share_more);
        SPConfig.IS_SUBSCRIBE.value(false);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent, which is read from its extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getType().startsWith("image/"));
        // The PNG goes out as a picture of the media store.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/external/images/"));
        // Subscribed: no watermark.
        File[] cached = new File(PathUtils.getCacheDir()).listFiles();
        // The share writes exactly one file to the cache directory, and its watermark corner is
        // checked to be blank.
        assertEquals(1, cached.length);
        assertEquals(0, logoPixels(BitmapFactory.decodeStream(new FileInputStream(cached[0]))));
    }
}
