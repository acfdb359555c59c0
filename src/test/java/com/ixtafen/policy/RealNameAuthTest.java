/*
 * Drives the real-name dialog built by RealNameAuthDialog.AuthDialogBuilder. submit fills the name
 * and ID-card fields, presses submit and idles the main looper; press sends a key down and up
 * through the dialog and idles. One test checks that a rejected number keeps the dialog open and
 * the mode UnAuth. An accepted number instead closes the dialog, stores the local ID-card mode and
 * marks the player a minor. The other test checks that typed digits reach the focused field while
 * back keeps the dialog open.
 */
package com.ixtafen.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtafen.policy.dialog.RealNameAuthDialog;
import com.ixtafen.pool2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The real-name step: only a valid ID card passes, and its birth date decides whether the player is a minor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RealNameAuthTest {

    /**
     * The idle lets work posted by the submit, such as the dismissal, finish before the caller
     * asserts.
     */
    private static void submit(Dialog dialog, String name, String idCard) {
        ((EditText) dialog.findViewById(R.id.ew_policy_name_input)).setText(name);
        ((EditText) dialog.findViewById(R.id.ew_policy_id_card_input)).setText(idCard);
        dialog.findViewById(R.id.ew_policy_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void validIdCardIsKeptWithItsBirthDate() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new RealNameAuthDialog.AuthDialogBuilder(activity).setAppId("app").show();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // A wrong check digit fails and keeps the dialog open.
        submit(dialog, "Li Lei", "110105201006011232");
        // The two numbers differ only in their last character. So the open dialog and the UnAuth
        // mode come from the check-digit rule alone.
        assertTrue(dialog.isShowing());
        assertEquals(EwPolicySDK.AuthMode.UnAuth, EwPolicySDK.getAuthMode(activity));

        submit(dialog, "Li Lei", "110105201006011231");
        assertFalse(dialog.isShowing());
        assertEquals(EwPolicySDK.AuthMode.LocalIDCardNoAuth, EwPolicySDK.getAuthMode(activity));
        assertTrue(EwPolicySDK.isMinor(activity));
    }

    @Test
    public void typedKeysReachTheFieldsButBackDoesNotClose() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new RealNameAuthDialog.AuthDialogBuilder(activity).setAppId("app").show();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText idCard = dialog.findViewById(R.id.ew_policy_id_card_input);
        // Without focus the dialog has no field to route the typed key to.
        idCard.requestFocus();

        press(dialog, KeyEvent.KEYCODE_1);
        // The digit key typed exactly one character into the focused field.
        assertEquals("1", idCard.getText().toString());

        press(dialog, KeyEvent.KEYCODE_BACK);
        assertTrue(dialog.isShowing());
    }

    /**
     * Sends a full press, down then up, as a real key would, then runs any work it posted.
     */
    private static void press(Dialog dialog, int keyCode) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
