/*
 * Feedback dialog that sizes itself from the configured margins and the screen orientation, then
 * hands the identity values, lifecycle fragment, config and listener to a FeedbackPresenter it
 * creates in onCreate. The presenter lives from onCreate until the dialog is dismissed, when
 * onDismiss destroys it. Touches outside the dialog do not cancel it.
 */
package feedback.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackUtils;
import com.ixtafen.feedback.internal.FeedbackPresenter;

/**
 * 反馈对话框。
 */
public final class FeedbackDialog extends Dialog implements DialogInterface.OnDismissListener {

    private FeedbackPresenter presenter;

    private final FeedbackDialogs.DialogConfig config;
    private final String userId;
    private final String appId;
    private final String appSecret;
    private final FeedbackLifecycleFragment lifecycleFragment;
    private final FeedbackDialogs.DialogListener callback;

    public FeedbackDialog(Context context, String userId, String appId, String appSecret, FeedbackDialogs.DialogConfig config, FeedbackLifecycleFragment lifecycleFragment, FeedbackDialogs.DialogListener callback) {
        super(context, config.themeResId);

        this.config = config;
        this.userId = userId;
        this.appId = appId;
        this.appSecret = appSecret;
        this.lifecycleFragment = lifecycleFragment;
        this.callback = callback;
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_dialog);

        Window window = getWindow();
        // Without a window, setup stops here, so neither the sizing nor the presenter is created.
        if (window == null) {
            return;
        }
        boolean isTablet = FeedbackUtils.isTablet(getContext());
        // Margin values are in dp; each side is converted to pixels for the root layout padding.
        Margin margin = isTablet ? config.landscapeMargin : config.portraitMargin;
        // 根据边距设置内边距
        ViewGroup layout = findViewById(R.id.feedback_root_layout);
        layout.setPadding(FeedbackUtils.dpToPx(getContext(), margin.left), FeedbackUtils.dpToPx(getContext(), margin.top),
                FeedbackUtils.dpToPx(getContext(), margin.right), FeedbackUtils.dpToPx(getContext(), margin.bottom));
        // 计算弹窗宽度
        int baseWidth = isTablet ? Math.min(380, (int) (350 + margin.left + margin.right)) : Math.min(320, (int) (290 + margin.left + margin.right));
        // baseWidth, in dp, is 290 plus the horizontal margins capped at 320 on phones (16 and 16
        // give 322, capped to 320), or 350 plus margins capped at 380 on tablets; the height
        // starts as wrap content.
        int baseHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        // 横屏且屏幕高度不超过420dp时为true
        boolean[] useFlat = new boolean[1];
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the width becomes 400 plus margins, capped at 420 dp, replacing the
            // phone or tablet value.
            baseWidth = Math.min(420, (int) (400 + margin.left + margin.right));
            // 横屏时屏幕高度超出420dp则限制弹窗高度
            int screenHeight = FeedbackUtils.getScreenHeight(window);
            int max = FeedbackUtils.dpToPx(getContext(), 420);
            // Example: at a density of 2.5 the limit is 1050 px, so a 1080 px screen height caps
            // the dialog at 1050 px and passes useFlat false, while a 900 px height keeps wrap
            // content and passes true.
            useFlat[0] = screenHeight <= max;
            baseHeight = screenHeight > max ? max : baseHeight;
        }
        // The presenter is built after sizing because it needs the useFlat result; outside
        // landscape useFlat stays false.
        presenter = new FeedbackPresenter(this, userId, appId, appSecret, lifecycleFragment, config, callback, useFlat[0]);
        // 设置弹窗尺寸大小
        window.setLayout(FeedbackUtils.dpToPx(getContext(), baseWidth), baseHeight);
        // 透明背景
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (config.debugMode) {
            View border = findViewById(R.id.feedback_debug_view);
            border.setBackgroundResource(R.drawable.feedabck_debug_border);
            border.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Tears down the presenter created in onCreate whenever the dialog is dismissed.
        presenter.destroy();
    }
}
