package start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.material.tabs.TabLayout;
import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.ui.activity.LauncherActivity;
import com.ixtafen.color.crystal.zaldelia.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.db.PlayInfoDb;
import app.db.SvgInfoDb;
import app.db.ThemeRepository;

/** The start the main-screen tests share: a fresh install, the splash's hand-over, the tabs' arrival. */
public final class FreshStart {
    private FreshStart() {
    }

    /** The database singletons outlive a test; each test starts as a fresh install. */
    public static void install() {
        ReflectionHelpers.setStaticField(SvgInfoDb.class, "instance", null);
        ReflectionHelpers.setStaticField(ThemeRepository.class, "instance", null);
        ReflectionHelpers.setStaticField(PlayInfoDb.class, "instance", null);
    }

    /** Runs the splash until it starts the main screen, and returns that intent. */
    public static Intent launch() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 40 && next == null; i++) {
            idle(500);
            next = shadowOf(launcher).getNextStartedActivity();
        }
        assertNotNull("the splash hands over", next);
        assertTrue(launcher.isFinishing());
        return next;
    }

    /** Starts the main screen; the presenter's lists arrive as messages, the last one (1005) builds the tabs. */
    public static MainActivity main() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch()).setup().get();
        for (int i = 0; i < 40 && ((TabLayout) main.findViewById(R.id.tab_layout)).getTabCount() == 0; i++) {
            idle(200);
        }
        idle(500);
        return main;
    }

    private static void idle(long ms) throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
