/*
 * Renders a number-labelled shape puzzle on a canvas. Shapes are parsed from a JSON-wrapped SVG
 * file and drawn as outlines with digit labels; the player selects a shape id and touches it, and
 * each hit fills that shape, advances progress and can fire a reward callback. applySvgData parses
 * the file and restores saved progress on the FileCallback side, then hands every result to the
 * Handler as messages, and the last one, MSG_LAYOUT, sets totalCount and starts drawing. Pan and
 * zoom flow from MatrixGestureHandler through onScaleChanged into scale, offsetX, offsetY and
 * viewMatrix, which every draw method reads. Below a zoom threshold, finished shapes are blitted
 * from a cached bitmap that invalidateAll repaints; above it they are drawn as vectors.
 */
package com.ixtafen.color.crystal.zaldelia.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import app.svg.shape.PathShape;
import app.svg.shape.PolygonShape;

import app.ads3.PathUtils;
import app.ads3.TextBaselineHelper;

import app.gesture.MatrixGestureHandler;
import app.gesture.NoOpTouchListener;

import app.db.PlayInfoDb;
import app.db.SvgInfoDb;

import app.util.BitmapUtil;
import app.util.FileUtils;
import app.util.GeometryUtil;
import app.util.LogUtils;
import app.util.MatrixUtils;
import app.util.MediaFileUtil;
import app.util.MemoryUtil;
import app.util.PolygonUtils;
import app.util.ScreenUtils;

import com.ixtafen.color.crystal.zaldelia.MainApplication;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.color.crystal.zaldelia.game.database.PlayDataStore;
import com.ixtafen.color.crystal.zaldelia.game.model.SvgPlayData;
import com.zaldelia.svg.factory.utils.svg.SvgFileConverter;

