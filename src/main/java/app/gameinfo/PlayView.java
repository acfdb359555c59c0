/*
 * Runs the share screen for one finished drawing: it plays a looping preview video, lets the user
 * copy a share caption, toggles an outline underlay and sends the user to a share target after the
 * storage permission check. The copy flow chains a width animation, a Lottie check mark and a
 * delayed collapse, guarded by the shared animating flag, using widths measured once after the
 * caption is laid out. When the share dialog asks for an image, it clears the cache directory,
 * renders a square PNG from the stored SVG JSON and merged region keys, watermarks it for
 * non-subscribers and hands the path back. playKey and underlayEnabled, set by showVideo and the
 * underlay checkbox, feed the preview, the dialog and the rendered image alike.
 */
package app.gameinfo;

import app.dialog.ShareDialog;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ads3.Analytics;
import app.ads3.AppNameProvider;
import app.ads3.PathUtils;
import app.db.PlayInfoDb;
import app.editor.EditorView;
import app.svg.shape.PathShape;
import app.toast.ToastView;
import app.util.AppInstallUtils;
import app.util.BitmapOverlay;
import app.util.BitmapUtil;
import app.util.ClipboardUtils;
import app.util.FileUtils;
import app.util.LogUtils;
import app.util.LottieCache;
import app.util.MatrixUtils;
import app.util.MediaFileUtil;
import app.util.PermissionUtils;
import app.util.ScreenUtils;
import app.util.SimpleObserver;
import app.util.SystemUiHelper;
import app.util.TouchScaleHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.ixtafen.color.crystal.zaldelia.MainApplication;
import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.view.FakeViewParentLayout;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.color.crystal.zaldelia.game.database.PlayDataStore;
import com.ixtafen.color.crystal.zaldelia.game.model.SvgPlayData;
import com.ixtafen.color.crystal.zaldelia.game.ui.view.GameVideoView;
import com.zaldelia.svg.factory.utils.svg.SvgFileConverter;
import com.google.android.material.snackbar.Snackbar;
import com.safedk.android.utils.Logger;

import com.zaldelia.svg.factory.utils.svg.PaintShaders;
import task.FileCallback;
import io.reactivex.Emitter;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.base.BaseLayerView;

import settings.ExportSettings;

public class PlayView extends BaseLayerView implements ShareDialog.ShareListener {
  /**
   * Used as both the blur radius and the downward offset of the shadow drawn under each filled
   * region in drawShareSvg.
   */
  private static final float shadowRadius = ScreenUtils.dpToPx(8);
  private String playKey;
  private GameVideoView videoView;
  private View copyButton; // 复制按钮
  private AppCompatTextView tapText; // 「点击复制内容」文本区
  private AppCompatCheckBox seeCheckBox;
  /**
   * After the first layout with text, this holds the caption width plus the copy button width,
   * which is the collapsed width of the animation area.
   */
  private int textWidth; // 「点击复制内容」文本宽度
  private int copyWidth; // 「已复制」动画最终宽度
  private View progressView; // 动画区
  private LottieAnimationView animView;
  private View topView;
  private View shareToView;
  private View copyResultView; // 「已复制」布局
  private ShareDialog shareDialog;
  private EditorView controller;
  private View indexView;
  /**
   * Starts true and is reset to true by showVideo; it decides whether unfilled regions are
   * outlined in the exported image, and it is also pushed to the video view and the share dialog.
   */
  private boolean underlayEnabled = true;
  private ToastView underlayTip;
  /**
   * Set while a copy animation sequence runs so repeated taps are ignored; it is cleared only when
   * the collapse animation ends or after the Lottie composition finishes loading.
   */
  private boolean animating = false;


  public PlayView(Context context, FakeViewParentLayout parent, EditorView controller) {
    super(context, parent);
    this.controller = controller;
    setLayout(R.layout.share_view);
  }

