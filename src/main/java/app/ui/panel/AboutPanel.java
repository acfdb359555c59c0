/*
 * Full-screen about layer that slides in from the right on onEnter and slides out to the right
 * before the base class removes it. Its two clickable views, a feedback entry and a close button,
 * get a 0.95 press-scale effect. Clicks route through onViewClick: feedback opens the feedback
 * screen from getSdkX(), and close goes through the animated hide.
 */
package app.ui.panel;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;

import app.ads3.Analytics;
import app.ui.base.BaseLayerView;
import app.util.TouchScaleHelper;
import app.util.SystemUiHelper;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.view.FakeViewParentLayout;
import com.ixtafen.sdkx.SdkxKt;

/**
 * 关于页
 */
public class AboutPanel extends BaseLayerView {

    public AboutPanel(@NonNull Context context, @NonNull FakeViewParentLayout parent) {
        super(context, parent);
        setLayout(R.layout.about_view);
    }

    @Override
    protected void bindListeners() {
        bindClick(R.id.matv_cu);
        bindClick(R.id.aiv_about_close);
        TouchScaleHelper.attachPressEffect(findView(R.id.matv_cu), 0.95f);
        TouchScaleHelper.attachPressEffect(findView(R.id.aiv_about_close), 0.95f);
    }

    @Override
    protected void setupLabels() {
        super.setupLabels();
        // Adds status-bar margin to the top bar after the base labels are set up.
        SystemUiHelper.INSTANCE.applyStatusBarMargin(findView(R.id.ll_top));
    }

    @Override
    public void onEnter() {
        super.onEnter();
        contentView().startAnimation(AnimationUtils.loadAnimation(context, R.anim.enter_from_right));
    }

    /**
     * 重写关闭逻辑，退出动画结束后再关闭
     *
     * @return boolean
     */
    @Override
    public boolean hide() {
        //如果当前动画正在进行中，则拦截点击事件
        if (contentView().getAnimation() != null) {
            // While an enter or exit animation is still running, a second close request is
            // swallowed: it returns true without starting another exit animation, so a double tap
            // can't restart the slide-out.
            if (!contentView().getAnimation().hasEnded()) {
                return true;
            }
        }
        Animation animation_out = AnimationUtils.loadAnimation(context, R.anim.exit_to_right);
        animation_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The base hide runs only once the slide-out finishes, so the view stays attached
                // and visible for the whole animation.
                AboutPanel.super.hide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentView().startAnimation(animation_out);
        // Returns true whether the close was deferred or ignored.
        return true;
    }

    @Override
    protected void onViewClick(View v) {
        int i = v.getId();
        if (i == R.id.matv_cu) {
            Analytics.skipReporter.playClick();
            SdkxKt.getSdkX().showFeedback();
        } else if (i == R.id.aiv_about_close) {
            Analytics.skipReporter.playClose();
            hide();
        }
    }

}
