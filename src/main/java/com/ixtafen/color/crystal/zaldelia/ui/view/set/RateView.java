/*
 * A modal rating prompt whose background fades in and whose centered card scales in on show. Every
 * click routed here (rate, feedback, close or background) does its own work first and then
 * dismisses the prompt. dismiss clears both animations before the base removal.
 */
package com.ixtafen.color.crystal.zaldelia.ui.view.set;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.view.BaseFakeView;
import com.ixtafen.color.crystal.zaldelia.base.view.FakeViewParentLayout;
import com.ixtafen.color.crystal.zaldelia.utils.MusicUtil;
import com.ixtafen.color.crystal.zaldelia.utils.StatisticalUtils;
import com.ixtafen.sdkx.SdkxKt;
import com.zaldelia.utils.PackageUtils;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.ViewAnimatorUtil;

public class RateView extends BaseFakeView {
    /**
     * mViewContent is the card; mViewBg is the full background, cl_root, and a tap on it closes
     * the prompt.
     */
    private View mViewContent,mViewBg;

    public RateView(@NonNull Context context, @NonNull FakeViewParentLayout parentLayout) {
        super(context, parentLayout);
        setContentView(R.layout.rate_view);
    }

    private void showAnim(){
        final Animation alphaAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim);
        mViewBg.setAnimation(alphaAnimation);
        final Animation scaleAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_enter_anim);
        mViewContent.setAnimation(scaleAnimation);
    }

    @Override
    public boolean dismiss() {
        mViewBg.clearAnimation();
        mViewContent.clearAnimation();
        return super.dismiss();
    }

    @Override
    protected void onFindView() {
        mViewContent = findViewById(R.id.rl_content);
        mViewBg = findViewById(R.id.cl_root);
    }

    @Override
    protected void onInitListener() {
        addClickListener(new int[]{R.id.cl_root, R.id.aiv_sub_close, R.id.mtv_rate,R.id.rl_fb});
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.mtv_rate),0.95F);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.rl_fb),0.95F);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.aiv_sub_close),0.95F);
    }

    @Override
    protected void onInitView() {
        final ViewGroup.LayoutParams layoutParams = mViewContent.getLayoutParams();
        // Phones get eight ninths of the screen width and tablets two thirds, multiplied before
        // the integer division: 1080*8/9 = 960 px.
        layoutParams.width = (ScreenUtils.isPad())? ScreenUtils.getScreenWidth()*2/3:ScreenUtils.getScreenWidth()*8/9;
        mViewContent.setLayoutParams(layoutParams);
        // The empty listener makes the card clickable, so taps on its blank area are consumed by
        // the card instead of passing through to the views behind it.
        mViewContent.setOnClickListener(v -> {});
    }

    @Override
    protected void onUnDoubleClickView(View view) {
        final int id = view.getId();
        if (id == R.id.mtv_rate) {
            MusicUtil.INSTANCE.playOpen();
            PackageUtils.rateGoogleStore(mContext, mContext.getPackageName());
            // Rating also logs an analytics event.
            StatisticalUtils.adjustEvent("fcig0z");
        }else if(id == R.id.rl_fb){
            MusicUtil.INSTANCE.playOpen();
            SdkxKt.getSdkX().showFeedback();
        }else if(id == R.id.aiv_sub_close || id == R.id.cl_root){
            MusicUtil.INSTANCE.playClose();
        }
        // Runs for every id routed here, including rate and feedback, so the prompt never stays
        // open after a click.
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        showAnim();
    }
}
