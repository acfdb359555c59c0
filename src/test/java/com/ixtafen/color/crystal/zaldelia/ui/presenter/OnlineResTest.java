/*
 * Checks how the main screen takes in pictures from a content server: each test serves a directory
 * through LocalContentServer on a free port, points the content address property at it, opens
 * MainActivity and then drains background work. The outcomes compared are a newer set stored and
 * shown, a hide list applied, an empty error config ignored, an equal version fetching nothing,
 * and an unreachable server leaving the installed data alone. Waiting is done by idle, which
 * alternates real sleeps with main-looper time until a condition holds or the rounds run out. The
 * server and the property are torn down after each test.
 */
package com.ixtafen.color.crystal.zaldelia.ui.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.color.crystal.zaldelia.model.FindInfoBean;
import com.ixtafen.color.crystal.zaldelia.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.stream.Stream;

import app.ads3.PathUtils;
import app.db.SvgInfoDb;
import remote.LocalContentServer;
import remote.RemoteUrls;
import settings.EncoderSettings;
import start.FreshStart;

/** After the main screen loads, a newer picture set on the content server comes into the databases and the Find list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineResTest {
    /**
     * Rebuilt per test in freshInstall; a test that restarts it must assign the new server here so
     * stop reaches it.
     */
    private LocalContentServer server;

    @Before
    public void freshInstall() throws Exception {
        FreshStart.install();
        // Port 0 lets the system choose a free port, which baseUrl then reports.
        server = new LocalContentServer(0, new File("stubs/content"));
        System.setProperty("lowpoly.content.url", server.baseUrl());
    }

    @After
    public void stop() {
        server.stop();
        // Clearing the property keeps the next test from using this test's stopped server.
        System.clearProperty("lowpoly.content.url");
    }

    /**
     * Each round sleeps 50 ms of real time for background threads and then runs 200 ms of looper
     * time; the condition is checked before every round, so it may run no round at all, and a
     * supplier that is always false runs them all, for example 40 rounds give about 2 s real and 8
     * s of looper time.
     */
    private static void idle(int rounds, java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private static MainActivity main() throws Exception {
        // Builds the activity from the launch intent FreshStart gives and runs it through setup,
        // so its loading starts at once.
        return Robolectric.buildActivity(MainActivity.class, FreshStart.launch()).setup().get();
    }

    private static boolean listed(MainActivity main, String code) {
        for (Object item : main.getFindInfoList()) {
            Object obj = ((FindInfoBean) item).obj;
            // Items whose obj is not EncoderSettings are skipped instead of failing the cast.
            if (obj instanceof EncoderSettings && code.equals(((EncoderSettings) obj).svgKey)) return true;
        }
        return false;
    }

    @Test
    public void newerVersionAddsNewPicturesAndHidesTheErrorEntry() throws Exception {
        MainActivity main = main();
        idle(200, () -> listed(main, "N0001"));
        // Both new pictures are stored; the Find list shows the day's newest one (one new picture a day).
        assertTrue(listed(main, "N0001"));
        assertNotNull(SvgInfoDb.getInstance().getSvg("N0002"));
        // Seven pictures: the five installed ones plus N0001 and N0002.
        assertEquals(7, SvgInfoDb.getInstance().getAllSvgInfo().size());
        // The stored set version becomes 2, which is what the equal-version test presets.
        assertEquals(2, ((Number) SPConfig.NET_SVG_FILE_VERSION.value()).intValue());
        // The list fetches the shown picture's puzzle file from the server and renders its preview.
        File png = new File(PathUtils.getPngPath(main, "N0001.png"));
        // The preview is rendered only after the list has downloaded the puzzle file, so its
        // existence is awaited separately.
        idle(100, png::exists);
        assertTrue(new File(PathUtils.getSvgPath(main, "N0001.svg")).exists());
        assertTrue(png.exists());
        // The error config hides P0003: stored hidden, and the next main screen leaves it out.
        assertTrue(SvgInfoDb.getInstance().getSvg("P0003").isHide);
        MainActivity again = main();
        // With no condition, all 40 rounds run so the second screen finishes loading before its
        // list is read.
        idle(40, () -> false);
        assertTrue(listed(again, "N0001"));
        assertFalse(listed(again, "P0003"));
    }

    @Test
    public void errorConfigWithoutDataStillFetchesNewPictures() throws Exception {
        Path content = Files.createTempDirectory("content");
        try (Stream<Path> files = Files.walk(Paths.get("stubs/content"))) {
            for (Path from : (Iterable<Path>) files::iterator) {
                // Each path is mapped to the same relative place under the temporary copy; the
                // walk yields a directory before its contents, so directories exist before files
                // are copied into them.
                Path to = content.resolve(Paths.get("stubs/content").relativize(from).toString());
                if (Files.isDirectory(from)) Files.createDirectories(to); else Files.copy(from, to);
            }
        }
        // Replaces the error config in the copy with an empty JSON object.
        Files.write(content.resolve("config/inpoly_res_err_online_v3.config"), "{}".getBytes());
        server.stop();
        // The field is reassigned so the After method stops this server and not the old one.
        server = new LocalContentServer(0, content.toFile());
        System.setProperty("lowpoly.content.url", server.baseUrl());
        main();
        idle(200, () -> SvgInfoDb.getInstance().getSvg("N0002") != null);
        assertNotNull(SvgInfoDb.getInstance().getSvg("N0002"));
        // The empty error config leaves its stored version at 0 while new pictures still arrive.
        assertEquals(0, ((Number) SPConfig.NET_SVG_ERR_FILE_VERSION.value()).intValue());
    }

    @Test
    public void sameVersionDownloadsNothing() throws Exception {
        // Both stored versions are preset to 2, the version the served content carries, so nothing
        // counts as newer.
        SPConfig.NET_SVG_FILE_VERSION.value(2);
        SPConfig.NET_SVG_ERR_FILE_VERSION.value(2);
        File version = new File(PathUtils.getDownloadDir(), RemoteUrls.configFileName);
        MainActivity main = main();
        idle(100, version::exists);
        assertTrue("the version config was read", version.exists());
        // Twenty more rounds give any download time to happen before checking that none did.
        idle(20, () -> false);
        assertNull(SvgInfoDb.getInstance().getSvg("N0001"));
        assertFalse(SvgInfoDb.getInstance().getSvg("P0003").isHide);
        assertFalse(listed(main, "N0001"));
    }

    @Test
    public void serverDownKeepsWhatItHas() throws Exception {
        // Binds a free port and closes it when the block ends, so the address set here points to a
        // port nothing is listening on and every request fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("lowpoly.content.url", "http://127.0.0.1:" + closed.getLocalPort() + "/o/");
        }
        MainActivity main = main();
        idle(60, () -> false);
        assertEquals(5, SvgInfoDb.getInstance().getAllSvgInfo().size());
        assertFalse(SvgInfoDb.getInstance().getSvg("P0003").isHide);
        assertEquals(0, ((Number) SPConfig.NET_SVG_FILE_VERSION.value()).intValue());
        // A failed fetch leaves the versions, the pictures and the hide flags as installed and
        // does not close the screen.
        assertFalse(main.isFinishing());
    }
}
