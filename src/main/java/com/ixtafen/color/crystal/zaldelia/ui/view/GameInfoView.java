/*
 * A popup that previews a saved play as a looping video, with buttons to delete it, start a new
 * copy, share it, continue it or close. show() looks up the play record by its key and does
 * nothing if there is none; otherwise it records whether the play is done, swaps the main button
 * between share and continue, configures the video, shows the popup and starts the enter
 * animations. onShow then parses and plays the video on repeat, and onDismiss stops it. Clicks are
 * passed to MainIView using the keys stored by show().
 */
package com.ixtafen.color.crystal.zaldelia.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.view.BaseFakeView;
import com.ixtafen.color.crystal.zaldelia.base.view.FakeViewParentLayout;
import com.ixtafen.color.crystal.zaldelia.database.dao.PlayInfoSQLHelper;
import com.ixtafen.color.crystal.zaldelia.database.obj.PlayInfoBean;
import com.ixtafen.color.crystal.zaldelia.game.ui.view.GameVideoView;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.MainIView;
import com.ixtafen.color.crystal.zaldelia.utils.MusicUtil;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.ViewAnimatorUtil;

import java.util.UUID;

public class GameInfoView extends BaseFakeView {

    private View mViewContent;
    private View mViewBg;
    private View mViewBtnGo;
    private View mViewTop;

    private final MainIView mMainIView;
    /**
     * Copied from the play record in show(); it decides whether the main button and a tap on the
     * video share the play or continue it.
     */
    private boolean isDone = false;
    private GameVideoView mGameVideoView;
    /**
     * Set together with the next two fields in show() and passed unchanged to the MainIView
     * callbacks.
     */
    private String mSvgPath;
    private String mSvgKey;
    private String mPlayKey;

    public GameInfoView(@NonNull Context context, @NonNull FakeViewParentLayout parentLayout, MainIView mainIView) {
        super(context, parentLayout);
        mMainIView = mainIView;
        setContentView(R.layout.game_info_view);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Stops the repeating playback that onShow started.
        mGameVideoView.stop();
    }

    private void changeState(boolean isDone) {
        AppCompatTextView tvText = findViewById(R.id.tv_text);
        AppCompatImageView ivIcon = findViewById(R.id.iv_icon);
        // A done play gets the share title and icon; an unfinished one gets the continue label and
        // icon.
        tvText.setText(isDone? R.string.share_activity_title: R.string.app_continue_big);
        ivIcon.setImageResource(isDone? R.drawable.share_w : R.drawable.btn_continue);
    }

    @Override
    protected void onFindView() {
        mGameVideoView = findViewById(R.id.gamePlayView);
        mViewContent = findViewById(R.id.rl_content);
        mViewBg = findViewById(R.id.rl_root);
        mViewTop = findViewById(R.id.rl_top);
        mViewBtnGo = findViewById(R.id.mll_go);
    }

    @Override
    protected void onInitView() {
        // Integer math multiplies before dividing, so a 1080 px phone gives 1080 * 8 / 9 = 960 px
        // and a 1536 px tablet gives 1536 * 2 / 3 = 1024 px.
        int width = ScreenUtils.isPad()? ScreenUtils.getScreenWidth() * 2 / 3
                : ScreenUtils.getScreenWidth() * 8 / 9;
        ViewGroup.LayoutParams lp = mViewContent.getLayoutParams();
        lp.width = width;
        mViewContent.setLayoutParams(lp);
    }

