/*
 * Share page for a play key: show loops the GameVideoView for that key, and the share buttons
 * check the target app and the storage or media-image permission before opening ShareResDialog.
 * The dialog calls back onCreateImage, which renders the saved SVG regions into a square PNG
 * inside an RxJavaCreate subscribe, adds a watermark for non-subscribers and passes the path back
 * to the dialog. The copy button puts a text on the clipboard and runs a width and Lottie
 * animation chain through three package-private listener classes, which reach this view's fields
 * through static accessors. The underlay checkbox state is shared by the video, the dialog and the
 * image renderer.
 */
package com.ixtafen.color.crystal.zaldelia.ui.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.ixtafen.color.crystal.zaldelia.MainApplication;
import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.view.BaseFakeView;
import com.ixtafen.color.crystal.zaldelia.base.view.FakeViewParentLayout;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.color.crystal.zaldelia.database.dao.PlayInfoSQLHelper;
import com.ixtafen.color.crystal.zaldelia.database.obj.PlayInfoBean;
import com.ixtafen.color.crystal.zaldelia.game.database.PlayDBUtil;
import com.ixtafen.color.crystal.zaldelia.game.model.SvgPlayData;
import com.ixtafen.color.crystal.zaldelia.game.ui.dialog.ShareResDialog;
import com.ixtafen.color.crystal.zaldelia.game.ui.view.GameVideoView;
import com.ixtafen.color.crystal.zaldelia.game.ui.view.ToastView;
import com.ixtafen.color.crystal.zaldelia.game.utils.DrawAnyUtils;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.MainIView;
import com.ixtafen.color.crystal.zaldelia.utils.EWPathUtil;
import com.ixtafen.color.crystal.zaldelia.utils.MusicUtil;
import com.ixtafen.color.crystal.zaldelia.utils.PackageUtil;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;
import com.zaldelia.svg.factory.utils.svg.SvgParserUtils;
import com.zaldelia.utils.AddWatermarkUtil;
import com.zaldelia.utils.BitmapUtils;
import com.zaldelia.utils.CopyUtils;
import com.zaldelia.utils.FileUtils;
import com.zaldelia.utils.LogUtils;
import com.zaldelia.utils.LottieAnimationUtil;
import com.zaldelia.utils.MatrixUtils;
import com.zaldelia.utils.OnParserSubscriber;
import com.zaldelia.utils.PackageUtils;
import com.zaldelia.utils.PermissionUtil;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.ThumbnailUtil;
import com.zaldelia.utils.ViewAnimatorUtil;
import com.zaldelia.utils.WindowUtil;
import com.zaldelia.utils.rxjava.RxJavaCreate;
import com.google.android.material.snackbar.Snackbar;
import com.safedk.android.utils.Logger;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareView extends BaseFakeView implements ShareResDialog.OnShareResDialogListener {

    public interface OnShareViewListener {
        void onShareShow();

        void onShareDismiss();
    }

    /**
     * The content is shifted vertically by H*2/3/2 - (H - h)/2, where H is the screen height and h
     * the recycler dimension, then scaled to 80% around (screen width / 2, H/3); for example H =
     * 1800 and h = 600 give a shift of 600 - 600 = 0, so only the scale applies.
     */
    public static Matrix getShareMatrix() {
        Matrix m = new Matrix();

        int h = MainApplication.getAppContext().getResources().getDimensionPixelOffset(R.dimen.activity_draw_recycler_view_height);

        m.setTranslate(0, ((float) ScreenUtils.getScreenHeight() * 2 / 3.f) / 2 - (ScreenUtils.getScreenHeight() - h) / 2);
        m.postScale(0.8f, 0.8f, ScreenUtils.getScreenWidth() / 2, (float) ScreenUtils.getScreenHeight() * 2 / 3.f / 2);

        return m;
    }

    private AppCompatTextView tv_copy;
    private GameVideoView mVideoView;
    private ToastView mToastView;
    private ShareResDialog shareResDialog;

    private LottieAnimationView mLavCopyAnim;
    private View mLLCopyResult;
    private View mRlCopyRoot;
    private View mViewCopyAnim;
    private View mViewTop, mViewBottom;

    private AppCompatCheckBox sc_see;

    private View ll_index;

    /**
     * When true, drawThumbnail outlines the unfilled regions; the sc_see click passes the same
     * value to the video and the dialog.
     */
    private boolean isDrawNormalBg = true;

    private String mPlayKey;
    /**
     * Blur radius and downward offset, in pixels, of the shadow under filled regions in the share
     * image.
     */
    private static final float SHADOW_SIZE = ScreenUtils.dip2px(8f);
    /**
     * Alpha, out of 255, passed to the shader only in the shadow pass of drawThumbnail.
     */
    private static final int SHADOW_ALPHA = 153;
    private static final int FRAGMENT_ALPHA_MIN = 127;

    /**
     * Request code that onShareClick sends with the permission request and that
     * onRequestPermissionsResult matches.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Copy-area widths in pixels, measured once by the layout listener in onInitListener; both
     * stay 0 until that listener runs.
     */
    private int mCopyResultTipWidth;
    private int mCopyTipWidth;
    /**
     * Set from the start of a copy chain until CopyResetListener clears it; copyResultAnim returns
     * at once while it is set, so repeated taps don't stack animations.
     */
    private boolean isCopies = false;
    private MainIView mMainIView;

    /**
     * mMainIView must not be null, because onDismiss calls it every time and dismiss can call it
     * too.
     */
    public ShareView(@NonNull Context context, @NonNull FakeViewParentLayout parent, MainIView mMainIView) {
        super(context, parent);
        this.mMainIView = mMainIView;
        setContentView(R.layout.share_view);
    }

    /**
     * Package-private accessors for the copy-animation listener classes, which take the view as a
     * parameter to reach these fields.
     */
    static View getCopyResultView(ShareView view) {
        return view.mLLCopyResult;
    }

    static AppCompatTextView getCopyTextView(ShareView view) {
        return view.tv_copy;
    }

    static void setCopies(ShareView view, boolean isCopies) {
        view.isCopies = isCopies;
    }

    static LottieAnimationView getCopyAnimation(ShareView view) {
        return view.mLavCopyAnim;
    }

    static void runCopyAnim(ShareView view, float startWidth, float endWidth, Animator.AnimatorListener listener) {
        view.startCopyAnim(startWidth, endWidth, listener);
    }

    static int getCopyResultTipWidth(ShareView view) {
        return view.mCopyResultTipWidth;
    }

    static int getCopyTipWidth(ShareView view) {
        return view.mCopyTipWidth;
    }


    /**
     * Renders the SVG saved at jsonPath into a square PNG at filePath, with the smaller of
     * viewWidth and viewHeight as its side. It returns without writing when jsonPath is empty or
     * the JSON has no svg key, and a JSONException or OutOfMemoryError before saving also ends it
     * without a file. The finally block recycles the bitmap, which is still null if the method
     * stops before creating it.
     */
    private void createShareImage(String filePath, String jsonPath, String playKey, int viewWidth, int viewHeight) {
        if (TextUtils.isEmpty(jsonPath)) {
            return;
        }
        float wh = Math.min(viewWidth, viewHeight);
        Bitmap bitmap = null;
        try {
            JSONObject jsonObject = new JSONObject(FileUtils.readFile(jsonPath));

            if (!jsonObject.has("svg")) {
                return;
            }

            Matrix mMatrix = new Matrix();
            // The box defaults to 500 x 500 without a boxSize entry, and jsonToBoxSize gets the
            // same values as its fallbacks.
            float[] boxSize = new float[]{500, 500};
            if (jsonObject.has("boxSize")) {
                boxSize = SvgParserUtils.jsonToBoxSize(jsonObject.getString("boxSize"), 500, 500);
            }
            //加载水印图片
            BitmapFactory.Options option = new BitmapFactory.Options();
            // A bounds-only decode reads the logo's height without allocating its pixels.
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(MainApplication.getAppContext().getResources(), R.drawable.share_logo, option);
            // The second size passed is wh minus two bands, each band being 2 * WATER_SPACE plus
            // the logo height, and the matrix is then shifted down by one band; for example wh =
            // 1080 and a 100 px band give a size of 880 and a shift of 100.
            MatrixUtils.setAdapterMatrix(mMatrix, boxSize, wh, wh - (AddWatermarkUtil.WATER_SPACE * 2 + option.outHeight) * 2);
            mMatrix.postTranslate(0, (AddWatermarkUtil.WATER_SPACE * 2 + option.outHeight));

            // The matrix goes into parsing, and drawThumbnail draws the returned paths with no
            // further transform.
            Map<Integer, SvgBaseBean> map = SvgParserUtils.parserSvg(jsonObject.getInt("version"), jsonObject.getString("svg"), mMatrix);

            bitmap = Bitmap.createBitmap((int) wh, (int) wh, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStrokeCap(Paint.Cap.ROUND);           //设置线冒样式, 取值: Cap.SQUARE-方形线帽, Cap.ROUND-圆形线帽, Cap.BUTT-无线帽
            mPaint.setStrokeJoin(Paint.Join.ROUND);         //设置画笔拐角风格, 取值: Join.Miter-斜接, Join.BEVEL-斜角, Join.ROUND-圆角
            mPaint.setFilterBitmap(true);             //是否对位图进行滤波处理
            Map<Integer, Integer> regionData = getMergeData(map, playKey);
            drawThumbnail(canvas, map, regionData, mPaint);
            boolean isSubscribe = (Boolean) SPConfig.IS_SUBSCRIBE.value();
            // Only non-subscribers get the logo, and the bitmap that addWatermark returns is the
            // one saved and later recycled.
            if (!isSubscribe) {
                //加水印
                Bitmap water = BitmapFactory.decodeResource(MainApplication.getAppContext().getResources(), R.drawable.share_logo);
                bitmap = AddWatermarkUtil.addWatermark(bitmap, water);
                BitmapUtils.recycle(water);
            }
            ThumbnailUtil.conversionFile(bitmap, Bitmap.CompressFormat.PNG, 100, filePath);
        } catch (JSONException | OutOfMemoryError e) {
            // 生成失败时不保存图片
        } finally {
            BitmapUtils.recycle(bitmap);
        }
    }


    /**
     * 绘制缩略图
     */
    private void drawThumbnail(Canvas cr, Map<Integer, SvgBaseBean> map, Map<Integer, Integer> regionData, Paint mPaintFill) {
        // The bitmap is painted white first. When isDrawNormalBg is set, black 3 px outlines are
        // drawn for regions not in regionData, followed by three passes over the regionData
        // regions in their map order. Every regionData key must exist in map, and getMergeData
        // makes sure of that.
        cr.drawColor(0xFFFFFFFF);
        if (isDrawNormalBg) {
            mPaintFill.setColor(0xFF000000);
            mPaintFill.setStyle(Paint.Style.STROKE);
            mPaintFill.setStrokeWidth(3f);
            for (Integer i : map.keySet()) {
                if (!regionData.containsKey(i)) {
                    cr.drawPath(map.get(i).getPath(), mPaintFill);
                }
            }
        }


        mPaintFill.setStyle(Paint.Style.FILL);
        for (Integer i : regionData.keySet()) {
            // Shadow pass: this overload also receives SHADOW_ALPHA, and the shadow layer below
            // takes the paint colour that the shader call leaves and is offset SHADOW_SIZE
            // downward.
            DrawAnyUtils.setPaintShader(null, mPaintFill, map.get(i).getBaseGradient(), SHADOW_ALPHA);
            mPaintFill.setShadowLayer(SHADOW_SIZE, 0, SHADOW_SIZE, mPaintFill.getColor());
            cr.drawPath(map.get(i).getPath(), mPaintFill);
        }
        // The shadow layer is cleared so that the next two passes cast no shadow.
        mPaintFill.setShadowLayer(0, 0, 0, 0);

        // A 1.5 px stroke centred on each path spreads the fill 0.75 px past the path edge.
        mPaintFill.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintFill.setStrokeWidth(1.5f);
        for (Integer i : regionData.keySet()) {
            DrawAnyUtils.setPaintShader(null, mPaintFill, map.get(i).getBaseGradient());
            cr.drawPath(map.get(i).getPath(), mPaintFill);
        }

        // The last plain fill covers everything the earlier passes put inside each path, so only
        // the stroke spread and the shadow stay visible outside it.
        mPaintFill.setStyle(Paint.Style.FILL);
        for (Integer i : regionData.keySet()) {
            DrawAnyUtils.setPaintShader(null, mPaintFill, map.get(i).getBaseGradient());
            cr.drawPath(map.get(i).getPath(), mPaintFill);
        }
        mPaintFill.setShader(null);
    }

    /**
     * Collects the filled region ids from the saved play data: each id in mergeKeys that also
     * exists in svgData, in mergeKeys order, mapped to itself, with duplicates collapsed. Missing
     * data or a null mergeKeys gives an empty map, and then drawThumbnail draws only outlines, or
     * plain white when the underlay is off.
     */
    private Map<Integer, Integer> getMergeData(Map<Integer, SvgBaseBean> svgData, String playKey) {
        SvgPlayData data = PlayDBUtil.read(playKey);
        Map<Integer, Integer> regionData = new LinkedHashMap<>();
        if (data != null && data.mergeKeys != null) {
            for (Integer key : data.mergeKeys) {
                if (svgData.containsKey(key)) {
                    regionData.put(key, key);
                }
            }
        }
        return regionData;
    }

    /**
     * A tap while a chain is running still copies the text but doesn't restart the animation.
     */
    private void onClickCopy() {
        CopyUtils.copyContent(mContext, mContext.getString(R.string.share_copy_content));
        copyResultAnim();
    }

    /**
     * The tag is '#' plus the app name, and the span colours it from its first occurrence in the
     * formatted text; the layout listener in onInitListener waits for this non-empty text before
     * it measures.
     */
    private void setCopyText() {
        String copyKey = "#" + PackageUtil.INSTANCE.getAppName(mContext);
        String tipStr = String.format(Locale.getDefault(), mContext.getString(R.string.share_click_copy), copyKey);
        SpannableString sp = new SpannableString(tipStr);
        int start = tipStr.indexOf(copyKey);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#6E26FF")), start, start + copyKey.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_copy.setText(sp);
    }

    /**
     * Starts the chain ShareCopyAnimListener, CopyResultDelayListener, CopyResetListener by
     * widening the copy area from mCopyTipWidth to mCopyResultTipWidth. If the Lottie composition
     * isn't loaded yet, copy_done.json is parsed first, and the success callback clears isCopies
     * just before calling this method again so the guard lets that second call through.
     */
    private void copyResultAnim() {
        if (isCopies)
            return;
        isCopies = true;
        LottieComposition composition = mLavCopyAnim.getComposition();
        if (composition == null) {
            LottieAnimationUtil.parserJsonAnim(mContext, "anim/copy_done.json", LottieAnimationView.CacheStrategy.Weak, new OnParserSubscriber<LottieComposition>() {
                @Override
                protected void onParserSuccess(LottieComposition composition) {
                    mLavCopyAnim.setComposition(composition);
                    isCopies = false;
                    copyResultAnim();

                }

                @Override
                protected void onParserFail(Throwable e) {

                }
            });
        } else {
            int startWidth = mCopyTipWidth;
            int endWidth = mCopyResultTipWidth;
            startCopyAnim(startWidth, endWidth, new ShareCopyAnimListener(this));
        }
    }

    /**
     * The dialog stays null until onInitData has created it, hence the check.
     */
    protected void onDestroy() {
        mVideoView.destroy();
        if (shareResDialog != null) {
            shareResDialog.destroy();
        }
    }

    /**
     * rl_top gets its height fixed by fixPageMenuHeight and is also kept as mViewTop for the
     * top-bar animation.
     */
    @Override
    protected void onFindView() {
        WindowUtil.INSTANCE.fixPageMenuHeight(findViewById(R.id.rl_top));
        WindowUtil.INSTANCE.fixPageMenuHeight(findViewById(R.id.g_video_view));
        ll_index = findViewById(R.id.ll_index);
        mVideoView = (GameVideoView) findViewById(R.id.g_video_view);
        sc_see = (AppCompatCheckBox) findViewById(R.id.sc_see);
        tv_copy = (AppCompatTextView) findViewById(R.id.tv_tap);
        mLavCopyAnim = (LottieAnimationView) findViewById(R.id.lav_anim);
        mLLCopyResult = findViewById(R.id.ll_copy_result);
        mRlCopyRoot = findViewById(R.id.rl_copy);
        mViewCopyAnim = findViewById(R.id.v_anim);
        mViewTop = findViewById(R.id.rl_top);
        mViewBottom = findViewById(R.id.ll_share_to);
    }

    /**
     * The dialog gets this view as its listener for onShareResDialogShow, onShareResDialogDismiss
     * and onCreateImage.
     */
    @Override
    protected void onInitData() {
        shareResDialog = new ShareResDialog(mContext, this);
    }

    @Override
    protected void onInitListener() {
        // Measures the copy widths over two layouts. On the first, tv_copy is still empty, so the
        // root width is recorded and setCopyText is posted to run after this pass. On the next
        // layout with text, the tip width is the text width plus the root width, and the result
        // width is the root width plus 45 dp plus the text width scaled by the length of
        // share_copy_success over the length of the tip text. For example a root of 100, 400 px of
        // text over 20 characters, 10 success characters and 45 dp = 135 px give a result of 435
        // and a tip of 500.
        tv_copy.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            // Kept between the two calls so that the second call can add the width recorded by the
            // first.
            int rootWidth;

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (TextUtils.isEmpty(tv_copy.getText())) {
                    rootWidth = mRlCopyRoot.getWidth();
                    tv_copy.post(this::refreshCopyTextLater);
                } else {
                    if (!TextUtils.isEmpty(tv_copy.getText())) {
                        mCopyTipWidth = tv_copy.getWidth();
                        int kwTipLen = tv_copy.getText().length();
                        int srTipLen = mContext.getString(R.string.share_copy_success).length();
                        mCopyResultTipWidth = (int) (rootWidth + ScreenUtils.dip2px(45) + mCopyTipWidth * 1f * ((srTipLen * 1f) / (kwTipLen * 1f)));
                        // The tip width is reassigned only after the result width has used the
                        // bare text width.
                        mCopyTipWidth = mCopyTipWidth + rootWidth;

                        // v_anim starts at the tip width, which is the start value of
                        // copyResultAnim; the listener then removes itself so the widths are
                        // measured only once.
                        setCopyAnimWidth(mCopyTipWidth);
                        tv_copy.removeOnLayoutChangeListener(this);
                    }
                }
            }

            private void refreshCopyTextLater() {
                setCopyText();
            }
        });

        // onUnDoubleClickView branches on these same ids.
        addClickListener(new int[]{R.id.iv_back, R.id.rl_copy, R.id.iv_share_ins, R.id.sc_see, R.id.iv_share_face, R.id.iv_share_local, R.id.iv_share_more});
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.rl_copy), 0.95f);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.iv_share_ins), 0.95f);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.iv_share_local),0.95f);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.iv_share_more), 0.95f);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.iv_share_face), 0.95f);
    }

    public void onPause() {
        mVideoView.pause();
    }

    /**
     * Finishes a share that onShareClick had to delay for permission. The dialog opens if the
     * first result grants WRITE_EXTERNAL_STORAGE or, on API 23 and later, if either
     * WRITE_EXTERNAL_STORAGE or READ_MEDIA_IMAGES is granted now; the local flag comes from the
     * click id that was stored before the request. Otherwise, when the system wouldn't show a
     * rationale for the permission used on this API level, a Snackbar offers this app's details
     * page in Settings; when it would, nothing happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                if (permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (PermissionUtil.isGranted(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) || PermissionUtil.isGranted(mContext, Manifest.permission.READ_MEDIA_IMAGES)))) {
                    if (shareResDialog != null) {
                        shareResDialog.show(
                                shareResDialog.getClickViewId() == R.id.iv_share_local,
                                mPlayKey
                        );
                    }
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Snackbar.make(ll_index, mContext.getString(R.string.shape_permissions_tip), Snackbar.LENGTH_LONG)
                            .setAction(mContext.getString(R.string.shape_setting), view -> {
                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package scheme with this package name selects this app's own
                                // details page.
                                Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
                                intent.setData(uri);
                                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(mContext, intent);
                            }).show();
                }
                break;
        }
    }

    public void onResume() {
        mVideoView.rePlay();
    }

    /**
     * The video stops while the share dialog is showing and plays again when the dialog closes.
     */
    @Override
    public void onShareResDialogDismiss() {
        mVideoView.play();
    }

    @Override
    public void onShareResDialogShow() {
        mVideoView.stop();
    }

    @Override
    protected void onUnDoubleClickView(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_back) {
            MusicUtil.INSTANCE.playClose();
            dismiss();
        } else if (viewId == R.id.rl_copy) {
            //复制点击
            MusicUtil.INSTANCE.playOpen();
            onClickCopy();
        } else if (viewId == R.id.sc_see) {
            //查看底图
            MusicUtil.INSTANCE.playOpen();
            // The checkbox state after the click becomes the underlay flag for the video, the
            // dialog and the next generated image.
            boolean isChecked = sc_see.isChecked();
            isDrawNormalBg = isChecked;
            mVideoView.setDrawNormalBg(isDrawNormalBg);
            shareResDialog.setDrawNormalBg(isDrawNormalBg);

            // The toast view is made on first use and dismissed in dismiss.
            if (mToastView == null) {
                mToastView = new ToastView(mContext, ll_index);
            }

            String message = mContext.getString(isChecked ? R.string.share_open_underlay : R.string.share_close_underlay);
            mToastView.show(message);
        } else if (viewId == R.id.iv_share_ins
                || viewId == R.id.iv_share_face
                || viewId == R.id.iv_share_local
                || viewId == R.id.iv_share_more) {
            //分享
            MusicUtil.INSTANCE.playOpen();
            onShareClick(view);
        }
    }

    /**
     * For ids that set a package name, a missing app gets a toast and the share stops there; the
     * local and more buttons set no package and skip that check.
     */
    private void onShareClick(View view) {
        String pkName = null;
        int tipId = 0;

        if (view.getId() == R.id.iv_share_face) {
            pkName = "com.facebook.katana";
            tipId = R.string.toast_share_facebook_not_install;
        } else if (view.getId() == R.id.iv_share_twi) {
            pkName = "com.twitter.android";
            tipId = R.string.toast_share_twi_not_install;

        } else if (view.getId() == R.id.iv_share_ins) {
            pkName = "com.instagram.android";
            tipId = R.string.toast_share_instagram_not_install;
        }

        if (!TextUtils.isEmpty(pkName) && !PackageUtils.existsPackage(mContext, pkName)) {
            Toast.makeText(mContext, mContext.getString(tipId), Toast.LENGTH_SHORT).show();
            return;
        }

        // Stored on the dialog so that onRequestPermissionsResult can tell a local save from a
        // share after the permission request.
        shareResDialog.setClickViewId(view.getId());

        String permission;
        // API 33 and later check READ_MEDIA_IMAGES and earlier levels WRITE_EXTERNAL_STORAGE,
        // which is the same split as the rationale check in onRequestPermissionsResult.
        if(Build.VERSION.SDK_INT < 33){
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }else{
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        }

        // 检查是否有权限
        if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
            // The cast requires mContext to be an Activity, and the answer comes back to
            // onRequestPermissionsResult with REQUEST_EXTERNAL_STORAGE.
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{permission}, REQUEST_EXTERNAL_STORAGE);
        } else {
            shareResDialog.show(view.getId() == R.id.iv_share_local, mPlayKey);
        }
    }

    /**
     * A local save goes to the external image directory and any other image to the inside share
     * directory, each under a fresh UUID name so no two images share a path.
     */
    @Override
    public void onCreateImage(boolean isLocal) {
        String filePath;
        if (isLocal) {
            filePath = EWPathUtil.getExternalImagePath() + File.separator + UUID.randomUUID().toString() + ".png";
        } else {
            filePath = EWPathUtil.getInsideShareImagePath() + File.separator + UUID.randomUUID().toString() + ".png";
        }
        new RxJavaCreate() {
            @Override
            public void subscribe(ObservableEmitter e) {
                //删除上次生成的图片
                FileUtils.recursiveFile(EWPathUtil.getInsideShareImagePath(), file -> {
                    if (!file.delete()) {
                        LogUtils.err("onCreateImage", file.getPath() + " delete fail!!");
                    }
                });


                // filePath is emitted even when no image was written, whether because there is no
                // play info or because createShareImage returned early or failed.
                PlayInfoBean bean = PlayInfoSQLHelper.getInstance().getPlayInfo(mPlayKey);
                if (bean != null) {
                    createShareImage(filePath, bean.svgPath, mPlayKey, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
                }
                e.onNext(filePath);
            }

            public void dispatchImageResult(String filePath) {
                shareResDialog.createImageResult(filePath);
            }

            @Override
            public void onNext(@NonNull Object o) {
                dispatchImageResult((String) o);
            }
        };
    }

    /**
     * An interstitial is requested only when the completion count is above 1 and no rate prompt is
     * showing, and this happens before the base dismiss.
     */
    @Override
    public boolean dismiss() {
        if (mToastView != null)
            mToastView.dismiss();
        if ((Integer) SPConfig.POLY_PRESENT_VERSION_COMPLETE_COUNT.value() > 1 && !mMainIView.isShowRate()) {
            mMainIView.onReallyShowInterstitial();
        }
        return super.dismiss();
    }

    /**
     * mPlayKey is kept for onCreateImage and for the permission result, and every show resets the
     * underlay to on.
     */
    public void show(String mPlayKey) {
        this.mPlayKey = mPlayKey;
        mVideoView.setContentGravity(-1);
        // The checkbox and isDrawNormalBg are reset to checked on every show.
        sc_see.setChecked(true);
        isDrawNormalBg = true;
        mVideoView.setDrawNormalBg(isDrawNormalBg);
        shareResDialog.setDrawNormalBg(isDrawNormalBg);
        // This play info picks the back button icon below: close when isDone is set, back
        // otherwise, including when no info exists.
        PlayInfoBean infoBean = PlayInfoSQLHelper.getInstance().getPlayInfo(mPlayKey);
        ((AppCompatImageView) findViewById(R.id.iv_back)).setImageResource(infoBean != null && infoBean.isDone ? R.drawable.close_black : R.drawable.back_black);
        super.show();
        // The video gets its config, loop flag and delayed start after the base show, and the bars
        // then enter over 520 ms with no offset.
        mVideoView.setVideoConfig(mPlayKey, getShareMatrix());
        mVideoView.setRepeat(true);
        mVideoView.delayPlay();
        topAndBottomAnim(true,520,0);
    }

    /**
     * The float width is truncated to whole pixels.
     */
    private void setCopyAnimWidth(float endWidth) {
        ViewGroup.LayoutParams layoutParams = mViewCopyAnim.getLayoutParams();
        layoutParams.width = (int) endWidth;
        mViewCopyAnim.setLayoutParams(layoutParams);
    }

    /**
     * Animates v_anim's width linearly over 200 ms. With a single value the animator runs from 0
     * to startWidth - endWidth, so startWidth - value moves from startWidth to endWidth; for 500
     * to 435 the value goes from 0 to 65 and the width from 500 to 435. A listener, if given, is
     * added before start so it receives onAnimationStart.
     */
    private void startCopyAnim(float startWidth, float endWidth, Animator.AnimatorListener listener) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startWidth - endWidth);
        valueAnimator.setDuration(200);
        valueAnimator.setInterpolator(new LinearInterpolator());
        if (listener != null) {
            valueAnimator.addListener(listener);
        }
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            float value = (float) valueAnimator1.getAnimatedValue();
            setCopyAnimWidth(startWidth - value);
        });
        valueAnimator.start();
    }

    /**
     * After closing, the video is stopped and reset, and the main view is asked to check for a
     * rate prompt.
     */
    @Override
    public void onDismiss() {
        super.onDismiss();
        mVideoView.stop();
        mVideoView.resetValue();
        mMainIView.onCheckShowRate();
    }

    /**
     * Writes a debug log line, then starts the activity unless intent is null.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Slides the bottom share bar and the top bar in when isShow is true and out otherwise, over
     * duration after offset; setFillAfter keeps the last frame in place.
     */
    private void topAndBottomAnim(boolean isShow,long duration,long offset) {
        Animation bottomAnim = AnimationUtils.loadAnimation(mContext, isShow ? R.anim.enter_from_bottom : R.anim.exit_to_bottom);
        bottomAnim.setFillAfter(true);
        bottomAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        bottomAnim.setDuration(duration);
        bottomAnim.setStartOffset(offset);
        mViewBottom.setAnimation(bottomAnim);

        Animation topAnim = AnimationUtils.loadAnimation(mContext, isShow ? R.anim.enter_from_top : R.anim.exit_to_top);
        topAnim.setFillAfter(true);
        topAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        topAnim.setDuration(duration);
        topAnim.setStartOffset(offset);
        mViewTop.startAnimation(topAnim);
    }

}
