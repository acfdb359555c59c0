/*
 * Runs a fullscreen share dialog with a video option and a picture option. showWithSave stores the
 * save-or-share mode, shows the dialog, checks codec support (which sets hasVideo) and plays the
 * entry animation. Tapping video slides that option to the center, scales its icon, empties the
 * temp directory and then starts the SvgPlayView export; its callbacks drive the PathProgressBar
 * and, on load, save the mp4 to media or pass it to shareTo. Tapping picture runs a similar
 * animation and reports through ShareListener, and the picture path comes back through
 * onPicCreated. The busy flag blocks a second choice until dismiss, which slides the views out,
 * resets them and notifies the listener.
 */
package app.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.Path;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.util.ClickGuard;
import app.util.FileUtils;
import app.util.LogUtils;
import app.util.LottieCache;
import app.util.MediaSaver;
import app.util.ScreenUtils;
import app.util.SimpleObserver;

import app.ads3.Analytics;
import app.ads3.EventTracker;
import app.ads3.PathUtils;
import app.ads3.ShareHelper;

import app.dialog2.BaseFullscreenDialog;

import task.FileCallback;

import io.reactivex.Emitter;

import app.svg.SvgPlayView;
import app.svg.shape.PathShape;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.game.ui.PathProgressBar;
import com.zaldelia.svg.factory.utils.svg.SvgFileConverter;