    @Override
    protected void onInitListener() {
        // rl_content has no branch in onUnDoubleClickView, so a tap on the card does nothing,
        // while a tap on the rl_root background closes the popup like the close button.
        addClickListener(R.id.rl_content, R.id.rl_root, R.id.aiv_delete,
                R.id.aiv_add, R.id.aiv_share, R.id.aiv_game_info_close,
                R.id.gamePlayView, R.id.mll_go);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.aiv_delete), 0.95f);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.aiv_add), 0.95f);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.aiv_share), 0.95f);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.aiv_game_info_close), 0.95f);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.mll_go), 0.95f);
    }

    @Override
    public void onShow() {
        super.onShow();
        // show() turned interception on while setting the video config; here it is turned off
        // after parsing and before play starts.
        mGameVideoView.tryParserData();
        mGameVideoView.setInterceptionParser(false);
        mGameVideoView.setRepeat(true);
        mGameVideoView.play();
    }

    public void show(String svgKey, String svgPath, String playKey) {
        mSvgPath = svgPath;
        mSvgKey = svgKey;
        mPlayKey = playKey;
        // If no record exists the popup is not shown, but the three key fields above have already
        // been overwritten.
        PlayInfoBean playInfoBean = PlayInfoSQLHelper.getInstance().getPlayInfo(playKey);
        if (playInfoBean != null) {
            isDone = playInfoBean.isDone;
            changeState(isDone);
            mGameVideoView.setInterceptionParser(true);
            // The config is applied before super.show() so the video view already holds the play
            // key when the popup is shown.
            mGameVideoView.setVideoConfig(mPlayKey);
            super.show();
            showAnim();
        }
    }

    @Override
    public boolean dismiss() {
        // Removes the enter animations that showAnim attached, before the base class dismisses the
        // view.
        mViewContent.clearAnimation();
        mViewBg.clearAnimation();
        return super.dismiss();
    }

    @Override
    protected void onUnDoubleClickView(View view) {
        int id = view.getId();
        if (id == R.id.aiv_delete){
            mMainIView.onClickDeleteGame(mSvgKey, mPlayKey);
            dismiss();
        } else if (id == R.id.aiv_add){
            // Starts a new game from the same SVG with a fresh random play key and the flag set to
            // true; the continue branch below reuses mPlayKey with the flag false.
            mMainIView.onClickStartGame(mSvgKey, mSvgPath, UUID.randomUUID().toString(), true);
            dismiss();
        } else if (id == R.id.aiv_share){
            MusicUtil.INSTANCE.playOpen();
            mMainIView.onClickShare(mPlayKey);
            dismiss();
        } else if (id == R.id.gamePlayView || id == R.id.mll_go){
            if (isDone){
                MusicUtil.INSTANCE.playOpen();
                mMainIView.onClickShare(mPlayKey);
            } else {
                mMainIView.onClickStartGame(mSvgKey, mSvgPath, mPlayKey, false);
            }
            dismiss();
        } else if (id == R.id.aiv_game_info_close || id == R.id.rl_root){
            MusicUtil.INSTANCE.playClose();
            dismiss();
        }
    }

    @Override
    public boolean onTouch() {
        return false;
    }

    private void showAnim(){
        // setAnimation attaches each animation without calling startAnimation, so it runs when the
        // view is next drawn.
        Animation animContent = AnimationUtils.loadAnimation(mContext, R.anim.scale_enter_anim);
        mViewContent.setAnimation(animContent);
        Animation animBg = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim);
        mViewBg.setAnimation(animBg);
    }

    /**
     * Picks the enter or exit animation for the go button and the top bar from isShow, with a
     * linear pace, the given duration and the given delay; fillAfter keeps the final position
     * after the animation ends. Both views are made visible first so that the exit animations can
     * be seen.
     */
    private void topAndBottomAnim(boolean isShow, long duration, long startOffset){
        Animation animBtnGo = AnimationUtils.loadAnimation(mContext, isShow ? R.anim.enter_from_bottom : R.anim.exit_to_bottom);
        animBtnGo.setFillAfter(true);
        LinearInterpolator lin = new LinearInterpolator();
        animBtnGo.setInterpolator(lin);
        animBtnGo.setDuration(duration);
        animBtnGo.setStartOffset(startOffset);
        mViewBtnGo.setVisibility(View.VISIBLE);
        mViewBtnGo.setAnimation(animBtnGo);

        Animation animTop = AnimationUtils.loadAnimation(mContext, isShow ? R.anim.enter_from_top : R.anim.exit_to_top);
        animTop.setFillAfter(true);
        animTop.setInterpolator(lin);
        animTop.setDuration(duration);
        animTop.setStartOffset(startOffset);
        mViewTop.setVisibility(View.VISIBLE);
        mViewTop.startAnimation(animTop);
    }

    /**
     * Combines a translation given in absolute pixels with a scale around the view's centre,
     * running for 8000 ms at a linear pace and keeping its end state. For example, an X move from
     * 0 to 100 with scale 1 to 2 slides the view 100 px right while it grows to double size.
     * Passing true to AnimationSet makes both children use the set's interpolator.
     */
    private Animation getDisplayStateAnimation(float fromXDelta, float toXDelta, float fromYDelta,
            float toYDelta, float startScaleX, float endScaleX,
            float startScaleY, float endScaleY){
        AnimationSet as = new AnimationSet(true);
        TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, fromXDelta,
                Animation.ABSOLUTE, toXDelta,
                Animation.ABSOLUTE, fromYDelta,
                Animation.ABSOLUTE, toYDelta);
        ScaleAnimation sa = new ScaleAnimation(startScaleX, endScaleX, startScaleY, endScaleY,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        as.addAnimation(ta);
        as.addAnimation(sa);
        as.setDuration(8000);
        as.setFillAfter(true);
        LinearInterpolator lin = new LinearInterpolator();
        as.setInterpolator(lin);
        return as;
    }


}
