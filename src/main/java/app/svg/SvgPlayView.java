/*
 * Renders SVG shapes onto canvases for a frame exporter: a fill-in animation, a sweeping highlight
 * pass, asset image cells and a blank frame. Loading parses a JSON file into shapes scaled to a
 * screen-fitted size. It then posts messages to a Handler that replace the shape map, replace the
 * ordered set of filled shapes, and finally derive the fade range and allocate the offscreen
 * bitmap. The exporter callbacks read that shared state, with drawPaths filling either the first
 * shapes in order or all of them. The listener receives progress, start, results, errors and
 * codec-check outcomes.
 */
package app.svg;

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

import app.db.PlayInfoDb;
import app.graphics.ShaderStyle;
import app.svg.shape.PathShape;
import app.util.BitmapOverlay;
import app.util.BitmapUtil;
import app.util.FileUtils;
import app.util.GeometryUtil;
import app.util.MatrixUtils;
import app.util.ScreenUtils;
import video.FrameExporter;

import com.ixtafen.color.crystal.zaldelia.MainApplication;
import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.color.crystal.zaldelia.game.database.PlayDataStore;
import com.ixtafen.color.crystal.zaldelia.game.model.SvgPlayData;
import com.zaldelia.svg.factory.utils.svg.SvgFileConverter;

import com.zaldelia.svg.factory.utils.svg.PaintShaders;
import task.FileCallback;
import io.reactivex.Emitter;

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

import settings.ExportSettings;

public class SvgPlayView extends FrameExporter {
    /**
     * These bounds are used by fitSize. They are read from the screen once when the class loads
     * and are shared by every instance.
     */
    private static final int maxWidth = ScreenUtils.getScreenWidth();
    private static final int maxHeight = ScreenUtils.getScreenHeight();
    /**
     * Serves as both the blur radius and the downward offset of the shadow pass in drawPaths.
     */
    private static final float shadowRadius = ScreenUtils.dpToPx(8.0F);
    /**
     * Cached codec-check result shared across instances. checkCodecSupport reuses it for an hour
     * after lastCodecCheckTime.
     */
    private static boolean hwDecodeSupported;
    private static long lastCodecCheckTime;
    private final SvgPlayListener listener;
    private final Context context;
    /**
     * Output width and height from fitSize. Both stay zero until a JSON with boxSize is loaded;
     * after that, getSize, the logo position and the offscreen bitmap all follow these values.
     */
    private float[] viewSize;
    private Paint paint;
    /**
     * Maps each shape index to its shape, in parse order. Message 1001 replaces it wholesale.
     */
    private Map<Integer, PathShape> paths;
    /**
     * Keys are the indices of filled shapes, each mapped to itself. Insertion order is the order
     * in which shapes appear in the animation, and the size drives the frame count, frame rate,
     * stride and fade range.
     */
    private Map<Integer, Integer> finishedPaths;
    private Bitmap logoBitmap;
    private Bitmap videoBitmap;
    /**
     * Number of frames over which a newly filled shape fades in. It is 20 until message 1007 sets
     * it from getStepSize.
     */
    private int fadeRange = 20;
    private boolean showOutline = true;
    private ShaderStyle backgroundColor;
    /**
     * Set after a progress frame is drawn, so the next drawPair repaints the offscreen bitmap once
     * with every filled shape instead of on each frame.
     */
    private boolean needsRedraw = false;
    private boolean finished = false;
    private boolean autoFit = false;
    private String[] videoNames;
    private BitmapFactory.Options decodeOptions;
    private Handler handler;
    /**
     * Holds the tint chosen the first time the sweep in drawPair hits a shape, so that shape keeps
     * the same alpha on later frames.
     */
    private Map<Integer, Integer> colorCache;
    private RectF tmpRect = new RectF();
    /**
     * Holds the fully filled picture, drawn once and copied into each drawPair frame.
     */
    private Bitmap offscreenBitmap;
    private Canvas offscreenCanvas;

