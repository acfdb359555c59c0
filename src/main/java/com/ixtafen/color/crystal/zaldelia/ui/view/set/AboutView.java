/*
 * Slides a full-page about screen in from the right on show and out to the right on dismiss, and
 * offers a feedback entry and a close button. The real removal waits until the exit animation
 * ends, so dismiss returns before the page is gone.
 */
package com.ixtafen.color.crystal.zaldelia.ui.view.set;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.view.BaseFakeView;
import com.ixtafen.color.crystal.zaldelia.base.view.FakeViewParentLayout;
import com.ixtafen.color.crystal.zaldelia.utils.MusicUtil;
import com.ixtafen.sdkx.SdkxKt;
import com.zaldelia.utils.ViewAnimatorUtil;
import com.zaldelia.utils.WindowUtil;

public class AboutView extends BaseFakeView {

    public AboutView(@NonNull Context context, @NonNull FakeViewParentLayout parentLayout) {
        super(context, parentLayout);
        setContentView(R.layout.about_view);
    }

    @Override
    public boolean dismiss() {
        // While any animation on the root is still running, either the entry slide or an exit
        // already started, the call is swallowed and reports true. Repeated close taps therefore
        // start no second exit.
        if (getRootView().getAnimation()!= null && !getRootView().getAnimation().hasEnded()){
            return true;
        }
        final Animation exitAnimation = AnimationUtils.loadAnimation(mContext, R.anim.exit_to_right);
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The qualified super call reaches the base removal from inside the listener;
                // calling dismiss() here would re-enter the animated override.
                AboutView.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        getRootView().startAnimation(exitAnimation);
        return true;
    }

    @Override
    protected void onInitListener() {
        addClickListener(R.id.matv_cu);
        addClickListener(R.id.aiv_about_close);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.matv_cu), 0.95F);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.aiv_about_close), 0.95F);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        WindowUtil.INSTANCE.fixPageMenuHeight(findViewById(R.id.ll_top));
    }

    @Override
    protected void onUnDoubleClickView(View view) {
        final int id = view.getId();
        if(id == R.id.matv_cu){
            MusicUtil.INSTANCE.playOpen();
            // Feedback leaves the page open; only the close icon dismisses it.
            SdkxKt.getSdkX().showFeedback();
        }else if(id == R.id.aiv_about_close){
            MusicUtil.INSTANCE.playClose();
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_right);
        getRootView().startAnimation(animation);
    }
}
