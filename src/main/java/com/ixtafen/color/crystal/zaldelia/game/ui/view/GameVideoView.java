/*
 * Replays the colouring of an SVG picture as an animation. Shapes parsed from a JSON file are
 * filled one after another, in a stored order, onto an offscreen bitmap, with the newest ones
 * fading in, and a finished picture can end with a translucent white sweep. Loading and playback
 * meet through one Handler: the parser sends message 1001 with all shapes, 1005 with the keys to
 * play, and 1007 to derive timing and begin playback if a start was already requested. stepFrame
 * rebuilds the bitmap for each step, and onDraw composites it with the fading tail; both read
 * currentStep and the shape maps. Callers set a key with setVideoConfig, which loads once the view
 * has a size, then start with playDelayed or resumePlayback; rewind and stopPlayback clear
 * everything queued on the handler.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.svg.shape.PathShape;

import app.util.BitmapUtil;
import app.util.GeometryUtil;
import app.util.FileUtils;
import app.util.LogUtils;
import app.util.MatrixUtils;
import app.util.ScreenUtils;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.game.database.PlayDataStore;
import com.ixtafen.color.crystal.zaldelia.game.model.SvgPlayData;
import com.zaldelia.svg.factory.utils.svg.SvgFileConverter;

import com.zaldelia.svg.factory.utils.svg.PaintShaders;

import app.db.PlayInfoDb;
import settings.ExportSettings;

import task.FileCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import io.reactivex.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns two keyed maps of PathShape: svgPaths holds every shape of the picture, and drawnPaths
 * holds, in play order, the keys that get filled; only the keys of drawnPaths are ever read. The
 * offscreen bitmap keeps the filled layers, so each frame only adds the short fading tail on the
 * view canvas.
 */
public class GameVideoView extends View {
   /**
    * Shadow blur radius and downward offset for the shadow pass, 80% of 8 dp.
    */
   private static final float shadowRadius = ScreenUtils.dpToPx(8.0F) * 0.8f;
    /**
     * How many shapes each frame adds; set on load to size / 300 + 1, so 299 shapes play one per
     * frame, 300 play two and 900 play four.
     */
    private int stepIncrement = 1;
    private Handler handler;
    private Matrix transformMatrix = new Matrix();
    private ValueAnimator auxAnimator;
    private float viewWidth;
    private String playKey;
    private Paint paint;
    private int contentGravity = 0;
    private float viewHeight;
    private Bitmap bitmap;
    /**
     * True while the done animation runs; onDraw paints the sweep only when this and
     * animateHighlight are both set.
     */
    private boolean highlighting = false;
    /**
     * Number of leading drawnPaths keys baked into the bitmap, advanced by stepIncrement per
     * frame; values past drawnPaths.size() only extend the fade tail.
     */
    private int currentStep = 0;
    private Runnable frameRunnable;
    /**
     * Animated position of the highlight line, measured as x + y in view pixels.
     */
    private int doneIndex = 0;
    private ValueAnimator doneAnimator;
    private boolean repeat = false;
    /**
     * When true, shapes not yet filled are stroked in black as outlines under the playback.
     */
    private boolean drawNormalBg = true;
    private Canvas bitmapCanvas;
    /**
     * When true, layout changes no longer trigger loadIfReady.
     */
    private boolean interceptionEnabled = false;
    private Map svgPaths;
    /**
     * Set when a delayed start has been posted, so repeated play or resume calls do not queue a
     * second frame loop; cleared by rewind and stopPlayback.
     */
    private boolean waiting = false;
    /**
     * Selects onDraw's mode: true draws the bitmap as a finished picture, false draws it plus the
     * fading tail.
     */
    private boolean fullyDrawn = false;
    /**
     * Set by setVideoConfig and consumed by loadIfReady, so a key set before the view has a size
     * is loaded on a later layout.
     */
    private boolean needsLoad;
    /**
     * Number of most recent shapes drawn with rising alpha; it also extends the frame loop by that
     * many steps past the last shape.
     */
    private int fadeWindow = 20;
    private Map drawnPaths;
    /**
     * Taken from the stored play info's isDone flag; enables the sweep at the end of playback.
     */
    private boolean animateHighlight = false;
    /**
     * Marks that playback was requested; message 1007 starts playback only if this is set, and
     * repeat only loops while it stays set.
     */
    private boolean started = false;
    /**
     * Per-key sweep colour, so each shape keeps one shade for a whole sweep; cleared when the done
     * animation ends.
     */
    private Map colorCache;
    private Context context;
    private RectF boundsRect = new RectF();
    /**
     * Delay between frames in ms, replaced on load by getSpeed.
     */
    private long frameDelay = 16L;

