/*
 * Holds one feedback session's submission state: the session, an HTTP client, and a TaskExecutor
 * for background work, delayed calls and main-thread posts. It also owns a four-entry bitmap cache
 * shared with the dialog controller. submit shows a loading animation and runs SubmitHelper on the
 * executor. Success sets submitState to 0, resets the reporter and runs the callback after the
 * success animation; failure shows a toast and restores the button.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ixtafen.android.feedback.R;
import com.ixtafen.android.telemetry.DeviceIdentifier;
import com.ixtafen.feedback.view.FeedbackAnimView;

import feedback.ui.FeedbackDialogs;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Future;

public class FeedbackSubmitter {
    public final FeedbackDialogs.DialogConfig request;
    final FeedbackSession session;
    final String feedbackKey;
    final HttpClient httpClient = new HttpClient();
    final TaskExecutor handler = new TaskExecutor();
    final Map<String, android.graphics.Bitmap> bitmapCache = FeedbackUtils.createLruMap(4);

    /**
     * Future of the latest submit; cancelTask clears it before cancelling, so a repeated call does
     * nothing.
     */
    Future task;
    /**
     * Starts at 1 and becomes 0 only after a successful submit.
     */
    public int submitState = 1;

    public FeedbackSubmitter(FeedbackDialogs.DialogListener listener, FeedbackDialogs.DialogConfig request, String feedbackKey, FeedbackSession session) {
        this.request = request;
        this.feedbackKey = feedbackKey;
        this.session = session;
        // Copies the request's extras into the session so they are sent with it.
        session.setExtras(request.getExtras());
    }

    void cancelTask() {
        Future task = this.task;
        if (task != null) {
            this.task = null;
            task.cancel(true);
        }
    }

    void submit(Button submitButton, FeedbackAnimView animView, Runnable onSuccess, boolean inApp) {
        submitButton.setVisibility(View.INVISIBLE);
        animView.setVisibility(View.VISIBLE);
        animView.showLoading();

        Context context = animView.getContext().getApplicationContext();
        // Read before the task is queued; when the session has no type, the reporter's request is
        // cleared right after queuing.
        boolean needReset = session.getType() == null;
        task = handler.submit(() -> submitFeedback(inApp, context, animView, onSuccess, submitButton));
        if (needReset) {
            FeedbackReporter.getInstance().setRequest(null);
        }
    }

    /**
     * Runs on the executor. A false result and an IOException both fall through to the failure
     * path, which shows failure at once and restores the button 1200 ms later.
     */
    private void submitFeedback(boolean inApp, Context context, FeedbackAnimView animView, Runnable onSuccess, Button submitButton) {
        try {
            if (SubmitHelper.submitFeedback(httpClient, session, inApp, DeviceIdentifier.getIdentifier(context).id)) {
                submitState = 0;
                FeedbackReporter.getInstance().reset();
                handler.runOnMain(() -> onSubmitSuccess(animView, onSuccess));
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        handler.runOnMain(() -> showSubmitFailed(animView, context));
        handler.runDelayed(1200, () -> restoreButton(submitButton, animView));
    }

    private void onSubmitSuccess(FeedbackAnimView animView, Runnable onSuccess) {
        animView.showSuccess();
        // The 1300 ms delay lets the success animation play before onSuccess, such as a dialog
        // dismiss, runs.
        handler.runDelayed(1300, onSuccess);
    }

    private static void showSubmitFailed(FeedbackAnimView animView, Context context) {
        animView.showFailure();
        Toast.makeText(context, R.string.feedback_submit_failed, Toast.LENGTH_SHORT).show();
    }

    private static void restoreButton(Button submitButton, FeedbackAnimView animView) {
        submitButton.setVisibility(View.VISIBLE);
        animView.setVisibility(View.INVISIBLE);
    }

    /** 会话结束 */
    public void finishSession(boolean inApp) {
        // Any running submit is interrupted first; sessions where the in-app page never showed
        // stop there and keep the executor alive.
        cancelTask();
        if (!inApp) return;

        handler.shutdown();
        // The reporter's request is kept only when the session has a type id, includes details,
        // and has a description or at least one attachment; otherwise it is cleared.
        if (session.getFeedbackTypeId() != null && session.isIncludeDetails()
                && !(session.getDescription() == null && session.getAttachments().isEmpty())) {
            return;
        }

        FeedbackReporter.getInstance().setRequest(null);
    }
}