import java.io.File;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialog extends BaseFullscreenDialog {
    /**
     * Callbacks to the owner: onShareClosed is called right after the dialog is shown, onShareDone
     * after a completed dismiss and view reset, and onShareChanged with the save-local flag when
     * the picture icon animation ends.
     */
    public interface ShareListener {
        void onShareClosed();
        void onShareDone();
        void onShareChanged(boolean isLocal);
    }

    private View videoLayout;
    private View picLayout;
    private PathProgressBar progressBar;
    private AppCompatImageView videoIcon;
    private AppCompatImageView picIcon;
    private AppCompatTextView videoText;
    private AppCompatTextView picText;
    private LottieAnimationView lottieView;
    private View resultLayout;
    /**
     * Created in initVideoExporter from initData; setShowOutline, showWithPath and showWithSave
     * use it without a null check, so they need it to exist already.
     */
    private SvgPlayView videoExporter;
    private final ShareListener listener;
    /**
     * Set by onSupportChecked after checkCodecSupport; when false the video option stays GONE, the
     * picture option skips its slide, and resetViews leaves the video views alone.
     */
    private boolean hasVideo = false;
    /**
     * True from the first option tap until dismiss or an export error; while set, taps on either
     * option or the root only report analytics.
     */
    private boolean busy = false;
    /**
     * View id of the chosen share target, compared against the share icon ids in shareTo.
     */
    private int shareType;
    /**
     * When true, outputs go to the save directory and into the media store; when false, to the
     * temp directory and then to shareTo.
     */
    private boolean saveLocal;

    public ShareDialog(Context context, ShareListener listener) {
        super(context, R.style.Theme_white, R.layout.dialog_share_res_layout);
        this.listener = listener;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setShowOutline(boolean enabled){
        videoExporter.setShowOutline(enabled);
    }

    /**
     * subscribe deletes each file under the temp directory, and both onSuccess and onError start
     * the export, so a failed delete still lets the video be made; isShowing skips the start if
     * the dialog closed meanwhile.
     */
    private void clearTempFiles(){
        new FileCallback(){
            @Override
            public void subscribe(Emitter emitter) {
                FileUtils.forEachFile(PathUtils.getTempDir(), file -> file.delete());
                emitter.onComplete();
            }

            @Override
            public void onSuccess() {
                if (isShowing()){
                    videoExporter.start();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (isShowing()){
                    videoExporter.start();
                }
            }
        };
    }

    @Override
    public void dismiss() {
        // Dismiss is ignored while videoExporter.isFinished() is true; the back key and click
        // handling use the same test.
        if (videoExporter != null && videoExporter.isFinished()){
            return;
        }
        // Cleared before animating so the next show starts with both options tappable.
        busy = false;
        dismissAnimated();
    }

    private void dismissAnimated(){
        // A dismiss that arrives while either option is still animating is dropped, not queued.
        if (videoLayout.getAnimation() != null && !videoLayout.getAnimation().hasEnded()){
            return;
        }
        if (picLayout.getAnimation() != null && !picLayout.getAnimation().hasEnded()){
            return;
        }
        videoText.setVisibility(View.INVISIBLE);
        picText.setVisibility(View.INVISIBLE);
        Animation outAnimation = null;
        // Both options still visible means no choice was made, so both slide down together;
        // otherwise only the chosen option is visible and leaves with the result layout.
        if (videoLayout.getVisibility() == View.VISIBLE && picLayout.getVisibility() == View.VISIBLE){
            outAnimation = AnimationUtils.loadAnimation(context, R.anim.exit_to_bottom);
            outAnimation.setFillAfter(true);
            videoLayout.startAnimation(outAnimation);
            picLayout.startAnimation(outAnimation);
        } else if (videoLayout.getVisibility() == View.VISIBLE){
            if (getWindow() != null){
                // Offset from the view's center to the window's center, the same shift
                // slideOutVideo applied, so the exit starts where the slide-in ended. Example:
                // window 1080 wide, view at x 100 and 300 wide gives 540 - (100 + 150) = 290.
                float x = getWindow().getDecorView().getWidth() / 2
                        - (videoLayout.getX() + videoLayout.getWidth() / 2);
                Animation outAnimation1 = createSlideOut(x);
                videoLayout.startAnimation(outAnimation1);
                outAnimation = createSlideOut(0);
                resultLayout.startAnimation(outAnimation);
            }
        } else {
            if (getWindow() != null){
                float x = getWindow().getDecorView().getWidth() / 2
                        - (picLayout.getX() + picLayout.getWidth() / 2);
                Animation outAnimation1 = createSlideOut(x);
                picLayout.startAnimation(outAnimation1);
                outAnimation = createSlideOut(0);
                resultLayout.startAnimation(outAnimation);
            }
        }
        // Only the last exit animation created finishes the dismiss, and only if the dialog is
        // still showing; with no window, outAnimation stays null and the dialog closes at once.
        if (outAnimation != null){
            outAnimation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (isShowing()){
                        ShareDialog.super.dismiss();
                        resetViews();
                        listener.onShareDone();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            resetViews();
            super.dismiss();
            listener.onShareDone();
        }
    }

    /**
     * Holds the view at horizontal offset dx and moves it from one own height below to one parent
     * height below in 200 ms; fillAfter keeps it off-screen until resetViews clears the animation.
     */
    private Animation createSlideOut(float dx){
        Animation animation = new TranslateAnimation(
                Animation.ABSOLUTE, dx,
                Animation.ABSOLUTE, dx,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_PARENT, 1
        );
        animation.setDuration(200);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        return animation;
    }

    // Moves the view horizontally by dx
    private Animation createSlideIn(float dx, AnimationListener listener){
        // fillAfter holds the view at dx after the 200 ms slide, so the chosen option stays
        // centered while work continues; the optional listener chains the next step.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, dx,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0
        );
        animation.setDuration(200);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        return animation;
    }

    /**
     * Each view update checks isShowing because the export can report after the dialog has closed;
     * saving or sharing in onLoad runs regardless of that check.
     */
    private void initVideoExporter(){
        videoExporter = new SvgPlayView(context, new SvgPlayView.SvgPlayListener() {
            @Override
            public void onProgress(float progress) {
                if (isShowing()){
                    progressBar.setProgress(progress);
                }
            }

            @Override
            public void onComplete() {
                if (isShowing()){
                    // While the finished render is handed over, outside taps stop closing the
                    // dialog until onLoad or onError turns them back on.
                    resultLayout.setVisibility(View.VISIBLE);
                    setCanceledOnTouchOutside(false);
                    progressBar.setProgress(0);
                }
            }

            @Override
            public void onLoad(String output) {
                if (isShowing()){
                    setCanceledOnTouchOutside(true);
                    // saveLocal doubles as showAnim: saving plays the done animation before
                    // dismissing, sharing dismisses at once.
                    showResult(saveLocal, true);
                }
                // An empty output path skips both saving and sharing.
                if (!TextUtils.isEmpty(output)){
                    if (saveLocal){
                        MediaSaver.INSTANCE.insertVideo(context, output);
                    } else {
                        shareTo(shareType, context, output);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Cleared even when the dialog is no longer showing, so a later show is not
                // blocked.
                busy = false;
                if (isShowing()){
                    setCanceledOnTouchOutside(true);
                    Toast.makeText(context, R.string.dialog_tip_video_error, Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }

            @Override
            public void onSupportChecked(boolean valid) {
                hasVideo = valid;
            }

            @Override
            public String getOutputPath() {
                // Each call builds a new random file name, so exports do not overwrite each other;
                // the temp directory is the one clearTempFiles empties before the next export.
                if (saveLocal){
                    return PathUtils.getSaveDir() + File.separator
                            + UUID.randomUUID().toString() + ".mp4";
                } else {
                    return PathUtils.getTempDir() + File.separator
                            + UUID.randomUUID().toString() + ".mp4";
                }
            }
        });
    }

    @Override
    protected void initViews() {
        // The video option starts hidden; showEntryAnimation shows it only when hasVideo is true.
        videoLayout.setVisibility(View.GONE);

        int color = ContextCompat.getColor(context, R.color.color_5840FF);
        progressBar.setPathColor(color);
        progressBar.setTextColor(color);
        // Text size and stroke are converted from dp so the bar looks the same across screen
        // densities.
        progressBar.setTextSize(ScreenUtils.dpToPx(12));
        progressBar.setStrokeWidth(ScreenUtils.dpToPx(3));
    }

    @Override
    protected void initListeners() {
        setOnKeyListener((dialog, keyCode, event) -> onBackKey(dialog, keyCode, event));
        bindClickIds(R.id.ll_video, R.id.ll_pic, R.id.ll_root);
        // The second key listener replaces the first one
        setOnKeyListener((dialog, keyCode, event) -> onCloseKey(dialog, keyCode, event));
    }

    /**
     * Consumes the back key only while the exporter reports finished; otherwise returns false so
     * the dialog handles it.
     */
    private boolean onBackKey(DialogInterface dialog, int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (videoExporter != null && videoExporter.isFinished()){
                return true;
            }
        }
        return false;
    }

    /**
     * Reports a back press, with ClickGuard filtering rapid repeats of the same key code, and
     * returns false so the dialog still handles the key.
     */
    private static boolean onCloseKey(DialogInterface dialog, int keyCode, KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK && !ClickGuard.isFastClick(keyCode)){
            Analytics.INSTANCE.reportBack();
        }
        return false;
    }

    /**
     * Marks the chosen option's label as created, then either plays the done animation and
     * dismisses one second after it ends, or dismisses right away. Without a loaded composition it
     * loads one through LottieCache and calls itself again once it is set, so the listener setup
     * below always runs with a composition; a load failure dismisses.
     */
    private void showResult(boolean showAnim, boolean hasVideo){
        if (hasVideo){
            videoText.setText(context.getString(R.string.share_create_success));
        } else {
            picText.setText(context.getString(R.string.share_create_success));
        }
        if (showAnim) {
            lottieView.setVisibility(View.VISIBLE);
            if (lottieView.getComposition() == null){
                LottieCache.loadAnimation(context, "anim/copy_done.json", LottieCache.CacheStrategy.Weak,
                        new SimpleObserver() {
                            @Override
                            protected void onValue(Object o) {
                                onLoaded((LottieComposition) o);
                            }

                            @Override
                            protected void onFailure(Throwable e) {
                                dismiss();
                            }

                            protected void onLoaded(LottieComposition composition) {
                                lottieView.setComposition(composition);
                                showResult(showAnim, hasVideo);
                            }
                        });
                return;
            }
            // Old listeners are removed so a reopened dialog schedules only one delayed dismiss
            // per play.
            lottieView.removeAllAnimatorListeners();
            lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            if (isShowing()){
                                dismiss();
                            }
                        }
                    };
                    // The delayed dismiss rechecks isShowing because the dialog may have closed in
                    // that second.
                    lottieView.postDelayed(r, 1000);
                }
            });
            // The progress text stays hidden during the animation; resetViews shows it again.
            progressBar.setHideText(true);
            lottieView.playAnimation();
        } else {
            dismiss();
        }
    }

    /**
     * Scales the view on both axes from 1 to about 1.395 over 200 ms; the caller's listener swaps
     * the icon when it starts and continues the flow when it ends.
     */
    private void animateScaleUp(View view, Animator.AnimatorListener listener){
        final ValueAnimator animator = ValueAnimator.ofFloat(1f, 1.3953488f);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> applyScale(view, animation));
        animator.addListener(listener);
        animator.start();
    }

    private static void applyScale(View view, ValueAnimator animation){
        view.setScaleX((float) animation.getAnimatedValue());
        view.setScaleY((float) animation.getAnimatedValue());
        view.requestLayout();
    }

    /**
     * Returns the views to their pre-choice state so the dialog can be shown again: clears held
     * fill-after animations, scale and icons, restores labels, hides the result row and animation,
     * and zeros the bar. Video views are reset only when hasVideo is true.
     */
    private void resetViews(){
        if (hasVideo){
            videoLayout.clearAnimation();
            videoIcon.clearAnimation();
            videoIcon.setScaleX(1);
            videoIcon.setScaleY(1);
            videoIcon.setImageResource(R.drawable.share_video);
            videoText.setText(context.getString(R.string.share_activity_VIDEO));
        }
        picLayout.clearAnimation();
        picIcon.clearAnimation();
        picIcon.setScaleX(1);
        picIcon.setScaleY(1);
        picIcon.setImageResource(R.drawable.share_img);
        picText.setText(context.getString(R.string.share_activity_PIC));
        resultLayout.setVisibility(View.GONE);
        lottieView.setVisibility(View.GONE);
        progressBar.setHideText(false);
        progressBar.setProgress(0);
    }

    @Override
    protected void beforeInit() {
        // Stores the layout's views in fields; the other methods here read them without lookups.
        videoLayout = findViewById(R.id.ll_video);
        picLayout = findViewById(R.id.ll_pic);
        progressBar = findViewById(R.id.path_bar);
        videoIcon = findViewById(R.id.aiv_video);
        picIcon = findViewById(R.id.aiv_img);
        lottieView = findViewById(R.id.lav_anim);
        resultLayout = findViewById(R.id.ll_result);
        videoText = findViewById(R.id.tv_video);
        picText = findViewById(R.id.tv_img);
    }

    @Override
    protected void initData() {
        // After creating the exporter, loads the progress bar's outline: subscribe reads an asset
        // JSON holding a version and an svg string, parses its shapes and emits the path stored
        // under key 0, which onNext sets on the bar; a parse error goes to onError, which only
        // logs it.
        initVideoExporter();
        new FileCallback(){
            @Override
            public void onError(Throwable throwable) {
                LogUtils.logError("Exception", throwable.getMessage());
            }

            private void applyPath(Path path){
                progressBar.setPath(path);
            }

            @Override
            public void subscribe(Emitter emitter) throws Exception {
                super.subscribe(emitter);
                String file = FileUtils.readAsset(context.getApplicationContext(), "data/share.svg");
                try {
                    JSONObject json = new JSONObject(file);
                    Map shapes =
                            SvgFileConverter.parseShapesByVersion(json.getInt("version"), json.getString("svg"),
                                    new Matrix());
                    // An empty shape map emits nothing, leaving the bar without a path.
                    if (shapes.size() > 0){
                        emitter.onNext(((PathShape) shapes.get(0)).getPath());
                    }
                } catch (Exception e){
                    emitter.onError(e);
                }
            }

            @Override
            public void onNext(Object o) {
                applyPath((Path) o);
            }
        };
    }

    @Override
    protected void onViewClicked(View v) {
        // Analytics is reported before the busy check, so taps made during a share are still
        // counted.
        if (videoExporter != null && videoExporter.isFinished()) return;
        int id = v.getId();
        if (id == R.id.ll_root){
            Analytics.INSTANCE.reportBack();
            if (busy) return;
            dismiss();
        } else if (id == R.id.ll_video){
            Analytics.INSTANCE.reportClick();
            if (busy) return;
            busy = true;
            // The label changes before the slide; the chain then runs slide to center, icon
            // scale-up, temp cleanup, and export start.
            videoText.setText(context.getString(R.string.share_creating));
            picLayout.clearAnimation();
            // Local saves log extra events here; shared videos are counted later in shareTo.
            if (saveLocal){
                EventTracker.logEvent(context, "save");
                EventTracker.logEventWithParams(context,
                        context.getString(R.string.umeng_SHARE_COUNT),
                        "type", "视频", "tag", "local");
            }
            slideOutVideo(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    animateScaleUp(videoIcon, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            videoIcon.setImageResource(0);
                            resultLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            clearTempFiles();
                        }
                    });
                }

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else if (id == R.id.ll_pic){
            Analytics.INSTANCE.reportClick();
            if (busy) return;
            busy = true;
            picText.setText(context.getString(R.string.share_creating));
            // Without video support the picture option is already alone, so it is not slid and the
            // icon animation runs directly.
            videoLayout.clearAnimation();

            if (hasVideo){
                slideOutPic(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animatePicIcon();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } else {
                animatePicIcon();
            }
        }
    }

    /**
     * Hides the picture option and slides the video option to the window's horizontal center; with
     * no window nothing animates and the listener is not called.
     */
    private void slideOutVideo(AnimationListener listener){
        picLayout.setVisibility(View.INVISIBLE);
        picText.setVisibility(View.GONE);
        if (getWindow() != null){
            float x = getWindow().getDecorView().getWidth() / 2
                    - videoLayout.getX() - videoLayout.getWidth() / 2;
            Animation animation = createSlideIn(x, listener);
            videoLayout.startAnimation(animation);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the video option's space, so the picture option stays put
     * while it slides.
     */
    private void slideOutPic(AnimationListener listener){
        if (videoLayout.getVisibility() == View.VISIBLE){
            videoLayout.setVisibility(View.INVISIBLE);
        }
        videoText.setVisibility(View.GONE);
        if (getWindow() != null){
            float x = getWindow().getDecorView().getWidth() / 2
                    - picLayout.getX() - picLayout.getWidth() / 2;
            Animation animation = createSlideIn(x, listener);
            picLayout.startAnimation(animation);
        }
    }

    /**
     * Scales the picture icon and fills the bar to 100 at once, since nothing reports picture
     * progress; when the scale ends it notifies the listener with saveLocal.
     */
    private void animatePicIcon(){
        animateScaleUp(picIcon, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                picIcon.setImageResource(0);
                progressBar.setProgress(100);
                resultLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                listener.onShareChanged(saveLocal);
            }
        });
    }

    /**
     * Raises the options from the bottom with an overshoot over 600 ms, the picture one 80 ms
     * later so they arrive staggered; each label appears only when its own animation ends, and the
     * video option only when hasVideo is true.
     */
    private void showEntryAnimation(){
        videoLayout.clearAnimation();
        if (hasVideo){
            videoLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.enter_from_bottom);
            animation.setInterpolator(new AnticipateOvershootInterpolator());
            animation.setDuration(600);
            animation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    videoText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            videoLayout.startAnimation(animation);
        } else {
            videoLayout.setVisibility(View.GONE);
        }
        Animation animPic = AnimationUtils.loadAnimation(context, R.anim.enter_from_bottom);
        animPic.setInterpolator(new AnticipateOvershootInterpolator());
        animPic.setDuration(600);
        animPic.setStartOffset(80);
        animPic.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                picText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        picLayout.setVisibility(View.VISIBLE);
        picLayout.startAnimation(animPic);
    }

    // Saves the created picture locally or shares it to the chosen target
    public void onPicCreated(String path){
        // showResult runs before saving or sharing: with saveLocal the done animation plays while
        // the image is inserted, otherwise the dialog dismisses and the share starts.
        showResult(saveLocal, false);
        if (saveLocal){
            EventTracker.logEvent(context, "save");
            EventTracker.logEventWithParams(context,
                    context.getString(R.string.umeng_SHARE_COUNT),
                    "type", "图片", "tag", "local");
            MediaSaver.INSTANCE.insertImage(context, path);
        } else {
            shareTo(shareType, context, path);
        }
    }

    public void showWithPath(boolean saveLocal, String playKey){
        // The SVG is reloaded before showing so the export uses this play.
        videoExporter.reloadSvg(playKey);
        showWithSave(saveLocal);
    }

    public void showWithSave(boolean saveLocal){
        // Stored before show because the export callbacks and getOutputPath read it.
        this.saveLocal = saveLocal;
        // checkCodecSupport runs after show, and showEntryAnimation then reads hasVideo to decide
        // whether the video option appears.
        super.show();
        videoExporter.checkCodecSupport();
        showEntryAnimation();
        listener.onShareClosed();
    }

    /**
     * Logs a token chosen by whether the path contains mp4, then matches id against the four share
     * icons; three pass a target app package to shareToApp and the more icon passes null. An
     * unmatched id shares nothing and leaves tag null, which skips the count event.
     */
    private boolean shareTo(int id, Context context, String path){
        EventTracker.logToken(path.contains("mp4")? "gk4qhs" : "k6ol5f");
        String text = context.getString(R.string.share_tip);

        boolean shared = false;
        String tag = null;
        if (id == R.id.iv_share_face){
            EventTracker.logEvent(context, "Share_Facebook");
            EventTracker.logToken("48omz0");
            shared = shareToApp("com.facebook.katana", text, path);
            tag = "Facebook";
        } else if (id == R.id.iv_share_twi) {
            shared = shareToApp("com.twitter.android", text, path);
            tag = "Twitter";
        } else if (id == R.id.iv_share_ins){
            EventTracker.logEvent(context, "Share_Instagram");
            EventTracker.logToken("p2khsh");
            shared = shareToApp("com.instagram.android", text, path);
            tag = "Instagram";
        } else if (id == R.id.iv_share_more){
            shared = shareToApp(null, text, path);
            tag = "Order";
        }
        if (!TextUtils.isEmpty(tag)){
            EventTracker.logEventWithParams(context,
                    this.context.getString(R.string.umeng_SHARE_COUNT),
                    "type", path.contains("mp4")? "视频" : "图片",
                    "tag", tag);
        }

        return shared;
    }

    /**
     * Picks image or video sharing by a substring test on the lowercased path, so the extension
     * may appear anywhere in it; an empty path or any other type returns false without sharing.
     */
    private boolean shareToApp(String appPkg, String text, String shareFile){
        if (!TextUtils.isEmpty(shareFile)){
            if (shareFile.toLowerCase().contains(".jpg")
                    || shareFile.toLowerCase().contains(".png")){
                return ShareHelper.INSTANCE.shareImage(context, appPkg,
                        "com.inpoly.lowpoly.polyart.puzzle.provider", text, shareFile);
            } else if (shareFile.toLowerCase().contains(".mp4")){
                return ShareHelper.INSTANCE.shareVideo(context, appPkg,
                        "com.inpoly.lowpoly.polyart.puzzle.provider", text, shareFile);
            }
        }
        return false;
    }
}
