/*
 * Feedback dialog that shows an existing FeedbackPresenter in the in-app layout, with a
 * FeedbackDialogController built in onCreate around this dialog and the presenter. Its padding and
 * width follow the same margin rules as FeedbackDialog, but its height stays wrap content in every
 * orientation, and dismissal is reported to the controller rather than destroying the presenter.
 */
package feedback.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackDialogController;
import com.ixtafen.feedback.internal.FeedbackUtils;
import com.ixtafen.feedback.internal.FeedbackPresenter;

/**
 * 应用内反馈对话框。
 */
public class InAppFeedbackDialog extends Dialog implements DialogInterface.OnDismissListener {

    private final FeedbackPresenter presenter;

    private final FeedbackDialogs.DialogConfig config;
    private FeedbackDialogController recoveryDialog;

    public InAppFeedbackDialog(@NonNull Context context, @NonNull FeedbackPresenter presenter, @NonNull FeedbackDialogs.DialogConfig config) {
        super(context, config.themeResId);

        this.presenter = presenter;
        this.config = config;
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_in_app_dialog);
        // The controller is created before the window check, so onDismiss has it even when the
        // window is missing.
        recoveryDialog = new FeedbackDialogController(this, presenter);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        boolean isTablet = FeedbackUtils.isTablet(getContext());
        Margin margin = isTablet ? config.landscapeMargin : config.portraitMargin;
        // 根据边距设置内边距
        ViewGroup layout = findViewById(R.id.feedback_root_layout);
        layout.setPadding(FeedbackUtils.dpToPx(getContext(), margin.left), FeedbackUtils.dpToPx(getContext(), margin.top),
                FeedbackUtils.dpToPx(getContext(), margin.right), FeedbackUtils.dpToPx(getContext(), margin.bottom));
        // 根布局高度自适应内容
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layout.setLayoutParams(lp);
        // 计算弹窗宽度
        int baseWidth = isTablet ? Math.min(380, (int) (350 + margin.left + margin.right)) : Math.min(320, (int) (290 + margin.left + margin.right));
        int baseHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape widens the dialog to 400 dp plus margins, at most 420; for example margins
            // of 8 and 8 give 416.
            baseWidth = Math.min(420, (int) (400 + margin.left + margin.right));
        }
        // 设置弹窗尺寸大小
        window.setLayout(FeedbackUtils.dpToPx(getContext(), baseWidth), baseHeight);
        // Clearing the window background leaves only the layout's own background visible.
        window.setBackgroundDrawable(null);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Forwards the dismissal to the controller; the presenter is not destroyed here.
        recoveryDialog.onDialogDismissed();
    }
}
