/*
 * Dialog offering two choices before feedback starts: a recreate button, which resets
 * FeedbackReporter, and an import button, which keeps its state. Both buttons go through onClick,
 * which closes this dialog and then forwards the clicked view to the listener given at
 * construction. It uses the config's theme, margins and debug border but does not widen in
 * landscape.
 */
package feedback.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackReporter;
import com.ixtafen.feedback.internal.FeedbackUtils;

/**
 * 反馈恢复对话框，可选择重新创建或导入
 */
public final class RecoveryDialog extends Dialog implements View.OnClickListener {

    private final FeedbackDialogs.DialogConfig config;
    private final View.OnClickListener clickListener;

    public RecoveryDialog(Context context, FeedbackDialogs.DialogConfig config, View.OnClickListener clickListener) {
        super(context, config.themeResId);

        this.config = config;
        this.clickListener = clickListener;
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the recreate button resets the reporter; any other view, including import, skips
        // the reset.
        if (id == R.id.feedback_recreate) {
            FeedbackReporter.getInstance().reset();
        }
        // Dismissing before forwarding closes this dialog before the listener acts, such as
        // FeedbackClickListener opening the next feedback dialog.
        dismiss();
        clickListener.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_recovery_dialog);
        boolean isTablet = FeedbackUtils.isTablet(getContext());

        Margin margin = isTablet ? config.landscapeMargin : config.portraitMargin;
        // 根据边距设置内边距
        ViewGroup layout = findViewById(R.id.feedback_root_layout);
        layout.setPadding(FeedbackUtils.dpToPx(getContext(), margin.left), FeedbackUtils.dpToPx(getContext(), margin.top),
                FeedbackUtils.dpToPx(getContext(), margin.right), FeedbackUtils.dpToPx(getContext(), margin.bottom));
        // 1. 重新创建
        View recreate = findViewById(R.id.feedback_recreate);
        recreate.setOnClickListener(this);
        // 2. 导入
        View importDate = findViewById(R.id.feedback_import);
        importDate.setOnClickListener(this);

        // The buttons get their listeners before the window check, so they respond even if sizing
        // is skipped.
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Example: a phone with margins of 10 and 10 gives min(320, 310) = 310 dp wide.
        int baseWidth = isTablet ? Math.min(380, (int) (350 + margin.left + margin.right)) : Math.min(320, (int) (290 + margin.left + margin.right));
        int baseHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setLayout(FeedbackUtils.dpToPx(getContext(), baseWidth), baseHeight);
        window.setBackgroundDrawable(null);

        if (config.debugMode) {
            View border = findViewById(R.id.feedback_debug_view);
            border.setBackgroundResource(R.drawable.feedabck_debug_border);
            border.setVisibility(View.VISIBLE);
        }
    }
}
