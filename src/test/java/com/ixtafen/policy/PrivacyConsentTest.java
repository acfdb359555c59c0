/*
 * Walks through the first-start privacy consent. showConsent opens the consent dialog fragment in
 * display mode 2 with a listener that appends each answer to a shared string. click presses a view
 * and idles the main looper, so dismissals and follow-up dialogs happen before the asserts. The
 * tests cover agreeing, which is stored and seen by a later activity, and disagreeing into the
 * exit confirmation, then either exiting or going back. They also follow the privacy link, whose
 * intent is fed to PolicyActivity to check which bundled page its web view loads.
 */
package com.ixtafen.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtafen.color.crystal.zaldelia.ui.activity.PolicyActivity;
import com.ixtafen.policy.dialog.PolicyExitDialog;
import com.ixtafen.policy.dialog.PrivacyDialog;
import com.ixtafen.pool2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import policy.PolicyListener;

/** The privacy consent of the first start: the dialog blocks until the user agrees or leaves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivacyConsentTest {

    /**
     * JUnit 4 makes a new instance for each test method, so this starts empty every time; an empty
     * string means neither callback ran.
     */
    private final StringBuilder answers = new StringBuilder();

    private final PolicyListener listener = new PolicyListener() {
        @Override
        public void onAccept() {
            answers.append("accept;");
        }

        @Override
        public void onExit() {
            answers.append("exit;");
        }
    };

    /** What launchFlow's policy step does: the dialog of EwPolicySDK.createPolicyDialog, GP texts. */
    private Dialog showConsent(AppCompatActivity activity) {
        // Idling lets any posted showing work run before the latest dialog is read.
        new PrivacyDialog.PrivacyDialogFragment(activity).setDisplayMode(2).setPolicyListener(listener).show();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Idles after the click because the dialogs it opens or closes may be posted rather than
     * handled at once.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void agreeGoesOnAndIsRememberedForTheNextStart() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Checked first, on the fresh preferences Robolectric gives each test, so the later true
        // can only come from this accept.
        assertFalse(EwPolicySDK.isPolicyAccepted(activity));
        Dialog dialog = showConsent(activity);
        assertTrue(dialog instanceof PrivacyDialog);
        // Back does not close it: only its buttons do.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        click(dialog, R.id.ew_policy_accept);
        assertEquals("accept;", answers.toString());
        assertFalse(dialog.isShowing());
        // A later start (another activity, the same stored flag) passes without the dialog.
        AppCompatActivity next = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertTrue(EwPolicySDK.isPolicyAccepted(next));
    }

    @Test
    public void disagreeThenExitReportsNotFinished() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Dialog dialog = showConsent(activity);
        // Disagree swaps the consent for the exit confirmation without calling either listener
        // method, which is why answers is still empty below.
        click(dialog, R.id.ew_policy_disagree);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof PolicyExitDialog);
        assertFalse(dialog.isShowing());
        assertEquals("", answers.toString());

        // Exit reports onExit and leaves the accepted flag unset.
        click(confirm, R.id.ew_policy_exit);
        assertEquals("exit;", answers.toString());
        assertFalse(EwPolicySDK.isPolicyAccepted(activity));
    }

    @Test
    public void backFromTheExitConfirmationReopensTheConsent() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        click(showConsent(activity), R.id.ew_policy_disagree);
        // The back button belongs to the confirmation dialog. After it is pressed, the latest
        // dialog is checked again by its type.
        click(ShadowDialog.getLatestDialog(), R.id.ew_policy_back);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof PrivacyDialog);
        assertTrue(again.isShowing());

        // Accepting after the detour ends like a direct accept: one callback and a stored flag.
        click(again, R.id.ew_policy_accept);
        assertEquals("accept;", answers.toString());
        assertTrue(EwPolicySDK.isPolicyAccepted(activity));
    }

    @Test
    public void privacyLinkOpensTheBundledPolicyPage() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Dialog dialog = showConsent(activity);
        TextView message = dialog.findViewById(R.id.ew_policy_private_policy_msg);
        // Takes the first span in the message. Its onClick starts the activity through the view's
        // context, which the shadow activity records.
        URLSpan link = ((Spanned) message.getText()).getSpans(0, message.getText().length(), URLSpan.class)[0];
        link.onClick(message);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("ew://" + activity.getPackageName() + "/private", intent.getDataString());

        // Created only: its resume plays the menu music, which needs the app's own Application.
        PolicyActivity page = Robolectric.buildActivity(PolicyActivity.class, intent).create().get();
        // The web view's last loaded URL shows which bundled asset the intent leads to.
        assertEquals("file:///android_asset/policy_html/privacypolicy.html",
                shadowOf((android.webkit.WebView) page.findViewById(
                        com.ixtafen.color.crystal.zaldelia.R.id.cwb)).getLastLoadedUrl());
    }
}
