/*
 * Shows a dialog offering two outputs, a video and a still image, and drives each from tap to
 * finished file. show() records whether the result is saved to the device or shared, asks the
 * EncodeVideo instance for codec support and slides the option tiles in. A tap moves the chosen
 * tile to the window centre and enlarges it, then either clears the internal share folder and
 * starts encoding or asks the host listener to render the image. Encoder callbacks feed the
 * path-shaped progress bar, and both finished outputs end in startResultAnim plus a gallery save
 * or a share to the app picked through setClickViewId. The isCreating flag and the encoder's
 * started state block repeat taps and closing while work runs, and resetView restores the tiles
 * after each dismissal.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Path;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.dialog.BaseDialog;
import com.ixtafen.color.crystal.zaldelia.game.ui.PathProgressBar;
import com.ixtafen.color.crystal.zaldelia.game.video.EncodeVideo;
import com.ixtafen.color.crystal.zaldelia.utils.EWPathUtil;
import com.ixtafen.color.crystal.zaldelia.utils.MusicUtil;
import com.ixtafen.color.crystal.zaldelia.utils.PackageUtil;
import com.ixtafen.color.crystal.zaldelia.utils.ShareUtil;
import com.ixtafen.color.crystal.zaldelia.utils.StatisticalUtils;
import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;
import com.zaldelia.svg.factory.utils.svg.SvgParserUtils;
import com.zaldelia.utils.ClickEventUtils;
import com.zaldelia.utils.FileUtils;
import com.zaldelia.utils.LogUtils;
import com.zaldelia.utils.LottieAnimationUtil;
import com.zaldelia.utils.OnParserSubscriber;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.SystemResSaveUtil;
import com.zaldelia.utils.rxjava.RxJavaCreate;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享弹出框
 */
public class ShareResDialog extends BaseDialog {
    /**
     * Host callbacks for show, dismiss and the request to render the still image; final, so fixed
     * for the dialog's life.
     */
    private final OnShareResDialogListener mListener;
    /**
     * Created in initVideo from onInitData; setBackgroundColor, setDrawNormalBg and both show
     * overloads dereference it, so they need it to be non-null.
     */
    private EncodeVideo mEncodeVideo;

    private PathProgressBar mPathProgressBar;
    private AppCompatImageView mIvVideo;
    private AppCompatImageView mIvImg;
    private View mLLResult;
    private LottieAnimationView mLavAnim;
    private View llVideo;
    private View llPic;

    /**
     * Written by the encoder's onSupportEncode callback after checkSupport; read by startShowAnim,
     * resetView and the picture tap to decide whether the video tile takes part.
     */
    private boolean isSupportVideo = false;
    /**
     * Set on the first tile tap and cleared only in dismiss and onEncodeError, so while true
     * further tile taps and root-tap closing are ignored.
     */
    private boolean isCreating = false;// 是否正在创建图片或视频

    private AppCompatTextView mTvVideo;
    private AppCompatTextView mTvImg;
    /**
     * Chosen per show(saveLocal); picks the encoder output folder, whether the success animation
     * plays and whether results go to the gallery or to shareClick.
     */
    private boolean isSaveLocal;
    /**
     * 分享类型
     */
    private int viewId;

    /**
     * Only the theme and layout are fixed here; the views are looked up later in onFindView.
     */
    public ShareResDialog(@NonNull Context context, OnShareResDialogListener listener) {
        super(context, R.style.Theme_white, R.layout.dialog_share_res_layout);
        mListener = listener;
    }

    /**
     * 删除内部分享视频目录中的文件，完成后开始编码
     */
    private void deleteInsideVideoAfterCreateVideo() {
        // Both completion and error start the encoder, so a failed cleanup still produces a video,
        // and the isShowing check skips encoding if the dialog closed while files were being
        // removed.
        new RxJavaCreate<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> observableEmitter) {
                // Applies File::delete to files under the internal share folder, the same folder
                // getOutPath uses when not saving locally, so earlier share videos do not pile up.
                FileUtils.recursiveFile(EWPathUtil.getInsideShareVideoPath(),
                        File::delete);
                observableEmitter.onComplete();
            }

