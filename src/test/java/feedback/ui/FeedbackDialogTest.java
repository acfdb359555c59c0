/*
 * Drives the feedback dialog against a LocalFeedbackServer whose base URL reaches the dialog
 * through the feedback.server system property. Screens load asynchronously, so await alternates
 * fake main-looper time with real sleeps until a condition holds. The first test walks reason,
 * description and contact through to the finish page and checks the fields the server recorded.
 * The second delivers an image-picker result after the activity is recreated and checks that the
 * feedback fragment is still there.
 */
package feedback.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackReporter;
import com.ixtafen.feedback.server.LocalFeedbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The feedback dialog: pick a reason, write, submit to the feedback server (local stand-in). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackDialogTest {
    /**
     * A new server is started before each test, so its submissions list starts empty.
     */
    private LocalFeedbackServer server;

    @Before
    public void startServer() throws Exception {
        server = new LocalFeedbackServer(0, new File("stubs/feedback"));
        // Set before any dialog opens, because the dialog takes the server address from this
        // property.
        System.setProperty("feedback.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        // Clears the address and stops the server so the next test starts its own.
        System.clearProperty("feedback.server");
        server.stop();
        FeedbackReporter.getInstance().reset(); // an unsent session would open the recovery dialog next
    }

    /**
     * Up to 200 rounds, each advancing the main looper by 100 ms of fake time and sleeping 25 ms
     * so background work can post back, about 5 s of real time; fails if the condition is still
     * false afterwards.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void anEmptyDescriptionIsRefusedAndAFilledOneIsSent() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Dialog dialog = FeedbackDialogs.showFeedbackDialog(activity, "user-1", "lowpoly-puzzle", "local-secret");
        // Reasons appear only once they have loaded, so the test waits for the second reason
        // button to be visible with text.
        await(() -> {
            Button reason = dialog.findViewById(R.id.feedback_reason_2);
            return reason != null && reason.getVisibility() == View.VISIBLE && reason.getText().length() > 0;
        });
        Button idea = dialog.findViewById(R.id.feedback_reason_2);
        assertEquals("An idea", idea.getText().toString());
        idea.performClick();
        // Choosing a reason opens the page that holds the description field.
        await(() -> dialog.findViewById(R.id.feedback_user_input) != null);

        EditText contact = dialog.findViewById(R.id.feedback_contact);
        contact.setText("player@example.com");
        dialog.findViewById(R.id.feedback_submit).performClick();
        // With only the contact filled in, submit is refused with this toast.
        assertEquals("Please describe the problem.", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.feedback_user_input)).setText("Add a night mode");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.feedback_submit).performClick();
        // Submit moves to the finish page, and idling lets that page appear before its button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.feedback_finish_button).performClick(); // the finish page sends
        await(() -> !server.submissions.isEmpty());
        Map<String, byte[]> report = server.submissions.get(0);
        assertEquals("Add a night mode", new String(report.get("feedback_desc"), StandardCharsets.UTF_8));
        assertEquals("player@example.com", new String(report.get("contact"), StandardCharsets.UTF_8));
        // The reason shown as An idea is sent with the type id idea.
        assertEquals("idea", new String(report.get("feedback_type_id"), StandardCharsets.UTF_8));
    }

    @Test
    public void aPickedScreenshotArrivingAfterRotationDoesNotCrash() throws Exception {
        // Granted up front so the screenshot card needs no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        Dialog dialog = FeedbackDialogs.showFeedbackDialog(controller.get(), "user-1", "lowpoly-puzzle", "local-secret");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.feedback_reason_2).performClick();
        dialog.findViewById(R.id.feedback_shot_card_1).performClick(); // the permission is held: the picker opens
        shadowOf(Looper.getMainLooper()).idle();
        // The picker's request code, used below to deliver its result by hand.
        int requestCode = shadowOf(controller.get()).getNextStartedActivityForResult().requestCode;

        controller.recreate(); // rotated while the picker is open
        // The result goes to the recreated activity's registry and must reach the dialog without
        // throwing.
        controller.get().getActivityResultRegistry().dispatchResult(requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/1")));
        // The fragment tagged FeedbackLifecycle exists in the recreated activity.
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("FeedbackLifecycle") != null);
    }
}
