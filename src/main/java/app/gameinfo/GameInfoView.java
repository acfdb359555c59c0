/*
 * Shows the stored details of one play of an artwork as an overlay layer, with a looping preview
 * video and buttons whose taps are forwarded to the EditorView listener. show records the svg key,
 * svg path and play key, then looks up ExportSettings for that play key. Only when settings are
 * found does it set the main button to share or continue, configure the video and enter with
 * animations. onShow then starts looping playback, and each handled click ends by calling hide,
 * which clears both enter animations first.
 */
package app.gameinfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.ads3.Analytics;
import app.db.PlayInfoDb;
import app.editor.EditorView;
import app.util.ScreenUtils;
import app.util.TouchScaleHelper;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.view.FakeViewParentLayout;
import com.ixtafen.color.crystal.zaldelia.game.ui.view.GameVideoView;

import java.util.UUID;

import app.ui.base.BaseLayerView;

import settings.ExportSettings;

public class GameInfoView extends BaseLayerView {
    private GameVideoView videoView;
    private View contentLayout, rootLayout;
    private View topLayout, goLayout;

    private final EditorView listener;
    private String svgPath, svgKey, playKey;
    /**
     * Written only in show from ExportSettings.isDone, so it stays false until a show finds stored
     * settings, and it keeps its old value after a show that finds none.
     */
    private boolean shareMode = false;

    public GameInfoView(Context context, FakeViewParentLayout parent, EditorView listener) {
        super(context, parent);
        this.listener = listener;
        setLayout(R.layout.game_info_view);
    }
    /**
     * Sets the label and the icon from the same flag so they always match: true gives the share
     * title and icon, false gives continue.
     */
    private void updateButtons(boolean share) {
        ((AppCompatTextView) findView(R.id.tv_text)).setText(share ? R.string.share_activity_title : R.string.app_continue_big);
        ((AppCompatImageView) findView(R.id.iv_icon)).setImageResource(share ? R.drawable.share_w : R.drawable.btn_continue);
    }

    private void playEnterAnimations(){
        contentLayout.setAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_enter_anim));
        rootLayout.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_enter_anim));
    }


    /**
     * Returns false unconditionally; the layer is closed only through the click branches below.
     */
    public boolean isCancelable() {
        return false;
    }

    @Override
    protected void onViewClick(View v) {
        int id = v.getId();
        if(id == R.id.aiv_delete){
            listener.onClickDeleteGame(svgKey, playKey);
            hide();
        }else if(id == R.id.aiv_add){
            // Unlike the main action, which passes playKey, this passes a fresh random UUID with
            // the flag set to true.
            listener.onClickStartGame(svgKey, svgPath, UUID.randomUUID().toString(), true);
            hide();
        }else if(id == R.id.aiv_share){
            Analytics.SkipReporterHolder.reportShare();
            listener.onClickShare(playKey);
            hide();
        }else if(id == R.id.gamePlayView || id == R.id.mll_go){
            // Main action either shares the finished work or continues it
            if(shareMode){
                Analytics.SkipReporterHolder.reportShare();
                listener.onClickShare(playKey);
            }else{
                listener.onClickStartGame(svgKey, svgPath, playKey, false);
            }
            hide();
        }else if(id == R.id.aiv_game_info_close || id == R.id.rl_root){
            Analytics.SkipReporterHolder.reportClose();
            hide();
        }
    }

    public void show(String svgKey, String svgPath, String playKey){
        this.svgPath = svgPath;
        this.svgKey = svgKey;
        this.playKey = playKey;
        // Nothing is shown when no play info is stored for this play key
        ExportSettings exportSettings = PlayInfoDb.getInstance().getPlayInfo(this.playKey);
        // The fields above are overwritten even when no settings are found, so a failed show still
        // replaces the previous game's ids and play key.
        if(exportSettings != null){
            // shareMode is stored here so the main action later shares when isDone is true
            // and continues the work otherwise.
            updateButtons(shareMode = exportSettings.isDone);
            // Interception is turned on while the layer enters and turned off again in onShow once
            // playback is set up.
            videoView.setInterceptionEnabled(true);
            videoView.setVideoConfig(playKey);
            super.onEnter();
            playEnterAnimations();
        }
    }

    @Override
    public boolean hide(){
        // Clears the animations that playEnterAnimations attached before the base hide runs, so a
        // later show can attach fresh ones.
        contentLayout.clearAnimation();
        rootLayout.clearAnimation();
        return super.hide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback is rewound after the base teardown, so the next show starts the preview from
        // its beginning.
        videoView.rewind();
    }

    @Override
    protected void findViews() {
        videoView = (GameVideoView) findView(R.id.gamePlayView);
        contentLayout = findView(R.id.rl_content);
        rootLayout = findView(R.id.rl_root);
        topLayout = findView(R.id.rl_top);
        goLayout = findView(R.id.mll_go);
    }

    @Override
    protected void bindListeners() {
        // rl_content is bound but has no branch in onViewClick, so taps on the panel itself do
        // nothing. Taps on rl_root around it close the layer.
        bindClicks(R.id.rl_content, R.id.rl_root, R.id.aiv_delete,
                R.id.aiv_add, R.id.aiv_share, R.id.aiv_game_info_close, R.id.gamePlayView,
                R.id.mll_go);

        TouchScaleHelper.attachPressEffect(findView(R.id.aiv_delete), 0.95f);
        TouchScaleHelper.attachPressEffect(findView(R.id.aiv_add), 0.95f);
        TouchScaleHelper.attachPressEffect(findView(R.id.aiv_share), 0.95f);
        TouchScaleHelper.attachPressEffect(findView(R.id.aiv_game_info_close), 0.95f);
        TouchScaleHelper.attachPressEffect(findView(R.id.mll_go), 0.95f);
    }

    @Override
    protected void setupLabels(){
        // Multiplying before dividing keeps integer precision. A 1080 px wide normal screen gives
        // 1080 * 8 / 9 = 960, and a 1200 px large screen gives 1200 * 2 / 3 = 800.
        int width = ScreenUtils.isLargeScreen() ? (ScreenUtils.getScreenWidth() * 2 / 3) : (ScreenUtils.getScreenWidth() * 8 / 9);
        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        params.width = width;
        contentLayout.setLayoutParams(params);
    }

    @Override
    public void onShow(){
        super.onShow();
        // The video config was set in show, so loading happens here. Repeat is enabled before the
        // delayed play so the preview loops for as long as the layer is visible.
        videoView.loadIfReady();
        videoView.setInterceptionEnabled(false);
        videoView.setRepeat(true);
        videoView.playDelayed();
    }

}
