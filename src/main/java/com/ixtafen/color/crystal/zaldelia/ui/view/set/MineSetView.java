/*
 * A settings page that slides in from the right. It toggles music, vibration and sound, saving
 * each in SPConfig and showing a short toast tip, and it leads to rating, about, help,
 * subscription, feedback, web pages and an ad card. Checkbox states are read from SPConfig when
 * the views are found. On each show the subscription row is hidden once IS_SUBSCRIBE is true, and
 * the more-games row appears only when the SDK reports an ad card. dismiss hides any toast and
 * delays removal until the exit slide ends.
 */
package com.ixtafen.color.crystal.zaldelia.ui.view.set;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.view.BaseFakeView;
import com.ixtafen.color.crystal.zaldelia.base.view.FakeViewParentLayout;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.color.crystal.zaldelia.game.ui.view.ToastView;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.MainIView;
import com.ixtafen.color.crystal.zaldelia.utils.MusicUtil;
import com.ixtafen.color.crystal.zaldelia.utils.VibratorUtil;
import com.ixtafen.sdkx.SdkxKt;
import com.zaldelia.utils.PackageUtils;
import com.zaldelia.utils.WindowUtil;

import java.util.HashMap;
import java.util.Map;

public class MineSetView extends BaseFakeView implements CompoundButton.OnCheckedChangeListener {

    /**
     * ItemId and mItemTvArr are index-aligned: entry i of the array holds the text view found for
     * ItemId[i], and every one of them gets a click listener.
     */
    private final int[] ItemId = {R.id.atv_rate, R.id.atv_about, R.id.atv_help,R.id.atv_sub, R.id.atv_re_fb, R.id.atv_service,R.id.atv_police,R.id.atv_more_game};
    private final AppCompatTextView[] mItemTvArr = new AppCompatTextView[ItemId.length];
    private AppCompatCheckBox mACheckBoxMusic, mACheckBoxVib, mACheckBoxSound;
    private final MainIView mIView;

    /**
     * Created on the first tip and reused afterwards, so only one toast view is attached to the
     * root.
     */
    private ToastView mToastView;

    public MineSetView(@NonNull Context context, @NonNull FakeViewParentLayout parentLayout,MainIView mainIView) {
        super(context, parentLayout);
        mIView = mainIView;
        setContentView(R.layout.mine_set_view);
    }

    private void showTip(String tip) {
        if (mToastView == null) {
            mToastView = new ToastView(mContext, getRootView());
        }
        mToastView.show(tip);
    }

    @Override
    public boolean dismiss() {
        // The toast is hidden even when the rest of the call is then skipped because an animation
        // is still running.
        if(mToastView !=null){
            mToastView.dismiss();
        }
        // While the root is still animating, the call does nothing more and reports true, so extra
        // close taps start no second exit. Otherwise removal waits for the exit slide to finish.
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
                MineSetView.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        getRootView().startAnimation(exitAnimation);
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == null) {
            return;
        }
        // Ids are compared against the three checkboxes; any other button is ignored.
        final int id = buttonView.getId();
        if (id == mACheckBoxVib.getId()) {
            // Turning vibration off vibrates once before the false value is saved.
            if (!isChecked) {
                VibratorUtil.INSTANCE.vibrator();
            }
            SPConfig.IS_OPEN_VIBRATE.value(isChecked);
            showTip(mContext.getString(isChecked ? R.string.open_vibrator : R.string.close_vibrator));
        } else if (id == mACheckBoxMusic.getId()) {
            // The flag is written true before the music starts, and false only after it stops.
            if (isChecked) {
                SPConfig.IS_OPEN_MUSIC.value(true);
                MusicUtil.INSTANCE.playBgm();
            } else {
                MusicUtil.INSTANCE.stopBGM();
                SPConfig.IS_OPEN_MUSIC.value(false);
            }
            showTip(mContext.getString(isChecked ? R.string.open_music : R.string.close_music));
        } else if(id == mACheckBoxSound.getId()){
            if (isChecked) {
               SPConfig.IS_OPEN_SOUND.value(true);
            } else {
                // The open sound plays before the sound flag is cleared.
                MusicUtil.INSTANCE.playOpen();
                SPConfig.IS_OPEN_SOUND.value(false);
            }
            showTip(mContext.getString(isChecked ? R.string.open_sound : R.string.close_sound));
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
    }