    /**
     * Fade window length by shape count: more than 40 shapes give 20, 21 to 40 give 10, and 20 or
     * fewer give 4.
     */
    private int getAlphaNum() {
        return drawnPaths.size() > 40 ? 20 : (drawnPaths.size() > 20 ? 10 : 4);
    }

    /**
     * Works out to budget / n - 16 ms for n shapes, where the budget grows with n (1500, 3000,
     * 5000 or 8000 ms), floored at 16. For 10 shapes that is 134 ms and for 30 shapes 34 ms, while
     * 100 shapes give 14, raised to 16. With no shapes the delay is 1000 ms, which also keeps the
     * divisions from dividing by zero.
     */
    private long getSpeed() {
        long speed;
        if (drawnPaths.size() == 0) {
            speed = 1000L;
        } else if (drawnPaths.size() > 860) {
            speed = (8000L - drawnPaths.size() * 16L) / drawnPaths.size();
        } else if (drawnPaths.size() > 360) {
            speed = (5000L - drawnPaths.size() * 16L) / drawnPaths.size();
        } else if (drawnPaths.size() > 50) {
            speed = (3000L - drawnPaths.size() * 16L) / drawnPaths.size();
        } else {
            speed = (1500L - drawnPaths.size() * 16L) / drawnPaths.size();
        }

        return speed < 16L ? 16L : speed;
    }