            @Override
            public void onComplete() {
                if (isShowing()) {
                    mEncodeVideo.startEncode();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (isShowing()) {
                    mEncodeVideo.startEncode();
                }
            }
        };
    }

    /**
     * Uses the views assigned in onFindView; the video tile starts hidden and only startShowAnim
     * reveals it when encoding is supported.
     */
    @Override
    public void onInitView() {
        // 设置默认不显示视频
        llVideo.setVisibility(View.GONE);
        // 设置PathBar的内容
        int pathColor = ContextCompat.getColor(mContext, R.color.color_5840FF);
        // Text and stroke share the path colour; sizes are converted from dp so the bar keeps its
        // proportions across screen densities.
        mPathProgressBar.setPathColor(pathColor);
        mPathProgressBar.setTextColor(pathColor);
        mPathProgressBar.setTextSize(ScreenUtils.dip2px(12f));
        mPathProgressBar.setStrokeWidth(ScreenUtils.dip2px(3f));
    }

    @Override
    protected void onFindView() {
        llVideo = findViewById(R.id.ll_video);
        llPic = findViewById(R.id.ll_pic);

        mPathProgressBar = findViewById(R.id.path_bar);
        mIvVideo = findViewById(R.id.aiv_video);
        mIvImg = findViewById(R.id.aiv_img);
        mLavAnim = findViewById(R.id.lav_anim);
        mLLResult = findViewById(R.id.ll_result);
        mTvVideo = findViewById(R.id.tv_video);
        mTvImg = findViewById(R.id.tv_img);
    }

    /**
     * Builds the encoder before anything else so the encoder-dependent public methods have an
     * instance, then loads the progress bar's outline from an asset.
     */
    @Override
    protected void onInitData() {
        initVideo();

        // 解析svg，设置PathBar的path
        new RxJavaCreate<Path>() {

            @Override
            public void subscribe(ObservableEmitter<Path> emitter) throws JSONException {
                super.subscribe(emitter);
                // The asset is JSON holding an integer "version" and an "svg" string, both handed
                // to the parser with an identity matrix so the path keeps its own coordinates.
                String content = FileUtils.readAssetFile(mContext.getApplicationContext(),
                        "data/share.svg");
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    Map<Integer, SvgBaseBean> svgBaseBeanMap = SvgParserUtils.parserSvg(
                            jsonObject.getInt("version"),
                            jsonObject.getString("svg"),
                            new Matrix());
                    // Only the shape stored under key 0 is used; an empty map emits nothing and
                    // the bar keeps no path, while a map without key 0 throws inside the try and
                    // reaches onError.
                    if (svgBaseBeanMap.size() > 0) {
                        emitter.onNext(svgBaseBeanMap.get(0).getPath());
                    }
                } catch (Exception e) {
                    emitter.onError(e);
                }

            }

            @Override
            public void onNext(Path path) {
                // Sets the outline along which encoding progress is drawn.
                mPathProgressBar.setPath(path);
            }

            @Override
            public void onError(Throwable e) {
                // Parse failures are only logged, and the dialog stays usable without an outlined
                // bar.
                LogUtils.err("Exception", e.getMessage());
            }
        };
    }

    @Override
    public void onInitListener() {
        // 屏蔽back
        setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && mEncodeVideo != null && mEncodeVideo.isStarted());
        // The root id acts as the tap-outside target that closes the dialog.
        addClickListener(new int[]{
                R.id.ll_video,
                R.id.ll_pic,
                R.id.ll_root});

        // This listener returns false, so the back key is not consumed here; it only plays the
        // close sound, unless ClickEventUtils.doubleEventView returns true for the key code.
        setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (!ClickEventUtils.doubleEventView(keyCode)) {
                    MusicUtil.INSTANCE.playClose();
                }
            }
            return false;
        });


    }

    /**
     * Every tap is ignored while the encoder reports it has started, so neither tile nor the root
     * can interrupt an encode.
     */
    @Override
    protected void onUnDoubleClickView(View v) {
        if (mEncodeVideo != null && mEncodeVideo.isStarted()) {
            return;
        }
        int i = v.getId();
        // The close sound plays on every root tap, but closing starts only when no creation is in
        // progress.
        if (i == R.id.ll_root) {
            MusicUtil.INSTANCE.playClose();
            if (!isCreating) {
                dismiss();
            }

        } else if (i == R.id.ll_video) {
            MusicUtil.INSTANCE.playOpen();
            // The open sound plays first, so a repeated tap while creating still sounds but does
            // nothing else.
            if (isCreating) return;
            isCreating = true;
            mTvVideo.setText(mContext.getString(R.string.share_creating));
            // Stops the picture tile's entrance animation so clickCreateVideo can hide it at once.
            llPic.clearAnimation();
            // When saving locally the video save is counted at tap time; for shares the count is
            // sent later by shareClick once the file exists.
            if (isSaveLocal) {
                StatisticalUtils.uMengEvent(mContext, "save");
                StatisticalUtils.uMengEvent(mContext,
                        mContext.getString(R.string.umeng_SHARE_COUNT),
                        "type", "视频", "tag", "local");
            }
            // Chain: slide the video tile to the centre, then enlarge it; at scale start the icon
            // is cleared and the progress area shown in its place, and at scale end old share
            // files are deleted and encoding begins.
            clickCreateVideo(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    startScaleAnimation(mIvVideo, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            mIvVideo.setImageResource(0);
                            mLLResult.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            deleteInsideVideoAfterCreateVideo();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else if (i == R.id.ll_pic) {
            MusicUtil.INSTANCE.playOpen();
            if (isCreating) return;
            isCreating = true;
            mTvImg.setText(mContext.getString(R.string.share_creating));
            // Stops the video tile's entrance animation so it can be hidden straight away.
            llVideo.clearAnimation();
            // 如果支持视频编码则执行不同的动画
            if (isSupportVideo) {
                clickCreateImage(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        createImage();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } else {
                createImage();
            }
        }
    }

    /**
     * 编码进行中时不关闭，否则执行退场动画
     */
    @Override
    public void dismiss() {
        // Closing is refused outright while encoding; otherwise the creation flag is cleared and
        // dismissAnim decides how the tiles leave.
        if (mEncodeVideo != null && mEncodeVideo.isStarted())
            return;
        isCreating = false;
        dismissAnim();
    }

    /**
     * 销毁
     */
    public void destroy() {
        // dismiss leaves the encoder alive, so this is the only place in the dialog where it is
        // released.
        if (mEncodeVideo != null) {
            mEncodeVideo.destroy();
        }
    }

    /**
     * 重置View
     */
    private void resetView() {
        // Undoes what the tap and result flows changed, namely scale, cleared icons, status texts,
        // progress area, success animation and bar progress, so the next show starts from the idle
        // layout; the video tile is restored only when supported, since otherwise it stays hidden.
        if (isSupportVideo) {
            llVideo.clearAnimation();
            mIvVideo.clearAnimation();

            mIvVideo.setScaleX(1);
            mIvVideo.setScaleY(1);
            mIvVideo.setImageResource(R.drawable.share_video);
            mTvVideo.setText(mContext.getString(R.string.share_activity_VIDEO));
        }

        llPic.clearAnimation();
        mIvImg.clearAnimation();

        mIvImg.setScaleX(1);
        mIvImg.setScaleY(1);
        mIvImg.setImageResource(R.drawable.share_img);
        mTvImg.setText(mContext.getString(R.string.share_activity_PIC));

        mLLResult.setVisibility(View.GONE);
        mLavAnim.setVisibility(View.GONE);
        mPathProgressBar.setHideText(false);
        mPathProgressBar.setProgress(0);
    }

    /**
     * Enlarges the picture tile like the video flow; the bar jumps straight to 100 because images
     * have no incremental progress, and at the end the host is asked to render the image, whose
     * path comes back through createImageResult.
     */
    private void createImage() {
        startScaleAnimation(mIvImg, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mIvImg.setImageResource(0);
                mPathProgressBar.setProgress(100);
                mLLResult.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mListener.onCreateImage(isSaveLocal);
            }
        });
    }

    /**
     * 图片创建完成后播放结果动画，并保存或分享图片
     *
     * @param imagePath 图片路径
     */
    public void createImageResult(String imagePath) {
        // For a local save this plays the success animation and closes after it; for a share it
        // starts closing at once while shareClick hands the file to the target app.
        startResultAnim(isSaveLocal, false);
        if (isSaveLocal) {
            StatisticalUtils.uMengEvent(mContext, "save");
            StatisticalUtils.uMengEvent(mContext, mContext.getString(R.string.umeng_SHARE_COUNT), "type", "图片", "tag", "local");
            SystemResSaveUtil.INSTANCE.saveLocalImg(mContext, imagePath);
        } else {
            // viewId is the share button id stored through setClickViewId.
            shareClick(viewId, mContext, imagePath);
        }


    }

    /**
     * Both setters forward straight to the encoder and throw if initVideo has not yet created it.
     */
    public void setBackgroundColor(BaseGradient baseGradient) {
        mEncodeVideo.setBackgroundColor(baseGradient);
    }

    public void setDrawNormalBg(boolean isDrawNormalBg) {
        mEncodeVideo.setDrawNormalBg(isDrawNormalBg);
    }

    /**
     * 显示弹框
     *
     * @param saveLocal 是否本机保存图片
     */
    public void show(boolean saveLocal) {
        // saveLocal is stored before checkSupport and the show animation, since getOutPath and the
        // result flow read it.
        isSaveLocal = saveLocal;
        super.show();
        // 检测编码是否支持
        mEncodeVideo.checkSupport();
        startShowAnim();
        mListener.onShareResDialogShow();
    }

    /**
     * 设置视频内容后显示弹框
     *
     * @param saveLocal 是否本机保存图片
     */
    public void show(boolean saveLocal, String imagePath) {
        // Hands the source image to the encoder before the dialog appears, so a later video tap
        // can encode from it.
        mEncodeVideo.createVideo(imagePath);
        show(saveLocal);

    }

    public int getClickViewId() {
        return viewId;
    }

    public void setClickViewId(int viewId) {
        this.viewId = viewId;
    }

    /**
     * Called only from dismiss; it gives up silently if either tile is still entering, leaving the
     * dialog open.
     */
    private void dismissAnim() {
        // 如果video动画没有执行完，或ll_pic动画没有执行完
        if ((llVideo.getAnimation() != null && !llVideo.getAnimation().hasEnded())
                || (llPic.getAnimation() != null && !llPic.getAnimation().hasEnded())) {
            return;
        }
        // 隐藏未完成动画前就应该隐藏的内容
        mTvVideo.setVisibility(View.INVISIBLE);
        mTvImg.setVisibility(View.INVISIBLE);
        Animation animation1;
        Animation animation2;
        // 如果video和pic都可见，那么执行退场动画
        if (llVideo.getVisibility() == View.VISIBLE && llPic.getVisibility() == View.VISIBLE) {
            animation1 = AnimationUtils.loadAnimation(mContext, R.anim.exit_to_bottom);
            animation1.setFillAfter(true);
            llVideo.startAnimation(animation1);
            llPic.startAnimation(animation1);
            animation2 = animation1;
        } else {// 只剩一个时，在居中位置向下退场
            // After a video tap only the video tile and the progress area remain; the tile drops
            // from its centred position while the result area drops with no horizontal shift, and
            // the listener goes on the result area's animation.
            if (llVideo.getVisibility() == View.VISIBLE) {
                if (getWindow() != null) {
                    // The shift keeps the tile at the window centre where the slide left it; for a
                    // 1080 px window and a tile at x 100 and 300 px wide, 540 - (100 + 150) = 290
                    // px.
                    animation1 = getExitTranslateAnimation(getWindow().getDecorView().getWidth() / 2 - (llVideo.getX() + llVideo.getWidth() / 2));
                    llVideo.startAnimation(animation1);
                    animation2 = getExitTranslateAnimation(0);
                    mLLResult.startAnimation(animation2);
                } else {
                    // Without a window no animation can be positioned, so both stay null and the
                    // branch below closes at once.
                    animation1 = null;
                    animation2 = null;
                }
            } else {
                // Picture-only case: the video tile is invisible after a picture tap or gone when
                // video is unsupported; the picture tile's own animation carries the listener.
                if (getWindow() != null) {
                    animation1 = getExitTranslateAnimation(getWindow().getDecorView().getWidth() / 2 - (llPic.getX() + llPic.getWidth() / 2));
                    llPic.startAnimation(animation1);
                    mLLResult.startAnimation(getExitTranslateAnimation(0));
                    animation2 = animation1;
                } else {
                    animation1 = null;
                    animation2 = null;
                }

            }
        }

        if (animation2 != null) {
            animation2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The isShowing check keeps a late animation end from closing twice;
                    // ShareResDialog.super.dismiss closes the window without re-entering the
                    // overriding dismiss, and resetView runs after it so the views change only
                    // once hidden.
                    if (isShowing()) {
                        ShareResDialog.super.dismiss();
                        resetView();
                        mListener.onShareResDialogDismiss();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            // Immediate path used when no exit animation could be built.
            resetView();
            super.dismiss();
            mListener.onShareResDialogDismiss();
        }

    }

    /**
     * 显示图片视频动画
     */
    private void startShowAnim() {
        // Clears any leftover animation on the video tile before deciding whether to show it.
        llVideo.clearAnimation();

        if (isSupportVideo) {
            llVideo.setVisibility(View.VISIBLE);
            Animation animation =
                    AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom);
            // The interpolator pulls the tile back, then overshoots its end point during the 600
            // ms entrance; the label appears only when the slide finishes.
            animation.setInterpolator(new AnticipateOvershootInterpolator());
            animation.setDuration(600);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mTvVideo.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            llVideo.startAnimation(animation);
        } else {
            llVideo.setVisibility(View.GONE);
        }


        Animation animation =
                AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom);
        animation.setInterpolator(new AnticipateOvershootInterpolator());
        animation.setDuration(600);
        // The 80 ms offset makes the picture tile trail the video tile; its label likewise waits
        // for the animation end.
        animation.setStartOffset(80);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTvImg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The picture tile is shown whatever isSupportVideo says.
        llPic.setVisibility(View.VISIBLE);
        llPic.startAnimation(animation);
    }

    /**
     * 播放创建结果动画
     */
    private void startResultAnim(boolean isDismiss, boolean isVideo) {
        // The parameter named isDismiss receives isSaveLocal from both callers: true plays the
        // success animation before closing, false closes straight away.
        if (isVideo) {
            mTvVideo.setText(mContext.getString(R.string.share_create_success));
        } else {
            mTvImg.setText(mContext.getString(R.string.share_create_success));
        }
        if (isDismiss) {
            mLavAnim.setVisibility(View.VISIBLE);
            // The first run loads the animation asset and calls this method again once it is
            // parsed, so the play branch below runs with a composition; if parsing fails the
            // dialog just closes.
            if (mLavAnim.getComposition() == null) {
                LottieAnimationUtil.parserJsonAnim(mContext, "anim/copy_done.json",
                        LottieAnimationView.CacheStrategy.Weak, new OnParserSubscriber<LottieComposition>() {
                            @Override
                            protected void onParserSuccess(LottieComposition result) {
                                mLavAnim.setComposition(result);
                                startResultAnim(true, isVideo);
                            }

                            @Override
                            protected void onParserFail(Throwable error) {
                                dismiss();
                            }
                        });
            } else {

                // The listener removes itself on end so plays in later shows do not stack
                // listeners, then closes the dialog one second after the animation finishes if it
                // is still open.
                mLavAnim.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mLavAnim.removeAnimatorListener(this);
                        mLavAnim.postDelayed(this::dismissIfShowing, 1000);
                    }

                    private void dismissIfShowing() {
                        if (isShowing()) {
                            dismiss();
                        }
                    }
                });
                // Hides the bar's text while the success animation plays.
                mPathProgressBar.setHideText(true);
                mLavAnim.playAnimation();
            }
        } else {
            dismiss();
        }
    }

    /**
     * Maps the stored share button id to a target app package and shares the file; an unmatched id
     * leaves tag empty, sends no count event and returns false.
     */
    private boolean shareClick(int viewId, Context mContext, String path) {
        String umengEvent = "";
        String tag = "";
        String shareContent;
        // Whether the path contains "mp4" selects which of two event tokens is sent, and later
        // labels the count event as video or image.
        StatisticalUtils.adjustEvent(path.contains("mp4") ? "gk4qhs" : "k6ol5f"); // 发送分享按钮点击

        shareContent = mContext.getString(R.string.share_tip);
        boolean result = false;
        // Two branches also send dedicated events before sharing; every matched branch sends the
        // common share count below.
        if (viewId == R.id.iv_share_face) {
            tag = "Facebook";
            umengEvent = "Share_Facebook";
            StatisticalUtils.uMengEvent(mContext, umengEvent);
            StatisticalUtils.adjustEvent("48omz0");
            result = shareTo("com.facebook.katana", shareContent, path);
        } else if (viewId == R.id.iv_share_twi) {
            tag = "Twitter";
            result = shareTo("com.twitter.android", shareContent, path);
        } else if (viewId == R.id.iv_share_ins) {
            tag = "Instagram";
            umengEvent = "Share_Instagram";
            StatisticalUtils.uMengEvent(mContext, umengEvent);
            StatisticalUtils.adjustEvent("p2khsh");
            result = shareTo("com.instagram.android", shareContent, path);
        } else if (viewId == R.id.iv_share_more) {
            tag = "Order";
            // A null package is passed for the generic option, leaving the choice of target to
            // ShareUtil.
            result = shareTo(null, shareContent, path);
        }
        if (!TextUtils.isEmpty(tag)) {
            StatisticalUtils.uMengEvent(mContext,
                    mContext.getString(R.string.umeng_SHARE_COUNT),
                    "type", path.contains("mp4") ? "视频" : "图片",
                    "tag", tag);
        }
        return result;
    }


    /**
     * Chooses image or video sharing from the extension found anywhere in the lower-cased path,
     * e.g. "clip.MP4" goes to shareVideo; empty paths or other extensions return false without
     * sharing.
     */
    private boolean shareTo(String pkg, String content, String path) {
        if (!TextUtils.isEmpty(path)) {
            if (path.toLowerCase().contains(".jpg") ||
                    path.toLowerCase().contains(".png")) {
                return ShareUtil.INSTANCE.shareImage(mContext, pkg,
                        "com.inpoly.lowpoly.polyart.puzzle.provider", content, path);
            } else if (path.toLowerCase().contains(".mp4")) {
                return ShareUtil.INSTANCE.shareVideo(mContext, pkg,
                        "com.inpoly.lowpoly.polyart.puzzle.provider", content, path);
            }
        }
        return false;

    }

    /**
     * Hides the picture tile and its label, then slides the video tile sideways so its centre
     * meets the window centre; with no window neither the slide nor the chained listener runs.
     */
    private void clickCreateVideo(Animation.AnimationListener animListener) {
        llPic.setVisibility(View.INVISIBLE);
        mTvImg.setVisibility(View.GONE);

        if (getWindow() != null) {
            float right = getWindow().getDecorView().getWidth() / 2
                    - llVideo.getX() - llVideo.getWidth() / 2;
            llVideo.startAnimation(getTranslateAnimation(right, animListener));
        }
    }

    /**
     * Grows the view from normal size to about 1.395 times over 200 ms, writing the value to both
     * axes each frame; the caller's listener hooks the start and end.
     */
    private void startScaleAnimation(View view, Animator.AnimatorListener listener) {
        ValueAnimator anim = ValueAnimator.ofFloat(1, 1.3953488f);
        anim.setDuration(200);
        anim.addUpdateListener(animation -> {
            view.setScaleX((float) animation.getAnimatedValue());
            view.setScaleY((float) animation.getAnimatedValue());
            //刷新视图
            view.requestLayout();
        });
        anim.addListener(listener);
        anim.start();
    }

    /**
     * Mirror of clickCreateVideo for the picture tile; INVISIBLE hides the video tile while
     * keeping its space in the layout.
     */
    private void clickCreateImage(Animation.AnimationListener animListener) {
        // 未编码开始前如果视频还没有执行完，则终止视频动画
        if (llVideo.getVisibility() == View.VISIBLE) {
            llVideo.setVisibility(View.INVISIBLE);
        }
        mTvVideo.setVisibility(View.GONE);

        if (getWindow() != null) {
            // Same centring formula; for a tile right of centre the value is negative and the
            // slide goes left.
            float left = (getWindow().getDecorView().getWidth() / 2
                    - llPic.getX() - llPic.getWidth() / 2);
            llPic.startAnimation(getTranslateAnimation(left, animListener));
        }
    }

    /**
     * 获得退场动画
     */
    private Animation getExitTranslateAnimation(float toX) {
        // Holds x at toX throughout and moves y from one own height below to one parent height
        // below, so the view leaves through the bottom in 200 ms and, with fill-after, stays
        // there.
        Animation bottomAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, toX,
                Animation.ABSOLUTE, toX,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f);
        bottomAnimation.setDuration(200);
        bottomAnimation.setInterpolator(new LinearInterpolator());
        bottomAnimation.setFillAfter(true);
        return bottomAnimation;
    }

    /**
     * Wires encoder callbacks to the dialog; the callbacks that touch views check isShowing, so
     * events arriving after closing leave the UI alone.
     */
    private void initVideo() {
        mEncodeVideo = new EncodeVideo(mContext, new EncodeVideo.OnCreateVideoListener() {
            @Override
            public void onSupportEncode(boolean isSupport) {
                // 视频编码是否支持
                isSupportVideo = isSupport;
            }

            @Override
            public void onEncodeStart() {
                if (isShowing()) {
                    mLLResult.setVisibility(View.VISIBLE);
                    // Outside taps are disabled for the duration of the encode and enabled again
                    // on end or error.
                    setCanceledOnTouchOutside(false);
                    mPathProgressBar.setProgress(0);
                }
            }

            @Override
            public void onProgressChange(float progress) {
                if (isShowing()) {
                    mPathProgressBar.setProgress(progress);
                }
            }

            // The result animation runs only while visible, but the file is still saved or shared
            // even if the dialog already closed; an empty path skips both.
            @Override
            public void onEncodeEnd(String path) {
                if (isShowing()) {
                    setCanceledOnTouchOutside(true);
                    startResultAnim(isSaveLocal, true);
                }
                if (!TextUtils.isEmpty(path)) {
                    if (isSaveLocal) {
                        SystemResSaveUtil.INSTANCE.saveLocalVideo(mContext, path);
                    } else {
                        shareClick(viewId, mContext, path);
                    }

                }
            }

            @Override
            public void onEncodeError(Throwable throwable) {
                // The flag is cleared even when hidden so the next show accepts taps; when visible
                // a short toast appears and the dialog closes.
                isCreating = false;
                if (isShowing()) {
                    setCanceledOnTouchOutside(true);
                    Toast.makeText(mContext, R.string.dialog_tip_video_error,
                            Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }

            @Override
            public String getOutPath() {
                // Each encode writes a new file named by a random UUID, into the public video
                // folder when saving locally, otherwise into the internal share folder that is
                // emptied before the next encode.
                if (isSaveLocal) {
                    return EWPathUtil.getExternalVideoPath() + File.separator + UUID.randomUUID().toString() + ".mp4";
                } else {
                    return EWPathUtil.getInsideShareVideoPath() + File.separator + UUID.randomUUID().toString() + ".mp4";
                }
            }
        });

    }


    /**
     * Registers the file in the MediaStore video table and broadcasts a scan for the returned uri;
     * if that throws, it falls back to a scan broadcast for the plain file uri.
     */
    private void saveLocalVideo(String videoPath) {
        File file = new File(videoPath);
        Uri uri;
        try {
            ContentResolver localContentResolver = mContext.getContentResolver();
            ContentValues localContentValues = getVideoContentValues(mContext, file, System.currentTimeMillis());
            uri = localContentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, localContentValues);
            mContext.sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (Exception localException) {
            localException.printStackTrace();
            mContext.sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(videoPath))));

        }
    }

    /**
     * Same pattern for images, with the values built by getImageContentValues.
     */
    private void saveLocalImg(String filePath) {
        // 把文件插入到系统图库
        File file = new File(filePath);
        try {
            Uri uri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, getImageContentValues(file));
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (Exception e) {
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
    }

    /**
     * Title and description are built from the app's name; the file path goes into the DATA column
     * and the MIME type is fixed to image/png.
     */
    private ContentValues getImageContentValues(File file) {
        String appName = PackageUtil.INSTANCE.getAppName(mContext);
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(MediaStore.Images.Media.TITLE, appName + " image");
        localContentValues.put(MediaStore.Images.ImageColumns.DATA, file.getPath());
        localContentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        localContentValues.put(MediaStore.Images.Media.DESCRIPTION, appName + " Gaming image.");
        return localContentValues;
    }

    /**
     * The one timestamp argument fills the taken, modified and added columns alike; SIZE comes
     * from File.length, which is 0 for a missing file.
     */
    private static ContentValues getVideoContentValues(Context paramContext, File paramFile, long paramLong) {
        String appName = PackageUtil.INSTANCE.getAppName(paramContext);
        ContentValues localContentValues = new ContentValues();
        localContentValues.put(MediaStore.Video.Media.TITLE, appName + " Video");
        localContentValues.put(MediaStore.Video.Media.DISPLAY_NAME, paramFile.getName());
        localContentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        localContentValues.put(MediaStore.Video.Media.DESCRIPTION, appName + " Gaming Video.");
        localContentValues.put(MediaStore.Video.Media.DATE_TAKEN, paramLong);
        localContentValues.put(MediaStore.Video.Media.DATE_MODIFIED, paramLong);
        localContentValues.put(MediaStore.Video.Media.DATE_ADDED, paramLong);
        localContentValues.put(MediaStore.Video.Media.DATA, paramFile.getAbsolutePath());
        localContentValues.put(MediaStore.Video.Media.SIZE, paramFile.length());
        return localContentValues;
    }


    /**
     * Slides sideways by toX pixels from the view's current place, with no vertical movement, over
     * 200 ms; fill-after keeps the view drawn at the end point, and a null listener is simply not
     * attached.
     */
    private Animation getTranslateAnimation(float toX, Animation.AnimationListener listener) {
        Animation bottomAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, toX,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        bottomAnimation.setDuration(200);
        bottomAnimation.setInterpolator(new LinearInterpolator());
        bottomAnimation.setFillAfter(true);
        if (listener != null) {
            bottomAnimation.setAnimationListener(listener);
        }
        return bottomAnimation;
    }

    /**
     * Implemented by the host: the first two follow the dialog's visibility, and onCreateImage
     * asks for the still image, whose finished path createImageResult accepts.
     */
    public interface OnShareResDialogListener {
        void onShareResDialogShow();

        void onShareResDialogDismiss();

        void onCreateImage(boolean isSaveLocal);
    }
}
