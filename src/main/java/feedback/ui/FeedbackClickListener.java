/*
 * Click listener that holds a user id, app key and secret, dialog config and listener, and on each
 * click hands them with the clicked view to FeedbackDialogs.onFeedbackClick, which opens a
 * FeedbackDialog if the activity is still alive.
 */
package feedback.ui;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

public final class FeedbackClickListener implements View.OnClickListener {

    public final FragmentActivity activity;
    public final String userId;
    public final String appId;
    public final String appSecret;
    public final FeedbackDialogs.DialogConfig config;
    public final FeedbackDialogs.DialogListener callback;

    public FeedbackClickListener(FragmentActivity activity, String userId, String key, String secret, FeedbackDialogs.DialogConfig config, FeedbackDialogs.DialogListener callback) {
        this.activity = activity;
        this.userId = userId;
        // The key and secret arguments are stored as appId and appSecret.
        appId = key;
        appSecret = secret;
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        FeedbackDialogs.onFeedbackClick(activity, userId, appId, appSecret, config, callback, v);
    }
}
