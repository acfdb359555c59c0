/*
 * Turns a colored SVG artwork into video frames for the BaseEncodeVideo encoder. createVideo looks
 * up the play record, and readFileData parses the SVG JSON and scales its box to the screen. The
 * parsed paths and ordered merge keys go to a Handler, which fills mPointsMap and mMergeMap, then
 * sets the alpha ramp length and the background bitmap on the read-finish message. The overridden
 * hooks draw a full-color head frame, content frames that fill regions one by one with fading
 * alpha, a light sweep over a cached render, and end frames taken from asset images.
 */
package com.ixtafen.color.crystal.zaldelia.game.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.media.MediaCodecList;
import android.os.Handler;
import android.os.Message;

import com.ixtafen.color.crystal.zaldelia.MainApplication;
import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.color.crystal.zaldelia.database.dao.PlayInfoSQLHelper;
import com.ixtafen.color.crystal.zaldelia.database.obj.PlayInfoBean;
import com.ixtafen.color.crystal.zaldelia.game.database.PlayDBUtil;
import com.ixtafen.color.crystal.zaldelia.game.model.SvgPlayData;
import com.ixtafen.color.crystal.zaldelia.game.utils.DrawAnyUtils;
import com.ixtafen.color.crystal.zaldelia.video.BaseEncodeVideo;
import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;
import com.zaldelia.svg.factory.utils.svg.SvgParserUtils;
import com.zaldelia.utils.AddWatermarkUtil;
import com.zaldelia.utils.BitmapUtils;
import com.zaldelia.utils.CalculationUtils;
import com.zaldelia.utils.FileUtils;
import com.zaldelia.utils.MatrixUtils;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.rxjava.RxJavaCreate;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class EncodeVideo extends BaseEncodeVideo {
    private static final int HANDLER_MSG_WHAT_ALL_POINTS = 1001;
    private static final int HANDLER_MSG_WHAT_MERGE_POINTS = 1005;
    private static final int HANDLER_MSG_WHAT_READ_FINISH = 1007;
    private static final float DONE_MAX_ALPHA = 0.2F;
    private static final float DONE_MIN_ALPHA = 0.38F;
    /**
     * Screen size bounds the frame size that calSize produces.
     */
    private static final int MAX_WIDTH = ScreenUtils.getScreenWidth();
    private static final int MAX_HEIGHT = ScreenUtils.getScreenHeight();
    /**
     * Shadow blur radius and downward offset, both 8dp, used for every filled region's drop
     * shadow.
     */
    private static final float SHADOW_SIZE = ScreenUtils.dip2px(8.0F);
    private static final int SHADOW_ALPHA = 128 + 25;
    /**
     * Static, so every instance shares the last support result and when it was checked;
     * checkSupport reuses them for an hour.
     */
    private static boolean isSupport;
    private static long check_support_time;
    private final Context mContext;
    private final OnCreateVideoListener mListener;
    private Paint mBitmapPaint;
    /**
     * Every parsed path, keyed by region key, in the order the SVG parser returned them.
     */
    private Map<Integer, SvgBaseBean> mPointsMap;
    /**
     * Caches the translucent white color picked for each region, so a region keeps the same
     * brightness on every done-animation frame.
     */
    private Map<Integer, Integer> mDoneColorMap;
    /**
     * Maps each key to itself; insertion order is the fill order in content frames, and only keys
     * that also have a parsed path are kept.
     */
    private Map<Integer, Integer> mMergeMap;
    private RectF mIndexesRectF = new RectF();
    /**
     * Number of extra content frames over which the newest fills ramp up to full alpha;
     * getAlphaNum replaces it once data is read.
     */
    private int mAlphaNum = 20;
    private BitmapFactory.Options mOptions;
    private boolean isDrawNormalBg = true;
    private String[] mEndAnimFilePath;
    private Bitmap mVideoBitmap;
    private Handler mHandler;
    private float[] mBoxSize;
    private BaseGradient mBaseGradient;
    private Bitmap bitmapWatermark;
    /**
     * Set by content frames so the done animation re-renders mBgBitmap once before using it.
     */
    private boolean isReDrawNormalBg = false;
    private Bitmap mBgBitmap;
    private Canvas mBgCanvas;
    private boolean isStarted = false;
    private boolean isDone = false;

    /**
     * The listener is assigned before checkSupport, which may call it at once. Handler(Callback)
     * binds to the constructing thread's Looper, so this must run on a thread that has one.
     */
    public EncodeVideo(Context context, OnCreateVideoListener listener) {
        this.mListener = listener;
        this.mContext = context;
        mBoxSize = new float[2];
        createObject();
        createPaint();
        mHandler = new Handler(new MessageHandlerCallback());
        checkSupport();
        mBaseGradient = new BaseGradient("#FFFFFF");
    }

    /**
     * Fits the box into the screen with its aspect ratio kept, then rounds odd sides up to even.
     * On a 1080x2340 screen, a 500x300 box gives 1080x648. A 300x500 box first gives 2340 high and
     * 1404 wide; that is over 1080, so it becomes 1080x1800.
     */
    private float[] calSize(float[] originSize) {
        float[] targetSize = new float[originSize.length];
        float originX = originSize[0];
        float originY = originSize[1];
        int newX, newY;
        if (originX > originY) {
            //横向长度达到极限值
            newX = MAX_WIDTH;
            newY = (int) (newX * originY / originX);
            if (newY > MAX_HEIGHT) {
                newY = MAX_HEIGHT;
                newX = (int) (newY * originX / originY);
            }
        } else if (originX < originY) {
            //纵向长度达到极限值
            newY = MAX_HEIGHT;
            newX = (int) (newY * originX / originY);
            if (newX > MAX_WIDTH) {
                newX = MAX_WIDTH;
                newY = (int) (newX * originY / originX);
            }
        } else {
            // A square box takes the shorter screen side for both sizes.
            newX = newY = Math.min(MAX_WIDTH, MAX_HEIGHT);
        }
        if (newX % 2 == 1) {
            newX++;
        }
        if (newY % 2 == 1) {
            newY++;
        }
        targetSize[0] = newX;
        targetSize[1] = newY;
        return targetSize;
    }

    /**
     * Recycles the previous background before allocating. If allocation throws OutOfMemoryError,
     * it is swallowed, and mBgBitmap and mBgCanvas keep their earlier references.
     */
    private void createBitmap(int width, int height) {
        BitmapUtils.recycle(mBgBitmap);
        try {
            mBgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mBgCanvas = new Canvas(mBgBitmap);
        } catch (OutOfMemoryError ignored) {

        }
    }

    private void createObject() {
        mMergeMap = new LinkedHashMap<>();
        mPointsMap = new LinkedHashMap<>();
        mDoneColorMap = new LinkedHashMap<>();
    }

    private void createPaint() {
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setColor(0xff000000);
        mBitmapPaint.setStrokeJoin(Paint.Join.ROUND);
        mBitmapPaint.setTextAlign(Paint.Align.CENTER);
        mBitmapPaint.setStyle(Paint.Style.FILL);
        mBitmapPaint.setStrokeWidth(3);

    }

    /**
     * With index >= 0, only the first index+1 merge keys are filled. With index -1, every merged
     * region is filled at full strength. Unfilled regions are drawn as black outlines when
     * isDrawNormalBg is set. Shadows are drawn in one pass and fills in a second, so no shadow
     * lands on top of a neighboring fill.
     */
    private void drawCompletePoly(Canvas canvas, int index, boolean isClear) {
        if (isClear) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        if (index >= 0) {
            List<Integer> keyList = new ArrayList<>();
            int counter = 0;
            // The counter stops after index+1 keys. Index 2 takes the keys at positions 0, 1 and
            // 2; an index past the map size takes all of them.
            for (int key : mMergeMap.keySet()) {
                if (counter > index) {
                    break;
                }
                keyList.add(key);
                counter++;
            }
            if (isDrawNormalBg) {
                mBitmapPaint.setColor(0xff000000);
                mBitmapPaint.setStyle(Paint.Style.STROKE);
                //绘制普通线稿
                for (int key : mPointsMap.keySet()) {
                    if (!keyList.contains(key)) {
                        canvas.drawPath(mPointsMap.get(key).getPath(), mBitmapPaint);
                    }
                }
                //恢复画笔样式
                mBitmapPaint.setStyle(Paint.Style.FILL);
            }

            //绘制阴影
            for (int key : keyList) {
                DrawAnyUtils.setPaintShader(null, mBitmapPaint, mPointsMap.get(key).getBaseGradient());
                // The shadow takes whatever color setPaintShader left on the paint, so it matches
                // the region's own color.
                mBitmapPaint.setShadowLayer(SHADOW_SIZE, 0, SHADOW_SIZE, mBitmapPaint.getColor());
                canvas.drawPath(mPointsMap.get(key).getPath(), mBitmapPaint);
            }

            //去掉着色器阴影
            mBitmapPaint.setShadowLayer(0, 0, 0, 0);
            mBitmapPaint.setShader(null);

            //逐渐填色
            int i = 0;
            for (int key : keyList) {
                // Newer regions get lower alpha. Because getDrawContentCount adds mAlphaNum
                // frames, the last region still reaches 255. With 10 regions and mAlphaNum 4, the
                // final index 13 gives (13-9)/4*200+55 = 255 for region 9.
                DrawAnyUtils.setPaintShader(null, mBitmapPaint, mPointsMap.get(key).getBaseGradient(), getAlpha(index, i));
                canvas.drawPath(mPointsMap.get(key).getPath(), mBitmapPaint);
                i++;
            }
        } else {
            if (isDrawNormalBg) {
                mBitmapPaint.setColor(0xff000000);
                mBitmapPaint.setStyle(Paint.Style.STROKE);
                //绘制普通线稿
                for (int key : mPointsMap.keySet()) {
                    if (!mMergeMap.containsKey(key)) {
                        canvas.drawPath(mPointsMap.get(key).getPath(), mBitmapPaint);
                    }
                }
                //恢复画笔样式
                mBitmapPaint.setStyle(Paint.Style.FILL);
            }

            //绘制阴影
            for (int key : mMergeMap.keySet()) {
                DrawAnyUtils.setPaintShader(null, mBitmapPaint, mPointsMap.get(key).getBaseGradient());
                mBitmapPaint.setShadowLayer(SHADOW_SIZE, 0, SHADOW_SIZE, mBitmapPaint.getColor());
                canvas.drawPath(mPointsMap.get(key).getPath(), mBitmapPaint);
            }

            //去掉着色器阴影
            mBitmapPaint.setShadowLayer(0, 0, 0, 0);
            mBitmapPaint.setShader(null);

            //正常填色
            for (int key : mMergeMap.keySet()) {
                DrawAnyUtils.setPaintShader(null, mBitmapPaint, mPointsMap.get(key).getBaseGradient());
                canvas.drawPath(mPointsMap.get(key).getPath(), mBitmapPaint);
            }
        }

        // Clears the shader left by the last fill so later drawing with this paint starts plain.
        mBitmapPaint.setShader(null);

        // The watermark is drawn last so it sits above the artwork.
        drawWatermark(canvas);
    }

    /**
     * Only non-subscribers get the logo. It is decoded lazily, decoded again if the cached bitmap
     * is unusable, and placed flush in the bottom-right corner of the box.
     */
    private void drawWatermark(Canvas canvas) {
        if (!SPConfig.IS_SUBSCRIBE.value()) {
            if (!BitmapUtils.isCanUse(bitmapWatermark)) {
                bitmapWatermark = BitmapFactory.decodeResource(MainApplication.getAppContext().getResources(), R.drawable.share_logo);
            }
            int viewWidth = (int) mBoxSize[0];
            int viewHeight = (int) mBoxSize[1];
            int logoWidth = bitmapWatermark.getWidth();
            int logoHeight = bitmapWatermark.getHeight();
            canvas.drawBitmap(bitmapWatermark, viewWidth - logoWidth, viewHeight - logoHeight, null);
        }
    }

    /**
     * Linear ramp that starts at 55 for the region filled at this index and adds 200/mAlphaNum for
     * each step back. It is not clamped here: with mAlphaNum 4, a region eight steps back gives
     * 455.
     */
    private int getAlpha(int index, int i) {
        return (int) ((index - i) / (float) mAlphaNum * 200 + 55);
    }

    /**
     * Larger pictures get a longer fade ramp: over 40 regions gives 20 frames, 21 to 40 gives 10,
     * and fewer gives 4.
     */
    private int getAlphaNum() {
        if (mMergeMap.size() > 40) {
            return 20;
        } else if (mMergeMap.size() > 20) {
            return 10;
        } else {
            return 4;
        }
    }

    /**
     * Built once and shared by every end-frame decode. ARGB_4444 uses half the memory of
     * ARGB_8888, and onDrawEnd later sets inBitmap on it for reuse.
     */
    private void initOption() {
        if (mOptions == null) {
            mOptions = new BitmapFactory.Options();
            mOptions.inSampleSize = 1;
            mOptions.inJustDecodeBounds = false;
            mOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        }
    }

    /**
     * Keeps only the merge keys that have a parsed path, so drawCompletePoly never looks up a
     * missing path. A duplicated key keeps its first position, because re-putting an existing
     * LinkedHashMap key does not change its order.
     */
    private void parserPlayData(Map<Integer, ? extends SvgBaseBean> pointsMap, SvgPlayData playData) {
        Map<Integer, Integer> map = new LinkedHashMap<>();
        for (int key : playData.mergeKeys) {
            if (pointsMap.containsKey(key)) {
                map.put(key, key);
            }
        }

        sendMsg(HANDLER_MSG_WHAT_MERGE_POINTS, map);
    }

    /**
     * Work runs in the RxJavaCreate subscribe callback. Parsed maps reach the Handler as messages,
     * so the shared maps change only on the Handler's thread. mBoxSize, however, is assigned
     * directly here.
     */
    private void readFileData(final String svgPath, final String playSort) {
        new RxJavaCreate<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) {
                PlayInfoBean bean = PlayInfoSQLHelper.getInstance().getPlayInfo(playSort);
                isDone = bean.isDone;

                String content = FileUtils.readFile(svgPath);
                try {
                    JSONObject object = new JSONObject(content);
                    if (object.has("svg")) {
                        Matrix matrix = new Matrix();
                        if (object.has("boxSize")) {
                            // The box size falls back to 500x500 when it cannot be read.
                            float[] originBoxSize = SvgParserUtils.jsonToBoxSize(object.getString("boxSize"), 500, 500);
                            mBoxSize = calSize(originBoxSize);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeResource(MainApplication.getAppContext().getResources(), R.drawable.share_logo, options);
                            // Reserves a band above and a band below the art. Each band is the
                            // logo's height plus two watermark spacings, so the watermark never
                            // overlaps the art.
                            float subHeight = mBoxSize[1] - (options.outHeight + AddWatermarkUtil.WATER_SPACE * 2) * 2;

                            MatrixUtils.setAdapterMatrix(matrix, originBoxSize, mBoxSize[0], subHeight);
                            // Shifts the fitted art down by one band, centering it between the top
                            // and bottom reserves.
                            matrix.postTranslate(0, options.outHeight + AddWatermarkUtil.WATER_SPACE * 2);
                        }
                        Map<Integer, SvgBaseBean> pointsMap = SvgParserUtils.parserSvg(object.getInt("version"), object.getString("svg"), matrix);
                        sendMsg(HANDLER_MSG_WHAT_ALL_POINTS, pointsMap);
                        SvgPlayData playData = PlayDBUtil.read(playSort);
                        if (playData != null) {
                            parserPlayData(pointsMap, playData);
                        }

                        // Sent last so the Handler, which handles messages in order, already has
                        // both maps when it sizes the alpha ramp and the background. If there is
                        // no "svg" entry or the JSON is malformed, nothing is sent.
                        sendMsg(HANDLER_MSG_WHAT_READ_FINISH, null);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        };
    }

    /**
     * Message.obtain reuses pooled messages instead of allocating a new one each time.
     */
    private void sendMsg(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        mHandler.sendMessage(message);
    }

    /**
     * Within 3600000 ms (one hour) of the last check, the cached static result goes to the
     * listener at once. The timestamp is written before the async probe starts, so a call in that
     * window gets the earlier value, which is false before any probe has finished.
     */
    public void checkSupport() {
        if (System.currentTimeMillis() - check_support_time < 3600000) {
            mListener.onSupportEncode(isSupport);
            return;
        }
        check_support_time = System.currentTimeMillis();
        //异步线程检测硬件支持
        new RxJavaCreate<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                // The result is set to true once the codec list can be queried.
                MediaCodecList.getCodecCount();
                EncodeVideo.isSupport = true;
                emitter.onNext(true);
            }

            @Override
            public void onNext(Boolean isSupport) {
                mListener.onSupportEncode(isSupport);
            }
        };
    }

    /**
     * Clears old regions first, so stale paths are never drawn with new data. Nothing starts when
     * no play record exists for the key.
     */
    public void createVideo(String playSort) {
        mMergeMap.clear();
        mPointsMap.clear();
        PlayInfoBean bean = PlayInfoSQLHelper.getInstance().getPlayInfo(playSort);
        if (bean != null) {
            readFileData(bean.svgPath, playSort);
        }
    }

    /**
     * Removes pending parse messages so they no longer update this instance once its bitmaps are
     * recycled.
     */
    public void destroy() {
        BitmapUtils.recycle(bitmapWatermark, mBgBitmap, mVideoBitmap);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected int[] getBoxSize() {
        // Truncates the float box, which calSize already made even, to the integer frame size.
        return new int[]{(int) mBoxSize[0], (int) mBoxSize[1]};
    }

    @Override
    protected int getDrawContentCount() {
        // Zero when nothing is merged. Otherwise there is one frame per region plus mAlphaNum
        // frames to finish the fade: 30 regions with mAlphaNum 10 give 40 frames.
        return mMergeMap.size() == 0 ? 0 : mMergeMap.size() + mAlphaNum;
    }

    /**
     * Lists assets/video on first use and caches it; each file becomes one end frame. If listing
     * fails, the base class count is used.
     */
    @Override
    protected int getDrawEndCount() {
        if (mEndAnimFilePath == null) {
            try {
                mEndAnimFilePath = mContext.getAssets().list("video");
                return mEndAnimFilePath.length;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            return mEndAnimFilePath.length;
        }
        return super.getDrawEndCount();
    }

    /**
     * Pictures with more regions play faster. For example, 120 regions gives 40 fps and 250 gives
     * 60.
     */
    @Override
    protected int getFPS() {
        int fps;
        if (mMergeMap.size() < 50) {
            fps = 16;
        } else if (mMergeMap.size() < 100) {
            fps = 30;
        } else if (mMergeMap.size() < 200) {
            fps = 40;
        } else {
            fps = 60;
        }
        return fps;
    }

    @Override
    protected int getForwardStep() {
        // Frame step grows by one for each 200 regions: 150 regions give 1, and 450 give 3.
        return mMergeMap.size() / 200 + 1;
    }

    @Override
    protected String getOutPath() {
        return mListener.getOutPath();
    }

    @Override
    protected boolean isDrawDoneAnim() {
        return isDone;
    }

    public boolean isStarted() {
        return isStarted;
    }

    @Override
    protected void onDrawContent(Canvas canvas, int index) {
        super.onDrawContent(canvas, index);
        // The normal outline/fill render for this step.
        drawCompletePoly(canvas, index, false);
        // Marks the cached background as outdated, since content frames have drawn since it was
        // made.
        isReDrawNormalBg = true;
    }

    /**
     * Draws the asset image at position index in the cached listing. Any Exception or
     * OutOfMemoryError skips that frame's image, and the stream is closed in every case.
     */
    @Override
    protected void onDrawEnd(Canvas canvas, int index) {
        super.onDrawEnd(canvas, index);
        if (mEndAnimFilePath != null && mEndAnimFilePath.length > 0) {
            InputStream inputStream = null;
            try {
                initOption();
                inputStream = mContext.getAssets().open("video" + File.separator + mEndAnimFilePath[index]);
                mVideoBitmap = BitmapFactory.decodeStream(inputStream, null, mOptions);
                // Later decodes reuse this bitmap through inBitmap.
                mOptions.inBitmap = mVideoBitmap;
                if (BitmapUtils.isCanUse(mVideoBitmap)) {
                    // Images that fit the box are centered unscaled. Larger ones are scaled on
                    // each axis separately, so aspect may change. A 1200x1000 image in a 1080x1800
                    // box gets scaleX 0.9 and scaleY 1.8.
                    if ((int) mBoxSize[0] >= mVideoBitmap.getWidth() && (int) mBoxSize[1] >= mVideoBitmap.getHeight()) {
                        canvas.drawBitmap(mVideoBitmap, ((int) mBoxSize[0] - mVideoBitmap.getWidth()) / 2, ((int) mBoxSize[1] - mVideoBitmap.getHeight()) / 2, null);
                    } else {
                        Matrix matrix = new Matrix();
                        float scaleX = mBoxSize[0] / mVideoBitmap.getWidth();
                        float scaleY = mBoxSize[1] / mVideoBitmap.getHeight();
                        matrix.setScale(scaleX, scaleY);
                        canvas.drawBitmap(mVideoBitmap, matrix, null);
                    }
                }
            } catch (Exception ignored) {

            } catch (OutOfMemoryError e) {

            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Draws the cached full render, then overlays translucent white on merged regions whose bounds
     * meet a diagonal line x + y = lightX. lightX runs from 0 to 1.5 box widths as frame goes from
     * 0 to index. With a width of 1080 and index 30, frame 10 gives 10*1620/30 = 540.
     */
    @Override
    protected void onDrawDoneAnim(Canvas canvas, int index, int frame) {
        if (isReDrawNormalBg) {
            isReDrawNormalBg = false;
            //绘制本地Bitmap
            drawCompletePoly(mBgCanvas, -1, true);
        }
        canvas.drawBitmap(mBgBitmap, 0, 0, null);
        mBitmapPaint.setStyle(Paint.Style.FILL);
        float lightX = frame * mBoxSize[0] * 1.5f / index;
        Random random = new Random();
        int alpha;
        float top, bottom;
        for (int key : mMergeMap.keySet()) {
            SvgBaseBean pointInfo = mPointsMap.get(key);
            pointInfo.getPath().computeBounds(mIndexesRectF, false);
            top = mIndexesRectF.top;
            bottom = mIndexesRectF.bottom;
            // The segment spans the region's own top and bottom rows along the x + y = lightX
            // diagonal.
            if (CalculationUtils.lineInScreen(mIndexesRectF, new float[]{lightX - top, top, lightX - bottom, bottom})) {
                if (mDoneColorMap.containsKey(key)) {
                    alpha = mDoneColorMap.get(key);
                } else {
                    //每个点的光的强弱都不一样
                    alpha = CalculationUtils.setColorAlpha(Color.WHITE, random.nextInt(45) + 51);
                    mDoneColorMap.put(key, alpha);
                }
                mBitmapPaint.setColor(alpha);
                canvas.drawPath(pointInfo.getPath(), mBitmapPaint);
            }
        }

        // Redrawn because the light overlay may cover the watermark taken from the background.
        drawWatermark(canvas);
    }

    @Override
    protected void onDrawHead(Canvas canvas) {
        super.onDrawHead(canvas);
        // Head frame shows the finished artwork, with every merged region filled at full alpha.
        drawCompletePoly(canvas, -1, false);
    }

    @Override
    protected void onEncodeEnd(String outPath) {
        super.onEncodeEnd(outPath);
        // isStarted mirrors the encoder's state: true from onEncodeStart until an end or an error.
        isStarted = false;
        mListener.onEncodeEnd(outPath);
    }

    @Override
    protected void onEncodeError(Throwable e) {
        super.onEncodeError(e);
        isStarted = false;
        mListener.onEncodeError(e);
    }

    @Override
    protected void onEncodeStart() {
        super.onEncodeStart();
        isStarted = true;
        mListener.onEncodeStart();
    }

    @Override
    protected void onProgressChange(float progress) {
        super.onProgressChange(progress);
        mListener.onProgressChange(progress);
    }

    public void setBackgroundColor(BaseGradient baseGradient) {
        // Stores the gradient; the drawing shown here does not read it.
        this.mBaseGradient = baseGradient;
    }

    /**
     * Turns on or off the black outlines of regions not yet filled.
     */
    public void setDrawNormalBg(boolean drawNormalBg) {
        isDrawNormalBg = drawNormalBg;
    }

    @Override
    protected boolean isDrawContent() {
        return true;
    }

    @Override
    protected boolean isDrawEnd() {
        return true;
    }

    @Override
    protected boolean isDrawHead() {
        return true;
    }

    public interface OnCreateVideoListener {
        void onSupportEncode(boolean isSupport);

        String getOutPath();

        void onEncodeStart();

        void onEncodeEnd(String outPath);

        void onProgressChange(float progress);

        void onEncodeError(Throwable e);
    }

    /**
     * Applies parse results on the Handler's thread. It returns false, so per Handler.Callback
     * rules the Handler's own handleMessage also runs.
     */
    private class MessageHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MSG_WHAT_ALL_POINTS:
                    mPointsMap.clear();
                    mPointsMap.putAll((Map) msg.obj);
                    break;
                case HANDLER_MSG_WHAT_MERGE_POINTS:
                    mMergeMap.clear();
                    mMergeMap.putAll((Map) msg.obj);
                    break;
                case HANDLER_MSG_WHAT_READ_FINISH:
                    mAlphaNum = getAlphaNum();
                    // Skips the bitmap when no box size was read, since mBoxSize then stays 0x0.
                    if ((int) mBoxSize[0] > 0 && (int) mBoxSize[1] > 0) {
                        createBitmap((int) mBoxSize[0], (int) mBoxSize[1]);
                    }
                    break;
            }
            return false;
        }
    }
}
