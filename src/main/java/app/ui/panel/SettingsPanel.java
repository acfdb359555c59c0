/*
 * Settings layer with a list of menu entries and three toggles for music, vibration and sound that
 * read and write SPConfig flags. findViews collects the views and seeds the toggles from stored
 * values; bindListeners then wires the entries and toggles, so it depends on findViews having run
 * first. Menu clicks either act in place (store page, feedback, web pages, ad card) or ask the
 * EditorView navigator to open another layer and close this one at once. Closing through the close
 * button hides any toast and plays a slide-out before the base hide.
 */
package app.ui.panel;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import app.ads3.Analytics;
import app.ads3.VibrationUtils;
import app.editor.EditorView;
import app.toast.ToastView;
import app.ui.base.BaseLayerView;
import app.util.AppInstallUtils;
import app.util.SystemUiHelper;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.view.FakeViewParentLayout;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.sdkx.SdkxKt;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置面板，包括评分、关于、帮助、订阅、反馈、条款、隐私、更多游戏以及音乐、震动、音效开关
 */
public class SettingsPanel extends BaseLayerView implements CompoundButton.OnCheckedChangeListener {
    @NonNull
    private final EditorView navigator;
    /**
     * Ids of the menu entries; menuItemViews is filled in the same order, index for index, so both
     * arrays keep the same length.
     */
    private final int[] menuItemIds = new int[]{
            R.id.atv_rate, R.id.atv_about, R.id.atv_help, R.id.atv_sub, R.id.atv_re_fb, R.id.atv_service, R.id.atv_police, R.id.atv_more_game,
    };
    private AppCompatCheckBox musicCheckBox, vibrateCheckBox, soundCheckBox;
    private ToastView toastHelper;
    private final AppCompatTextView[] menuItemViews = new AppCompatTextView[menuItemIds.length];

    public SettingsPanel(@NonNull Context context, @NonNull FakeViewParentLayout parent, @NonNull EditorView navigator) {
        super(context, parent);
        this.navigator = navigator;
        setLayout(R.layout.mine_set_view);
    }

    /**
     * Creates the toast view on first use, attached to this panel's content view, and reuses it
     * after that; hide() hides it if it exists.
     */
    private void showToast(String message) {
        if (toastHelper == null) {
            toastHelper = new ToastView(context, contentView());
        }
        toastHelper.show(message);
    }