    @Override
    protected void onFindView() {
        WindowUtil.INSTANCE.fixPageMenuHeight(findViewById(R.id.aiv_set_close));
        for (int i = 0; i < ItemId.length; i++) {
            mItemTvArr[i] = findViewById(ItemId[i]);
        }
        mACheckBoxMusic = findViewById(R.id.acb_music);
        mACheckBoxVib = findViewById(R.id.acb_vib);
        mACheckBoxSound = findViewById(R.id.acb_sound);
        // Each value is cast to boolean, so these SPConfig entries must hold Booleans. The change
        // listener is attached in onInitListener, not here, so these calls fire onCheckedChanged
        // only if that hook has already run.
        mACheckBoxMusic.setChecked((boolean) SPConfig.IS_OPEN_MUSIC.value());
        mACheckBoxVib.setChecked((boolean) SPConfig.IS_OPEN_VIBRATE.value());
        mACheckBoxSound.setChecked((boolean)SPConfig.IS_OPEN_SOUND.value());
        // On devices without a vibrator the vibration row is hidden, though its stored value is
        // still applied to the checkbox.
        findViewById(R.id.ll_vib).setVisibility(VibratorUtil.INSTANCE.hasVibrator()?View.VISIBLE:View.GONE);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // Nothing here hides the row again; without an ad card it keeps the visibility set in its
        // layout.
        if(SdkxKt.getSdkX().hasAdCard()){
            findViewById(R.id.atv_more_game).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onInitListener() {
        for (AppCompatTextView textView : mItemTvArr) {
            addClickListener(textView);
        }
        addClickListener(R.id.aiv_set_close);
        mACheckBoxMusic.setOnCheckedChangeListener(this);
        mACheckBoxVib.setOnCheckedChangeListener(this);
        mACheckBoxSound.setOnCheckedChangeListener(this);
    }

    @Override
    public void onShow() {
        // Checked on every show, so a subscription made while the page was closed hides the row
        // the next time it opens.
        findViewById(R.id.atv_sub).setVisibility((boolean) SPConfig.IS_SUBSCRIBE.value() ? View.GONE : View.VISIBLE);
        final Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_right);
        getRootView().startAnimation(animation);
        super.onShow();
    }

    @Override
    protected void onUnDoubleClickView(View view) {
        final int id = view.getId();
        if (id == R.id.atv_rate) {
            MusicUtil.INSTANCE.playOpen();
            PackageUtils.rateGoogleStore(mContext, mContext.getPackageName());
        } else if (id == R.id.atv_about) {
            mIView.onClickAbout();
            // super.dismiss bypasses this class's override, so the page closes at once with no
            // exit slide and without hiding the toast. Help and subscription work the same way.
            super.dismiss();
        }else if(id == R.id.atv_help){
            mIView.onClickCourse();
            super.dismiss();
        }else if(id == R.id.atv_sub){
            mIView.onClickSub();
            super.dismiss();
        } else if (id == R.id.atv_re_fb) {
            MusicUtil.INSTANCE.playOpen();
            SdkxKt.getSdkX().showFeedback();
        } else if (id == R.id.atv_service) {
            // The two web items keep the page open and pass a title and an address to the main
            // view.
            mIView.onClickWeb(mContext.getString(R.string.index_menu_left_privacy),"https://www.appstudio.example/en/terms");
        }else if(id == R.id.atv_police){
            mIView.onClickWeb(mContext.getString(R.string.index_menu_left_clause),"https://www.appstudio.example/en/privacy");
        } else if (id == R.id.aiv_set_close) {
            MusicUtil.INSTANCE.playClose();
            dismiss();
        }else if(id == R.id.atv_more_game){
            MusicUtil.INSTANCE.playClose();
            // Fixed placement parameters go to the ad card, and the page stays open.
            final Map<String, Object> params = new HashMap<>();
            params.put("area_id", "main");
            params.put("scene_id", "main");
            params.put("pos", 0);
            SdkxKt.getSdkX().showAdCard(params);
        }
    }
}
