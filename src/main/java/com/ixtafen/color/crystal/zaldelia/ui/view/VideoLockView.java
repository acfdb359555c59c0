/*
 * Shows a modal panel that unlocks one picture, identified by an svg key, through either a
 * rewarded video or a subscription. show stores the key, clears the reward flag, registers for
 * ad-load callbacks and paints the video button from current ad availability; each later load
 * success repaints it. A reward sets isOnRewarded, and adClosed turns that flag into a single
 * onWatchVideo call to the main view. onDismiss runs adClosed once more and unregisters the load
 * listener.
 */
package com.ixtafen.color.crystal.zaldelia.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.view.BaseFakeView;
import com.ixtafen.color.crystal.zaldelia.base.view.FakeViewParentLayout;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.MainIView;
import com.ixtafen.color.crystal.zaldelia.utils.ADLoadSuccessListener;
import com.ixtafen.color.crystal.zaldelia.utils.AdUtils;
import com.ixtafen.color.crystal.zaldelia.utils.MusicUtil;
import com.ixtafen.color.crystal.zaldelia.utils.StatisticalUtils;
import com.ixtafen.sdkx.Ad;
import com.ixtafen.sdkx.AdResult;
import com.ixtafen.sdkx.AdType;
import com.ixtafen.sdkx.AdsComponent;
import com.ixtafen.sdkx.SdkxKt;
import com.zaldelia.utils.GlideUtil;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.ViewAnimatorUtil;

public class VideoLockView extends BaseFakeView implements ADLoadSuccessListener {

    private AppCompatImageView mAivPreImage;
    private LinearLayout mLlVideo;
    private AppCompatTextView mTvVideoTip;
    private View mViewContent,mViewBg;

    private String mSvgKey;
    /**
     * Set only when the video callback reports a reward. adClosed reads and clears it, so one
     * reward unlocks at most once even though both the ad callback and onDismiss call adClosed.
     */
    private boolean isOnRewarded = false;
    private final MainIView mMainIView;

    public VideoLockView(@NonNull Context context, @NonNull FakeViewParentLayout parentLayout,MainIView mainIView) {
        super(context, parentLayout);
        mMainIView = mainIView;
        setContentView(R.layout.video_lock_view);
    }

    private void adClosed(){
        if(isOnRewarded){
            isOnRewarded = false;
            mMainIView.onWatchVideo(mSvgKey);
        }
    }

    /**
     * Does nothing while hidden, so load callbacks that arrive after the panel closes change
     * nothing. With a video ready, the button gets the active color and the ad caption. Otherwise
     * it gets the grey color and the waiting caption, and a click on it then only plays the sound.
     */
    private void setVideoButtonState(){
        if (isShowing()) {
            if(SdkxKt.getAds().hasAd(AdType.VIDEO)){
                mLlVideo.setBackgroundColor(ContextCompat.getColor(mContext,R.color.app_bt_sub_2_color));
                mTvVideoTip.setText(mContext.getString(R.string.dialog_sub_bt_ad));
            }else{
                mLlVideo.setBackgroundColor(ContextCompat.getColor(mContext,R.color.color_5828282));
                mTvVideoTip.setText(mContext.getString(R.string.sub_dialog_waite_video));
            }
        }
    }

    /**
     * setAnimation only attaches the animations, which run when the views are next drawn; dismiss
     * clears them again.
     */
    private void showAnim(){
        final Animation alphaAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim);
        mViewBg.setAnimation(alphaAnimation);
        final Animation scaleAnimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_enter_anim);
        mViewContent.setAnimation(scaleAnimation);
    }

    @Override
    public boolean dismiss() {
        mViewContent.clearAnimation();
        mViewBg.clearAnimation();
        return super.dismiss();
    }

    @Override
    public void onAdLoadSuccess(@Nullable Ad ad) {
        // Posting moves the repaint onto the button's message queue instead of running it on
        // whatever thread reports the load.
        mLlVideo.post(this::setVideoButtonState);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        adClosed();
        AdUtils.INSTANCE.removeLoadSuccessListener(this);
    }

    @Override
    protected void onFindView() {
        mAivPreImage = findViewById(R.id.iv_price);
        mLlVideo = findViewById(R.id.mll_video);
        mTvVideoTip = findViewById(R.id.tv_video_tip);
        mViewContent = findViewById(R.id.rl_content);
        mViewBg = findViewById(R.id.cl_root);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onInitListener() {
        // rl_content is registered but has no branch in onUnDoubleClickView, so a tap on the card
        // is taken here and does nothing.
        addClickListener(new int[]{R.id.rl_content, R.id.cl_root, R.id.mll_video,R.id.mll_free,R.id.aiv_close});
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.aiv_close),0.95F);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.mll_free),0.95F);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.mll_video),0.95F);
    }

    @Override
    protected void onInitView() {
        final ViewGroup.LayoutParams layoutParams = mViewContent.getLayoutParams();
        // The multiplication happens before the integer division: a 1080 px phone gives 1080*8/9 =
        // 960, and a 1200 px tablet gives 1200*2/3 = 800.
        layoutParams.width = (ScreenUtils.isPad())? ScreenUtils.getScreenWidth()*2/3:ScreenUtils.getScreenWidth()*8/9;
        mViewContent.setLayoutParams(layoutParams);
    }

    @Override
    protected void onUnDoubleClickView(View view) {
        final int id = view.getId();
        if(id == R.id.mll_free){
            mMainIView.onClickSub();
            dismiss();
        }else if(id == R.id.mll_video){
            MusicUtil.INSTANCE.playOpen();
            final AdsComponent ads = SdkxKt.getAds();
            if(ads.hasAd(AdType.VIDEO)){
                // The callback runs for every result, not only a reward, and each time it resets
                // the interstitial timer, calls adClosed and dismisses. Only REWARD also logs
                // analytics events and sets the flag that lets adClosed deliver the unlock. It
                // returns null because the SDK takes a Kotlin function.
                SdkxKt.getAds().showAd(AdType.VIDEO,result -> {
                    if(result == AdResult.REWARD){
                        isOnRewarded = true;
                        AdUtils.INSTANCE.resetInterstitialTime();
                        StatisticalUtils.uMengEvent(mContext,"AD_Unlock_Pic");
                        StatisticalUtils.adjustEvent("wsbt0v");
                        StatisticalUtils.adjustEvent("x1a33e");
                    }
                    AdUtils.INSTANCE.resetInterstitialTime();
                    adClosed();
                    dismiss();
                    return null;
                });
            }
        }else if(id == R.id.aiv_close || id == R.id.cl_root){
            MusicUtil.INSTANCE.playClose();
            dismiss();
        }
    }

    /**
     * super.show runs before setVideoButtonState, which does its work only when isShowing reports
     * true.
     */
    public void show(String svgKey,String imgUrl) {
        super.show();
        mSvgKey = svgKey;
        // Clears any reward left over from an earlier showing so it cannot unlock the new key.
        isOnRewarded = false;
        AdUtils.INSTANCE.addLoadSuccessListener(this);
        setVideoButtonState();
        showAnim();
        GlideUtil.INSTANCE.load(mContext, imgUrl, mAivPreImage, 0.0F);
    }

    @Override
    public boolean onTouch() {
        return false;
    }
}
