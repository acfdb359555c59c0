/*
 * Shows a modal layer for a locked theme with two ways in: a rewarded video or the subscription
 * path. showLock enters the layer, clears any earlier reward, registers for ad-load events and
 * sets the video button from current availability. A rewarded result sets rewardGranted, and
 * notifyUnlocked turns that flag into a single onWatchVideo call on the callback. Every ad result
 * marks the ad shown and closes the layer. onDestroy tries the unlock again and unregisters the ad
 * listener.
 */
package app.gameinfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.ads3.AdManager;
import app.ads3.AdRewardListener;
import app.ads3.Analytics;
import app.ads3.EventTracker;
import app.editor.EditorView;
import app.util.ScreenUtils;
import app.util.ImageLoader;
import app.util.TouchScaleHelper;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.view.FakeViewParentLayout;
import com.ixtafen.sdkx.Ad;
import com.ixtafen.sdkx.AdResult;
import com.ixtafen.sdkx.AdType;
import com.ixtafen.sdkx.SdkxKt;

import app.ui.base.BaseLayerView;

import kotlin.Unit;

public class VideoLockView extends BaseLayerView implements AdRewardListener {
    private final EditorView callback;
    private View contentLayout;
    private View rootLayout;
    private LinearLayout videoButton;
    private AppCompatImageView priceIcon;
    private AppCompatTextView videoTipText;

    private String themeName;
    /**
     * The flag is set only by a REWARD result and is cleared by notifyUnlocked. So onWatchVideo
     * fires once per reward, even though both handleAdResult and onDestroy call it.
     */
    private boolean rewardGranted = false;

    public VideoLockView(Context context, FakeViewParentLayout fakeParent, EditorView callback) {
        super(context, fakeParent);
        this.callback = callback;
        setLayout(R.layout.video_lock_view);
    }

    public boolean isDismissible() {
        // This always returns false.
        return false;
    }

    private void notifyUnlocked() {
        if (rewardGranted) {
            rewardGranted = false;
            callback.onWatchVideo(themeName);
        }
    }

    private void onAdReady() {
        updateVideoButton();
    }

    private Unit handleAdResult(AdResult result) {
        // The result types other than REWARD still mark the ad shown and close the layer, but they
        // unlock nothing.
        if (result == AdResult.REWARD) {
            rewardGranted = true;
            EventTracker.logEvent(context, "AD_Unlock_Pic");
            EventTracker.logEvent("wsbt0v");
            EventTracker.logEvent("x1a33e");
        }
        AdManager.INSTANCE.markAdShown();
        notifyUnlocked();
        onBackPressed();
        // The method returns null as its Unit value, so it can be passed as the Kotlin result
        // callback.
        return null;
    }

    private void updateVideoButton() {
        // The button is updated only while the layer is showing. The colour and label depend on
        // whether a video ad is ready right now.
        if (isShowing()) {
            if (SdkxKt.getAds().hasAd(AdType.VIDEO)) {
                videoButton.setBackgroundColor(ContextCompat.getColor(context, R.color.app_bt_sub_2_color));
                videoTipText.setText(context.getString(R.string.dialog_sub_bt_ad));
            } else {
                videoButton.setBackgroundColor(ContextCompat.getColor(context, R.color.color_5828282));
                videoTipText.setText(context.getString(R.string.sub_dialog_waite_video));
            }
        }
    }

    private void playEnterAnimation() {
        rootLayout.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_enter_anim));
        contentLayout.setAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_enter_anim));
    }

    @Override
    protected void onViewClick(View view) {
        int v = view.getId();
        if (v == R.id.mll_free) {
            callback.onClickSub();
            onBackPressed();
        } else if (v == R.id.mll_video) {
            Analytics.skipReporter.reportVideoClick();
            // When no video is ready, a tap only sends the report; the button is already showing
            // its waiting label.
            if (SdkxKt.getAds().hasAd(AdType.VIDEO)) {
                SdkxKt.getAds().showAd(AdType.VIDEO, arg ->
                        handleAdResult((AdResult) arg)
                );
            }
        } else if (v == R.id.aiv_close || v == R.id.cl_root) {
            Analytics.skipReporter.reportClose();
            onBackPressed();
        }
    }

    @Override
    public boolean onBackPressed() {
        // The enter animations are cleared before the layer closes.
        contentLayout.clearAnimation();
        rootLayout.clearAnimation();
        return super.onBackPressed();
    }

    public void showLock(String name, String thumbnail) {
        super.onEnter();
        themeName = name;
        // The reset stops a reward left over from an earlier showing from unlocking this theme.
        rewardGranted = false;
        AdManager.INSTANCE.addAdListener(this);
        updateVideoButton();
        playEnterAnimation();
        ImageLoader.INSTANCE.loadThumbnail(context, thumbnail, priceIcon, 0);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Posting through the button runs the refresh on the main thread, whatever thread delivers
        // the event.
        videoButton.post(() -> onAdReady());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reward still pending at this point is delivered before the listener is removed.
        notifyUnlocked();
        AdManager.INSTANCE.removeAdListener(this);
    }

    @Override
    protected void findViews() {
        priceIcon = (AppCompatImageView) findView(R.id.iv_price);
        videoButton = (LinearLayout) findView(R.id.mll_video);
        videoTipText = (AppCompatTextView) findView(R.id.tv_video_tip);
        contentLayout = findView(R.id.rl_content);
        rootLayout = findView(R.id.cl_root);
    }

    @Override
    protected void bindListeners() {
        // rl_content has no branch in onViewClick. Binding it lets the card take taps that would
        // otherwise reach cl_root and close the layer.
        bindClicks(R.id.rl_content, R.id.cl_root, R.id.mll_video, R.id.mll_free, R.id.aiv_close);
        TouchScaleHelper.attachPressEffect(findView(R.id.aiv_close), 0.95f);
        TouchScaleHelper.attachPressEffect(findView(R.id.mll_free), 0.95f);
        TouchScaleHelper.attachPressEffect(findView(R.id.mll_video), 0.95f);
    }

    @Override
    protected void setupLabels() {
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        // The card is two thirds of the screen width on large screens and eight ninths elsewhere;
        // for example, a 1080 px screen gives 960 px.
        layoutParams.width = ScreenUtils.isLargeScreen() ? ScreenUtils.getScreenWidth() * 2 / 3 : ScreenUtils.getScreenWidth() * 8 / 9;
        contentLayout.setLayoutParams(layoutParams);
    }
}