    /**
     * The Handler is built on the constructing thread's Looper, so load messages are applied on
     * that thread in the order they are posted. checkCodecSupport may call the listener before the
     * constructor returns.
     */
    public SvgPlayView(Context context, SvgPlayListener listener) {
        this.listener = listener;
        this.context = context;
        viewSize = new float[2];
        initMaps();
        initPaint();
        handler = new Handler(new PlayMessageCallback());
        checkCodecSupport();
        backgroundColor = new ShaderStyle("#FFFFFF");
    }

    /**
     * Scales the box to fill the screen along its longer side, keeps the aspect ratio and caps the
     * other side at the screen bound. On a 1080x1920 screen, 500x400 gives 1080 by 1080*400/500 =
     * 864, and 300x600 gives 1920 high by 960 wide. A square box becomes the smaller screen side
     * on both axes.
     */
    private float[] fitSize(float[] size) {
        float[] newSize = new float[size.length];
        float width = size[0];
        float height = size[1];
        
        if (width > height) {
            int finalW = maxWidth;
            int finalH = (int)(finalW * height / width);
            // A wide box on a screen too short for it is bounded by height instead, and the width
            // is recomputed from the ratio.
            if (finalH > maxHeight) {
                finalH = maxHeight;
                finalW = (int)(finalH * width / height);
            }
            width = finalW;
            height = finalH;
        } else if (width < height) {
            int finalH = maxHeight;
            int finalW = (int)(finalH * width / height);
            if (finalW > maxWidth) {
                finalW = maxWidth;
                finalH = (int)(finalW * height / width);
            }
            width = finalW;
            height = finalH;
        } else {
            width = Math.min(maxWidth, maxHeight);
            height = Math.min(maxWidth, maxHeight);
        }
        
        // Keep both dimensions even
        if ((int)width % 2 == 1) width++;
        if ((int)height % 2 == 1) height++;
        
        newSize[0] = width;
        newSize[1] = height;
        return newSize;
    }

    /**
     * The old bitmap is released before a new one of the given size is allocated. offscreenCanvas
     * is cleared first, so a failed allocation leaves no canvas bound to the released bitmap.
     */
    private void recreateOffscreen(int w, int h) {
        BitmapUtil.recycleBitmaps(offscreenBitmap);
        offscreenCanvas = null;
        try {
            offscreenBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            offscreenCanvas = new Canvas(offscreenBitmap);
        } catch (OutOfMemoryError ignored) { }
    }

    private void initMaps() {
        finishedPaths = new LinkedHashMap<>();
        paths = new LinkedHashMap<>();
        colorCache = new LinkedHashMap<>();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(3);
    }