    /**
     * Layout changes funnel into onLayoutChanged, so a pending load can start once the view has a
     * size.
     */
    private void addLayoutListener() {
        this.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            this.onLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
         });
    }

    /**
     * The same runnable instance is posted for every frame, so removeCallbacksAndMessages(null) on
     * the handler stops the loop wherever it is.
     */
    private void initFrameRunnable() {
        this.frameRunnable = () -> {
            this.stepFrame();
         };
    }

    private void redraw() {
        this.invalidate();
    }

    private void restartFramesDelayed() {
        this.handler.post(this.frameRunnable);
    }

    /**
     * Unless interception is enabled, retries a pending load on every layout change; loadIfReady
     * ignores calls until the view has a size and a key is pending.
     */
    private void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (!this.interceptionEnabled) {
            this.loadIfReady();
        }

    }

    /**
     * Routes data to MessageCallback through the handler, so map updates run on the handler's
     * looper thread in the order they were sent.
     */
    private void sendMessageFor(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        this.handler.sendMessage(message);
    }

    /**
     * Copies the animated value into doneIndex and invalidates, so each animation tick moves the
     * highlight line.
     */
    private void onDoneAnimatorUpdate(ValueAnimator animator) {
        this.doneIndex = (Integer)animator.getAnimatedValue("doneIndex");
        this.redraw();
    }

    /**
     * The end value 2 * max(height, width) is at least width + height, the x + y of the
     * bottom-right corner, so within one second the line crosses the whole view. On start the
     * complete picture is repainted to the bitmap; on end highlighting stops and the cached
     * colours are dropped, so the next sweep picks new shades.
     */
    private void startDoneAnimation() {
        this.doneAnimator = ValueAnimator.ofPropertyValuesHolder(new PropertyValuesHolder[]{PropertyValuesHolder.ofInt("doneIndex", (int)Math.max(this.viewHeight * 2.0F, this.viewWidth * 2.0F))});
        this.doneAnimator.setDuration(1000L);
        this.doneAnimator.addUpdateListener((animator) -> {
            this.onDoneAnimatorUpdate(animator);
        });
        this.doneAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                GameVideoView.this.highlighting = false;
                GameVideoView.this.colorCache.clear();
                GameVideoView.this.redraw();
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                GameVideoView.this.highlighting = true;
                GameVideoView.this.drawPaths(GameVideoView.this.bitmapCanvas, GameVideoView.this.transformMatrix, GameVideoView.this.paint, true, 188);
            }
         });
        this.doneAnimator.start();
    }

    /**
     * Paints the finished picture: black outlines of every shape not in drawnPaths, then each
     * played shape three times. The first copy is translucent with a coloured drop shadow, the
     * second is filled and stroked, and the third is filled. Shapes missing from svgPaths are
     * skipped.
     */
    private void drawPaths(Canvas canvas, Matrix matrix, Paint paint, boolean clear, int alpha) {
        if (canvas != null) {
            if (clear) {
                // Clears to transparent, not white, so onDraw's white background shows wherever no
                // shape is painted.
                canvas.drawColor(0, Mode.CLEAR);
            }

            Path path = new Path();
            if (this.drawNormalBg) {
                paint.setStyle(Style.STROKE);
                paint.setColor(Color.BLACK);
                Iterator outlineKeys = this.svgPaths.keySet().iterator();

                while(outlineKeys.hasNext()) {
                    Integer key = (Integer)outlineKeys.next();
                    if (!this.drawnPaths.containsKey(key)) {
                        PathShape shape = (PathShape)this.svgPaths.get(key);
                        if (shape != null) {
                            shape.getPath().transform(matrix, path);
                            canvas.drawPath(path, paint);
                        }
                    }

                }

                paint.setStyle(Style.FILL);
            }

            // Shadow pass, then stroke and fill passes on top
            Iterator keys = this.drawnPaths.keySet().iterator();

            while(keys.hasNext()) {
                Integer key = (Integer)keys.next();
                PathShape shape = (PathShape)this.svgPaths.get(key);
                if (shape != null) {
                    // The shadow copy is passed alpha 153, and the shadow takes the colour
                    // applyFillAlpha leaves on the paint, shifted down by shadowRadius.
                    PaintShaders.applyFillAlpha(matrix, paint, shape.getStyle(), 153);
                    paint.setShadowLayer(shadowRadius, 0.0F, shadowRadius, paint.getColor());
                    shape.getPath().transform(matrix, path);
                    canvas.drawPath(path, paint);
                }
            }

            // The shadow must be removed here, or every later fill would cast another shadow;
            // resetting the shader lets the next style start from a plain paint.
            paint.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
            paint.setShader(null);
            // FILL_AND_STROKE widens each shape by the stroke width set in initPaint; the plain
            // FILL pass after it repaints the interior.
            paint.setStyle(Style.FILL_AND_STROKE);
            keys = this.drawnPaths.keySet().iterator();

            while(keys.hasNext()) {
                Integer key = (Integer)keys.next();
                PathShape shape = (PathShape)this.svgPaths.get(key);
                if (shape != null) {
                    PaintShaders.applyFill(matrix, paint, ((PathShape)this.svgPaths.get(key)).getStyle());
                    shape.getPath().transform(matrix, path);
                    canvas.drawPath(path, paint);
                }
            }

            paint.setStyle(Style.FILL);
            keys = this.drawnPaths.keySet().iterator();

            while(keys.hasNext()) {
                Integer key = (Integer)keys.next();
                PathShape shape = (PathShape)this.svgPaths.get(key);
                if (shape != null) {
                    PaintShaders.applyFill(matrix, paint, shape.getStyle());
                    shape.getPath().transform(matrix, path);
                    canvas.drawPath(path, paint);
                }
            }

            paint.setShader(null);
        }
    }

    /**
     * Replaces the offscreen bitmap with a new ARGB_8888 one of the given size. On
     * OutOfMemoryError the error is logged and bitmap and bitmapCanvas stay null; the drawing
     * methods check the canvas for null and onDraw checks the bitmap, so nothing is drawn.
     */
    private void resizeBitmap(int width, int height) {
        BitmapUtil.recycleBitmaps(this.bitmap);
        this.bitmap = null;
        this.bitmapCanvas = null;

        try {
            this.bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
            this.bitmapCanvas = null;
            this.bitmapCanvas = new Canvas(this.bitmap);
        } catch (OutOfMemoryError e) {
            LogUtils.logError(this.getClass().getName(), e.getMessage());
        }

    }

    /**
     * Reallocates only for positive sizes that differ from the stored one, or when the current
     * bitmap fails the validity check, so repeated layouts at the same size keep the existing
     * picture.
     */
    private void updateSize(int width, int height) {
        if (width > 0 && height > 0 && (this.viewWidth != (float)width || this.viewHeight != (float)height || !BitmapUtil.isValid(this.bitmap))) {
            this.viewWidth = (float)width;
            this.viewHeight = (float)height;
            this.resizeBitmap(width, height);
        }

    }

    /**
     * Uses a software layer so the paint's shadow layer is drawn on paths, since
     * hardware-accelerated canvases on older platform versions draw shadows only for text. The
     * handler is created on the constructing thread's looper, so load messages are handled there.
     */
    private void init(Context context) {
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.context = context;
        this.handler = new Handler(new MessageCallback());
        this.initMaps();
        this.initPaint();
        this.initFrameRunnable();
        this.addLayoutListener();
    }

    /**
     * Rebuilds the bitmap for one frame: clears it, takes the first count keys of drawnPaths and
     * strokes the outlines of every other shape. It then runs the same three fill passes as
     * drawPaths on just those keys. A count larger than drawnPaths.size() simply takes all keys.
     */
    private void drawPathLayers(Canvas canvas, Matrix matrix, Paint paint, int count) {
        if (canvas != null) {
            canvas.drawColor(0, Mode.CLEAR);
            // First count keys in play order; a count of 0 leaves this empty, so only outlines are
            // drawn.
            List drawnKeys = new ArrayList();
            Iterator allKeys = this.drawnPaths.keySet().iterator();

            while(allKeys.hasNext()) {
                Integer key = (Integer)allKeys.next();
                if (drawnKeys.size() >= count) {
                    break;
                }

                drawnKeys.add(key);
            }

            Path path = new Path();
            if (this.drawNormalBg) {
                paint.setStyle(Style.STROKE);
                paint.setColor(Color.BLACK);
                Iterator outlineKeys = this.svgPaths.keySet().iterator();

                while(outlineKeys.hasNext()) {
                    Integer key = (Integer)outlineKeys.next();
                    // Outlines cover every shape outside this frame's prefix, including played
                    // shapes whose turn has not come yet.
                    if (!drawnKeys.contains(key)) {
                        PathShape shape = (PathShape)this.svgPaths.get(key);
                        if (shape != null) {
                            shape.getPath().transform(matrix, path);
                            canvas.drawPath(path, paint);
                        }
                    }
                }

                paint.setStyle(Style.FILL);
            }

            Iterator keys = drawnKeys.iterator();

            while(keys.hasNext()) {
                Integer key = (Integer)keys.next();
                PathShape shape = (PathShape)this.svgPaths.get(key);
                if (shape != null) {
                    PaintShaders.applyFillAlpha(matrix, paint, shape.getStyle(), 153);
                    paint.setShadowLayer(shadowRadius, 0.0F, shadowRadius, paint.getColor());
                    shape.getPath().transform(matrix, path);
                    canvas.drawPath(path, paint);
                }
            }

            paint.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
            paint.setShader(null);
            paint.setStyle(Style.FILL_AND_STROKE);
            keys = drawnKeys.iterator();

            while(keys.hasNext()) {
                Integer key = (Integer)keys.next();
                PathShape shape = (PathShape)this.svgPaths.get(key);
                if (shape != null) {
                    PaintShaders.applyFill(matrix, paint, shape.getStyle());
                    shape.getPath().transform(matrix, path);
                    canvas.drawPath(path, paint);
                }
            }

            paint.setStyle(Style.FILL);
            keys = drawnKeys.iterator();

            while(keys.hasNext()) {
                Integer key = (Integer)keys.next();
                PathShape shape = (PathShape)this.svgPaths.get(key);
                if (shape != null) {
                    PaintShaders.applyFill(matrix, paint, shape.getStyle());
                    shape.getPath().transform(matrix, path);
                    canvas.drawPath(path, paint);
                }
            }

            paint.setShader(null);
        }
    }

    /**
     * Draws the fade tail over the bitmap: keys whose position lies from start to end and below
     * currentStep. Each gets an alpha from computeAlpha that rises with its distance behind
     * currentStep.
     */
    private void drawPathRange(Canvas canvas, Matrix matrix, Paint paint, int start, int end) {
        if (canvas != null) {
            if (start >= 0 || end >= 0) {
                Path path = new Path();
                int index = 0;
                Iterator keys = this.drawnPaths.keySet().iterator();

                while(keys.hasNext()) {
                    Integer key = (Integer)keys.next();
                    // Positions at or past currentStep are skipped, and the loop stops once it
                    // passes end, so keys after the window are never transformed.
                    if (index < this.currentStep) {
                        if (index > end) {
                            break;
                        }

                        if (index >= start && this.svgPaths.containsKey(key)) {
                            PathShape shape = (PathShape)this.svgPaths.get(key);
                            if (shape != null) {
                                PaintShaders.applyFillAlpha(matrix, paint, shape.getStyle(), this.computeAlpha(index));
                                shape.getPath().transform(matrix, path);
                                canvas.drawPath(path, paint);
                            }
                        }
                    }

                    ++index;
                }

                paint.setShader(null);
            }
        }
    }

    /**
     * Fills played shapes with translucent white as the line x + y = doneIndex passes over them.
     * Example: with doneIndex 500 and a shape spanning y 100 to 200, the tested segment runs from
     * (400, 100) to (300, 200).
     */
    private void drawColoredPaths(Canvas canvas, Matrix matrix, Paint paint) {
        paint.setStyle(Style.FILL);
        float lineOffset = (float)this.doneIndex;
        Random random = new Random();
        Path path = new Path();
        Iterator keys = this.drawnPaths.keySet().iterator();

        while(true) {
            Integer key;
            PathShape shape;
            do {
                if (!keys.hasNext()) {
                    // Restores full alpha on the shared paint, which onDraw also uses for the next
                    // bitmap draw.
                    paint.setAlpha(255);
                    return;
                }

                key = (Integer)keys.next();
                shape = (PathShape)this.svgPaths.get(key);
            } while(shape == null);

            shape.getPath().transform(matrix, path);
            path.computeBounds(this.boundsRect, false);
            RectF bounds = this.boundsRect;
            float top = bounds.top;
            float bottom = bounds.bottom;
            // Both points satisfy x + y = lineOffset, one at the shape's top and one at its
            // bottom, giving the part of the line within the shape's vertical span.
            float[] line = new float[]{lineOffset - top, top, lineOffset - bottom, bottom};
            // Only paths crossed by the moving diagonal line get a highlight color
            if (GeometryUtil.lineIntersectsRect(bounds, line)) {
                Integer color;
                // A cached null is treated like a missing entry and replaced.
                if (this.colorCache.containsKey(key)) {
                    color = (Integer)this.colorCache.get(key);
                    if (color == null) {
                        // nextInt(45) returns 0 to 44, so the value passed with white lies between
                        // 51 and 95.
                        color = GeometryUtil.withAlpha(Color.WHITE, random.nextInt(45) + 51);
                        this.colorCache.put(key, color);
                    }
                } else {
                    color = GeometryUtil.withAlpha(Color.WHITE, random.nextInt(45) + 51);
                    this.colorCache.put(key, color);
                }

                paint.setColor(color);
                canvas.drawPath(path, paint);
            }
        }
    }

    /**
     * Shared paint for every pass; its 0.6 dp stroke width sets the outline thickness and how far
     * FILL_AND_STROKE widens each shape.
     */
    private void initPaint() {
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(Color.BLACK);
        this.paint.setStrokeJoin(Join.ROUND);
        this.paint.setTextAlign(Align.CENTER);
        this.paint.setStyle(Style.FILL);
        this.paint.setStrokeWidth(ScreenUtils.dpToPx(0.6F));
    }

    /**
     * One animation frame. While currentStep is below drawnPaths.size() + fadeWindow + 1, it
     * rebuilds the bitmap with the first currentStep shapes, invalidates, advances by
     * stepIncrement and reposts itself after frameDelay. With 30 shapes, fadeWindow 10 and step 1,
     * that is 41 frames, steps 0 to 40. After that the picture counts as finished: the sweep may
     * start, and playback either loops after 5 s or rewinds.
     */
    private void stepFrame() {
        if (this.currentStep < this.drawnPaths.size() + this.fadeWindow + 1) {
            this.fullyDrawn = false;
            if (this.currentStep == 0) {
                // At step 0 the outlines are drawn first; drawPathLayers then clears the canvas
                // and redraws them with no fills.
                this.drawOutlines(this.bitmapCanvas, this.transformMatrix, this.paint);
            }

            if (this.currentStep > -1) {
                this.drawPathLayers(this.bitmapCanvas, this.transformMatrix, this.paint, this.currentStep);
            }

            this.redraw();
            this.currentStep += this.stepIncrement;
            this.handler.postDelayed(this.frameRunnable, this.frameDelay);
        } else {
            this.fullyDrawn = true;
            if (this.animateHighlight) {
                this.startDoneAnimation();
            }

            // Clears every pending runnable and message, including any unhandled load messages,
            // before scheduling the next loop.
            this.handler.removeCallbacksAndMessages(null);
            // Looping needs both repeat and started; rewind clears started, so a rewound view
            // stays stopped.
            if (this.started && this.repeat) {
                this.currentStep = 0;
                this.handler.postDelayed(this.frameRunnable, 5000L);
            } else {
                this.rewind();
            }
        }

    }

    private void restartFrames() {
        this.handler.post(this.frameRunnable);
    }

    /**
     * Alpha grows linearly with how far index sits behind currentStep. With fadeWindow 10 and
     * currentStep 30, index 29 gets 200 * 0.1 + 55 = 75 and index 20 gets 255.
     */
    private int computeAlpha(int index) {
        float progress = (float)(this.currentStep - index) / (float)this.fadeWindow;
        return (int)(200.0F * progress + 55.0F);
    }

    /**
     * Play order comes from data.mergeKeys, keeping only keys that exist among the parsed shapes.
     * The LinkedHashMap keeps first-seen order, so a repeated key stays at its first position.
     * Each key maps to itself, since only the keys are read.
     */
    private void sendMergeKeys(Map paths, SvgPlayData data) {
        Map mergedKeys = new LinkedHashMap();

        for (Integer key : data.mergeKeys) {
            if (paths.containsKey(key)) {
                mergedKeys.put(key, key);
            }
        }

        this.sendMessageFor(1005, mergedKeys);
    }

    private void resumeFrames() {
        this.handler.post(this.frameRunnable);
    }

    /**
     * Clears the bitmap and, if drawNormalBg is set, strokes every shape in black. With no shapes
     * it only clears, which is how setVideoConfig blanks the picture while a new key loads.
     */
    private void drawOutlines(Canvas canvas, Matrix matrix, Paint paint) {
        if (this.svgPaths.size() == 0 || canvas == null) {
            if (canvas != null) {
                canvas.drawColor(0, Mode.CLEAR);
            }

            return;
        }

        canvas.drawColor(0, Mode.CLEAR);
        if (this.drawNormalBg) {
            Path path = new Path();
            paint.setColor(Color.BLACK);
            paint.setStyle(Style.STROKE);
            Iterator keys = this.svgPaths.keySet().iterator();

            while(keys.hasNext()) {
                Integer key = (Integer)keys.next();
                PathShape shape = (PathShape)this.svgPaths.get(key);
                if (shape != null) {
                    shape.getPath().transform(matrix, path);
                    canvas.drawPath(path, paint);
                }
            }

            paint.setShader(null);
            paint.setStyle(Style.FILL);
        }

    }

    private void initMaps() {
        this.drawnPaths = new LinkedHashMap();
        this.svgPaths = new LinkedHashMap();
        this.colorCache = new LinkedHashMap();
    }

    /**
     * Cancels scheduled frames, delayed starts and queued load messages, but keeps started,
     * currentStep and the bitmap, so resumePlayback can start again.
     */
    public void stopPlayback() {
        this.waiting = false;
        this.handler.removeCallbacksAndMessages(null);
        this.cancelAnimators();
    }

    /**
     * Paints a white background, then either the finished bitmap plus the sweep or the in-progress
     * bitmap plus the fade tail. Nothing is drawn before shapes are loaded or while the bitmap is
     * invalid.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.svgPaths.size() == 0 || !BitmapUtil.isValid(this.bitmap)) {
            return;
        }

        canvas.drawColor(Color.WHITE);
        if (this.fullyDrawn) {
            canvas.drawBitmap(this.bitmap, 0.0F, 0.0F, this.paint);
            if (this.animateHighlight && this.highlighting) {
                this.drawColoredPaths(canvas, this.transformMatrix, this.paint);
            }
        } else {
            canvas.drawBitmap(this.bitmap, 0.0F, 0.0F, null);
            // stepFrame advances currentStep right after invalidating, so during this draw the
            // newest stepIncrement shapes are not yet in the bitmap and appear only through this
            // tail.
            this.drawPathRange(canvas, this.transformMatrix, this.paint, this.currentStep - this.fadeWindow - this.stepIncrement, this.currentStep);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Keeps the offscreen bitmap matched to the view's size; the viewWidth and viewHeight set
        // here gate playDelayed and beginPlayback.
        this.updateSize(this.getWidth(), this.getHeight());
    }

    /**
     * Starts playback after an 800 ms pause, or draws just the outlines when no shapes are queued
     * to play. It does nothing while a start is pending. started is set even before the view has a
     * size, so a later 1007 message can still begin playback.
     */
    public void playDelayed() {
        if (!this.waiting) {
            this.started = true;
            if (this.viewWidth > 0.0F && this.viewHeight > 0.0F) {
                this.currentStep = 0;
                if (this.drawnPaths.size() > 0) {
                    this.waiting = true;
                    this.handler.postDelayed(() -> {
                        this.restartFrames();
                     }, 800L);
                } else {
                    this.drawOutlines(this.bitmapCanvas, this.transformMatrix, this.paint);
                    this.redraw();
                }
            }
        }

    }

    public void markStarted() {
        this.started = true;
    }

    /**
     * Restarts from step 0 after 800 ms, only if playback was started earlier and no start is
     * pending.
     */
    public void resumePlayback() {
        if (this.started && !this.waiting) {
            if (this.drawnPaths.size() > 0) {
                this.currentStep = 0;
                this.waiting = true;
                this.handler.postDelayed(() -> {
                    this.resumeFrames();
                 }, 800L);
            } else {
                this.redraw();
            }
        }

    }

    // Parses the svg json file and hands the resulting paths to the handler
    public void loadSvgFromJson(String filePath, String playKey) {
        // Nothing is sent when the JSON lacks "svg" or fails to parse, so the view keeps the empty
        // maps set by setVideoConfig.
        new FileCallback() {
            @Override
            public void onError(Throwable e) {
                LogUtils.logError("onError", e.getMessage());
            }

            @Override
            public void subscribe(Emitter emitter) {
                String json = FileUtils.readFile(filePath);
                try {
                    JSONObject object = new JSONObject(json);
                    if (object.has("svg")) {
                        Matrix matrix = new Matrix();
                        // Fits the declared box into the view. Gravity -1 uses the view width and
                        // the screen height minus a layout dimension, gravity 0 uses the view's
                        // own size, and any other value leaves the matrix as identity. Both
                        // branches read viewWidth and viewHeight at parse time.
                        if (object.has("boxSize")) {
                            float[] boxSize = SvgFileConverter.parseSizeOrDefault(object.getString("boxSize"), 500.0F, 500.0F);
                            if (GameVideoView.this.contentGravity == -1) {
                                int dimensionPixelOffset = GameVideoView.this.context.getResources()
                                        .getDimensionPixelOffset(R.dimen.activity_draw_recycler_view_height);
                                int height = ScreenUtils.getScreenHeight() - dimensionPixelOffset;
                                MatrixUtils.fitCenter(matrix, boxSize, GameVideoView.this.viewWidth, height);
                            } else if (GameVideoView.this.contentGravity == 0) {
                                MatrixUtils.fitCenter(matrix, boxSize, GameVideoView.this.viewWidth, GameVideoView.this.viewHeight);
                            }
                        }

                        Map paths = SvgFileConverter.parseShapesByVersion(object.getInt("version"), object.getString("svg"), matrix);
                        GameVideoView.this.sendMessageFor(1001, paths);
                        // Without stored play data no 1005 is sent, so drawnPaths stays empty and
                        // playback shows only outlines.
                        SvgPlayData data = PlayDataStore.get(playKey);
                        if (data != null) {
                            GameVideoView.this.sendMergeKeys(paths, data);
                        }

                        // Sent last, so timing is computed only after both maps are filled.
                        GameVideoView.this.sendMessageFor(1007, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Changing the background mode rewinds and restarts playback with the 800 ms delay.
     */
    public void setDrawNormalBg(boolean drawNormalBg) {
        this.drawNormalBg = drawNormalBg;
        this.rewind();
        this.playDelayed();
    }

    public void setContentGravity(int contentGravity) {
        this.contentGravity = contentGravity;
    }

    /**
     * Returns the flags to their defaults and recycles the offscreen bitmap; with bitmapCanvas
     * dropped, canvas drawing is skipped until a new bitmap is allocated.
     */
    public void resetState() {
        this.drawNormalBg = true;
        this.highlighting = false;
        this.animateHighlight = false;
        this.cancelAnimators();
        BitmapUtil.recycleBitmaps(this.bitmap);
        this.bitmapCanvas = null;
        this.redraw();
    }

    /**
     * Loads at most once per setVideoConfig, and only when the view has a size. Without stored
     * play info for the key nothing is loaded, and needsLoad stays cleared.
     */
    public void loadIfReady() {
        if (this.getHeight() > 0 && this.getWidth() > 0 && this.needsLoad) {
            this.needsLoad = false;
            ExportSettings settings = PlayInfoDb.getInstance().getPlayInfo(this.playKey);
            if (settings != null) {
                this.animateHighlight = settings.isDone;
                this.loadSvgFromJson(settings.svgPath, this.playKey);
            }
        }

    }

    /**
     * Cancels an animator only when it has started or is running, and drops the reference only
     * then.
     */
    private void cancelAnimators() {
        if (this.doneAnimator != null && (this.doneAnimator.isStarted() || this.doneAnimator.isRunning())) {
            this.doneAnimator.cancel();
            this.doneAnimator = null;
        }

        if (this.auxAnimator != null && (this.auxAnimator.isStarted() || this.auxAnimator.isRunning())) {
            this.auxAnimator.cancel();
            this.auxAnimator = null;
        }

    }

    public void setInterceptionEnabled(boolean interceptionEnabled) {
        this.interceptionEnabled = interceptionEnabled;
    }

    /**
     * Runs when loading finishes after a start request: shows the complete picture for 3 s, then
     * replays it from step 0. With no shapes to play it draws outlines only.
     */
    private void beginPlayback() {
        if (!this.waiting) {
            this.started = true;
            if (this.viewWidth > 0.0F && this.viewHeight > 0.0F) {
                this.currentStep = 0;
                if (this.drawnPaths.size() > 0) {
                    this.waiting = true;
                    this.fullyDrawn = true;
                    this.drawPaths(this.bitmapCanvas, this.transformMatrix, this.paint, true, 255);
                    this.handler.postDelayed(() -> {
                        this.restartFramesDelayed();
                     }, 3000L);
                } else {
                    this.drawOutlines(this.bitmapCanvas, this.transformMatrix, this.paint);
                }

                this.redraw();
            }
        }

    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public GameVideoView(Context context) {
        super(context);
        this.init(context);
    }

    /**
     * Drops every pending frame, delayed start and queued message, and returns to step 0 with
     * started and waiting cleared; the bitmap keeps its last contents.
     */
    public void rewind() {
        this.handler.removeCallbacksAndMessages(null);
        this.started = false;
        this.waiting = false;
        this.currentStep = 0;
    }

    /**
     * The matrix is copied after the one-argument version runs, so it applies from the next draw
     * onward, including to shapes loaded for the new key.
     */
    public void setVideoConfig(String playKey, Matrix matrix) {
        this.setVideoConfig(playKey);
        this.transformMatrix.set(matrix);
    }

    /**
     * Switches to a new key: empties both maps, stops playback and blanks the bitmap. Loading
     * starts now if the view already has a size, otherwise on a later layout change.
     */
    public void setVideoConfig(String playKey) {
        this.drawnPaths.clear();
        this.svgPaths.clear();
        this.playKey = playKey;
        this.needsLoad = true;
        this.rewind();
        this.drawOutlines(this.bitmapCanvas, this.transformMatrix, this.paint);
        this.redraw();
        this.loadIfReady();
    }

    public GameVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public GameVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    // 1001: all svg paths, 1005: paths to play, 1007: loading finished
    private class MessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {
            // Each message replaces the whole map instead of merging, so a reload drops shapes
            // from the previous picture.
            if (message.what == 1001) {
                GameVideoView.this.svgPaths.clear();
                GameVideoView.this.svgPaths.putAll((Map)message.obj);
            } else if (message.what == 1005) {
                GameVideoView.this.drawnPaths.clear();
                GameVideoView.this.drawnPaths.putAll((Map)message.obj);
            } else if (message.what == 1007) {
                // Timing depends on drawnPaths.size(), so it is computed here, after 1005. With 30
                // shapes: fadeWindow 10, frameDelay 34 ms, stepIncrement 1.
                GameVideoView.this.fadeWindow = GameVideoView.this.getAlphaNum();
                GameVideoView.this.frameDelay = GameVideoView.this.getSpeed();
                GameVideoView.this.stepIncrement = GameVideoView.this.drawnPaths.size() / 300 + 1;
                // Retries bitmap allocation at the current size; a zero size leaves the bitmap
                // unchanged.
                GameVideoView.this.updateSize((int)GameVideoView.this.viewWidth, (int)GameVideoView.this.viewHeight);
                if (GameVideoView.this.started) {
                    GameVideoView.this.beginPlayback();
                }
            }

            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // on a plain Handler.
            return false;
        }
    }
}
