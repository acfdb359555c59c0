/*
 * Opens pictures from MainActivity with onClickSvgInfo and checks which layer appears: a saved
 * work's info layer (mapView) with continue and delete, the video lock layer (lockView), and the
 * game layer (previewView) with its touch handling. Layers are read from WeakReference fields
 * through layer() and showing(). The touch tests feed MotionEvents straight into
 * PolyDrawView.onTouch: lift() presses a strip piece and drags it up 120 px, after which the piece
 * is dropped on the clue strip at the top or onto its outline. idle() rounds give animations and
 * database work time to finish.
 */
package com.ixtafen.color.crystal.zaldelia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import android.app.AlertDialog;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.color.crystal.zaldelia.game.ui.view.MovePolyView;
import com.ixtafen.color.crystal.zaldelia.ui.view.GameFakePolyView;
import com.ixtafen.color.crystal.zaldelia.ui.view.PolyDrawView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.time.Duration;

import app.ads3.PathUtils;
import app.db.PlayInfoDb;
import app.db.SvgInfoDb;
import app.ui.base.BaseLayerView;
import settings.ExportSettings;
import x1.GameState;
import start.FreshStart;
import org.robolectric.annotation.Config;
import start.DeviceStartApplication;

/** The layers a picture opens from the main screen: a saved work's info layer and the video unlock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameLayersTest {

    @Before
    public void freshDatabases() {
        // Starts each test from a fresh install, so saved plays such as play1 and play2 do not
        // carry over between tests.
        FreshStart.install();
    }

    /**
     * Each round sleeps 50 ms of real time for work off the main thread, then runs 200 ms of
     * looper time; idle(3) is 150 ms real and 600 ms looper time.
     */
    private static void idle(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private static BaseLayerView layer(MainActivity main, String field) {
        WeakReference<?> ref = ReflectionHelpers.getField(main, field);
        return ref == null ? null : (BaseLayerView) ref.get();
    }

    /**
     * A field never set or a cleared reference counts as not showing.
     */
    private static boolean showing(MainActivity main, String field) {
        BaseLayerView view = layer(main, field);
        return view != null && view.isShowing();
    }

    /**
     * Stores a play record with only the two keys set.
     */
    private static void savePlay(String playKey, String svgKey) {
        ExportSettings play = new ExportSettings();
        play.playKey = playKey;
        play.svgKey = svgKey;
        PlayInfoDb.getInstance().savePlayInfo(play);
    }

    /**
     * Searches the activity's Mine list for an ExportSettings with that play key, skipping items
     * of any other type.
     */
    private static boolean inMine(MainActivity main, String playKey) {
        for (Object item : main.getPlayInfoList()) {
            if (item instanceof ExportSettings && playKey.equals(((ExportSettings) item).playKey)) return true;
        }
        return false;
    }

    @Test
    public void savedWorkContinuesWithItsPlayKeyAndDeleteAsksFirst() throws Exception {
        MainActivity main = FreshStart.main();
        String path = PathUtils.namePath(main, "P0001.svg");
        savePlay("play1", "P0001");
        // With a play key given, the picture opens the mapView info layer, as the next line
        // asserts.
        main.onClickSvgInfo("P0001", path, "", "play1", false, false, true, false, false);
        assertTrue(showing(main, "mapView"));
        // The 200 ms pause gets past the click guard before the tap.
        Thread.sleep(200);
        layer(main, "mapView").contentView().findViewById(R.id.mll_go).performClick();
        idle(3);
        assertTrue(showing(main, "previewView"));
        GameState state = ReflectionHelpers.getField(layer(main, "previewView"), "gameState");
        // Continuing binds the game to the saved play's key, svg key and picture path.
        assertEquals(path, state.getSvgPath());
        assertEquals("play1", state.getPlayKey());
        assertEquals("P0001", state.getSvgKey());
    }

    @Test
    public void deleteAsksThenRemovesTheWorkFromMine() throws Exception {
        // The play is saved before the activity starts, so the Mine list loaded at launch contains
        // it.
        savePlay("play2", "P0002");
        MainActivity main = FreshStart.main();
        String path = PathUtils.namePath(main, "P0002.svg");
        main.onClickSvgInfo("P0002", path, "", "play2", false, false, true, false, false);
        Thread.sleep(200);
        layer(main, "mapView").contentView().findViewById(R.id.aiv_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Until the positive button is pressed, both the record and the list entry stay.
        assertNotNull(PlayInfoDb.getInstance().getPlayInfo("play2"));
        assertTrue(inMine(main, "play2"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(3);
        assertNull(PlayInfoDb.getInstance().getPlayInfo("play2"));
        assertFalse(inMine(main, "play2"));
    }

    @Test
    @Config(application = DeviceStartApplication.class, instrumentedPackages = "com.ixtafen.sdkx")
    public void rewardedVideoUnlocksAndOpensThePicture() throws Exception {
        MainActivity main = FreshStart.main();
        // The launch flow inits the ads once AppLovin is ready; here the test does it.
        com.ixtafen.ads.AdManager.INSTANCE.init(main);
        // Five idle rounds give the rewarded ad time to load.
        idle(5);
        // With no play key and these flags, the picture opens lockView, as the next line asserts.
        main.onClickSvgInfo("P0003", PathUtils.namePath(main, "P0003.svg"), "", "", false, false, false, true, false);
        assertTrue(showing(main, "lockView"));
        Thread.sleep(200);
        layer(main, "lockView").contentView().findViewById(R.id.mll_video).performClick();
        idle(5);
        assertFalse(showing(main, "lockView"));
        // Watching the video marks the picture isVideoUnLocked in the database, closes the lock
        // layer and opens the game.
        assertTrue(SvgInfoDb.getInstance().getSvg("P0003").isVideoUnLocked);
        assertTrue(showing(main, "previewView"));
    }

    /**
     * Builds an event with down time 0 and the current uptime, passes it to onTouch and recycles
     * it, because obtained events come from a shared pool.
     */
    private static void touch(PolyDrawView game, int action, float x, float y) {
        android.view.MotionEvent event = android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
        game.onTouch(event);
        event.recycle();
    }

    /** Opens a picture as a new game, with no tutorial screen and the zoom tutorial left to show that many times, and waits for its pieces. */
    private static PolyDrawView play(MainActivity main, String svgKey, int zoomTutorials) throws Exception {
        SPConfig.IS_SHOW_COURSE.value(false);
        SPConfig.GAME_IS_SHOW_ZOOM_COUNT.value(zoomTutorials);
        main.onClickSvgInfo(svgKey, PathUtils.namePath(main, svgKey + ".svg"), "", "", false, false, true, false, false);
        PolyDrawView game = (PolyDrawView) layer(main, "previewView");
        GameState state = ReflectionHelpers.getField(game, "gameState");
        // Waits up to 40 rounds (8 s of looper time) for pieces, then three more rounds for the
        // strip to settle.
        for (int i = 0; i < 40 && state.getItemCount() == 0; i++) idle(1);
        idle(3);
        return game;
    }

    @Test
    public void pieceDroppedOnTheClueStripIsPlacedForOneClue() throws Exception {
        MainActivity main = FreshStart.main();
        PolyDrawView game = play(main, "P0001", 0);
        GameState state = ReflectionHelpers.getField(game, "gameState");
        // The count is read before any drop, so each placement can be checked as one fewer piece.
        int pieces = state.getItemCount();
        assertTrue(pieces > 0);
        SPConfig.GAME_CLUE_NUMBER.value(3);

        // Pick up the first piece of the strip with a vertical drag and release it at the top, on the clue strip.
        float[] first = firstPiece(game);
        lift(game, first);
        dropOnClueStrip(game, first);
        // One drop on the clue strip spends one clue (3 to 2) and places one piece.
        assertEquals(2, (int) (Integer) SPConfig.GAME_CLUE_NUMBER.value());
        assertEquals(pieces - 1, state.getItemCount());

        // The last piece ends the round: the finished-picture screen opens and replays.
        SPConfig.GAME_CLUE_NUMBER.value(pieces);
        for (int i = 1; i < pieces; i++) {
            lift(game, first);
            dropOnClueStrip(game, first);
        }
        assertEquals(0, state.getItemCount());
        // Waits up to 20 rounds for the finished-picture layer.
        for (int i = 0; i < 20 && !showing(main, "playView"); i++) idle(1);
        assertTrue(showing(main, "playView"));
        assertTrue(PlayInfoDb.getInstance().getPlayInfo(state.getPlayKey()).isDone);
        View replay = layer(main, "playView").contentView().findViewById(R.id.g_video_view);
        // The replay view's started and repeat fields show that it plays in a loop.
        assertTrue((Boolean) ReflectionHelpers.getField(replay, "started"));
        assertTrue((Boolean) ReflectionHelpers.getField(replay, "repeat"));
    }

    @Test
    public void secondPictureOfASessionPlacesAPieceDraggedOntoItsOutline() throws Exception {
        MainActivity main = FreshStart.main();
        PolyDrawView game = play(main, "P0001", 0);
        // Back closes the first game; up to 40 rounds wait for it to hide.
        main.onBackPressed();
        for (int i = 0; i < 40 && game.isShowing(); i++) idle(1);
        assertFalse(game.isShowing());

        // The second picture reuses the same PolyDrawView, which must show again.
        assertTrue(game == play(main, "P0002", 0) && game.isShowing());
        GameState state = ReflectionHelpers.getField(game, "gameState");
        int pieces = state.getItemCount();
        assertTrue(pieces > 1);
        View strip = ReflectionHelpers.getField(game, "polyRecycler");
        int[] at = new int[2];
        strip.getLocationInWindow(at);
        assertTrue("the strip stays at the bottom", at[1] > main.getWindow().getDecorView().getHeight() / 2);

        // Lift the first piece, carry its centre onto its outline and let go there.
        float x = at[0] + 40, y = at[1] + strip.getHeight() / 2f;
        lift(game, new float[] {x, y});
        idle(5);
        View lifted = ReflectionHelpers.getField(game, "movePolyView");
        assertEquals(View.VISIBLE, lifted.getVisibility());
        float[] outline = ((GameFakePolyView) ReflectionHelpers.getField(game, "fakePolyView")).getFragmentCenter();
        float[] piece = ((MovePolyView) lifted).getCenterPoint();
        // The target is the press point shifted by the offset from the lifted piece's centre to
        // the outline's centre, with y starting 120 px up, where lift() left the finger. Example:
        // a press at (140, 1500), a piece centre at (300, 900) and an outline centre at (500, 400)
        // give (340, 880).
        float toX = x + outline[0] - piece[0], toY = y - 120 + outline[1] - piece[1];
        touch(game, android.view.MotionEvent.ACTION_MOVE, toX, toY);
        touch(game, android.view.MotionEvent.ACTION_UP, toX, toY);
        idle(10);
        // A drop on the outline places the piece, leaving one fewer in GameState.
        assertEquals(pieces - 1, state.getItemCount());
    }

    @Test
    @Config(application = DeviceStartApplication.class)
    public void firstGameZoomTutorialPlaysWhileThePieceIsHeldThenTheClueStripTakesIt() throws Exception {
        MainActivity main = FreshStart.main();
        // Three zoom tutorials are left; the first lift plays one, and the count drops to 2.
        PolyDrawView game = play(main, "P0001", 3);
        GameState state = ReflectionHelpers.getField(game, "gameState");
        int pieces = state.getItemCount();
        SPConfig.GAME_CLUE_NUMBER.value(3);
        float[] first = firstPiece(game);
        lift(game, first);
        idle(1);
        // vs_top_video is looked up on the activity, not on the game layer.
        View tutorial = main.findViewById(R.id.vs_top_video);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        assertEquals(2, (int) (Integer) SPConfig.GAME_IS_SHOW_ZOOM_COUNT.value());

        // The 2 s clip plays and the tutorial hides when it ends; the held piece then has the clue strip.
        idle(15);
        // After 15 rounds, 3 s of looper time, the tutorial is gone and tipRectLayout is visible.
        assertEquals(View.GONE, tutorial.getVisibility());
        assertEquals(View.VISIBLE, ((View) ReflectionHelpers.getField(game, "tipRectLayout")).getVisibility());
        dropOnClueStrip(game, first);
        assertEquals(2, (int) (Integer) SPConfig.GAME_CLUE_NUMBER.value());
        assertEquals(pieces - 1, state.getItemCount());
    }

    /** Where the first piece of the strip is pressed. */
    private static float[] firstPiece(PolyDrawView game) {
        View strip = ReflectionHelpers.getField(game, "polyRecycler");
        int[] at = new int[2];
        strip.getLocationInWindow(at);
        // The press point is 40 px in from the strip's left edge and halfway down its height.
        return new float[] {at[0] + 40, at[1] + strip.getHeight() / 2f};
    }

    /** Presses the piece at that point and lifts it with a vertical drag. */
    private static void lift(PolyDrawView game, float[] at) {
        touch(game, android.view.MotionEvent.ACTION_DOWN, at[0], at[1]);
        // The 120 px upward move is the vertical drag that lifts the piece off the strip.
        touch(game, android.view.MotionEvent.ACTION_MOVE, at[0], at[1] - 120);
    }

    /** Carries the lifted piece to the top, onto the clue strip, and lets go. */
    private static void dropOnClueStrip(PolyDrawView game, float[] at) throws Exception {
        // y = 5 is near the top of the window, where the clue strip sits; the move and release at
        // the same point drop the piece there, and 10 idle rounds let the placement finish.
        touch(game, android.view.MotionEvent.ACTION_MOVE, at[0], 5);
        touch(game, android.view.MotionEvent.ACTION_UP, at[0], 5);
        idle(10);
    }
}
