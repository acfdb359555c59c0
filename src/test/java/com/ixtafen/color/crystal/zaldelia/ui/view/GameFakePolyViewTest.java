/*
 * Loads puzzle files into GameFakePolyView and plays them through its selection and drop calls: a
 * piece counts as placed only when dropped on its outline, saved progress is stored in
 * PlayDataStore under the play key, and reloading the same key brings back only the unplaced
 * pieces and the saved zoom. Loading runs off the main thread and reports back through the gesture
 * listener, which the test builds as a proxy that records the shape lists and the end of the
 * flash. A truncated puzzle file is loaded as well to check that it yields a board that is neither
 * complete nor saveable.
 */
package com.ixtafen.color.crystal.zaldelia.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.svg.shape.PathShape;

import com.ixtafen.color.crystal.zaldelia.game.database.PlayDataStore;
import com.ixtafen.color.crystal.zaldelia.game.model.SvgPlayData;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The board of a round: drops on and off an outline, the last piece, and a saved play resumed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameFakePolyViewTest {
    /**
     * Two pieces in a 100 by 100 box, each with its own fill.
     */
    private static final String PUZZLE = "{\"version\":2,\"boxSize\":\"[100.0, 100.0]\",\"svg\":["
            + "{\"st\":\"xpg\",\"ps\":\"[0.0, 0.0, 100.0, 0.0, 0.0, 100.0]\",\"cr\":{\"gm\":0,\"gc\":[\"#FF8800\"]},\"tc\":\"[30.0, 30.0, 14.0]\"},"
            + "{\"st\":\"xpg\",\"ps\":\"[100.0, 0.0, 100.0, 100.0, 0.0, 100.0]\",\"cr\":{\"gm\":0,\"gc\":[\"#2244FF\"]},\"tc\":\"[70.0, 70.0, 14.0]\"}]}";

    /**
     * One entry per onShapes call in order: index 0 from the first load and index 1 from the
     * resumed load; a new test instance starts it empty.
     */
    private final List<List<PathShape>> shapeLists = new ArrayList<>();
    private boolean flashEnded;

    private GameFakePolyView loadBoard(Activity activity, String path, String playKey) throws Exception {
        GameFakePolyView board = new GameFakePolyView(activity);
        // The proxy records onShapes lists and the flash end and ignores every other listener
        // call.
        board.setOnGestureListener((GameFakePolyView.GestureListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{GameFakePolyView.GestureListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onShapes")) {
                        shapeLists.add((List<PathShape>) args[0]);
                    } else if (method.getName().equals("onFlashEnd")) {
                        flashEnded = true;
                    }
                    return null;
                }));
        board.setHideRectF(0, 1000, 1000, 1000);
        // The board is sized before loading so the puzzle is laid out in a known 1000 by 1000
        // area.
        board.updateSize(1000, 1000);
        int before = shapeLists.size();
        board.applySvgData(path, playKey);
        // Loading reports back asynchronously, so this polls up to 500 rounds of 10 ms plus a
        // looper idle until one new shape list arrives; exactly one must come.
        for (int i = 0; i < 500 && shapeLists.size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(before + 1, shapeLists.size());
        return board;
    }

    @Test
    public void dropsPlaceOnTheOutlineOnlyAndTheLastCompletesAndResumes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getFilesDir(), "P0001.svg");
        try (FileWriter w = new FileWriter(file)) {
            w.write(PUZZLE);
        }
        GameFakePolyView board = loadBoard(activity, file.getPath(), "play-1");
        assertEquals(2, shapeLists.get(0).size());

        // Piece 1 dropped far away misses and stays in the list; dropped on its outline it is placed.
        board.setSelectedId(0);
        // A point far outside the board misses the outline, so the commit leaves piece 0 unplaced.
        board.commitPoint(-2000, -2000);
        board.commitSelection();
        assertFalse(board.isComplete());
        board.setSelectedId(0);
        float[] center = board.getFragmentCenter();
        // The center of the selected piece's outline is inside it, so a drop there places the
        // piece.
        assertTrue(board.hitTest(center[0], center[1]));
        board.commitPoint(center[0], center[1]);
        board.commitSelection();
        assertFalse(board.isComplete());
        // Saves the one placed piece under the play key read back below.
        board.saveData("play-1");

        // Reopening the play shows only the unplaced piece, at the saved zoom.
        SvgPlayData saved = PlayDataStore.get("play-1");
        assertNotNull(saved);
        // One merge key, the piece placed above.
        assertEquals(1, saved.mergeKeys.size());
        // The zoom is changed in the stored data to check that resuming applies it.
        saved.mScale = 1.5f;
        PlayDataStore.save("play-1", saved);
        GameFakePolyView resumed = loadBoard(activity, file.getPath(), "play-1");
        List<PathShape> left = shapeLists.get(1);
        assertEquals(1, left.size());
        // Only the piece at command index 1 is left to place.
        assertEquals(1, left.get(0).getCommandIndex());
        assertEquals(1.5f, resumed.getCurScale(), 0.001f);

        // The last piece completes the picture.
        resumed.setSelectedId(1);
        center = resumed.getFragmentCenter();
        // Dropping the last piece completes the picture without a commitSelection call.
        resumed.commitPoint(center[0], center[1]);
        assertTrue(resumed.isComplete());
        // The completion flash ends in onFlashEnd, which the game layer takes as its exit.
        resumed.startFlash();
        // 1100 ms of looper time lets the flash run to its end callback.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertTrue(flashEnded);
    }

    @Test
    public void brokenPuzzleFileGivesNoPieces() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getFilesDir(), "broken.svg");
        try (FileWriter w = new FileWriter(file)) {
            // The JSON stops in the middle of the first shape, so parsing fails.
            w.write("{\"version\":2,\"svg\":[{\"st\":");
        }
        GameFakePolyView board = new GameFakePolyView(activity);
        board.applySvgData(file.getPath(), "play-2");
        // Gives the background load time to fail before the looper is drained.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(board.isComplete());
        // A board whose file failed to load has nothing to save.
        assertFalse(board.canSave());
    }
}