  // 点击复制按钮的时候，开始动画
  private void playIntroAnim() {
    // A tap during a running copy sequence does nothing, so the expand, check mark and collapse
    // steps never overlap.
    if (animating) {
      return;
    }
    animating = true;
    // 如果动画没有初始化，则进行初始化
    if (animView.getComposition() == null) {
      // The composition is loaded lazily; onLoaded clears the flag and calls this method again, so
      // the second pass finds a composition and takes the expand branch.
      LottieCache.loadAnimation(this.context, "anim/copy_done.json", LottieCache.CacheStrategy.Weak, new SimpleObserver() {
        @Override
        protected void onFailure(Throwable e) {
        }

        protected void onLoaded(LottieComposition composition) {
          // 初始化动画，复制完成的动画
          animView.setComposition(composition);
          animating = false;
          playIntroAnim();
        }

        @Override
        protected void onValue(Object data) {
          onLoaded((LottieComposition) data);
        }
      });
    } else {
      // Expands the animation area from the collapsed width to the copied width; ShowAnimListener
      // then plays the check mark and schedules the collapse.
      animateWidth(textWidth, copyWidth, new ShowAnimListener());
    }
  }

  // 生成并保存分享图片
  private void saveShareBitmap(String fileName, String path, String playKey, int w, int h) {
    if (TextUtils.isEmpty(path)) {
      return;
    }
    Bitmap bitmap = null;
    // The output is a square whose side is the shorter of the two dimensions, e.g. 1080 for a
    // 1080x2400 screen.
    float edge = Math.min(w, h);
    try {
      String content = FileUtils.readFile(path);
      JSONObject obj = new JSONObject(content);
      if (!obj.has("svg")) {
        return;
      }
      Matrix matrix = new Matrix();
      // Used when the JSON has no boxSize; parseSizeOrDefault also falls back to 500x500.
      float[] boxSize = new float[]{500.0f, 500.0f};
      if (obj.has("boxSize")) {
        boxSize = SvgFileConverter.parseSizeOrDefault(obj.getString("boxSize"), 500, 500);
      }
      // 获取水印高度
      final BitmapFactory.Options options = new BitmapFactory.Options();
      // Decodes only the logo bounds, so its height is known without allocating the bitmap.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeResource(MainApplication.getInstance().getResources(), R.drawable.share_logo, options);
      // Fits the SVG box into a height shortened by two bands, each twice defaultRadius plus the
      // logo height; with a 60 px logo and a radius of 20 each band is 100, so a 1080 edge leaves
      // 880 for the drawing.
      MatrixUtils.fitCenter(matrix, boxSize, edge, edge - (BitmapOverlay.defaultRadius * 2 + options.outHeight)*2);
      // Shifts the fitted drawing down by one band, leaving equal empty bands above and below for
      // the watermark.
      matrix.postTranslate(0, BitmapOverlay.defaultRadius*2 + options.outHeight);
      Map<Integer, PathShape> shapes = SvgFileConverter.parseShapesByVersion(obj.getInt("version"), obj.getString("svg"), matrix);
      final int IMAGE_SIZE = (int) edge;
      bitmap = Bitmap.createBitmap(IMAGE_SIZE, IMAGE_SIZE, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setStrokeCap(Paint.Cap.ROUND);
      paint.setStrokeJoin(Paint.Join.ROUND);
      paint.setFilterBitmap(true);
      // Only regions recorded as merged for this play are filled; every other shape is at most
      // outlined.
      Map<Integer, Integer> fillKeys = collectMergeKeys(shapes, playKey);
      // 绘制分享图
      drawShareSvg(canvas, shapes, fillKeys, paint);
      // 未订阅时添加水印
      Boolean isSubscribe = (Boolean) SPConfig.IS_SUBSCRIBE.value();
      // Subscribers get the image without the watermark; otherwise the logo is composited onto the
      // bitmap and the logo bitmap is freed.
      if (!isSubscribe) {
        Bitmap logo = BitmapFactory.decodeResource(MainApplication.getInstance().getResources(), R.drawable.share_logo);
        bitmap = BitmapOverlay.overlay(bitmap, logo);
        BitmapUtil.recycleBitmaps(logo);
      }
      MediaFileUtil.saveBitmap(bitmap, Bitmap.CompressFormat.PNG, 100, fileName);
    } catch (JSONException | OutOfMemoryError e) {
    } finally {
      BitmapUtil.recycleBitmaps(bitmap);
    }
  }


  // 绘制分享图
  private void drawShareSvg(Canvas canvas, Map<Integer, PathShape> shapeMap, Map<Integer, Integer> fillKeys, Paint paint) {
    // The white background is drawn first so the translucent shadow pass blends against white.
    canvas.drawColor(Color.WHITE);
    // 绘制底图
    if (underlayEnabled) {
      paint.setColor(Color.BLACK);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(3f);
      // With the underlay on, every shape that is not filled gets a 3 px black outline, showing
      // the uncolored parts of the picture.
      for (int key : shapeMap.keySet()) {
        if (!fillKeys.containsKey(key)) {
          PathShape shape = shapeMap.get(key);
          canvas.drawPath(shape.getPath(), paint);
        }
      }
    }

    // 绘制外部半透明图形内容
    paint.setStyle(Paint.Style.FILL);
    // The first pass paints each filled region at alpha 0x99 with a shadow in its own color; the
    // opaque passes that follow cover the body, so mostly the offset shadow stays visible.
    for (int key : fillKeys.keySet()) {
      PaintShaders.applyFillAlpha(null, paint, shapeMap.get(key).getStyle(), 0x99);
      // 画阴影
      paint.setShadowLayer(shadowRadius, 0f, shadowRadius, paint.getColor());
      canvas.drawPath(shapeMap.get(key).getPath(), paint);
    }

    // 去除阴影
    paint.setShadowLayer(0f, 0f, 0f, 0);

    // 绘制描边填充
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    paint.setStrokeWidth(1.5f);
    // A fill-and-stroke pass with a 1.5 px stroke, then a plain fill pass, gives each region its
    // full opaque fill with slightly widened edges.
    for (int key : fillKeys.keySet()) {
      PaintShaders.applyFill(null, paint, shapeMap.get(key).getStyle());
      canvas.drawPath(shapeMap.get(key).getPath(), paint);
    }

    // 再次填充
    paint.setStyle(Paint.Style.FILL);
    for (int key : fillKeys.keySet()) {
      PaintShaders.applyFill(null, paint, shapeMap.get(key).getStyle());
      canvas.drawPath(shapeMap.get(key).getPath(), paint);
    }
    // Clears any shader left on the paint by applyFill.
    paint.setShader(null);
  }

  // 获取已合并且存在于图形中的区域
  private Map<Integer, Integer> collectMergeKeys(Map<Integer, PathShape> map, String playKey) {
    // Keeps the stored merge keys in their recorded order and drops any key with no matching
    // shape; duplicates collapse to one entry, and with no stored data the map is empty, so
    // nothing is filled.
    SvgPlayData data = PlayDataStore.get(playKey);
    final Map<Integer, Integer> fillKeys = new LinkedHashMap<>();
    if (data != null && data.mergeKeys != null) {
      for (int key : data.mergeKeys) {
        if (map.containsKey(key)) {
          fillKeys.put(key, key);
        }
      }
    }
    return fillKeys;
  }

  // 创建作品预览视频的Matrix
  public static Matrix createVideoMatrix() {
    Matrix matrix = new Matrix();
    // Shifts the video so the center of the area above the palette meets the center of the top two
    // thirds, then scales to 0.8 around that point; with a 2400 px screen and a 400 px palette the
    // shift is 800 - 1000 = -200.
    int paletteHeight = MainApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.activity_draw_recycler_view_height);
    float totalTopHeight = ScreenUtils.getScreenHeight() * 2f / 3f;
    matrix.setTranslate(0, totalTopHeight / 2 - (ScreenUtils.getScreenHeight() - paletteHeight) / 2);
    matrix.postScale(0.8f, 0.8f, ScreenUtils.getScreenWidth() / 2,
        totalTopHeight / 2);
    return matrix;
  }