    /**
     * Draws in three passes. First come black strokes for unfilled shapes when showOutline is on.
     * Then filled shapes are drawn with a coloured drop shadow, and finally the same shapes again
     * without shadow, so fills sit above every shadow. A negative frameCount fills every filled
     * shape; otherwise only the first frameCount + 1 in finishedPaths order are filled, each faded
     * in by computeAlpha. The logo is drawn last.
     */
    private void drawPaths(Canvas canvas, int frameCount, boolean fullRedraw) {
        if (fullRedraw) {
            // CLEAR wipes the canvas to transparent, which is needed when the reused offscreen
            // bitmap is repainted.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        
        if (frameCount < 0) {
            if (showOutline) {
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.STROKE);
                for (Integer idx : paths.keySet()) {
                    if (!finishedPaths.containsKey(idx)) {
                        canvas.drawPath(paths.get(idx).getPath(), paint);
                    }
                }
                paint.setStyle(Paint.Style.FILL);
            }
            
            for (Integer idx : finishedPaths.keySet()) {
                PaintShaders.applyFill(null, paint, paths.get(idx).getStyle());
                // The shadow takes the fill colour just set and is offset downward by its own
                // radius.
                paint.setShadowLayer(shadowRadius, 0, shadowRadius, paint.getColor());
                canvas.drawPath(paths.get(idx).getPath(), paint);
            }
            
            // Shadow and shader are cleared before the second pass, so it draws flat fills over
            // the shadows.
            paint.setShadowLayer(0, 0, 0, 0);
            paint.setShader(null);
            for (Integer idx : finishedPaths.keySet()) {
                PaintShaders.applyFill(null, paint, paths.get(idx).getStyle());
                canvas.drawPath(paths.get(idx).getPath(), paint);
            }
        } else {
            int alphaIdx = 0;
            List<Integer> visibleIndices = new ArrayList<>();
            int count = 0;
            for (Integer idx : finishedPaths.keySet()) {
                // The loop breaks after frameCount + 1 entries; for example, frameCount 2 keeps
                // the first three filled shapes.
                if (count > frameCount) break;
                visibleIndices.add(idx);
                count++;
            }
            
            if (showOutline) {
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.STROKE);
                for (Integer idx : paths.keySet()) {
                    if (!visibleIndices.contains(idx)) {
                        canvas.drawPath(paths.get(idx).getPath(), paint);
                    }
                }
                paint.setStyle(Paint.Style.FILL);
            }
            
            for (Integer idx : visibleIndices) {
                PaintShaders.applyFill(null, paint, paths.get(idx).getStyle());
                paint.setShadowLayer(shadowRadius, 0, shadowRadius, paint.getColor());
                canvas.drawPath(paths.get(idx).getPath(), paint);
            }
            
            paint.setShadowLayer(0, 0, 0, 0);
            paint.setShader(null);
            for (Integer idx : visibleIndices) {
                // Earlier shapes in the order get a higher alpha, because alphaIdx is subtracted
                // from frameCount.
                PaintShaders.applyFillAlpha(null, paint, paths.get(idx).getStyle(), computeAlpha(frameCount, alphaIdx));
                canvas.drawPath(paths.get(idx).getPath(), paint);
                alphaIdx++;
            }
        }
        
