/*
 * Writes a two-piece SVG JSON, one orange piece and one blue, and stores a play row pointing at
 * that file. The play data merges piece 1 first, then piece 0. The file is loaded into SvgPlayView
 * with a listener that records either the output path or the error in result. The first test
 * replaces FrameEncoder's surface calls with a shadow that draws each frame into its own 320 by
 * 320 bitmap and collects it in frames. It then checks the frame count, that the size is square
 * and even, and which colours appear in chosen frames. The second test runs the real encoder,
 * which has no input surface here, and expects onError and no path. waitFor idles the main looper
 * between polls, so callbacks posted there run.
 */
package app.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import app.db.PlayInfoDb;

import com.ixtafen.color.crystal.zaldelia.game.database.PlayDataStore;
import com.ixtafen.color.crystal.zaldelia.game.model.SvgPlayData;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import settings.ExportSettings;
import video.FrameEncoder;

/** The replay video: the frames the exporter hands the encoder, and an encoder that fails. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgPlayViewTest {
    /**
     * Opaque ARGB forms of the #FF8800 and #2244FF fills in the SVG.
     */
    private static final int ORANGE = 0xFFFF8800;
    private static final int BLUE = 0xFF2244FF;
    /**
     * Static so the shadow, which Robolectric instantiates itself, can reach it; the export test
     * clears it first.
     */
    static final List<Bitmap> frames = new ArrayList<>();

    /** Stands in for MediaCodec's input surface, which Robolectric does not provide. */
    @Implements(FrameEncoder.class)
    public static class ShadowFrameEncoder {
        /**
         * The bitmap behind the latest lockCanvas; submitCanvas stores this one rather than using
         * its canvas argument.
         */
        private Bitmap current;

        /**
         * No-op, so no real codec or output file is set up.
         */
        @Implementation
        protected void configureEncoder(String outputPath) {
        }

        @Implementation
        protected Canvas lockCanvas() {
            // A new bitmap per frame, so later frames never draw over stored ones.
            current = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
            return new Canvas(current);
        }

        @Implementation
        protected void submitCanvas(Canvas canvas) {
            frames.add(current);
        }

        /**
         * Does nothing; the collected bitmaps are the whole output.
         */
        @Implementation
        protected void finish() {
        }
    }

    /**
     * Slot 0 receives onLoad's path and slot 1 onError's throwable; each test starts with both
     * null.
     */
    private final Object[] result = new Object[2];

    private SvgPlayView loadReplay(Activity activity) throws Exception {
        File file = new File(activity.getFilesDir(), "P0001.svg");
        try (FileWriter w = new FileWriter(file)) {
            // Two pieces, one orange and one blue, in a 100 by 100 box, each with a "tc" entry
            // alongside.
            w.write("{\"version\":2,\"boxSize\":\"[100.0, 100.0]\",\"svg\":["
                    + "{\"st\":\"xr\",\"ps\":\"[0.0, 0.0, 50.0, 100.0]\",\"cr\":{\"gm\":0,\"gc\":[\"#FF8800\"]},\"tc\":\"[25.0, 50.0, 14.0]\"},"
                    + "{\"st\":\"xr\",\"ps\":\"[50.0, 0.0, 50.0, 100.0]\",\"cr\":{\"gm\":0,\"gc\":[\"#2244FF\"]},\"tc\":\"[75.0, 50.0, 14.0]\"}]}");
        }
        ExportSettings play = new ExportSettings();
        play.playKey = "play-v";
        play.svgPath = file.getPath();
        PlayInfoDb.getInstance().savePlayInfo(play);
        SvgPlayData data = new SvgPlayData();
        // Piece index 1 (blue) is merged first and index 0 (orange) second; the frame checks in
        // the export test rely on this order.
        data.mergeKeys = new LinkedList<>(Arrays.asList(1, 0));
        PlayDataStore.save("play-v", data);

        // Only onLoad and onError record anything; the other callbacks are left empty.
        SvgPlayView view = new SvgPlayView(activity, new SvgPlayView.SvgPlayListener() {
            public void onComplete() {
            }

            public void onError(Throwable t) {
                result[1] = t;
            }

            public void onLoad(String path) {
                result[0] = path;
            }

            public String getOutputPath() {
                return new File(activity.getFilesDir(), "replay.mp4").getPath();
            }

            public void onSupportChecked(boolean supported) {
            }

            public void onProgress(float progress) {
            }
        });
        view.reloadSvg("play-v");
        // start() is called only once the view has frames to export.
        waitFor(() -> view.getFrameCount() > 0);
        return view;
    }

    /**
     * Polls up to 1000 times at 10 ms, about 10 s, idling the main looper each round, plus one
     * final idle for work posted after the condition turned true. It does not fail on timeout; the
     * assertions that follow do.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans every pixel and compares only the red, green and blue channels; alpha is ignored.
     */
    private static boolean has(Bitmap frame, int color) {
        int[] px = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(px, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        for (int p : px) {
            // Within 3 per channel: a translucent fill over its own colour may round by one.
            if (Math.abs((p >> 16 & 0xFF) - (color >> 16 & 0xFF)) <= 3 && Math.abs((p >> 8 & 0xFF) - (color >> 8 & 0xFF)) <= 3
                    && Math.abs((p & 0xFF) - (color & 0xFF)) <= 3) return true;
        }
        return false;
    }

    @Test
    @Config(instrumentedPackages = "video", shadows = ShadowFrameEncoder.class)
    public void exporterDrawsTheShapesInPlayOrderForFiveSeconds() throws Exception {
        frames.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SvgPlayView view = loadReplay(activity);
        view.start();
        waitFor(() -> result[0] != null || result[1] != null);

        assertNull(result[1]);
        // The path reported on load is the one getOutputPath supplied.
        assertTrue(((String) result[0]).endsWith("replay.mp4"));
        // 16 fps for two pieces, at least 4 s plus the layered second: 80 frames.
        assertEquals(80, frames.size());
        // The exported size is expected square, positive and even.
        int[] size = view.getSize();
        assertEquals(size[0], size[1]);
        assertTrue(size[0] > 0 && size[0] % 2 == 0);
        // Frame 0 is the finished picture, 1-8 the lead-in, 9 the first progress frame: piece 2
        // (placed first) only, then both.
        assertTrue(has(frames.get(0), ORANGE) && has(frames.get(0), BLUE));
        // Frame 9 shows only the first merged piece, the blue one.
        assertTrue(has(frames.get(9), BLUE));
        assertFalse(has(frames.get(9), ORANGE));
        // By frame 14 the orange piece has been added as well.
        assertTrue(has(frames.get(14), ORANGE) && has(frames.get(14), BLUE));
        // Not subscribed: the picture frames carry the share_logo watermark.
        assertTrue(has(frames.get(9), 0xFF5840FF));
    }

    /**
     * No shadow config here, so the real FrameEncoder runs and its failure must reach onError.
     */
    @Test
    public void encoderWithoutInputSurfaceReportsAnError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SvgPlayView view = loadReplay(activity);
        view.start();
        waitFor(() -> result[0] != null || result[1] != null);
        assertNotNull(result[1]);
        assertNull(result[0]);
    }
}
