/*
 * Static entry points that open the feedback flow from an activity. When FeedbackReporter reports
 * it is ready, a RecoveryDialog is shown first and its button clicks lead, through
 * FeedbackClickListener and onFeedbackClick, to a new FeedbackDialog; otherwise a FeedbackDialog
 * is shown directly. Each FeedbackDialog gets the activity's FeedbackLifecycleFragment, reused if
 * one is attached or added if not.
 */
package feedback.ui;

import android.app.Dialog;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackReporter;

import java.util.Map;
import java.util.Objects;

/**
 * Feedback的提问对话框
 */
public abstract class FeedbackDialogs {

    /**
     * 自定义界面配置
     */
    public static final class DialogConfig {

         /**
          * Config fields are package-private, so only code in this package can change the
          * defaults: zero margins, no extras, the default theme and debug mode off.
          */
         final Margin portraitMargin = new Margin();

         final Margin landscapeMargin = new Margin();
        @Nullable
        Map extras = null;

        @StyleRes
        int themeResId = R.style.FeedbackDefaultStyle;

        boolean debugMode = false;

        @Nullable
        public Map getExtras() {
            return extras;
        }
    }

    /**
     * 对话框回调
     */
    public interface DialogListener {

    }

    /**
     * 打开提问弹窗
     *
     * @param activity 提问页面的context
     * @param userId   提问用户的id
     */
    public static Dialog showFeedbackDialog(FragmentActivity activity, String userId, String appId, String appSecret) {
        // Uses the default config and no listener.
        return showDialog(activity, userId, appId, appSecret, null, null);
    }

    /**
     * 打开提问弹窗
     *
     * @param activity 提问页面的context
     * @param userId   提问用户的id
     * @param config   对话框的配置（为null时使用默认配置）
     */

    public static Dialog showDialog(FragmentActivity activity, String userId, String appId, String appSecret, DialogConfig config, DialogListener callback) {
        Objects.requireNonNull(activity, "Activity must be non-null.");
        // A null config is replaced with a fresh default here, so every dialog built below
        // receives a non-null config.
        if (config == null) {
            config = new DialogConfig();
        }

        Objects.requireNonNull(userId);
        Objects.requireNonNull(appId);
        Dialog dialog;
        // The chosen dialog is shown before it is returned, so callers receive an already visible
        // dialog.
        if (FeedbackReporter.getInstance().isReady()) {
            RecoveryDialog recoveryDialog = new RecoveryDialog(activity, config, new FeedbackClickListener(activity,
                userId,  appId,  appSecret, config, callback));
            dialog = recoveryDialog;
            dialog.show();
        } else {
            FeedbackDialog inFeedback = new FeedbackDialog(activity, userId,  appId,  appSecret, config,
                getOrCreateLifecycleFragment(activity), callback);
            dialog = inFeedback;
            dialog.show();
        }
        return dialog;
    }

    /**
     * 点击后显示反馈对话框。
     * <p>
     * 活动已结束或已销毁时不显示。
     *
     * @param activity 显示反馈对话框的Activity。
     */
    public static void onFeedbackClick(FragmentActivity activity, String userId, String key, String secret, DialogConfig config, DialogListener callback, View view) {
        showDialogIfActive(activity, userId, key, secret, config, callback, view);
    }

    public static FeedbackLifecycleFragment getOrCreateLifecycleFragment(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FeedbackLifecycleFragment feedbackLifecycleFragment = null;
        // If several lifecycle fragments are attached, the last one in the list is kept.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof FeedbackLifecycleFragment) {
                feedbackLifecycleFragment = (FeedbackLifecycleFragment) fragment;
            }
        }
        if (feedbackLifecycleFragment == null) {
            feedbackLifecycleFragment = FeedbackLifecycleFragment.newInstance();
            // The fragment is added without a view under the tag "FeedbackLifecycle";
            // commitAllowingStateLoss lets this run after the activity has saved its state, and
            // the transaction is scheduled rather than run at once.
            fragmentManager.beginTransaction().add(feedbackLifecycleFragment, "FeedbackLifecycle").commitAllowingStateLoss();
        }
        return feedbackLifecycleFragment;
    }

    private static void showDialogIfActive(FragmentActivity activity, String userId, String key, String secret, DialogConfig config, DialogListener callback, View view) {
        // A finishing or destroyed activity gets no dialog, and nothing else is done in that case.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            new FeedbackDialog(activity, userId,  key,  secret, config,
                getOrCreateLifecycleFragment(activity), callback).show();
        }
    }

    /**
     * 打开提问弹窗
     *
     * @param activity 提问页面的context
     * @param userId   提问用户的id
     */
    public static Dialog showFeedback(FragmentActivity activity, String userId) {
        // The app id and secret come from the app's string resources.
        return showFeedbackDialog(activity, userId, activity.getString(R.string.sdkX_ixtafen_app_id), activity.getString(R.string.sdkX_ixtafen_app_secret));
    }
}