import com.zaldelia.svg.factory.utils.svg.PaintShaders;
import task.FileCallback;
import io.reactivex.Emitter;
import settings.EncoderSettings;
import settings.ExportSettings;
import geometry.Edge;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GameFakePolyView extends View {
    /**
     * When true, onDraw shows the RGB_565 guide-line bitmap, commitSelection skips the fill
     * animations and the zoom threshold becomes 10000; it is compiled as false here.
     */
    private static final boolean DEBUG = false;
    /**
     * Adds FILTER_BITMAP_FLAG to every draw on the canvases it is set on (onDraw and the fragment
     * canvas), so scaled bitmaps are smoothed.
     */
    private PaintFlagsDrawFilter drawFilter;
    /**
     * DST_IN keeps destination pixels only where the source is opaque; both sweep animations draw
     * light bands, then the shape with this mode, so only band pixels inside the shape survive.
     */
    private Xfermode maskXfermode;
    private Paint strokePaint;
    private Paint shadowPaint;
    private static final float BASE_SCALE = 1f;
    /**
     * Evaluated once when the class loads; it only seeds zoomThreshold until a MSG_ZOOM_THRESHOLD
     * message replaces it.
     */
    private static final float INITIAL_ZOOM = BASE_SCALE * getUseSysCanvasScale();
    /**
     * MAX_SIZE caps label size and is the size the digit bitmaps are rendered at; MIN_SIZE is the
     * base text size for version 2 labels; CELL_SIZE is the minimum hit-box edge; SHADOW_RADIUS is
     * both the shadow blur and its downward offset.
     */
    private static final float MAX_SIZE = ScreenUtils.dpToPx(16f);
    private static final float MIN_SIZE = ScreenUtils.dpToPx(1f);
    private static final float CELL_SIZE = ScreenUtils.dpToPx(70f);
    private static final float SHADOW_RADIUS = ScreenUtils.dpToPx(8f);

    /**
     * Picks a zoom tier from memory figures: low-memory devices get 4; otherwise the total-memory
     * value is banded at 3, 2 and 1.5 into 1.1, 1.2, 1.5 or 2. A value of -1 falls back to the
     * max-memory figure divided by 128, banded at 1 and 2 into 3, 1.5 or 1.1, with 4 when that
     * ratio is not positive. Example: a fallback figure of 256 gives a ratio of 2 and so 1.5.
     */
    private static float getUseSysCanvasScale() {
        if (MemoryUtil.isLowMemory(MainApplication.getInstance())) {
            return 4;
        }
        float ram = MemoryUtil.getTotalMemoryMb(MainApplication.getInstance());
        if (ram != -1) {
            if (ram >= 3) {
                return 1.1f;
            } else if (ram >= 2) {
                return 1.2f;
            } else if (ram >= 1.5f) {
                return 1.5f;
            } else {
                return 2f;
            }
        } else {
            ram = MemoryUtil.getMaxMemoryMb();
        }
        float totalMem = ram / 128f;
        if (totalMem > 0) {
            if (totalMem <= 1) {
                return 3;
            } else if (totalMem <= 2) {
                return 1.5f;
            } else {
                return 1.1f;
            }
        } else {
            return 4;
        }
    }

    private GestureListener gestureListener;
    private MatrixGestureHandler touchController;
    private Handler handler;
    private List<Path> pathList;
    private Bitmap maskBitmap;
    private Matrix viewMatrix;
    private Matrix drawMatrix;

    private Canvas debugCanvas;
    /**
     * Ids of filled shapes, with each key equal to its value, kept in fill order; saveData
     * persists that order as mergeKeys.
     */
    private Map<Integer, Integer> finishedMap;
    /**
     * Shape id to parsed shape, in parse order; collectLines, collectPaths, submitSorted and
     * finishAllBut all iterate this order.
     */
    private Map<Integer, PathShape> shapeMap;
    /**
     * Per-shape tint cached for the length of one startFlash sweep, so a shape keeps the same
     * random white while the diagonal crosses it; cleared when the sweep ends.
     */
    private Map<Integer, Integer> colorMap;
    /**
     * Label text to its pre-rendered digit bitmaps; drawTextLabels falls back to drawText for any
     * label missing here.
     */
    private Map<String, CharBitmaps> textBitmapMap;
    /**
     * 0–255 value driven by animateToPoint; while fadeEnabled is set, labels are drawn at 255
     * minus this, so they fade out as it rises.
     */
    private int alpha = 0;
    private boolean destroyed = false;
    private boolean canTransform = true;
    /**
     * True while the startFlash sweep runs; it enables drawFlashing and blocks a second sweep from
     * starting.
     */
    private boolean isAnimProgressFlag = false;
    /**
     * Set once loadSvg writes a record or preview, so callers can tell stored data changed.
     */
    private boolean recordUpdated = false;
    private boolean fadeEnabled = false;
    /**
     * True after any touch commit or a user-initiated load; canSave uses it to allow saving even
     * with nothing filled.
     */
    private boolean interacted = false;
    /**
     * While true, onDraw uses the cached mainBitmap whatever the zoom, so animation frames avoid
     * per-shape vector drawing.
     */
    private boolean animRunning = false;
    /**
     * Set by a successful hit or finishAllBut; the next loadSvg then renders a fresh preview and
     * clears it.
     */
    private boolean matched = false;
    private float lastAnimY;
    private Bitmap mainBitmap;
    private Bitmap rgbBitmap;
    private float lastAnimX;
    private Canvas mainCanvas;
    private float strokeWidth = ScreenUtils.dpToPx(0.6f);

    /**
     * Zoom level above which onDraw switches from the cached bitmap to vector fills; crossing it
     * either way makes onScaleChanged repaint mainBitmap.
     */
    private float zoomThreshold = INITIAL_ZOOM;
    private float scale = 1.0f;
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
    /**
     * Largest view width and height passed to updateSize; bitmaps are rebuilt only when the view
     * grows past them.
     */
    private float visibleWidth;
    private float visibleHeight;
    /**
     * contentRect is the whole view and is used to cull paths; visibleRect runs from the top to
     * hideRect.top and gates label drawing; hideRect is set by the caller.
     */
    private RectF contentRect;
    private RectF hideRect;
    private RectF visibleRect;
    private Canvas overlayCanvas;
    /**
     * The single pending bitmap rebuild; scheduleRedraw replaces it so only the last size within
     * 50 ms is built.
     */
    private Runnable pendingRunnable;
    /**
     * Per-frame image of the fill sweep, sized to the highlighted shape's bounds and drawn by
     * drawCurrentBitmap.
     */
    private Bitmap fragmentBitmap;
    /**
     * Sweep position driven from 0 to 2 by the fill animators; -100 marks it idle.
     */
    private float animProgress = -100.0f;
    private int flickerPhase = 0;
    /**
     * Flat x0, y0, x1, y1 segments of unfilled unnamed or "xpg" polygons in base coordinates,
     * ready for drawLines.
     */
    private float[] edgesArray;
    /**
     * Shape count set by MSG_LAYOUT; while it is 0, onDraw draws nothing and isComplete and
     * canSave return false.
     */
    private int totalCount;
    /**
     * Shape the player has chosen to fill next; -1 means none, and hit tests then fail because no
     * shape has that id.
     */
    private int selectedId = -1;
    /**
     * Filled count at the last save; saveProgress only writes again once more than six new fills
     * have been added since.
     */
    private int lastSavedCount = 0;
    private ValueAnimator animator;
    /**
     * lastSavedPercent and progressStep hold the last progress percentage reached, floored to the
     * small and large step sizes; they gate onRefresh and onPresent.
     */
    private int lastSavedPercent = 0;
    private int progressStep = 0;
    /**
     * Shape currently running a fill animation, or -1; drawHighlightMask, drawPulse and
     * drawCurrentBitmap draw nothing without it.
     */
    private int highlightId = -1;
    /**
     * Index equals the digit: digitBitmaps[3] shows "3".
     */
    private Bitmap[] digitBitmaps;


    public GameFakePolyView(Context context) {
        super(context);
        initView();
    }

    public GameFakePolyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GameFakePolyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The Handler is bound to the looper of the thread constructing the view, and MessageCallback
     * mutates all view state there, so the FileCallback work only reaches fields through
     * postMessage.
     */
    private void initView() {
        maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
        // A hardware layer backs the view; saveLayer and the xfermode draws in the animations
        // render into it.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        handler = new Handler(new MessageCallback());
        initCollections();
        initPaints();
        initTouch();
    }

    private void initCollections() {
        finishedMap = new LinkedHashMap<Integer, Integer>();
        shapeMap = new LinkedHashMap<Integer, PathShape>();
        colorMap = new LinkedHashMap<Integer, Integer>();
        textBitmapMap = new Hashtable<String, CharBitmaps>();
        pathList = new ArrayList<Path>();
        viewMatrix = new Matrix();
        drawMatrix = new Matrix();
        visibleRect = new RectF();
        contentRect = new RectF();
        hideRect = new RectF();
        digitBitmaps = new Bitmap[10];
    }

    private void initPaints() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setFilterBitmap(true);
        strokePaint.setTextAlign(Paint.Align.CENTER);
        strokePaint.setStyle(Paint.Style.FILL);
        strokeWidth = ScreenUtils.dpToPx(0.6f);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setTextSize(MIN_SIZE);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setFilterBitmap(true);
        shadowPaint.setStrokeCap(Paint.Cap.ROUND);
        shadowPaint.setStrokeJoin(Paint.Join.ROUND);
        shadowPaint.setStyle(Paint.Style.FILL);
    }

    private void initTouch() {
        // Both pinch and drag updates, however the gesture handler reports them, go through
        // onScaleChanged so the matrix and cached bitmap stay in step; the parent's return value
        // is kept.
        touchController = new MatrixGestureHandler(new NoOpTouchListener() {
            @Override
            public boolean onTransform(float s, float tx, float ty) {
                onScaleChanged(s, tx, ty);
                return super.onTransform(s, tx, ty);
            }

            @Override
            public boolean onUpdate(float s, float tx, float ty) {
                onScaleChanged(s, tx, ty);
                return super.onUpdate(s, tx, ty);
            }
        });
    }

    /**
     * Restores per-puzzle counters, flags and the identity transform, and empties shapes, fills,
     * paths and label bitmaps; edgesArray, colorMap and the bitmaps are left for release or the
     * next load.
     */
    private void resetState() {
        strokeWidth = ScreenUtils.dpToPx(0.6f);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setTextSize(MIN_SIZE);
        selectedId = -1;
        totalCount = 0;
        lastSavedCount = 0;
        lastSavedPercent = 0;
        progressStep = 0;
        highlightId = -1;
        canTransform = true;
        recordUpdated = false;
        interacted = false;
        matched = false;
        fadeEnabled = false;
        animRunning = false;
        scale = 1.0f;
        offsetX = 0.0f;
        offsetY = 0.0f;
        touchController.applyMatrix(1.0f, 0.0f, 0.0f);
        shapeMap.clear();
        finishedMap.clear();
        pathList.clear();
        textBitmapMap.clear();
    }

    public void release() {
        destroyed = true;
        resetState();
        // The maps are already empty, so this clears the main and shadow bitmaps to transparent
        // before they are recycled below.
        invalidateAll(true, true);
        if (pendingRunnable != null) {
            // Drops a queued rebuild so it cannot allocate new bitmaps after release.
            removeCallbacks(pendingRunnable);
        }
        BitmapUtil.recycleBitmaps(mainBitmap, maskBitmap, fragmentBitmap, rgbBitmap);
        BitmapUtil.recycleBitmaps(digitBitmaps);
        mainCanvas = null;
        overlayCanvas = null;
        debugCanvas = null;
        if (handler != null) {
            // Removes any shape or layout messages still queued from a load in progress; destroyed
            // also stops new ones from being posted.
            handler.removeCallbacksAndMessages(null);
        }
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    public void setOnGestureListener(GestureListener listener) {
        gestureListener = listener;
    }

    /**
     * visibleRect picks up hideRect.top only in updateSize, so this must run before layout. If top
     * is still 0, visibleRect stays empty, no label passes its contains test and
     * getGameVisibleSize falls back to the full view size.
     */
    public void setHideRectF(float left, float top, float right, float bottom) {
        hideRect.set(left, top, right, bottom);
    }

    // ------------------------------------------------------------------------
    // Shape matching / hit testing helpers
    // ------------------------------------------------------------------------

    public void setSelectedId(int id) {
        // The id is used by commitPoint, hitTest and commitSelection; it is cleared to -1 by
        // commitSelection.
        selectedId = id;
    }

    /**
     * Takes x and y in view coordinates: the base path is mapped through viewMatrix first. An
     * unknown id, including -1, returns false.
     */
    private boolean hitTestShape(int id, float x, float y) {
        PathShape s = shapeMap.get(id);
        if (s != null) {
            Path transformedPath = new Path();
            s.getPath().transform(viewMatrix, transformedPath);
            return isPointInShape(transformedPath, x, y);
        }
        return false;
    }

    // Hit area is enlarged to at least CELL_SIZE in each direction around the shape center.
    private boolean isPointInShape(Path p, float x, float y) {
        RectF rect = new RectF();
        p.computeBounds(rect, false);
        // Example: bounds 35 wide and 140 tall with CELL_SIZE 70 give w = 2 and h = 1, so the hit
        // box becomes 70 × 140 around the same center; a side already longer than CELL_SIZE keeps
        // its length.
        float w = CELL_SIZE > rect.width() ? CELL_SIZE / rect.width() : 1f;
        float h = CELL_SIZE > rect.height() ? CELL_SIZE / rect.height() : 1f;
        float halfWidth = rect.width() * w / 2;
        float halfHeight = rect.height() * h / 2;
        rect.set(rect.centerX() - halfWidth, rect.centerY() - halfHeight, rect.centerX() + halfWidth, rect.centerY() + halfHeight);
        return rect.contains(x, y);
    }

    private void markFinished(int id) {
        // Key and value are both the id, so containsKey is the only test other code uses.
        finishedMap.put(id, id);
    }

    private void updateSavedCount() {
        // Records the current present-version count (0 treated as 1) as the last one, then grows
        // the gap to the next present as 0→2, 2→3, 3→4; from 4 on, the gap stays fixed.
        int completeCount = (Integer) SPConfig.POLY_PRESENT_VERSION_COMPLETE_COUNT.value();
        if (completeCount == 0) {
            completeCount = 1;
        }
        SPConfig.POLY_LAST_PRESENT_COMPLETE_COUNT.value(completeCount);
        int next = (Integer) SPConfig.POLY_NEXT_PRESENT_COMPLETE_COUNT.value();

        if (next < 4) {
            if (next == 0) {
                next = 2;
            } else {
                next = next + 1;
            }
            SPConfig.POLY_NEXT_PRESENT_COMPLETE_COUNT.value(next);
        }
    }

    private boolean isPresentReady() {
        // Ready exactly when the stored version count is next ahead of last; example: version 7,
        // last 4, next 3 gives true, and version 8 would not.
        int version = (Integer) SPConfig.POLY_PRESENT_VERSION_COMPLETE_COUNT.value();
        int last = (Integer) SPConfig.POLY_LAST_PRESENT_COMPLETE_COUNT.value();
        int next = (Integer) SPConfig.POLY_NEXT_PRESENT_COMPLETE_COUNT.value();
        return version - last == next;
    }

    // ------------------------------------------------------------------------
    // Rendering helpers
    // ------------------------------------------------------------------------

    private void renderSvgThumb(String svgPath, String playKey, String svgKey, int size) {
        // Renders a size × size preview of the puzzle and saves it as PNG: unfilled shapes as
        // black 3-px outlines, filled ones with their own fill, then records the file in the
        // databases. An empty path does nothing.
        if (!TextUtils.isEmpty(svgPath)) {
            Bitmap bmp = null;
            try {
                String content = FileUtils.readFile(svgPath);
                JSONObject obj = new JSONObject(content);
                if (obj.has("svg")) {
                    // 500 × 500 is used when the file has no "boxSize" or it cannot be parsed;
                    // fitCenter then maps that box into the square preview.
                    float[] defaultSize = {500f, 500f};
                    Matrix tempMatrix = new Matrix();
                    if (obj.has("boxSize")) {
                        defaultSize = SvgFileConverter.parseSizeOrDefault(obj.getString("boxSize"), 500f, 500f);
                    }

                    // A fresh UUID name for each preview keeps it from overwriting the old file,
                    // which saveRecord deletes after switching to the new one.
                    String previewPath = PathUtils.getPaperDirectory() + File.separator + UUID.randomUUID().toString();
                    String pngPath = previewPath + ".png";
                    MatrixUtils.fitCenter(tempMatrix, defaultSize, size, size);
                    Map<Integer, PathShape> importedShapes = SvgFileConverter.parseShapesByVersion(obj.getInt("version"), obj.getString("svg"), tempMatrix);

                    // Marks the filled ids that exist in this parsed copy; drawFinishedShapes
                    // treats any id present here as filled.
                    SparseIntArray relinkMap = new SparseIntArray();
                    for (Integer k : finishedMap.keySet()) {
                        if (importedShapes.containsKey(k)) {
                            relinkMap.put(k, k);
                        }
                    }

                    bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmp);
                    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                    p.setStrokeCap(Paint.Cap.ROUND);
                    p.setStrokeJoin(Paint.Join.ROUND);
                    p.setFilterBitmap(true);
                    p.setColor(Color.BLACK);
                    p.setStyle(Paint.Style.STROKE);
                    p.setStrokeWidth(3f);
                    drawFinishedShapes(canvas, importedShapes, relinkMap, p);
                    MediaFileUtil.saveBitmap(bmp, Bitmap.CompressFormat.PNG, 100, pngPath);
                    saveRecord(svgPath, playKey, svgKey, pngPath);
                }
            } catch (JSONException | OutOfMemoryError ignored) {

            } finally {
                BitmapUtil.recycleBitmaps(bmp);
            }
        }
    }

    private void saveRecord(String svgPath, String playKey, String svgKey, String previewPath) {
        // Updates an existing play record or starts a new one, copying display fields from the SVG
        // record and stamping the current time, then writes both records back.
        ExportSettings data = PlayInfoDb.getInstance().getPlayInfo(playKey);
        EncoderSettings source = SvgInfoDb.getInstance().getSvg(svgKey);
        // source is used without a null check, so getSvg must return a record for svgKey.
        if (data == null) {
            data = new ExportSettings();
        }
        data.showAt = source.showAt;
        data.playKey = playKey;
        data.fileName = source.fileName;
        data.upAt = System.currentTimeMillis();
        data.srcImgPath = source.srcImgPath;
        data.svgPath = svgPath;
        data.theme = source.theme;
        data.svgKey = svgKey;
        // isDone reflects this view's live state, so the record is only right while this puzzle is
        // loaded.
        data.isDone = isComplete();
        // A new preview path replaces the old one and deletes its file; a null path, as from
        // saveProgress, keeps the existing preview.
        if (!TextUtils.isEmpty(previewPath)) {
            String oldPath = data.playImgPath;
            if (!TextUtils.isEmpty(oldPath)) {
                File f = new File(oldPath);
                f.delete();
            }
            data.playImgPath = previewPath;
            source.playImgPath = previewPath;
        }
        PlayInfoDb.getInstance().savePlayInfo(data);
        // The SVG record is pointed at this play key on every save, even when no preview changed.
        source.playKey = playKey;
        SvgInfoDb.getInstance().saveSvgInfo(source);
    }

    private void savePreview() {
        // Only notifies the listener; reached from onBeginAnimation once the gesture handler's
        // animation ends.
        gestureListener.onBeginEnd(true, true);
    }

    public void saveData(String playKey) {
        SvgPlayData saveData = new SvgPlayData();
        // Fill order is kept, so mergeSvgData restores fills in the same order and finishedMap
        // iteration, which sets draw order, matches.
        saveData.mergeKeys = new LinkedList<Integer>(finishedMap.keySet());
        saveData.mOffsetX = offsetX;
        saveData.mOffsetY = offsetY;
        saveData.mScale = scale;
        // With no shapes loaded nothing is written, so an empty or released view cannot overwrite
        // stored progress.
        if (shapeMap.size() > 0) {
            PlayDataStore.save(playKey, saveData);
        }
    }

    // ------------------------------------------------------------------------
    // Selection / progress
    // ------------------------------------------------------------------------

    public boolean isComplete() {
        // The totalCount guard keeps an empty or not-yet-laid-out puzzle from counting as complete
        // when both counts are 0.
        return totalCount > 0 && totalCount == finishedMap.size();
    }

    public boolean canSave() {
        // A loaded puzzle is saveable once the player has interacted or something is filled, even
        // if that fill came from restored data.
        return totalCount > 0 && (interacted || finishedMap.size() > 0);
    }

    public float getCurScale() {
        // Equals scale, because applyTransform only scales and translates viewMatrix.
        return MatrixUtils.getMatrixValue(viewMatrix, Matrix.MSCALE_X);
    }

    public float[] getFragmentCenter() {
        // Returns the selected shape's origin in view coordinates, or (0, 0) when nothing is
        // selected or the id is unknown.
        if (selectedId != -1) {
            PathShape s = shapeMap.get(selectedId);
            if (s != null) {
                float[] dst = new float[2];
                viewMatrix.mapPoints(dst, new float[]{s.getOrigin().x, s.getOrigin().y});
                return dst;
            }
        }

        return new float[2];
    }

    public boolean isRecordUpdated() {
        // Lets the caller tell whether the last loadSvg changed stored records.
        return recordUpdated;
    }

    // ------------------------------------------------------------------------
    // Drawing
    // ------------------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw order: guide lines, unfilled labels, shadow bitmap, filled shapes, then sweep,
        // pulse and flash overlays; shadows come before fills so fills cover their own shadows.
        if (totalCount > 0) {
            canvas.setDrawFilter(drawFilter);
            if (DEBUG && BitmapUtil.isValid(rgbBitmap)) {
                canvas.drawBitmap(rgbBitmap, 0, 0, null);
            } else {
                drawGuideLines(canvas, strokePaint, viewMatrix);
            }
            drawTextLabels(canvas, viewMatrix, strokePaint);
            if (BitmapUtil.isValid(maskBitmap)) {
                canvas.drawBitmap(maskBitmap, viewMatrix, null);
            }

            // The cached bitmap is used while animating or below the zoom threshold; vector fills
            // are used otherwise and whenever mainBitmap is not yet valid, as before the first
            // rebuild.
            if (BitmapUtil.isValid(mainBitmap) && (DEBUG || animRunning || scale < zoomThreshold)) {
                drawMainBitmap(canvas);
            } else {
                drawShapes(canvas, strokePaint, viewMatrix, false);
            }
            // On API 28 and above the sweep is pre-rendered into fragmentBitmap by
            // animateSnapshot; older versions draw it per frame with saveLayer in
            // drawHighlightMask.
            if (useNewAnim) {
                drawCurrentBitmap(canvas, viewMatrix);
            } else {
                drawHighlightMask(canvas, strokePaint, viewMatrix);
            }
            drawPulse(canvas, strokePaint, scale, offsetX, offsetY);
            drawFlashing(canvas, strokePaint, viewMatrix);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout pass feeds the current size in; updateSize itself decides whether bitmaps
        // need rebuilding.
        updateSize(getWidth(), getHeight());
    }

    private void drawTextLabels(Canvas canvas, Matrix matrix, Paint paint) {

        // strokePaint is shared with the shape and guide passes, so shader and color are reset
        // before labels are drawn.
        paint.setShader(null);
        paint.setColor(Color.BLACK);
        if (fadeEnabled) {
            paint.setAlpha(255 - alpha);
        }
        float[] pt = new float[2];
        Matrix temp = new Matrix();
        for (PathShape s : shapeMap.values()) {
            // The filled test uses the command index, so filled ids must equal command indices for
            // labels to vanish once their shape is filled.
            if (finishedMap.containsKey(s.getCommandIndex())) continue;
            matrix.mapPoints(pt, new float[]{s.getOrigin().x, s.getOrigin().y});
            // Only labels whose center falls inside visibleRect are drawn, so labels under the
            // hidden strip are skipped.
            if (visibleRect.contains(pt[0], pt[1])) {
                // At any scale, the label size is the shape's base label size (getScale) times the view scale. Labels
                // under 7 px are skipped, and larger ones are capped at MAX_SIZE.
                float fontSize = s.getScale() * scale;
                if (fontSize < 7f) continue;
                if (fontSize > MAX_SIZE) fontSize = MAX_SIZE;
                paint.setTextSize(fontSize);
                CharBitmaps bitmaps = textBitmapMap.get(s.getLabel());
                if (bitmaps == null) {
                    // No pre-rendered digits for this label, so it is drawn as text, vertically
                    // centered on the origin.
                    canvas.drawText(s.getLabel(), pt[0], TextBaselineHelper.INSTANCE.getTextBaseline(paint, pt[1]), paint);
                } else {
                    // Draw the label from pre-rendered digit bitmaps, scaled down from MAX_SIZE
                    float factor = fontSize / MAX_SIZE;
                    int length = CharBitmaps.getCharCount(bitmaps);
                    int charWidth = CharBitmaps.getCharWidth(bitmaps);
                    int charHeight = CharBitmaps.getCharHeight(bitmaps);
                    // Example: label "12" with 20-px digit cells starts 20 px left of center;
                    // postScale about the center then shrinks both cells toward it by fontSize /
                    // MAX_SIZE.
                    float startX = pt[0] - charWidth * length / 2f;
                    float startY = pt[1] - charHeight / 2f;
                    for (int i = 0; i < length; i++) {
                        temp.setTranslate(startX + charWidth * i, startY);
                        temp.postScale(factor, factor, pt[0], pt[1]);
                        canvas.drawBitmap(CharBitmaps.getBitmaps(bitmaps)[i], temp, paint);
                    }
                }
            }
        }

        // Restores full opacity on the shared paint after a fade.
        paint.setAlpha(255);
    }

    private void drawShapes(Canvas canvas, Paint paint, Matrix cm, boolean drawAll) {
        // With drawAll the path is drawn with no culling, as used for the cached bitmap in base
        // coordinates; otherwise shapes outside contentRect are skipped. applyFill receives the
        // matrix so the shape's shader follows the path.
        Path transformedPath = new Path();
        if (drawAll) {
            for (Integer id : finishedMap.keySet()) {
                PathShape shape = shapeMap.get(id);
                if (shape != null) {
                    shape.getPath().transform(cm, transformedPath);
                    PaintShaders.applyFill(cm, paint, shape.getStyle());
                    canvas.drawPath(transformedPath, paint);
                }
            }
        } else {
            for (Integer id : finishedMap.keySet()) {
                PathShape shape = shapeMap.get(id);
                // isPathVisible also writes the mapped path into transformedPath, and that mapped
                // path is what gets drawn.
                if (shape != null && isPathVisible(cm, shape.getPath(), transformedPath)) {
                    PaintShaders.applyFill(cm, paint, shape.getStyle());
                    canvas.drawPath(transformedPath, paint);
                }
            }
        }
        paint.setShader(null);
    }

    private boolean isPathVisible(Matrix m, Path source, Path scratch) {
        // Maps source through m into scratch, as a side effect callers rely on, and tests the
        // mapped bounds against the whole view.
        RectF r = new RectF();
        source.transform(m, scratch);
        scratch.computeBounds(r, false);
        return GeometryUtil.intersects(contentRect, r);
    }

    private void drawGuideLines(Canvas canvas, Paint paint, Matrix m) {
        // Nothing to outline once every shape is filled.
        if (finishedMap.size() == totalCount) return;

        paint.setColor(Color.BLACK);
        // Polygon edges go out in one drawLines call after mapping every endpoint; named shapes
        // are outlined below path by path, with culling.
        float[] worldLines = edgesArray;
        if (worldLines != null && worldLines.length > 0) {
            paint.setStrokeWidth(strokeWidth);
            float[] mapped = new float[worldLines.length];
            m.mapPoints(mapped, worldLines);
            canvas.drawLines(mapped, paint);
        }
        if (pathList.size() > 0) {
            paint.setStyle(Paint.Style.STROKE);
            Path viewPath = new Path();
            for (Path p : pathList) {
                if (isPathVisible(m, p, viewPath)) {
                    canvas.drawPath(viewPath, paint);
                }
            }
            // Restores FILL, since the other passes on this shared paint fill their paths.
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setShader(null);
    }

    private boolean useNewAnim = Build.VERSION.SDK_INT > 27;

    private void drawHighlightMask(Canvas canvas, Paint paint, Matrix m) {
        // Pre-API-28 sweep: a wide white strip and a thinner trailing one move across the shape's
        // bounds, and DST_IN with the shape path keeps only what falls inside the shape.
        if (highlightId != -1) {
            PathShape s = shapeMap.get(highlightId);
            if (s != null) {
                Path viewPath = new Path();
                s.getPath().transform(m, viewPath);
                RectF bounds = new RectF();
                RectF overlay = new RectF();
                viewPath.computeBounds(bounds, false);
                int save = canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, paint, Canvas.ALL_SAVE_FLAG);

                float band = (int) (bounds.width() / 6);
                if (band < 0) band = 1;
                float gap = (int) (band / 2);
                if (gap < 0) gap = 1;

                // Sweep a light band (plus a thinner trailing one) across the shape
                float totalWidth = bounds.width() + band * 2 + gap;
                // Example: a 60-px-wide shape gives band 10, gap 5 and totalWidth 85; at
                // animProgress 0.5 the wide strip spans left+32.5 to left+42.5 and the thin one
                // left+17.5 to left+22.5.
                float offset = totalWidth * animProgress;
                bounds.set(bounds.left - band + offset, bounds.top, bounds.left + offset, bounds.bottom);
                overlay.set(bounds.left - bounds.width() - gap, bounds.top, bounds.left - bounds.width(), bounds.bottom);
                paint.setColor(Color.WHITE);
                canvas.save();
                canvas.drawRect(bounds, paint);
                canvas.drawRect(overlay, paint);
                canvas.restore();
                // Inside the saved layer this keeps strip pixels only where the path is drawn;
                // restoreToCount then composites the result onto the canvas.
                paint.setXfermode(maskXfermode);
                canvas.drawPath(viewPath, paint);
                canvas.restoreToCount(save);
                paint.setXfermode(null);
                paint.setShader(null);
            }
        }
    }

    private void drawPulse(Canvas c, Paint paint, float scale, float ox, float oy) {
        // Rebuilds the viewMatrix transform from the passed scale and offsets, then draws three
        // outlines of the animating shape, each scaled about its mapped origin by a factor
        // GeometryUtil.clampScale derives from animProgress and its index.
        if (highlightId != -1) {
            PathShape s = shapeMap.get(highlightId);
            if (s != null) {
                float oldStroke = paint.getStrokeWidth();
                Paint.Style oldStyle = paint.getStyle();
                Path drawPath = new Path();
                paint.setStrokeWidth(clampStroke(scale * 2));
                paint.setStyle(Paint.Style.STROKE);
                float[] center = new float[2];
                Matrix anim = new Matrix();
                Matrix shaderMatrix = new Matrix();
                anim.setScale(scale, scale);
                anim.postTranslate(ox, oy);
                anim.mapPoints(center, new float[]{s.getOrigin().x, s.getOrigin().y});
                float progress = animProgress;
                // Three expanding, fading outlines around the shape center
                for (int i = 0; i < 3; i++) {
                    float step = i + 1;
                    float factor = GeometryUtil.clampScale(scale, scale * progress / step + scale, 1, 20);
                    // Outer rings fade faster: at progress 0.5, ring 1 gets 200 − 150 = 50, ring 2
                    // gets 125 and ring 3 gets about 150, all clamped to 0–255.
                    int a = 200 - (int) (200 * progress * 3 / 2 / step);
                    if (a < 0) a = 0;
                    else if (a > 255) a = 255;
                    shaderMatrix.set(anim);
                    shaderMatrix.postScale(factor, factor, center[0], center[1]);
                    PaintShaders.applyFillAlpha(shaderMatrix, paint, s.getStyle(), a);
                    drawPath.reset();
                    s.getPath().transform(shaderMatrix, drawPath);
                    c.drawPath(drawPath, paint);
                }
                // Puts back the color, stroke and style the other passes on this shared paint
                // expect.
                paint.setColor(Color.BLACK);
                paint.setShader(null);
                paint.setStrokeWidth(oldStroke);
                paint.setStyle(oldStyle);
            }
        }
    }

    private float clampStroke(float base) {
        // Example: with strokeWidth 2, base 20 gives 4; base 6 gives 1.2, so the floor of 2 is
        // returned instead.
        float v = base * strokeWidth * 0.1f;
        return v < strokeWidth ? strokeWidth : v;
    }

    private void drawCurrentBitmap(Canvas canvas, Matrix matrix) {
        // fragmentBitmap holds the sweep in shape-local pixels, so translating by the shape's
        // bounds corner and then applying the view matrix puts it back over the shape.
        if (highlightId != -1) {
            if (BitmapUtil.isValid(fragmentBitmap)) {
                PathShape shape = shapeMap.get(highlightId);
                if (shape != null) {
                    Matrix m = new Matrix();
                    RectF bounds = new RectF();
                    shape.getPath().computeBounds(bounds, false);
                    m.setTranslate(bounds.left, bounds.top);
                    m.postConcat(matrix);
                    canvas.drawBitmap(fragmentBitmap, m, null);
                }
            }
        }
    }

    private void drawMainBitmap(Canvas canvas) {
        // mainBitmap is painted at BASE_SCALE in invalidateAll, so dividing by it and then
        // applying the current scale and offsets matches viewMatrix.
        drawMatrix.setScale(scale / BASE_SCALE, scale / BASE_SCALE);
        drawMatrix.postTranslate(offsetX, offsetY);
        canvas.drawBitmap(mainBitmap, drawMatrix, null);
    }

    private void drawShadows(Canvas canvas, Paint paint) {
        // Clears the mask bitmap, then repaints every filled shape in base coordinates with a
        // shadow offset down by SHADOW_RADIUS; the shadow color is read back from shadowPaint
        // after applyFillAlpha gives it alpha 153.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Matrix m = new Matrix();
        for (Integer id : finishedMap.keySet()) {
            PathShape s = shapeMap.get(id);
            if (s != null) {
                PaintShaders.applyFill(m, paint, s.getStyle());
                PaintShaders.applyFillAlpha(m, shadowPaint, s.getStyle(), 153);
                paint.setShadowLayer(SHADOW_RADIUS, 0, SHADOW_RADIUS, shadowPaint.getColor());
                canvas.drawPath(s.getPath(), paint);
            }
        }
        // The shadow layer and shader are cleared because the paint is shared with on-screen
        // drawing.
        paint.setShadowLayer(0, 0, 0, 0);
        paint.setShader(null);
    }

    /**
     * Repaints the offscreen layers (shadows, cached fills, debug lines) only when asked, then
     * always schedules onDraw; bitmaps missing before the first rebuild are skipped.
     */
    private void invalidateAll(boolean redrawMain, boolean redrawShadow) {
        if (redrawShadow) {
            if (overlayCanvas != null) {
                drawShadows(overlayCanvas, strokePaint);
            }
        }
        if (redrawMain && mainCanvas != null) {
            // The cached bitmap is always painted at base scale, whatever the current zoom, so
            // drawMainBitmap can scale it.
            drawMatrix.setScale(BASE_SCALE, BASE_SCALE);
            mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawShapes(mainCanvas, strokePaint, drawMatrix, true);
        }
        if (DEBUG) {
            if (debugCanvas != null) {
                debugCanvas.drawColor(Color.WHITE);
                drawGuideLines(debugCanvas, strokePaint, viewMatrix);
            }
        }
        invalidate();
    }

    private void onScaleAnim(float baseScale, float[] out, float[] src, ValueAnimator animation) {
        // x and y run from 0 to the full pan, so each frame passes only the change since the last
        // one; the shape origin is re-mapped every frame so zooming stays centered on it as it
        // moves. Example: x at 30 then 45 pans this frame by 15.
        float x = (float) animation.getAnimatedValue("x");
        float y = (float) animation.getAnimatedValue("y");
        float s = (float) animation.getAnimatedValue("scale") + baseScale;
        viewMatrix.mapPoints(out, src);
        touchController.scaleAround(s, out[0], out[1], x - lastAnimX, y - lastAnimY);
        lastAnimX = x;
        lastAnimY = y;
    }

    private void onAlphaUpdate(float baseScale, float[] out, float[] src, ValueAnimator animation) {
        // Same per-frame pan as onScaleAnim, but also advances the label fade and keeps the scale
        // between 0 and the handler's maximum.
        alpha = (int) animation.getAnimatedValue("alpha");
        float x = (float) animation.getAnimatedValue("x");
        float y = (float) animation.getAnimatedValue("y");
        float s = (float) animation.getAnimatedValue("scale") + baseScale;
        viewMatrix.mapPoints(out, src);
        touchController.scaleAroundAndTranslate(s, out[0], out[1], x - lastAnimX, y - lastAnimY, 0.0f, touchController.getMaxScale());
        lastAnimX = x;
        lastAnimY = y;
    }

    private void setProgress(int current, int target) {
        // Floors to a multiple of the large step; example: 61 percent with 100 shapes gives 60,
        // and 137 would give 120.
        int delta = stepForSize(target);
        progressStep = current / delta * delta;
    }

    private void setSecondaryProgress(int current, int target) {
        // Floors to a multiple of the small step; example: 26 percent with 200 shapes gives 25.
        int delta = stepForSizeSmall(target);
        lastSavedPercent = current / delta * delta;
    }

    private int stepForSize(int target) {
        // Fewer than 60 shapes need 75-percent gains between presents, larger puzzles 60.
        return target < 60 ? 75 : 60;
    }

    private int stepForSizeSmall(int target) {
        // Fewer than 60 shapes give 50-percent refresh steps, 60 to 99 give 30, and 100 or more
        // give 25.
        return target < 60 ? 50 : (target < 100 ? 30 : 25);
    }

    private float[] getGameVisibleSize() {
        // An empty visibleRect, as when hideRect was never set, falls back to the full view size.
        return new float[]{visibleRect.isEmpty() ? visibleWidth : visibleRect.width(), visibleRect.isEmpty() ? visibleHeight : visibleRect.height()};
    }

    // ------------------------------------------------------------------------
    // Save / submit logic
    // ------------------------------------------------------------------------

    public void saveProgress(String svgPath, String playKey, String svgKey) {
        // Writes only after more than six new fills; example: with lastSavedCount 10, the 17th
        // fill triggers it.
        if (finishedMap.size() - lastSavedCount > 6) {
            int current = finishedMap.size();
            new FileCallback() {
                @Override
                public void subscribe(Emitter emitter) {
                    saveData(playKey);
                    saveRecord(svgPath, playKey, svgKey, null);
                    // Emits the count taken before the write, so fills made while saving still
                    // count toward the next threshold.
                    emitter.onNext(current);
                }

                @Override
                public void onNext(Object o) {
                    lastSavedCount = (int) o;
                }
            };
        }
    }

    // ------------------------------------------------------------------------
    // Touch / interaction
    // ------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the gesture handler and is always consumed; fills are committed by
        // callers through commitPoint, not here.
        touchController.onTouchEvent(event);
        return true;
    }

    // ------------------------------------------------------------------------
    // Animations
    // ------------------------------------------------------------------------

    private float computeTextScale(Matrix cm, float baseTextSize, PathShape s, Paint paint) {
        // Version 2 label sizing: the shape's offset scaled by the fit matrix, times MIN_SIZE,
        // over the larger of the measured text width and font height gives the label's base size,
        // capped at MAX_SIZE. It returns MAX_SIZE divided by that size, the zoom at which the
        // label reaches MAX_SIZE; example: a base size of a quarter of MAX_SIZE returns 4.
        float lengthScale = MatrixUtils.getMatrixValue(cm, Matrix.MSCALE_X);
        float length = s.getOffset() * lengthScale;
        float textBoundHeight = Math.max(baseTextSize, paint.getFontMetricsInt().bottom - paint.getFontMetricsInt().top);
        float fontScale = MIN_SIZE * length / textBoundHeight;
        if (fontScale > MAX_SIZE) fontScale = MAX_SIZE;
        s.setScale(fontScale);
        float inv = MAX_SIZE / fontScale;
        s.setLength(inv);
        return inv;
    }

    // Grows the polygon around its origin until the label's bounding box fits inside it.
    private float fitTextToCircle(PolygonShape p, float baseTextSize, Paint paint) {
        float h = paint.getFontMetricsInt().bottom - paint.getFontMetricsInt().top;
        RectF textBounds = new RectF();
        // A box as wide as the measured label and as tall as the font, centered on the polygon
        // origin; all four corners must fall inside the grown polygon.
        textBounds.set(p.getOrigin().x - baseTextSize / 2, p.getOrigin().y - h / 2, p.getOrigin().x + baseTextSize / 2, p.getOrigin().y + h / 2);
        float[] expanded = new float[p.getEdgePoints().length];
        int pointCount = p.getEdgePoints().length >> 1;
        float[] polyXs = new float[pointCount];
        float[] polyYs = new float[pointCount];
        boolean inside = true;
        float[] rect = GeometryUtil.getCorners(textBounds);
        Matrix m = new Matrix();
        float scale;
        // Tries factors 1.1, 1.6, 2.1 … up to 99.6 in steps of 0.5; the first factor holding every
        // corner wins.
        for (scale = 1.1f; scale < 100f; scale += 0.5f) {
            m.setScale(scale, scale, p.getOrigin().x, p.getOrigin().y);
            m.mapPoints(expanded, p.getEdgePoints());
            for (int i = 0; i < pointCount; i++) {
                // Degenerate edge points give NaN after mapping; the shape then gets label scale 1
                // and length 10, and zoom 1 is returned.
                if (Float.isNaN(expanded[i * 2]) || Float.isNaN(expanded[i * 2 + 1])) {
                    p.setScale(1f);
                    p.setLength(10f);
                    return 1f;
                }
                polyXs[i] = expanded[i * 2];
                polyYs[i] = expanded[i * 2 + 1];
            }
            for (int i = 0; i < rect.length; i += 2) {
                inside = PolygonUtils.isPointInPolygon(polyXs, polyYs, rect[i], rect[i + 1]);
                if (!inside) {
                    break;
                }
            }
            if (inside) {
                // Example: a fit at 2.1 gives the label base size MAX_SIZE / 2.1, so it reaches
                // MAX_SIZE at zoom 2.1, the value returned.
                p.setScale(MAX_SIZE / scale);
                p.setLength(MAX_SIZE / MIN_SIZE / scale);
                break;
            }
        }
        // A polygon that never fits leaves scale at 100.1 after the loop, and that value sets the
        // label size; a fit at 50 or more writes the same values again.
        if (scale >= 50) {
            p.setScale(MAX_SIZE / scale);
            p.setLength(MAX_SIZE / MIN_SIZE / scale);
        }
        return scale;
    }

    private void onScaleChanged(float newScale, float newOffsetX, float newOffsetY) {
        // Detects the zoom crossing zoomThreshold either way; example with threshold 1.6: 1.5 to
        // 1.7 or 1.7 to 1.5 repaints the cached bitmap, 1.7 to 2.0 does not.
        boolean prev = scale <= zoomThreshold && newScale > zoomThreshold;
        boolean shouldCallback = prev || (scale > zoomThreshold && newScale <= zoomThreshold);
        scale = newScale;
        offsetX = newOffsetX;
        offsetY = newOffsetY;
        applyTransform();
        invalidateAll(shouldCallback, false);
        // zoomToCenter clears canTransform while it animates, so the listener hears only the
        // target scale it was given up front.
        if (canTransform) {
            gestureListener.onScale(newScale);
        }
    }

    private void applyTransform() {
        // Scale about the origin, then translate; drawMainBitmap and drawPulse rebuild this same
        // transform from the fields.
        viewMatrix.setScale(scale, scale);
        viewMatrix.postTranslate(offsetX, offsetY);
    }

    public float[] zoomToCenter(long duration) {
        // Animates the selected shape's origin to the view center at the zoom where its label is
        // MAX_SIZE, and returns that center; with no selection, or an origin not strictly positive
        // on both axes, nothing animates.
        float[] center = {contentRect.centerX(), contentRect.centerY()};
        if (selectedId != -1) {
            gestureListener.onStart();
            PathShape s = shapeMap.get(selectedId);
            if (s != null && s.getOrigin().x > 0 && s.getOrigin().y > 0) {
                float[] pt = {s.getOrigin().x, s.getOrigin().y};
                float[] viewPt = new float[2];
                viewMatrix.mapPoints(viewPt, pt);
                RectF bounds = new RectF();
                s.getPath().computeBounds(bounds, false);
                // Because the label size is its base size × scale, zooming to MAX_SIZE / base size makes
                // this shape's label exactly MAX_SIZE on screen.
                float targetScale = MAX_SIZE / s.getScale();
                gestureListener.onScale(targetScale);
                // Suppresses onScale callbacks from intermediate frames until the animation ends.
                canTransform = false;
                PropertyValuesHolder phScale = PropertyValuesHolder.ofFloat("scale", targetScale - scale);
                // Pan runs from the origin's current view position to the center, and scale from 0
                // to the difference from the current scale, which onScaleAnim adds to startScale.
                ValueAnimator a = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("x", center[0] - viewPt[0]), PropertyValuesHolder.ofFloat("y", center[1] - viewPt[1]), phScale).setDuration(duration);
                a.setInterpolator(new LinearInterpolator());
                float startScale = scale;
                lastAnimY = 0;
                lastAnimX = 0;
                final float[] out = new float[2];
                a.addUpdateListener(anim -> onScaleAnim(startScale, out, pt, anim));
                a.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        canTransform = true;
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // A running fill animation is stopped and its overlay cleared; cancel runs
                        // before removeAllListeners, so that animation's end listener still resets
                        // animRunning and recycles its bitmaps.
                        if (highlightId != -1 && animator != null && animator.isRunning()) {
                            highlightId = -1;
                            animProgress = -100;
                            animator.removeAllUpdateListeners();
                            animator.cancel();
                            animator.removeAllListeners();
                        }
                    }
                });
                a.start();
            }
        }
        return center;
    }

    public void animateToPoint(float targetX, float targetY, float targetScale, long duration, final Animator.AnimatorListener listener) {
        // Pans so the point at the visible area's half size, taken as content coordinates and
        // mapped to the view, moves to (targetX, targetY) while scaling to targetScale and fading
        // labels out with an accelerate-decelerate curve.
        float[] gameSize = getGameVisibleSize();
        final float[] targetPt = {targetX, targetY};
        float viewCenterX = gameSize[0] / 2f;
        float viewCenterY = gameSize[1] / 2f;
        float[] center = {viewCenterX, viewCenterY};
        float[] mapped = new float[2];
        viewMatrix.mapPoints(mapped, center);

        PropertyValuesHolder phS = PropertyValuesHolder.ofFloat("scale", targetScale - scale);
        PropertyValuesHolder phX = PropertyValuesHolder.ofFloat("x", targetPt[0] - mapped[0]);
        PropertyValuesHolder phY = PropertyValuesHolder.ofFloat("y", targetPt[1] - mapped[1]);
        PropertyValuesHolder phA = PropertyValuesHolder.ofInt("alpha", 255);

        // This animator is local and not stored in the field, so release and the fill animations
        // do not cancel it.
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(phX, phY, phS, phA).setDuration(duration);
        float startScale = scale;
        lastAnimY = 0;
        lastAnimX = 0;
        final float[] out = new float[2];
        animator.addUpdateListener(anim -> onAlphaUpdate(startScale, out, center, anim));
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator anim) {
                super.onAnimationEnd(anim);
                if (listener != null) {
                    listener.onAnimationEnd(anim);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Labels stay faded until resetState clears this flag.
                fadeEnabled = true;
            }
        });
        animator.start();
    }

    public void commitSelection() {
        // Only acts on a hit already recorded by commitPoint; a miss just clears the selection.
        boolean hit = finishedMap.containsKey(selectedId);
        int target = hit ? selectedId : -1;
        selectedId = -1;
        if (hit) {
            highlightId = -1;
            animProgress = -100;
            invalidateAll(true, true);
            // Reports fraction, total and filled counts, redrawing caches first so the filled
            // shape appears at once.
            gestureListener.onAnimProgress(finishedMap.size() * 1f / totalCount, totalCount, finishedMap.size());
        }
        // The last fill gets no animation; completion is left to the caller.
        if (target != -1 && !isComplete()) {
            if (DEBUG) {
                gestureListener.onReset();
            } else if (useNewAnim) {
                animateSnapshot(target);
            } else {
                animateHighlight(target);
            }
        }
    }

    public void commitPoint(float x, float y) {
        // Hit testing uses the enlarged box, so a touch near a small shape still counts.
        if (hitTestShape(selectedId, x, y)) {
            matched = true;
            markFinished(selectedId);
            // Guide data is rebuilt from scratch without the new fill, so its outline and label
            // disappear.
            edgesArray = collectLines(shapeMap, finishedMap);
            pathList.clear();
            pathList.addAll(collectPaths(shapeMap, finishedMap));
            if (!isComplete() && totalCount > 0) {
                int current = finishedMap.size();
                // A present takes priority; the smaller refresh step is only checked when no
                // present fired on this fill.
                if (tryAdvanceProgress(current, totalCount)) {
                    gestureListener.onPresent(2);
                } else if (needsLargeStep(current, totalCount)) {
                    setSecondaryProgress(current * 100 / totalCount, totalCount);
                    gestureListener.onRefresh(current, totalCount);
                }
            }
        }
        interacted = true;
        // The end-of-touch callback is skipped once the puzzle is complete.
        if (!isComplete()) {
            gestureListener.onTouchEnd();
        }
    }

    private boolean tryAdvanceProgress(int current, int size) {
        // Example with 100 shapes and a ready present: the 61st fill gives 61 percent, 61 − 0 ≥
        // 60, so progressStep becomes 60 and the present counters advance.
        if (isPresentReady()) {
            int delta = stepForSize(size);
            int percent = (current * 100) / size;
            if (percent - progressStep >= delta) {
                setProgress(percent, size);
                updateSavedCount();
                return true;
            }
        }
        return false;
    }

    private boolean needsLargeStep(int current, int size) {
        // Example: with 200 shapes, 52 fills give 26 percent; 26 − 0 ≥ 25, so it returns true.
        return (current * 100) / size - lastSavedPercent >= stepForSizeSmall(size);
    }

    // ------------------------------------------------------------------------
    // Beginning / resizing
    // ------------------------------------------------------------------------

    public void onBeginAnimation() {
        // The listener learns the 380-ms rest time first; savePreview then runs when the gesture
        // handler's animation finishes.
        gestureListener.onDelay(getMatrixRestTime());
        runAfterDelay(this::savePreview);
    }

    public void updateSize(int viewWidth, int viewHeight) {
        // Zero sizes from early layouts are ignored.
        if (viewWidth <= 0 || viewHeight <= 0) return;
        // Bitmaps are rebuilt only when the view grows or none is valid; a smaller size keeps the
        // larger bitmaps and rects.
        if (visibleWidth < viewWidth || visibleHeight < viewHeight || !BitmapUtil.isValid(mainBitmap)) {
            visibleWidth = viewWidth;
            visibleHeight = viewHeight;
            contentRect.set(0, 0, visibleWidth, visibleHeight);
            // Labels are drawn only above hideRect.top; visibleRect stays empty while that is 0.
            visibleRect.set(0, 0, visibleWidth, hideRect.top);
            touchController.setBounds(getLeft(), getTop(), visibleWidth, visibleHeight);
            scheduleRedraw(visibleWidth, visibleHeight);
        }
    }

    private void scheduleRedraw(final float width, final float height) {
        // Rapid layout changes collapse into one rebuild run 50 ms after the last call.
        if (pendingRunnable != null) {
            removeCallbacks(pendingRunnable);
        }
        pendingRunnable = () -> rebuildBitmaps(width, height);
        postDelayed(pendingRunnable, 50);
    }

    private void rebuildBitmaps(final float width, final float height) {
        // One retry follows a garbage-collection request; a second out-of-memory is ignored and
        // rendering falls back to vector drawing wherever the bitmaps are invalid.
        try {
            reallocBitmaps(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError oom) {
            try {
                Runtime.getRuntime().gc();
                reallocBitmaps(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError ignored) {
            }
        }
        // Before shapes arrive there is nothing to paint; MSG_LAYOUT repaints later.
        if (shapeMap.size() > 0) {
            invalidateAll(true, true);
        }
    }

    private void reallocBitmaps(float width, float height, Bitmap.Config config) {
        // The old bitmaps are recycled before the new ones are created, so the canvases are
        // replaced along with them.
        BitmapUtil.recycleBitmaps(mainBitmap, maskBitmap, rgbBitmap);
        mainBitmap = Bitmap.createBitmap((int) (width * BASE_SCALE), (int) (BASE_SCALE * height), config);
        mainCanvas = new Canvas(mainBitmap);
        int w = (int) width;
        int h = (int) height;
        maskBitmap = Bitmap.createBitmap(w, h, config);
        overlayCanvas = new Canvas(maskBitmap);
        if (DEBUG) {
            rgbBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            debugCanvas = new Canvas(rgbBitmap);
        }
    }

    // ------------------------------------------------------------------------
    // SVG loading entries
    // ------------------------------------------------------------------------


    public void loadSvg(final String svgPath, final String playKey, final String svgKey, final boolean userInitiated, final boolean show) {
        // On the FileCallback side it saves the current puzzle if needed, regenerates the preview
        // when stale, then reports through onLoaded on completion or error.
        if (userInitiated) {
            interacted = true;
        }
        new FileCallback() {
            @Override
            public void subscribe(Emitter emitter) {
                // Nothing has been laid out yet, so there is nothing to save.
                if (totalCount > 0) {
                    ExportSettings pi = PlayInfoDb.getInstance().getPlayInfo(playKey);
                    if (canSave()) {
                        saveData(playKey);
                        saveRecord(svgPath, playKey, svgKey, null);
                        if (pi == null) {
                            // A play record that did not exist before this save is treated as an
                            // update.
                            recordUpdated = true;
                        }
                    }
                    // The preview is redrawn after a user-initiated load with no fills, after a
                    // new hit, for a first save, or when the stored preview path is empty or its
                    // file is gone.
                    if ((userInitiated && finishedMap.size() == 0)
                            || matched
                            || (pi == null && canSave())
                            || (finishedMap.size() > 0 && pi != null && (TextUtils.isEmpty(pi.playImgPath) || !new File(pi.playImgPath).exists()))
                    ) {
                        matched = false;
                        // 680 px on large screens, 520 otherwise.
                        renderSvgThumb(svgPath, playKey, svgKey, ScreenUtils.isLargeScreen() ? 680 : 520);
                        recordUpdated = true;
                    }
                }
                // The show flag is passed through unchanged to onLoaded.
                emitter.onNext(show);
            }

            @Override
            public void onNext(Object o) {
                // Resets the saveProgress baseline to the fills present now.
                lastSavedCount = finishedMap.size();
                gestureListener.onLoaded(userInitiated, (boolean) o);
            }

            @Override
            public void onError(Throwable e) {
                gestureListener.onLoaded(userInitiated, false);
                LogUtils.logError("onError", e.getMessage());
            }
        };
    }

    public void applySvgData(final String svgPath, final String playKey) {
        // Clears the flag set by release so postMessage works again; each result is posted, and
        // MSG_LAYOUT, sent last, finalises the load after all earlier messages in queue order.
        destroyed = false;
        new FileCallback() {
            @Override
            public void subscribe(Emitter emitter) {
                String content = FileUtils.readFile(svgPath);

                try {
                    JSONObject obj = new JSONObject(content);
                    if (obj.has("svg")) {
                        Matrix wm = new Matrix();
                        // Without "boxSize" the identity matrix is used, so shapes keep file
                        // coordinates.
                        if (obj.has("boxSize")) {
                            float[] boxSize = SvgFileConverter.parseSizeOrDefault(obj.getString("boxSize"), 500f, 500f);
                            float width = visibleRect.isEmpty() ? visibleWidth : visibleRect.width();
                            float height = visibleRect.isEmpty() ? visibleHeight : visibleRect.height();
                            MatrixUtils.fitCenter(wm, boxSize, width, height);
                        }
                        int version = obj.getInt("version");
                        Map<Integer, PathShape> map = SvgFileConverter.parseShapesByVersion(version, obj.getString("svg"), wm);
                        postMessage(MSG_SHAPES, map);
                        // Saved play data restores fills and transform through mergeSvgData;
                        // without it the view is reset to scale 1 at the origin.
                        SvgPlayData data = PlayDataStore.get(playKey);
                        Map<Integer, Integer> keyset;
                        if (data != null) {
                            interacted = true;
                            keyset = mergeSvgData(map, data);
                        } else {
                            interacted = false;
                            postMessage(MSG_RESET_TRANSFORM, new float[]{1f, 0, 0});
                            keyset = null;
                        }
                        if (keyset == null) {
                            keyset = new Hashtable<Integer, Integer>();
                        }
                        // Edges and outlines are built only for unfilled shapes; an empty map
                        // stands in when nothing was restored.
                        postMessage(MSG_EDGES, collectLines(map, keyset));
                        postMessage(MSG_PATHS, collectPaths(map, keyset));
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setTextSize(MAX_SIZE);
                        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
                        // Every digit cell uses the width of "0" and the full ascent-to-descent
                        // height, so labels lay out on a fixed grid.
                        int maxWidth = (int) paint.measureText(String.valueOf(0));
                        int maxHeight = fm.descent - fm.ascent;
                        // Pre-render digits 0-9 for fast label drawing
                        for (int i = 0; i < digitBitmaps.length; i++) {
                            // Opaque RGB_565 cells with white backgrounds cover the guide lines
                            // behind each label.
                            Bitmap bitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.RGB_565);
                            digitBitmaps[i] = bitmap;
                            Canvas canvas = new Canvas(bitmap);
                            canvas.drawColor(Color.WHITE);
                            canvas.drawText(String.valueOf(i), (float) (maxWidth / 2), TextBaselineHelper.INSTANCE.getTextBaseline(paint, maxHeight / 2f), paint);
                        }
                        Map<String, CharBitmaps> charBitmapsMap = new Hashtable<String, CharBitmaps>();
                        // Version 1 labels are measured at MAX_SIZE, version 2 at MIN_SIZE,
                        // matching their sizing methods below.
                        paint.setTextSize(version == 1 ? MAX_SIZE : MIN_SIZE);
                        float maxWLength = 2;
                        float wLength = 0;
                        for (PathShape s : map.values()) {
                            float textWidth = paint.measureText(s.getLabel());
                            if (version == 1) {
                                // Version 1 files must parse to PolygonShape instances for this
                                // cast.
                                wLength = fitTextToCircle((PolygonShape) s, textWidth, paint);
                            } else if (version == 2) {
                                wLength = computeTextScale(wm, textWidth, s, paint);
                            }
                            charBitmapsMap.put(s.getLabel(), new CharBitmaps(digitBitmaps, s.getLabel(), maxWidth, maxHeight));
                            // maxWLength starts at 2 and keeps the largest zoom any label needs to
                            // reach MAX_SIZE.
                            if (maxWLength < wLength) {
                                maxWLength = wLength;
                            }
                        }
                        postMessage(MSG_ZOOM_THRESHOLD, maxWLength);
                        postMessage(MSG_TEXT_BITMAPS, charBitmapsMap);
                        postMessage(MSG_LAYOUT, null);
                    }
                } catch (JSONException e) {
                    LogUtils.logError("JSONException222", e.getMessage());
                }
            }
        };
    }

    private float[] collectLines(Map<Integer, PathShape> shapes, Map<Integer, Integer> finished) {
        // Unnamed or "xpg" shapes are outlined from their polygon edges and must be PolygonShape;
        // named shapes go to collectPaths instead, so each unfilled shape lands in exactly one
        // list.
        List points = new ArrayList();
        for (Integer id : shapes.keySet()) {
            if (!finished.containsKey(id)) {
                PathShape s = shapes.get(id);
                if (s != null && (TextUtils.isEmpty(s.getName()) || "xpg".equals(s.getName()))) {
                    points.addAll(((PolygonShape) s).getEdges());
                }
            }
        }
        // Four floats per edge; an empty result is skipped by drawGuideLines.
        float[] result = new float[points.size() << 2];
        int i = 0;
        for (Edge p : (List<Edge>) points) {
            result[i * 4] = p.start.x;
            result[i * 4 + 1] = p.start.y;
            result[i * 4 + 2] = p.end.x;
            result[i * 4 + 3] = p.end.y;
            i++;
        }
        return result;
    }

    private List<Path> collectPaths(Map<Integer, PathShape> shapes, Map<Integer, Integer> finished) {
        // The counterpart of collectLines: unfilled shapes with any other name are outlined from
        // their full path.
        List<Path> result = new ArrayList<Path>();
        for (Integer id : shapes.keySet()) {
            if (!finished.containsKey(id)) {
                PathShape s = shapes.get(id);
                if (s != null && !TextUtils.isEmpty(s.getName()) && !"xpg".equals(s.getName())) {
                    result.add(s.getPath());
                }
            }
        }
        return result;
    }

    private Map<Integer, Integer> mergeSvgData(Map<Integer, PathShape> shapes, SvgPlayData data) {
        // Keeps only saved ids that still exist in the parsed shapes and posts them as the fill
        // set; with no saved keys it returns null and the caller uses an empty map.
        Map<Integer, Integer> merged = null;
        if (data.mergeKeys != null) {
            merged = new LinkedHashMap<Integer, Integer>();
            for (Integer id : data.mergeKeys) {
                if (shapes.containsKey(id)) {
                    merged.put(id, id);
                }
            }
            postMessage(MSG_SELECTED, merged);
        }
        // The saved transform is posted even when no keys were saved.
        postMessage(MSG_RESET_TRANSFORM, new float[]{data.mScale, data.mOffsetX, data.mOffsetY});
        return merged;
    }

    public void finishAllBut(int remain) {
        // Marks the first totalCount − remain shapes, in shape order, as filled, replacing the
        // current fill set, edges and paths from the three values emitted.
        new FileCallback() {
            @Override
            public void onStart() {
                super.onStart();
                matched = true;
                submitSorted();
                invalidateAll(true, true);
            }

            @Override
            public void onNext(Object o) {
                // The emitted values are told apart by type: Map, float[] or List.
                if (o instanceof Map) {
                    finishedMap.clear();
                    finishedMap.putAll((Map) o);
                } else if (o instanceof float[]) {
                    edgesArray = (float[]) o;
                } else if (o instanceof List) {
                    pathList.clear();
                    pathList.addAll((List) o);
                }
            }

            @Override
            public void subscribe(Emitter emitter) {
                Map<Integer, Integer> partial = new Hashtable<Integer, Integer>();
                for (Integer id : shapeMap.keySet()) {
                    partial.put(id, id);
                    // The size check follows the put, so at least one shape is filled; example: 50
                    // shapes with remain 3 fill 47.
                    if (partial.size() >= totalCount - remain) {
                        break;
                    }
                }
                emitter.onNext(partial);
                emitter.onNext(collectLines(shapeMap, partial));
                emitter.onNext(collectPaths(shapeMap, partial));
                emitter.onComplete();
            }
        };
    }

    private void submitSorted() {
        // Passes the listener the unfilled shapes ordered by command index.
        List<PathShape> remaining = new ArrayList<>();
        for (Integer id : shapeMap.keySet()) {
            if (!finishedMap.containsKey(id)) {
                remaining.add(shapeMap.get(id));
            }
        }
        Collections.sort(remaining, (first, second) -> compareShapes(first, second));
        gestureListener.onShapes(remaining);
    }

    private static int compareShapes(PathShape first, PathShape second) {
        // Plain subtraction; command indices are assumed small enough not to overflow.
        return first.getCommandIndex() - second.getCommandIndex();
    }

    private void animateSnapshot(final int id) {
        // A running animation is cancelled after its listeners are removed, so its end callback
        // does not run.
        if (animator != null && animator.isRunning()) {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
        }
        BitmapUtil.recycleBitmaps(fragmentBitmap);
        PathShape s = shapeMap.get(id);
        if (s == null) {
            gestureListener.onReset();
            return;
        }
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // White shape mask and white band bitmap, both sized to the shape bounds, form the inputs
        // of the sweep.
        final Bitmap snapshot = buildShapeBitmap(id, paint);
        if (snapshot == null) {
            gestureListener.onReset();
            return;
        }
        RectF r = new RectF();
        s.getPath().computeBounds(r, false);
        int w = (int) r.width();
        int h = (int) r.height();
        // Bitmaps are at least 1 × 1, so zero-size shapes still build.
        fragmentBitmap = Bitmap.createBitmap(w < 1 ? 1 : w, h < 1 ? 1 : h, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(fragmentBitmap);
        canvas.setDrawFilter(drawFilter);
        Matrix m = new Matrix();
        m.setTranslate(-r.left, -r.top);

        final Bitmap flashBitmap = buildFlashBitmap(id, paint);

        animRunning = true;
        highlightId = id;
        // Progress runs up to 2 over 350 ms; drawFlashFrame repaints fragmentBitmap on each
        // update.
        animator = ValueAnimator.ofFloat(2).setDuration(350);
        animator.addUpdateListener(animation -> drawFlashFrame(canvas, paint, flashBitmap, snapshot, animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                gestureListener.onReset();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                highlightId = -1;
                animRunning = false;
                // Recycles all three bitmaps for this run once it ends.
                BitmapUtil.recycleBitmaps(fragmentBitmap, snapshot, flashBitmap);
                invalidateAll(false, false);
            }
        });
        animator.start();
    }

    private void drawFlashFrame(Canvas canvas, Paint paint, Bitmap flashBitmap, Bitmap snapshot, ValueAnimator animation) {
        // Example: at progress 0 the band sits just left of the bitmap, and at 2 its left edge
        // reaches the bitmap's right edge; DST_IN with the snapshot keeps only band pixels inside
        // the shape.
        if (highlightId != -1) {
            animProgress = (float) animation.getAnimatedValue();
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            int layer = canvas.saveLayer(0, 0, fragmentBitmap.getWidth(), fragmentBitmap.getHeight(), paint, Canvas.ALL_SAVE_FLAG);
            float offset = animProgress * (fragmentBitmap.getWidth() + flashBitmap.getWidth()) / 2f;
            canvas.drawBitmap(flashBitmap, offset - flashBitmap.getWidth(), 0, paint);
            paint.setXfermode(maskXfermode);
            canvas.drawBitmap(snapshot, 0, 0, paint);
            canvas.restoreToCount(layer);
            paint.setXfermode(null);
            invalidateAll(false, false);
        }
    }

    @Nullable
    private Bitmap buildFlashBitmap(int id, Paint paint) {
        // Builds one bitmap holding a thin bar, a gap and a wider bar; example: a 60-px-wide shape
        // gives a 5-px bar at 0–5, a gap, then a 10-px bar at 10–20, in a 20-px-wide bitmap as
        // tall as the shape.
        Bitmap flashBitmap = null;
        PathShape flashShape = shapeMap.get(id);
        if (flashShape != null) {
            RectF bounds = new RectF();
            RectF tiltRect = new RectF();
            flashShape.getPath().computeBounds(bounds, false);
            Matrix translate = new Matrix();
            translate.setTranslate(-bounds.left, -bounds.top);
            translate.mapRect(bounds);
            int tiltWidth = (int) (bounds.width() / 6f);
            tiltWidth = tiltWidth < 1 ? 1 : tiltWidth;
            int tiltOffset = (int) (tiltWidth / 2f);
            tiltOffset = tiltOffset < 1 ? 1 : tiltOffset;
            int flashHeight = Math.abs((int) (bounds.bottom - bounds.top));
            flashHeight = flashHeight < 1 ? 1 : flashHeight;
            tiltRect.set(0, 0, tiltOffset, flashHeight);
            bounds.set(tiltRect.right + tiltOffset, 0, tiltRect.right + tiltOffset + tiltWidth, flashHeight);
            int flashWidth = Math.abs((int) (bounds.right - tiltRect.left));
            flashWidth = flashWidth < 1 ? 1 : flashWidth;
            flashBitmap = Bitmap.createBitmap(flashWidth, flashHeight, Bitmap.Config.ARGB_8888);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            Canvas flashCanvas = new Canvas(flashBitmap);
            flashCanvas.drawRect(tiltRect, paint);
            flashCanvas.drawRect(bounds, paint);
        }
        return flashBitmap;
    }

    private Bitmap buildShapeBitmap(int id, Paint paint) {
        // Fills the shape white, shifted so its bounds start at (0, 0); returns null for an
        // unknown id.
        PathShape s = shapeMap.get(id);
        if (s != null) {
            RectF bounds = new RectF();
            s.getPath().computeBounds(bounds, false);
            int width = (int) bounds.width();
            int height = (int) bounds.height();
            Bitmap snapshot = Bitmap.createBitmap(width < 1 ? 1 : width, height < 1 ? 1 : height, Bitmap.Config.ARGB_8888);
            Canvas snapCanvas = new Canvas(snapshot);
            Matrix snapMatrix = new Matrix();
            snapMatrix.setTranslate(-bounds.left, -bounds.top);
            Path snapPath = new Path();
            s.getPath().transform(snapMatrix, snapPath);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            snapCanvas.drawPath(snapPath, paint);
            paint.setShader(null);
            return snapshot;
        }
        return null;
    }

    private void animateHighlight(final int id) {
        // Fallback sweep used below API 28: 600 ms, with each update feeding animProgress to
        // drawHighlightMask.
        if (animator != null && animator.isRunning()) {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
        }
        animRunning = true;
        highlightId = id;
        animator = ValueAnimator.ofFloat(2).setDuration(600);
        animator.addUpdateListener(animation -> onFlashUpdate(animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                gestureListener.onReset();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                highlightId = -1;
                animRunning = false;
                invalidateAll(false, false);
            }
        });
        animator.start();
    }

    private void onFlickerUpdate(ValueAnimator animation) {
        // Moves the sweep diagonal; drawFlashing reads flickerPhase on the redraw.
        flickerPhase = (int) animation.getAnimatedValue();
        invalidateAll(false, false);
    }

    // Tints finished shapes crossed by the sweeping diagonal with a random translucent white.
    private void drawFlashing(Canvas canvas, Paint paint, Matrix m) {
        if (isAnimProgressFlag) {
            paint.setStyle(Paint.Style.FILL);
            float phase = flickerPhase;
            Random rnd = new Random();
            Path tmp = new Path();
            RectF bounds = new RectF();
            for (Integer id : finishedMap.keySet()) {
                PathShape shape = shapeMap.get(id);
                if (shape == null) continue;
                tmp.reset();
                shape.getPath().transform(m, tmp);
                tmp.computeBounds(bounds, false);
                // The segment lies on x + y = phase, spanning the shape's own vertical extent, so
                // the sweep runs from top-left toward bottom-right.
                float[] line = new float[]{phase - bounds.top, bounds.top, phase - bounds.bottom, bounds.bottom};
                if (GeometryUtil.lineIntersectsRect(bounds, line)) {
                    Integer color;
                    // First crossing picks a random alpha from 51 to 95 and caches it so the shape
                    // does not flicker between frames.
                    if (colorMap.containsKey(id)) {
                        color = colorMap.get(id);
                        if (color == null) {
                            color = GeometryUtil.withAlpha(Color.WHITE, rnd.nextInt(45) + 51);
                            colorMap.put(id, color);
                        }
                    } else {
                        color = GeometryUtil.withAlpha(Color.WHITE, rnd.nextInt(45) + 51);
                        colorMap.put(id, color);
                    }
                    paint.setColor(color);
                    canvas.drawPath(tmp, paint);
                }
            }
        }
    }

    /**
     * Ids missing from filter (default −1) are stroked with the paint's current settings; filter
     * ids are filled twice, first with a 1.5-px stroke that grows each fill about 0.75 px past its
     * outline, then with a plain fill over interiors.
     */
    private void drawFinishedShapes(Canvas canvas, Map<Integer, PathShape> shapes, SparseIntArray filter, Paint paint) {
        for (Integer id : shapes.keySet()) {
            if (filter.get(id, -1) == -1) {
                PathShape s = shapes.get(id);
                if (s != null) {
                    canvas.drawPath(s.getPath(), paint);
                }
            }
        }
        paint.setStrokeWidth(1.5f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        for (Integer id : shapes.keySet()) {
            if (filter.get(id, -1) != -1) {
                PathShape s = shapes.get(id);
                if (s != null) {
                    PaintShaders.applyFill(null, paint, s.getStyle());
                    canvas.drawPath(s.getPath(), paint);
                }
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (Integer id : shapes.keySet()) {
            if (filter.get(id, -1) != -1) {
                PathShape s = shapes.get(id);
                if (s != null) {
                    PaintShaders.applyFill(null, paint, s.getStyle());
                    canvas.drawPath(s.getPath(), paint);
                }
            }
        }
        paint.setShader(null);
    }

    private long getMatrixRestTime() {
        // Fixed 380 ms, used both as the reported delay and as the gesture animation length.
        return 380;
    }

    public void startFlash() {
        // Runs one sweep at a time; further calls while it runs do nothing.
        if (isAnimProgressFlag) return;
        isAnimProgressFlag = true;
        // Phase runs from 0 to the larger view side over one second.
        int maxPhase = (int) Math.max(visibleHeight, visibleWidth);
        ValueAnimator flash = ValueAnimator.ofInt(maxPhase).setDuration(1000);
        flash.addUpdateListener(animation -> onFlickerUpdate(animation));
        flash.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimProgressFlag = false;
                colorMap.clear();
                invalidateAll(false, false);
                gestureListener.onFlashEnd();
            }
        });
        flash.start();
    }

    public boolean hitTest(float x, float y) {
        // Uses the same enlarged hit box as commitPoint but records nothing.
        return hitTestShape(selectedId, x, y);
    }

    private void onFlashUpdate(ValueAnimator animation) {
        // Ignored once the highlight was cleared, as by a cancel from zoomToCenter.
        if (highlightId != -1) {
            animProgress = (float) animation.getAnimatedValue();
            invalidateAll(false, false);
        }
    }

    public void runAfterDelay(final MatrixGestureHandler.Callback cb) {
        long delay = getMatrixRestTime();
        // Keeps onDraw on the cached bitmap while the handler animates, until onMoveEnd clears the
        // flag.
        animRunning = true;
        touchController.animateScaleTo(delay, () -> onMoveEnd(cb));
    }

    private void onMoveEnd(final MatrixGestureHandler.Callback cb) {
        animRunning = false;
        if (cb != null) {
            cb.onFinished();
        }
    }

    private void postMessage(final int code, final Object data) {
        // After release nothing is posted, so a load still running cannot refill cleared state.
        if (destroyed) return;
        Message msg = Message.obtain();
        msg.what = code;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    private class MessageCallback implements Handler.Callback {
        /**
         * Applies load results on the Handler's thread; MSG_LAYOUT relies on earlier messages in
         * the same load having been handled first.
         */
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_SHAPES) {
                shapeMap.clear();
                shapeMap.putAll((Map) msg.obj);
            } else if (msg.what == MSG_EDGES) {
                edgesArray = (float[]) msg.obj;
            } else if (msg.what == MSG_ZOOM_THRESHOLD) {
                float ratio = (float) msg.obj;
                // Example: the posted value is at least 2, so ratio is at least 1.25; outside
                // DEBUG the threshold is 1.6, or 3 on large screens, and 4 gives a maximum zoom of
                // 2.5.
                ratio = ratio * 5 / 8f;
                zoomThreshold = (ratio > BASE_SCALE && !DEBUG) ? BASE_SCALE * (ScreenUtils.isLargeScreen() ? 3 : 1.6f) : 10000;
                ratio = ratio < 2 ? 2 : ratio;
                touchController.setScaleRange(1, ratio);
            } else if (msg.what == MSG_SELECTED) {
                finishedMap.clear();
                finishedMap.putAll((Map) msg.obj);
                // Restored fills form the baseline for saveProgress.
                lastSavedCount = finishedMap.size();
            } else if (msg.what == MSG_RESET_TRANSFORM) {
                float[] transform = (float[]) msg.obj;
                scale = transform[0];
                offsetX = transform[1];
                offsetY = transform[2];
                // Keeps the gesture handler in sync; it then drives onScaleChanged from this
                // state.
                touchController.setScaleAndTranslate(scale, offsetX, offsetY);
            } else if (msg.what == MSG_LAYOUT) {
                totalCount = shapeMap.size();
                // Percentages are derived from restored fills so the first onRefresh and onPresent
                // wait for new progress beyond them.
                int percent = finishedMap.size() * 100 / totalCount;
                setSecondaryProgress(percent, totalCount);
                setProgress(percent, totalCount);
                invalidateAll(true, true);
                submitSorted();
                gestureListener.onDataReady();
                gestureListener.onAnimProgress(finishedMap.size() * 1f / totalCount, totalCount, finishedMap.size());
            } else if (msg.what == MSG_SUBMIT) {
                gestureListener.onSubmit();
            } else if (msg.what == MSG_PATHS) {
                // Appends; pathList is only cleared by resetState and commitPoint.
                pathList.addAll((List) msg.obj);
            } else if (msg.what == MSG_TEXT_BITMAPS) {
                textBitmapMap.clear();
                textBitmapMap.putAll((Map) msg.obj);
            }
            // Returning false leaves the message unconsumed by this callback.
            return false;
        }
    }


    /**
     * Callbacks from the view to its host; fill, progress and load events arrive on the threads
     * shown in the calls above.
     */
    public interface GestureListener {
        void onDelay(long milliseconds);

        void onLoaded(boolean requestedData, boolean hasData);

        void onTouchEnd();

        void onFlashEnd();

        void onScale(float scaleValue);

        void onRefresh(int finishedCount, int totalCount);

        void onAnimProgress(float progress, int totalCount, int finishedCount);

        void onReset();

        void onShapes(List<PathShape> shapes);

        void onSubmit();

        void onStart();

        void onDataReady();

        /**
         * Called with 2 when tryAdvanceProgress grants a present.
         */
        void onPresent(int clueCount);

        void onBeginEnd(boolean first, boolean second);
    }

    /**
     * Per-label list of digit bitmaps sharing one cell size, read through static accessors in
     * drawTextLabels.
     */
    private static class CharBitmaps {

        private int charWidth;
        private int charHeight;
        private int charCount;
        private Bitmap[] bitmaps;

        static int getCharHeight(CharBitmaps bitmaps) {
            return bitmaps.charHeight;
        }

        static Bitmap[] getBitmaps(CharBitmaps bitmaps) {
            return bitmaps.bitmaps;
        }

        static int getCharWidth(CharBitmaps bitmaps) {
            return bitmaps.charWidth;
        }

        static int getCharCount(CharBitmaps bitmaps) {
            return bitmaps.charCount;
        }

        /**
         * Each character is parsed as a digit and used as an index into digits, so labels must be
         * decimal digits only, or Integer.valueOf throws.
         */
        private CharBitmaps(Bitmap[] digits, String label, int charWidth, int charHeight) {
            this.charWidth = charWidth;
            this.charHeight = charHeight;
            this.charCount = label.length();
            this.bitmaps = new Bitmap[charCount];
            for (int i = 0; i < charCount; i++) {
                this.bitmaps[i] = digits[Integer.valueOf(label.substring(i, i + 1))];
            }
        }
    }

    /**
     * Message codes for MessageCallback; only their distinctness matters.
     */
    private static final int MSG_SHAPES = 1001;
    private static final int MSG_EDGES = 1008;
    private static final int MSG_ZOOM_THRESHOLD = 1003;
    private static final int MSG_SELECTED = 1005;
    private static final int MSG_RESET_TRANSFORM = 1006;
    private static final int MSG_LAYOUT = 1007;
    private static final int MSG_SUBMIT = 1011;
    private static final int MSG_PATHS = 1012;
    private static final int MSG_TEXT_BITMAPS = 1013;
}
