package com.ixtafen.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.ixtafen.policy.util.SafeURLSpan;

public class PrivatePolicyDialog {

    /**
     * Default no-op methods let callers override only the events they need; a null callback is
     * replaced by a plain instance of this class.
     */
    public static class Callback {
        public void onAccept() {}
        public void onBackPressed() {}
        public void onDisagree() {}
    }

    @SuppressWarnings("deprecation")
    private static CharSequence fromHtml(@NonNull String text) {
        // API 24 added the flags overload; older releases use the single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(text);
        }
    }

    private static void replaceSafeSpan(SpannableStringBuilder ssb, URLSpan what) {
        // Start, end and flags are read before removal, because a removed span no longer reports
        // its position; the replacement keeps the same range and flags.
        int start = ssb.getSpanStart(what);
        int end = ssb.getSpanEnd(what);
        int flags = ssb.getSpanFlags(what);
        SafeURLSpan span = new SafeURLSpan(what.getURL(), true);

        ssb.setSpan(span, start, end, flags);
        ssb.removeSpan(what);
    }

    public static Pair<AlertDialog, View> show(@NonNull Activity activity, @Nullable Callback cb) {
        // Shows the dialog without the disagree button.
        return show(activity, cb, false);
    }

    private static void showOption(@NonNull Activity activity, @NonNull Callback callback) {
        View view = activity.getLayoutInflater().inflate(R.layout.ewc_dialog_private_policy2, null);
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.EwcPrivateDialog)
                .setView(view)
                .create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean isBack = keyCode == KeyEvent.KEYCODE_BACK;
                // Back is reported once per press, on ACTION_DOWN, while returning true for both
                // down and up keeps the dialog open.
                if (isBack && event.getAction() == KeyEvent.ACTION_DOWN) {
                    callback.onBackPressed();
                }
                return isBack;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.EwcDialogAnimation;

        TextView bodyView = view.findViewById(R.id.ewc_pp_body);
        bodyView.setText(fromHtml(activity.getResources().getString(R.string.ewc_pp_option)));

        view.findViewById(R.id.ewc_pp_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses this dialog and opens the main policy dialog with the same callback
                // and no disagree button.
                dialog.dismiss();
                PrivatePolicyDialog.show(activity, callback);
            }
        });

        dialog.show();
    }

    public static Pair<AlertDialog, View> show(@NonNull Activity activity, @Nullable Callback cb, boolean isOption) {
        final Callback callback = cb == null ? new Callback() : cb;

        View view = activity.getLayoutInflater().inflate(R.layout.ewc_dialog_private_policy, null);
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.EwcPrivateDialog)
                .setView(view)
                .create();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean isBack = keyCode == KeyEvent.KEYCODE_BACK;
                if (isBack && event.getAction() == KeyEvent.ACTION_DOWN) {
                    callback.onBackPressed();
                }
                return isBack;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.EwcDialogAnimation;

        view.findViewById(R.id.ewc_pp_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onAccept();
            }
        });

        // The disagree button stays hidden unless isOption is set. Its handler leaves the dialog
        // open, so closing it is left to the caller through the returned pair.
        if (isOption) {
            View disagree = view.findViewById(R.id.ewc_pp_cancel);
            disagree.setVisibility(View.VISIBLE);
            disagree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onDisagree();
                }
            });
        }

        TextView textView = view.findViewById(R.id.ewc_pp_footer);
        // LinkMovementMethod makes the footer's link spans respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        String text = activity.getResources().getString(R.string.ewc_pp_footer);
        String pkgName = activity.getPackageName();
        text = text.replaceAll("ew://ixtafen.com", "ew://" + pkgName);
        // The cast relies on the platform's fromHtml result being a SpannableStringBuilder, which
        // the in-place span swap below needs.
        SpannableStringBuilder spanned = (SpannableStringBuilder) fromHtml(text);
        // Spans are collected into an array first, so replacing them inside the loop does not
        // disturb the iteration.
        URLSpan[] originSpans = spanned.getSpans(0, spanned.length(), URLSpan.class);
        for (URLSpan span : originSpans) {
            replaceSafeSpan(spanned, span);
        }
        textView.setText(spanned);

        dialog.show();
        return Pair.create(dialog, view);
    }

}
