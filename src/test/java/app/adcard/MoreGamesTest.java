/*
 * Runs a local content server on a fresh temp folder and points the service URL system property at
 * it, then drives MainActivity in two phases. First, with nothing served, the settings panel's
 * more-games entry must be GONE. Then the test writes a cloud config whose ad_card_url points at a
 * card JSON on the same server, polls the SDK until hasAdCard turns true, opens a new settings
 * panel and expects the entry VISIBLE. Finally it clicks the entry, runs the main looper, and
 * expects an AdCardDialog showing. The server and the property are shared by the whole class and
 * removed after it.
 */
package app.adcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.ui.activity.MainActivity;
import com.ixtafen.sdkx.SdkxKt;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;

import app.adcard.dialog.AdCardDialog;
import app.ui.panel.SettingsPanel;
import remote.LocalContentServer;
import start.DeviceStartApplication;
import start.FreshStart;

/** Settings' "More games": hidden while the card service serves no config; once it does, shown, and it opens the card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceStartApplication.class, instrumentedPackages = "app.adcard") // own sandbox: fresh card state
public class MoreGamesTest {
    /**
     * Directory the server serves; files written here during the test become reachable under
     * baseUrl.
     */
    private static File folder;
    private static LocalContentServer server;

    @BeforeClass
    public static void serve() throws Exception {
        // Created before the activity is built, so the folder is empty during the first phase of
        // the test.
        folder = Files.createTempDirectory("card").toFile();
        server = new LocalContentServer(0, folder);
        System.setProperty("ixtafen.service.url", server.baseUrl());
    }

    @AfterClass
    public static void stop() {
        server.stop();
        // System properties are JVM-wide, so clearing this keeps the local URL from reaching later
        // test classes.
        System.clearProperty("ixtafen.service.url");
    }

    /**
     * Opens settings through the activity's own click handler and returns the panel's content
     * view, read through the private syncView field, which holds a WeakReference to the panel.
     */
    private static View settings(MainActivity main) {
        ReflectionHelpers.setField(main, "syncView", null); // a new panel asks hasAdCard again
        main.onClickMineSet();
        return ((SettingsPanel) ((WeakReference<?>) ReflectionHelpers.getField(main, "syncView")).get()).contentView();
    }

    @Test
    public void moreGamesShowsOnceACardConfigIsServedAndOpensTheCard() throws Exception {
        // setup() creates, starts and resumes the activity with FreshStart's launch intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, FreshStart.launch()).setup().get();
        Thread.sleep(1500); // the card's config fetch gets a 404
        assertEquals(View.GONE, settings(main).findViewById(R.id.atv_more_game).getVisibility());

        String base = server.baseUrl();
        Files.createDirectories(new File(folder, "cloud-configs").toPath());
        // The config's ad_card_url default is card.json on the same server, so the card fetch goes
        // to the folder as well.
        Files.write(new File(folder, "cloud-configs/lowpoly-puzzle.json").toPath(), ("{\"parameters\":{\"ad_card_url\":"
                + "{\"value_type\":\"string\",\"default_value\":\"" + base + "card.json\",\"conditional_values\":[]}}}").getBytes());
        // A single card entry with isOpen true.
        Files.write(new File(folder, "card.json").toPath(), ("{\"title\":{\"en\":\"More games\"},\"button\":{\"en\":\"Play\"},"
                + "\"cdTime\":30,\"isOpen\":true,\"offset\":0,\"maxShow\":3,\"loopCount\":1,\"closeStartDelay\":500,\"configs\":[{"
                + "\"weight\":1,\"ad_id\":\"a1\",\"pkg\":\"com.example.puzzle\",\"adgroup_id\":\"g1\",\"ad_type\":\"image\",\"locales\":{\"en\":"
                + "{\"caption\":\"Puzzle Two\",\"alternativeText\":\"Another puzzle\",\"mime\":\"image/png\",\"url\":\"" + base + "p.png\",\"hash\":\"h1\"}}}]}").getBytes());
        // Asking again retries the fetch; the card is there once its config is parsed.
        for (int i = 0; i < 60 && !SdkxKt.getSdkX().hasAdCard(); i++) Thread.sleep(100);
        // The poll above gives up after 60 rounds of 100 ms, about 6 s; the visibility assertion
        // below then decides the outcome.
        View set = settings(main);
        assertEquals(View.VISIBLE, set.findViewById(R.id.atv_more_game).getVisibility());

        set.findViewById(R.id.atv_more_game).performClick();
        // The click's work is posted to the main looper; idling runs it before the dialog is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdCardDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
