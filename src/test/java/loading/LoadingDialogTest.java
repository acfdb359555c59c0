/*
 * Runs the loading dialog's countdown on a TestScheduler. The single and computation schedulers
 * both become one manual clock, and main-thread work runs at once on the trampoline, so time moves
 * only when the test advances it. Looper idling covers the enter and exit animations, which do not
 * run on the Rx clock. The test expects the number 3 at the start, the callback exactly once after
 * three seconds with the loader shown and the dialog still open, and the dialog closed three
 * seconds later.
 */
package loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixtafen.color.crystal.zaldelia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

/** The interstitial pre-roll: 3-2-1-0, then the callback, then the dialog closes itself. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadingDialogTest {
    /**
     * Shared by both scheduler handlers, so one advance drives every timer.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void useTestClock() {
        RxJavaPlugins.setSingleSchedulerHandler(s -> clock);
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // The trampoline runs main-thread work on the calling thread right away, without the
        // looper.
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void reset() {
        // Restores the default schedulers so other tests are unaffected.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void countsDownThenCallsBackAndClosesItself() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] finished = {0};
        LoadingDialog.Factory.show(activity, () -> finished[0]++);
        LoadingDialog dialog = (LoadingDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // enter animation
        // Runs the actions due at time zero, which puts the first number on screen.
        clock.triggerActions();
        TextView number = dialog.findViewById(R.id.tv_number);
        assertEquals("3", number.getText().toString());
        assertTrue("back is swallowed during the countdown",
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // Three seconds reach zero: the callback has run once and the loader has replaced the
        // number, while the dialog stays open.
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        assertEquals(1, finished[0]);
        assertEquals(View.GONE, number.getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.c_loading).getVisibility());
        assertTrue(dialog.isShowing());

        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // exit animation
        assertFalse(dialog.isShowing());
        // Closing does not call back a second time.
        assertEquals(1, finished[0]);
    }
}