  /**
   * The Snackbar action after a denied permission runs this; it opens the system detail settings
   * page for this package.
   */
  private void openAppSettings(View v) {
    Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts("package", this.context.getPackageName(), null);
    intent.setData(uri);
    PlayView.safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this.context, intent);
  }

  /**
   * The width is from minus the animated value, so it moves from the start width toward the final
   * width of animateWidth.
   */
  private void onAnimUpdate(float from, ValueAnimator animator) {
    float value = (Float) animator.getAnimatedValue();
    setProgressWidth(from - value);
  }

  // 复制分享文案
  private void copyShareText() {
    // Copies the localized share caption, then starts the copied-state animation.
    ClipboardUtils.copyText(this.context, this.context.getString(R.string.share_copy_content));
    playIntroAnim();
  }

  private void onShareClick(View v) {
    int tips = 0;
    String pkg = null;
    // Facebook, Twitter and Instagram buttons need their app installed; the local and more buttons
    // set no package and skip the install check.
    if (v.getId() == R.id.iv_share_face) {
      pkg = "com.facebook.katana";
      tips = R.string.toast_share_facebook_not_install;
    } else if (v.getId() == R.id.iv_share_twi) {
      pkg = "com.twitter.android";
      tips = R.string.toast_share_twi_not_install;
    } else if (v.getId() == R.id.iv_share_ins) {
      pkg = "com.instagram.android";
      tips = R.string.toast_share_instagram_not_install;
    }
    if (!TextUtils.isEmpty(pkg)) {
      if (!AppInstallUtils.isAppInstalled(this.context, pkg)) {
        Toast.makeText(this.context, this.context.getString(tips), Toast.LENGTH_SHORT).show();
        return;
      }
    }

    // The share type is stored before the permission request so onRequestPermissionsResult can
    // read it back and open the dialog in the right mode.
    shareDialog.setShareType(v.getId());
    String permissionType = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    // From API 33, READ_MEDIA_IMAGES is checked instead of WRITE_EXTERNAL_STORAGE.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      permissionType = Manifest.permission.READ_MEDIA_IMAGES;
    }
    if (ContextCompat.checkSelfPermission(this.context, permissionType) != PackageManager.PERMISSION_GRANTED) {
      // Request code 1 matches the case handled in onRequestPermissionsResult; the cast requires
      // this view's context to be an Activity.
      ActivityCompat.requestPermissions((Activity) this.context,
              new String[]{permissionType}, 1);
    } else {
      shareDialog.showWithPath(v.getId() == R.id.iv_share_local, playKey);
    }
  }

  // 更新动画区的宽度
  private void setProgressWidth(float width) {
    ViewGroup.LayoutParams params = progressView.getLayoutParams();
    params.width = (int) width;
    progressView.setLayoutParams(params);
  }

  // 刷新复制文本
  private void refreshCopyText() {
    // Builds the caption with the app name prefixed by '#' and colors just that name inside the
    // formatted string.
    String originName = "#" + AppNameProvider.INSTANCE.getAppName(this.context);
    String tapCopyLocal = this.context.getString(R.string.share_click_copy);
    String text = String.format(Locale.getDefault(), tapCopyLocal, originName);
    SpannableString ss = new SpannableString(text);
    int start = text.indexOf(originName);
    ForegroundColorSpan red = new ForegroundColorSpan(Color.parseColor("#6E26FF"));
    ss.setSpan(red, start, start + originName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    this.tapText.setText(ss);
  }


  // 点击复制按钮的时候，展示或者收起已复制文本宽度的动画
  private void animateWidth(float start, float finalWidth, Animator.AnimatorListener listener) {
    // The animator runs from 0 to start minus finalWidth over 200 ms; e.g. expanding 400 to 520
    // gives values 0 to -120 and widths 400 to 520.
    ValueAnimator animator = ValueAnimator.ofFloat(start - finalWidth);
    animator.setDuration(200);
    animator.setInterpolator(new LinearInterpolator());
    if (listener != null) {
      animator.addListener(listener);
    }
    animator.addUpdateListener((animation) -> onAnimUpdate(start, animation));
    animator.start();
  }

  // 从底部或者顶部滑入、滑出屏幕的动画
  private void playSlideAnim(boolean in, long duration, long startOffset) {
    // The share row slides from or to the bottom and the top bar from or to the top, with the same
    // duration and delay; fill-after keeps them in their end positions.
    Animation topAnim = AnimationUtils.loadAnimation(context, in ? R.anim.enter_from_bottom : R.anim.exit_to_bottom);
    topAnim.setFillAfter(true);
    topAnim.setInterpolator(new AccelerateDecelerateInterpolator());
    topAnim.setDuration(duration);
    topAnim.setStartOffset(startOffset);
    shareToView.setAnimation(topAnim);
    Animation bottomAnim = AnimationUtils.loadAnimation(context, in ? R.anim.enter_from_top : R.anim.exit_to_top);
    bottomAnim.setFillAfter(true);
    bottomAnim.setInterpolator(new AccelerateDecelerateInterpolator());
    bottomAnim.setDuration(duration);
    bottomAnim.setStartOffset(startOffset);
    topView.startAnimation(bottomAnim);
  }

  @Override
  protected void findViews() {
    // Pushes the top bar and the video view below the status bar.
    SystemUiHelper.INSTANCE.applyStatusBarMargin(findView(R.id.rl_top));
    SystemUiHelper.INSTANCE.applyStatusBarMargin(findView(R.id.g_video_view));
    indexView = findView(R.id.ll_index);
    videoView = (GameVideoView) findView(R.id.g_video_view);
    seeCheckBox = (AppCompatCheckBox) findView(R.id.sc_see);
    tapText = (AppCompatTextView) findView(R.id.tv_tap);
    animView = (LottieAnimationView) findView(R.id.lav_anim);
    copyResultView = findView(R.id.ll_copy_result);
    copyButton = findView(R.id.rl_copy);
    progressView = findView(R.id.v_anim);
    topView = findView(R.id.rl_top);
    shareToView = findView(R.id.ll_share_to);
  }

  @Override
  protected void initData() {
    shareDialog = new ShareDialog(this.context, this);
  }

  @Override
  protected void bindListeners() {
    // 「点击复制内容」布局完成后，计算动画宽度
    tapText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      // Holds the copy button width read during the first layout, before the caption text is set.
      int buttonWidth;

      private void refreshText() {
        refreshCopyText();
      }

      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The first layout has empty text, so only the button width is recorded and the caption is
        // set on a later frame; the next layout, with text, measures the widths.
        if (TextUtils.isEmpty(tapText.getText())) {
          buttonWidth = copyButton.getWidth();
          tapText.post(this::refreshText);
        } else if (!TextUtils.isEmpty(tapText.getText())) {
          textWidth = tapText.getWidth();
          // 复制文本和已复制文本不一样，需要进行宽度适配
          int textLength = tapText.getText().length();
          int copiedLength = PlayView.this.context.getString(R.string.share_copy_success).length();
          // The copied width scales the caption width by the ratio of the two string lengths and
          // adds the button and 45 dp; e.g. a 300 px, 20-char caption, an 8-char copied string and
          // a 100 px button give 220 px plus 45 dp.
          copyWidth = (int) (buttonWidth + ScreenUtils.dpToPx(45) + textWidth * 1.0f * (copiedLength * 1.0f / (textLength * 1.0f)));
          textWidth = textWidth + buttonWidth;
          // 设置初始宽度
          setProgressWidth(textWidth);
          // The widths are measured only once; later layouts do not change them.
          tapText.removeOnLayoutChangeListener(this);
        }
      }
    });
    bindClicks(R.id.iv_back, R.id.rl_copy, R.id.iv_share_ins, R.id.sc_see, R.id.iv_share_face,
        R.id.iv_share_local, R.id.iv_share_more);
    TouchScaleHelper.attachPressEffect(findView(R.id.rl_copy), 0.95f);
    TouchScaleHelper.attachPressEffect(findView(R.id.iv_share_ins), 0.95f);
    TouchScaleHelper.attachPressEffect(findView(R.id.iv_share_local), 0.95f);
    TouchScaleHelper.attachPressEffect(findView(R.id.iv_share_more), 0.95f);
    TouchScaleHelper.attachPressEffect(findView(R.id.iv_share_face), 0.95f);

  }

  @Override
  protected void onViewClick(View v) {
    if (v.getId() == R.id.iv_back) {
      Analytics.skipReporter.reportBack();
      onBackPressed();
    } else if (v.getId() == R.id.rl_copy) {
      Analytics.skipReporter.reportClick();
      copyShareText();
    } else if (v.getId() == R.id.sc_see) {
      Analytics.skipReporter.reportClick();
      // The checkbox state drives the video background, the dialog outline flag and the outlines
      // in any image rendered after this.
      underlayEnabled = seeCheckBox.isChecked();
      videoView.setDrawNormalBg(underlayEnabled);
      shareDialog.setShowOutline(underlayEnabled);
      // The tip view is created on first use and reused; onBackPressed hides it.
      if(underlayTip == null) underlayTip = new ToastView(context, indexView);
      int resId = underlayEnabled ? R.string.share_open_underlay : R.string.share_close_underlay;
      underlayTip.show(this.context.getString(resId));
    } else if (v.getId() == R.id.iv_share_ins || v.getId() == R.id.iv_share_face || v.getId() == R.id.iv_share_local || v.getId() == R.id.iv_share_more) {
      Analytics.skipReporter.reportClick();
      onShareClick(v);
    }
  }

  public void pauseVideo() {
    videoView.stopPlayback();
  }

  public void resumeVideo() {
    videoView.resumePlayback();
  }

  @Override
  public void onShareDone() {
    videoView.playDelayed();
  }

  @Override
  public boolean onBackPressed() {
    if (underlayTip != null) {
      underlayTip.hide();
    }
    // An interstitial is tried only when the count is above 1 and the controller is
    // not locked.
    if ((int) SPConfig.POLY_PRESENT_VERSION_COMPLETE_COUNT.value() > 1) {
      if (!controller.isShowRate()) {
        controller.onReallyShowInterstitial();
      }
    }
    // The return value comes from the base layer's back handling.
    return super.onBackPressed();
  }

  public void showVideo(String playKey) {
    this.playKey = playKey;
    videoView.setContentGravity(-1);
    // Every entry resets the underlay to on, whatever the user chose last time.
    seeCheckBox.setChecked(true);
    underlayEnabled = true;
    videoView.setDrawNormalBg(underlayEnabled);
    shareDialog.setShowOutline(underlayEnabled);
    ExportSettings entity = PlayInfoDb.getInstance().getPlayInfo(playKey);
    // 根据记录决定返回图标是关闭还是返回
    ((AppCompatImageView) findView(R.id.iv_back)).setImageResource(entity != null && entity.isDone ? R.drawable.close_black : R.drawable.back_black);
    // The base enter step runs before the video is configured, made to repeat and started, and
    // before the slide-in animation.
    super.onEnter();
    videoView.setVideoConfig(playKey, createVideoMatrix());
    videoView.setRepeat(true);
    videoView.markStarted();
    playSlideAnim(true, 520, 0);
  }

  @Override
  public void onShareClosed() {
    videoView.rewind();
  }

  @Override
  public void onShareChanged(boolean isSheet) {
    String cachePath;
    // A sheet share writes to the save directory and any other share writes to the cache
    // directory, each under a random UUID name.
    if (isSheet) {
      cachePath = PathUtils.getSaveDir() + File.separator + UUID.randomUUID().toString() + ".png";
    } else {
      cachePath = PathUtils.getCacheDir() + File.separator + UUID.randomUUID().toString() + ".png";
    }
    // 清理缓存目录后生成分享图片
    new FileCallback() {
      // A file that fails to delete is only logged; the loop goes on.
      private static void deleteFile(File file) {
        if (!file.delete()) {
          LogUtils.logError("onCreateImage", file.getPath() + " delete fail!!");
        }
      }

      @Override
      public void subscribe(Emitter emitter) {
        // Every file in the cache directory is deleted before rendering, so the new cache file
        // written next is not removed.
        FileUtils.forEachFile(PathUtils.getCacheDir(), file -> deleteFile(file));
        ExportSettings settings = PlayInfoDb.getInstance().getPlayInfo(playKey);
        if (settings != null) {
          saveShareBitmap(cachePath, settings.svgPath, playKey, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        }
        // The path is emitted after the save attempt whatever its outcome, and onResult passes it
        // to the dialog.
        emitter.onNext(cachePath);
      }

      @Override
      public void onResult(Object data) {
        notifyFileReady((String) data);
      }

      public void notifyFileReady(String path) {
        shareDialog.onPicCreated(path);
      }

    };
  }

  @Override
  public void onDestroy() {
    // Resets the video after the base teardown, then lets the controller decide whether to show
    // the rating prompt.
    super.onDestroy();
    videoView.rewind();
    videoView.resetState();
    controller.onCheckShowRate();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case 1:
        // The dialog opens if the first result grants WRITE_EXTERNAL_STORAGE or if either storage
        // permission is already held.
        if ((permissions.length > 0 && grantResults.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                || PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || PermissionUtils.hasPermission(context, Manifest.permission.READ_MEDIA_IMAGES)) {
          if (shareDialog != null) {
            shareDialog.showWithPath(shareDialog.getShareType() == R.id.iv_share_local, playKey);
          }
        } else {
          String permissionType = Manifest.permission.WRITE_EXTERNAL_STORAGE;
          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionType = Manifest.permission.READ_MEDIA_IMAGES;
          }
          // 用户没有同意，如果用户勾选了不再提示，则引导用户到手机设置中手动打开
          if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) this.context, permissionType)) {
            // The Snackbar action opens the app settings page through openAppSettings.
            Snackbar.make(indexView, this.context.getString(R.string.shape_permissions_tip), Snackbar.LENGTH_LONG)
                .setAction(this.context.getString(R.string.shape_setting), this::openAppSettings).show();
          }
        }
        break;
    }
  }

  /**
   * Logs the call and starts the activity; a null intent is ignored.
   */
  public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    context.startActivity(intent);
  }

  // 「复制文本」宽度展开的动画
  class ShowAnimListener extends AnimatorListenerAdapter {

    /**
     * When the expansion ends, the check mark plays with a listener that schedules the collapse.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
      super.onAnimationEnd(animation);
      // 展开结束后播放复制完成的动画
      animView.addAnimatorListener(new LoopAnimListener());
      animView.playAnimation();
    }

    @Override
    public void onAnimationStart(Animator animation) {
      super.onAnimationStart(animation);
      // 展示「已复制」布局，隐藏复制文本
      copyResultView.setVisibility(View.VISIBLE);
      tapText.setVisibility(View.GONE);
    }

    class LoopAnimListener extends AnimatorListenerAdapter {

      /**
       * Collapses from the copied width back to the caption width.
       */
      private void restartAnimation() {
        // 收起「已复制」布局的宽度
        animateWidth(copyWidth, textWidth, new HideAnimListener());
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // The listener removes itself so a later copy does not add a second one to the same Lottie
        // view.
        animView.removeAnimatorListener(this);
        // 复制完成的动画结束后，延迟一段时间再收起
        animView.postDelayed(this::restartAnimation, 1500);
      }

      /**
       * Restores the caption and clears the animating flag, so the next tap can start a new
       * sequence.
       */
      class HideAnimListener extends AnimatorListenerAdapter {

        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          copyResultView.setVisibility(View.GONE);
          tapText.setVisibility(View.VISIBLE);
          animating = false;
        }
      }
    }
  }
}