    @Override
    protected void bindListeners() {
        // Each entry here was looked up in findViews, so this must run after it.
        for (AppCompatTextView itemView : menuItemViews) {
            bindViewClick(itemView);
        }
        bindClick(R.id.aiv_set_close);
        musicCheckBox.setOnCheckedChangeListener(this);
        vibrateCheckBox.setOnCheckedChangeListener(this);
        soundCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    protected void findViews() {
        SystemUiHelper.INSTANCE.applyStatusBarMargin(findView(R.id.aiv_set_close));
        for (int i = 0; i < menuItemIds.length; i++) {
            menuItemViews[i] = (AppCompatTextView) findView(menuItemIds[i]);
        }
        musicCheckBox = (AppCompatCheckBox) findView(R.id.acb_music);
        vibrateCheckBox = (AppCompatCheckBox) findView(R.id.acb_vib);
        soundCheckBox = (AppCompatCheckBox) findView(R.id.acb_sound);
        // Toggle states come from the stored flags, so the panel opens showing the saved settings.
        musicCheckBox.setChecked(SPConfig.IS_OPEN_MUSIC.value());
        vibrateCheckBox.setChecked(SPConfig.IS_OPEN_VIBRATE.value());
        soundCheckBox.setChecked(SPConfig.IS_OPEN_SOUND.value());
        // The vibration row is removed from layout (GONE, not INVISIBLE) on devices without a
        // vibrator.
        findView(R.id.ll_vib).setVisibility(VibrationUtils.INSTANCE.hasVibrator() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();
        // The more-games entry is only made visible here; without an ad card it keeps whatever
        // visibility the layout gives it.
        if (SdkxKt.getSdkX().hasAdCard()) {
            findView(R.id.atv_more_game).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The id checks below compare against the checkbox fields, so those must already be found
        // before any toggle can fire.
        if (buttonView == null) {
            return;
        }
        int id = buttonView.getId();
        if (id == vibrateCheckBox.getId()) {
            // Vibrates only when vibration is being switched off, before the flag is saved as
            // false.
            if (!isChecked) {
                VibrationUtils.INSTANCE.vibrate();
            }
            SPConfig.IS_OPEN_VIBRATE.value(isChecked);
            showToast(context.getString(isChecked ? R.string.open_vibrator : R.string.close_vibrator));
        } else if (id == musicCheckBox.getId()) {
            // Music on: the flag is saved before playback starts; off: playback stops before the
            // flag is cleared.
            if (isChecked) {
                SPConfig.IS_OPEN_MUSIC.value(true);
                Analytics.skipReporter.startMusic();
            } else {
                Analytics.skipReporter.stopMusic();
                SPConfig.IS_OPEN_MUSIC.value(false);
            }
            showToast(context.getString(isChecked ? R.string.open_music : R.string.close_music));
        } else if (id == soundCheckBox.getId()) {
            if (isChecked) {
                SPConfig.IS_OPEN_SOUND.value(true);
            } else {
                // A click is played while the sound flag is still true, then the flag is cleared.
                Analytics.skipReporter.playClick();
                SPConfig.IS_OPEN_SOUND.value(false);
            }
            showToast(context.getString(isChecked ? R.string.open_sound : R.string.close_sound));
        }
    }

    @Override
    protected void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.atv_rate) {
            Analytics.skipReporter.playClick();
            AppInstallUtils.openStore(context, context.getPackageName());
        } else if (id == R.id.atv_about) {
            // Navigation entries hand off to the navigator and then call the base hide directly,
            // closing this panel at once without the slide-out or the toast cleanup in the
            // overridden hide.
            navigator.onClickAbout();
            super.hide();
        } else if (id == R.id.atv_help) {
            navigator.onClickCourse();
            super.hide();
        } else if (id == R.id.atv_sub) {
            navigator.onClickSub();
            super.hide();
        } else if (id == R.id.atv_re_fb) {
            Analytics.skipReporter.playClick();
            SdkxKt.getSdkX().showFeedback();
        } else if (id == R.id.atv_service) {
            //跳转服务协议
            navigator.onClickWeb(context.getString(R.string.index_menu_left_privacy), "https://www.studio.example/en/terms");
        } else if (id == R.id.atv_police) {
            //跳转隐私政策
            navigator.onClickWeb(context.getString(R.string.index_menu_left_clause), "https://www.studio.example/en/privacy");
        } else if (id == R.id.aiv_set_close) {
            Analytics.skipReporter.playClose();
            hide();
        } else if (id == R.id.atv_more_game) {
            Analytics.skipReporter.playClose();
            // Ad-card request parameters: area and scene both "main", position 0.
            Map<String, Object> data = new HashMap<>();
            data.put("area_id", "main");
            data.put("scene_id", "main");
            data.put("pos", 0);
            SdkxKt.getSdkX().showAdCard(data);
        }
    }

    /**
     * 重写关闭逻辑，退出动画结束后再关闭
     *
     * @return boolean
     */
    @Override
    public boolean hide() {
        // The toast is hidden even when the close is then ignored because an animation is still
        // running.
        if (toastHelper != null) {
            toastHelper.hide();
        }
        //如果当前动画正在进行中，则拦截点击事件
        if (contentView().getAnimation() != null) {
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
                // Deferred until the exit animation ends; hide returns true right away in every
                // path.
                SettingsPanel.super.hide();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentView().startAnimation(animation_out);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onShow() {
        // 订阅标签显示
        findView(R.id.atv_sub).setVisibility(SPConfig.IS_SUBSCRIBE.value() ? View.GONE : View.VISIBLE);
        // Visibility of the subscribe entry is refreshed from IS_SUBSCRIBE on every show, ahead of
        // this enter animation and the base onShow.
        contentView().startAnimation(AnimationUtils.loadAnimation(context, R.anim.enter_from_right));
        super.onShow();
    }
}