        // Resets the shader so that later draws with this paint start without one.
        paint.setShader(null);
        drawLogo(canvas);
    }

    /**
     * Alpha grows linearly with the frames passed since the shape's turn: (frameCount - idx) /
     * fadeRange * 200 + 55. With fadeRange 4, frameCount 2 and idx 1, this gives 0.25 * 200 + 55 =
     * 105. The newest shape, whose idx equals frameCount, gets 55.
     */
    private int computeAlpha(int frameCount, int idx) {
        return (int)((frameCount - idx) / (float)fadeRange * 200 + 55);
    }

    /**
     * Draws the share logo at the bottom-right corner of viewSize, but only for non-subscribers.
     * The bitmap is decoded on first use and again whenever BitmapUtil reports it invalid.
     */
    private void drawLogo(Canvas canvas) {
        Boolean isSubscribed = (Boolean) SPConfig.IS_SUBSCRIBE.value();
        if (!isSubscribed) {
            if (!BitmapUtil.isValid(logoBitmap)) {
                logoBitmap = BitmapFactory.decodeResource(MainApplication.getInstance().getResources(), R.drawable.share_logo);
            }
            int w = (int) viewSize[0];
            int x = w - logoBitmap.getWidth();

            int h = (int) viewSize[1];
            int y = h - logoBitmap.getHeight();
            canvas.drawBitmap(logoBitmap, x, y, null);
        }
    }

    /**
     * Picks the fade range from the number of filled shapes. More than 40 gives 20, 21 to 40 gives
     * 10, and anything fewer gives 4.
     */
    private int getStepSize() {
        if (finishedPaths.size() > 40) return 20;
        if (finishedPaths.size() > 20) return 10;
        return 4;
    }

    /**
     * Built once and then reused. onDrawCell later sets inBitmap, so each asset decode can write
     * into the previous bitmap. ARGB_4444 uses two bytes per pixel instead of four.
     */
    private void initDecodeOptions() {
        if (decodeOptions == null) {
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = 1;
            decodeOptions.inJustDecodeBounds = false;
            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        }
    }

    /**
     * Message.obtain takes a message from the shared pool. Each message is handled by
     * PlayMessageCallback.
     */
    private void sendMessage(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * Keeps the saved keys that still exist among the parsed shapes, in the saved order, and posts
     * them as the new finishedPaths through message 1005. With mergeKeys [3, 9, 1] and shapes 0 to
     * 5, the result is {3=3, 1=1}.
     */
    private void mergePlayData(Map<Integer, PathShape> modifiedPaths, SvgPlayData playData) {
        Map<Integer, Integer> mergedMap = new LinkedHashMap<>();
        for (Integer key : playData.mergeKeys) {
            if (modifiedPaths.containsKey(key)) {
                mergedMap.put(key, key);
            }
        }
        sendMessage(1005, mergedMap);
    }

    /**
     * Sets autoFit from the stored settings and reads the JSON at path. When the JSON has an svg
     * entry, its shapes are parsed through a transform, and messages 1001, 1005 (only when saved
     * play data exists) and 1007 are posted in that order. 1007 must come last, because its
     * handler reads finishedPaths to pick the fade range and viewSize to size the offscreen
     * bitmap. A JSONException from the lookups is only printed.
     */
    private void loadSvgData(final String path, String id) {
        new FileCallback() {
            @Override
            public void subscribe(Emitter emitter) {
                ExportSettings settings = PlayInfoDb.getInstance().getPlayInfo(id);
                autoFit = settings.isDone;

                String content = FileUtils.readFile(path);
                try {
                    JSONObject json = new JSONObject(content);
                    if (json.has("svg")) {
                        Matrix m = new Matrix();
                        if (json.has("boxSize")) {
                            // 500 by 500 is passed as the default size.
                            float[] size = SvgFileConverter.parseSizeOrDefault(json.getString("boxSize"), 500, 500);
                            viewSize = fitSize(size);
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // Decodes only the logo's bounds, which gives its height without
                            // allocating pixels.
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeResource(MainApplication.getInstance().getResources(), R.drawable.share_logo, opts);
                            // Leave room above and below for the logo
                            float h = viewSize[1] - (BitmapOverlay.defaultRadius * 2 + opts.outHeight) * 2;
                            // Shapes are centred into the view width and into the height that
                            // remains after a margin of defaultRadius * 2 plus the logo height is
                            // reserved at both top and bottom. The translate then moves them below
                            // the top margin.
                            MatrixUtils.fitCenter(m, size, viewSize[0], h);
                            m.postTranslate(0, BitmapOverlay.defaultRadius * 2 + opts.outHeight);
                        }
                        // Without boxSize, the matrix stays identity and viewSize keeps its
                        // previous value.
                        Map<Integer, PathShape> shapes = SvgFileConverter.parseShapesByVersion(json.getInt("version"), json.getString("svg"), m);
                        sendMessage(1001, shapes);
                        SvgPlayData playData = PlayDataStore.get(id);
                        if (playData != null) {
                            mergePlayData(shapes, playData);
                        }
                        sendMessage(1007, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    protected int[] getSize() {
        return new int[]{(int) viewSize[0], (int) viewSize[1]};
    }

    /**
     * Gives one frame per filled shape plus fadeRange extra frames, so the last shape can finish
     * fading. For example, 30 shapes with fadeRange 10 give 40. No filled shapes means no frames.
     */
    @Override
    protected int getFrameCount() {
        return finishedPaths.size() == 0 ? 0 : finishedPaths.size() + fadeRange;
    }

    /**
     * Lists the video assets folder on the first call and caches the names, which onDrawCell uses
     * by index. If listing fails, the superclass count is returned and videoNames stays null, so
     * the listing is tried again on the next call.
     */
    @Override
    protected int getStepCount() {
        if (videoNames == null) {
            try {
                videoNames = context.getAssets().list("video");
                return videoNames.length;
            } catch (IOException e) {
                e.printStackTrace();
                return super.getStepCount();
            }
        }
        return videoNames.length;
    }

    /**
     * finished stays true from start until a result or an error arrives, and isFinished exposes
     * it.
     */
    @Override
    protected void onStarted() {
        super.onStarted();
        finished = true;
        listener.onComplete();
    }

    @Override
    protected void onResult(String path) {
        super.onResult(path);
        finished = false;
        listener.onLoad(path);
    }

    @Override
    protected void onError(Throwable t) {
        super.onError(t);
        finished = false;
        listener.onError(t);
    }

    /**
     * Fewer than 50 filled shapes give 16, fewer than 100 give 30, fewer than 200 give 40, and
     * anything more gives 60.
     */
    @Override
    protected int getFrameRate() {
        if (finishedPaths.size() < 50) return 16;
        if (finishedPaths.size() < 100) return 30;
        if (finishedPaths.size() < 200) return 40;
        return 60;
    }

    /**
     * Adds one for every full 200 filled shapes; for example, 450 shapes give 450 / 200 + 1 = 3.
     */
    @Override
    protected int getStride() {
        return finishedPaths.size() / 200 + 1;
    }

    @Override
    protected void onProgress(float progress) {
        super.onProgress(progress);
        listener.onProgress(progress);
    }

    /**
     * Draws the first frameCount + 1 filled shapes straight onto the frame and flags the offscreen
     * copy for repaint.
     */
    @Override
    protected void onDrawProgress(Canvas canvas, int frameCount) {
        super.onDrawProgress(canvas, frameCount);
        drawPaths(canvas, frameCount, false);
        needsRedraw = true;
    }

    /**
     * Copies the fully filled picture from the offscreen bitmap, then sweeps a diagonal line
     * across it and overlays a white tint on each filled shape the line crosses. The tracked x
     * moves from 0 to 1.5 times the view width as currentFrame goes from 0 to totalFrames; frame
     * 50 of 100 on a 1080-wide view gives 810. This relies on message 1007 having created
     * offscreenBitmap and offscreenCanvas.
     */
    @Override
    protected void drawPair(Canvas canvas, int totalFrames, int currentFrame) {
        if (needsRedraw) {
            needsRedraw = false;
            drawPaths(offscreenCanvas, -1, true);
        }
        
        canvas.drawBitmap(offscreenBitmap, 0, 0, null);
        paint.setStyle(Paint.Style.FILL);
        float trackedPointX = currentFrame * viewSize[0] * 1.5f / totalFrames;
        Random random = new Random();
        
        // Tint finished shapes hit by the moving line with a random translucent white
        for (Integer idx : finishedPaths.keySet()) {
            PathShape shape = paths.get(idx);
            shape.getPath().computeBounds(tmpRect, false);
            
            float lineLength = tmpRect.top;
            float lineStart = tmpRect.bottom;
            // Both end points satisfy x + y = trackedPointX, with the shape's top and bottom as y.
            // The segment is therefore a 45-degree diagonal spanning the shape's height.
            if (GeometryUtil.lineIntersectsRect(tmpRect, new float[]{trackedPointX - lineLength, lineLength, trackedPointX - lineStart, lineStart})) {
                int cachedColor;
                if (colorCache.containsKey(idx)) {
                    cachedColor = colorCache.get(idx);
                } else {
                    // The alpha falls between 51 and 95 inclusive. It is picked once per shape and
                    // then reused from colorCache.
                    int randomAlpha = random.nextInt(45) + 51;
                    cachedColor = GeometryUtil.withAlpha(Color.WHITE, randomAlpha);
                    colorCache.put(idx, cachedColor);
                }
                paint.setColor(cachedColor);
                canvas.drawPath(shape.getPath(), paint);
            }
        }
        
        drawLogo(canvas);
    }

    /**
     * Draws the asset image at cellIndex. It is centred at natural size when it fits within
     * viewSize, and otherwise stretched on each axis independently to fill the view. Any exception
     * or OutOfMemoryError skips the image, and the stream is closed in finally.
     */
    @Override
    protected void onDrawCell(Canvas canvas, int cellIndex) {
        super.onDrawCell(canvas, cellIndex);
        if (videoNames != null && videoNames.length > 0) {
            InputStream inputStream = null;
            try {
                initDecodeOptions();
                inputStream = context.getAssets().open("video" + File.separator + videoNames[cellIndex]);
                videoBitmap = BitmapFactory.decodeStream(inputStream, null, decodeOptions);
                // Storing the result as inBitmap lets the next decode reuse this bitmap's memory.
                decodeOptions.inBitmap = videoBitmap;
                if (BitmapUtil.isValid(videoBitmap)) {
                    if ((int) viewSize[0] >= videoBitmap.getWidth() && (int) viewSize[1] >= videoBitmap.getHeight()) {
                        canvas.drawBitmap(videoBitmap, ((int) viewSize[0] - videoBitmap.getWidth()) / 2, ((int) viewSize[1] - videoBitmap.getHeight()) / 2, null);
                    } else {
                        Matrix matrix = new Matrix();
                        matrix.setScale(viewSize[0] / videoBitmap.getWidth(), viewSize[1] / videoBitmap.getHeight());
                        canvas.drawBitmap(videoBitmap, matrix, null);
                    }
                }
                
            } catch (Exception ignored) {
            } catch (OutOfMemoryError ignored) {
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

    @Override
    protected void onDrawBlank(Canvas canvas) {
        super.onDrawBlank(canvas);
        // Shows the outlines of unfilled shapes and every filled shape, drawn over the existing
        // canvas content because fullRedraw is false.
        drawPaths(canvas, -1, false);
    }

    @Override
    protected String getOutputPath() {
        return listener.getOutputPath();
    }

    @Override
    protected boolean hasBlankFrame() {
        return true;
    }

    @Override
    protected boolean hasTail() {
        return true;
    }

    @Override
    protected boolean isLayered() {
        return true;
    }

    /**
     * Returns the isDone flag that loadSvgData stored.
     */
    @Override
    protected boolean isMirrored() {
        return autoFit;
    }

    /**
     * Empties both shape maps at once, then starts loading the stored SVG for id. If no settings
     * exist, the maps stay empty.
     */
    public void reloadSvg(String id) {
        finishedPaths.clear();
        paths.clear();
        ExportSettings settings = PlayInfoDb.getInstance().getPlayInfo(id);
        if (settings != null) {
            loadSvgData(settings.svgPath, id);
        }
    }

    public void setShowOutline(boolean show) {
        showOutline = show;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Results live in static fields, so within an hour (3,600,000 ms) of the last check any
     * instance reports hwDecodeSupported to its listener without checking again. On the first call
     * lastCodecCheckTime is 0, so the check runs.
     */
    public void checkCodecSupport() {
        // Reuse the cached result if checked within the last hour
        if (System.currentTimeMillis() - lastCodecCheckTime < 3600000L) {
            listener.onSupportChecked(hwDecodeSupported);
            return;
        }
        lastCodecCheckTime = System.currentTimeMillis();
        new FileCallback() {
            @Override
            public void onNext(Object t) {
                handleResult((Boolean) t);
            }
            @Override
            public void subscribe(Emitter emitter) {
                MediaCodecList.getCodecCount();
                hwDecodeSupported = true;
                // The emitted TRUE reaches the listener through onNext and handleResult.
                emitter.onNext(Boolean.TRUE);
            }
            public void handleResult(Boolean supported) {
                listener.onSupportChecked(supported);
            }
        };
    }

    /**
     * onComplete fires when the export starts, and onLoad receives the output path on success.
     */
    public interface SvgPlayListener {
        void onComplete();
        void onError(Throwable t);
        void onLoad(String path);
        String getOutputPath();
        void onSupportChecked(boolean supported);
        void onProgress(float progress);
    }

    /**
     * Applies load results on the Handler's thread. 1001 replaces paths, 1005 replaces
     * finishedPaths, and 1007 sets fadeRange and rebuilds the offscreen bitmap when both viewSize
     * values are positive. Returning false lets the Handler's own handleMessage run as well.
     */
    private class PlayMessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1007) {
                fadeRange = getStepSize();
                if ((int) viewSize[0] > 0 && (int) viewSize[1] > 0) {
                    recreateOffscreen((int) viewSize[0], (int) viewSize[1]);
                }
            } else if (msg.what == 1005) {
                finishedPaths.clear();
                finishedPaths.putAll((Map) msg.obj);
            } else if (msg.what == 1001) {
                paths.clear();
                paths.putAll((Map) msg.obj);
            }
            return false;
        }
    }
}
