/*
 * Shows the SDK privacy dialog and checks its footer links and its buttons.
 * PrivatePolicyDialog.show returns the dialog paired with its content view, and the footer's URL
 * spans are checked for their class and target. The callback appends each button press to one
 * string, so the order of the calls can be asserted.
 */
package com.ixtafen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixtafen.policy.util.SafeURLSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The SDK privacy dialog: its links lead into this app, Disagree leaves the dialog open, Accept closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivatePolicyDialogTest {

    @Test
    public void linksPointAtThisAppAndOnlyAcceptCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder events = new StringBuilder();
        Pair<AlertDialog, View> shown = PrivatePolicyDialog.show(activity, new PrivatePolicyDialog.Callback() {
            @Override public void onAccept() { events.append("accept "); }
            @Override public void onDisagree() { events.append("disagree "); }
        }, true);
        AlertDialog dialog = shown.first;

        // The footer text must be a Spanned for getSpans to return the links; the cast fails
        // otherwise.
        Spanned footer = (Spanned) ((TextView) shown.second.findViewById(R.id.ewc_pp_footer)).getText();
        URLSpan[] links = footer.getSpans(0, footer.length(), URLSpan.class);
        // Exactly two links are expected, but only the first one's class and URL are checked. Its
        // URL is built from the package name, so the assertion holds for any application id.
        assertEquals(2, links.length);
        assertTrue(links[0] instanceof SafeURLSpan);
        assertEquals("ew://" + activity.getPackageName() + "/private", links[0].getURL());

        // Disagree is pressed first. The dialog must stay open, and the event string shows that
        // its callback still ran before Accept.
        shown.second.findViewById(R.id.ewc_pp_cancel).performClick();
        assertTrue(dialog.isShowing());
        shown.second.findViewById(R.id.ewc_pp_accept).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("disagree accept ", events.toString());
    }
}
