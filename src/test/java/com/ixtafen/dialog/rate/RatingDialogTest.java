/*
 * Checks where the rating dialog sends each star count, using a local feedback server started for
 * each test. setUp points the feedback.server property at that server before the activity is
 * built, and tearDown clears the property and stops the server. rate() builds a fresh dialog, sets
 * the stars and presses the rate button. Every reported rating is collected in rates, and the
 * started activities and the latest dialog show where each rating led.
 */
package com.ixtafen.dialog.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentActivity;

import com.ixtafen.feedback.server.LocalFeedbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import feedback.ui.FeedbackDialog;

/** The star rule: up to three stars open feedback, more ask for the review once, then the store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RatingDialogTest {
    private LocalFeedbackServer server;
    private FragmentActivity activity;
    /**
     * Filled by every dialog's listener across the whole test, so the final list checks both that
     * each rating was reported and in what order.
     */
    private final List<Integer> rates = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The address the server really listens on is read back through baseUrl() on the next
        // line.
        server = new LocalFeedbackServer(0, new File("stubs/feedback"));
        // Cleared again in tearDown, so the property does not reach other tests in the same JVM.
        System.setProperty("feedback.server", server.baseUrl());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("feedback.server");
        server.stop();
    }

    private RatingDialog rate(int stars) {
        // The main-looper clock moves three seconds on each call, so back-to-back rate() calls are
        // not dropped as rapid clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // past the rapid-click guard
        RatingDialog dialog = new RatingDialog.Builder().build(activity, "app-1", true)
                .setListener(rates::add);
        dialog.show();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setProgress(stars);
        dialog.findViewById(R.id.btRate).performClick();
        return dialog;
    }

    @Test
    public void lowStarsOpenFeedbackHighStarsReviewThenStore() {
        RatingDialog low = rate(3);
        assertFalse(low.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
        // A low rating starts no activity; the feedback dialog is its only result.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The first high rating asks Play for the review; there is no Play Store here, so the
        // code's fallback opens the store page.
        rate(5);
        // Runs the queued main-thread work so that the fallback's store intent has been started
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());

        // Later high ratings go to the store directly.
        RatingDialog again = rate(4);
        assertFalse(again.isShowing());
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // All three ratings reached the listener, in the order given.
        assertEquals(List.of(3, 5, 4), rates);
    }
}
