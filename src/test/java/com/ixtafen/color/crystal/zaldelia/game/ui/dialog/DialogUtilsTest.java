/*
 * Checks that showShareSaveDialog shows the given tip and sizes its animation from the width
 * argument, then closes itself once the main looper has run two seconds. The Rx io and main-thread
 * schedulers are swapped for trampoline so the dialog's scheduled work runs inline. The plugin
 * handlers are reset after each test so later tests do not inherit them.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixtafen.color.crystal.zaldelia.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The share-done dialog: the tip shows, the done animation plays, then the dialog fades, shrinks and closes itself. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogUtilsTest {

    @After
    public void reset() {
        // The plugin handlers are static, so without this reset the trampoline handlers set in the
        // test would stay in force for later tests.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void tipDialogPlaysTheDoneAnimationThenClosesItself() {
        // Trampoline runs each scheduled task at once on the calling thread, so io and main-thread
        // work the dialog schedules runs during the call and not on a thread the test cannot wait
        // for.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogUtils.showShareSaveDialog(activity, "Saved to the gallery", 120, 80);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView tip = dialog.findViewById(R.id.tv_tip);
        assertEquals("Saved to the gallery", tip.getText().toString());
        assertEquals(View.VISIBLE, tip.getVisibility());
        LottieAnimationView lottie = dialog.findViewById(R.id.lottie_av);
        // The width argument, 120, becomes the animation view's layout width; the 80 is not
        // checked here.
        assertEquals(120, lottie.getLayoutParams().width);
        assertTrue(dialog.isShowing());

        // idleFor advances the paused main looper's clock by two seconds and runs every message
        // due in that time, which is expected to cover the animation, the fade and the shrink.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull("anim/done.json was played", lottie.getComposition());
        assertEquals(View.GONE, lottie.getVisibility());
        assertFalse("the dialog closes itself after the fade and shrink", dialog.isShowing());
    }
}
