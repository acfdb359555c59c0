/*
 * Runs the puzzle screen in which the player drags polygon pieces from a horizontal strip into a
 * picture drawn by GameFakePolyView. onTouch is the centre of the class: it chooses between
 * picking a piece up from the RecyclerView strip (by long press or by dragging), passing gestures
 * to the picture view, and steering the floating MovePolyView while a piece is carried. GameState
 * holds the shapes, the hover, active and drop indices, and the clue count, and listener callbacks
 * such as onItemMoved, onItemInserted and onItemRemoved keep the adapter in step with it. A carry
 * round starts in onPolyDropped, which sets inDrawing, and ends in onRoundEnd, which switches clue
 * mode off and swaps the tip rectangle back to the clue button. startGame loads a picture, onShow
 * animates the panels in and resets round counters, and onLoaded with exit leaves through the base
 * onBackPressed and the rating or interstitial prompts.
 */
package com.ixtafen.color.crystal.zaldelia.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.LocaleUtils;
import app.util.LottieCache;
import app.util.ScreenUtils;
import app.util.SimpleObserver;
import app.util.SystemUiHelper;
import app.util.TouchSlopUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.view.FakeViewParentLayout;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.color.crystal.zaldelia.game.ui.activity.CourseActivity;
import com.ixtafen.color.crystal.zaldelia.game.ui.view.MovePolyView;
import com.ixtafen.color.crystal.zaldelia.ui.presenter.MainPresenter;
import com.ixtafen.sdkx.AdType;
import com.ixtafen.sdkx.SdkxKt;
import com.safedk.android.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import app.graphics.ShaderStyle;
import app.svg.shape.PathShape;
import app.editor.EditorView;
import app.ui.base.BaseLayerView;
import settings.Action;
import app.ads3.AdManager;
import app.ads3.Analytics;
import app.ads3.EventTracker;
import app.ads3.VibrationUtils;
import timer.BackPressListener;
import timer.TickListener;
import w1.GameEventListener;
import x1.GameState;
import z1.PolyAdapter;

/**
 * Besides being the screen itself, the class receives callbacks from the picture view, the moving
 * piece, the clue purchase flow, the tutorial video, back presses and a timer. Many of these
 * callbacks reach into fields through the static accessors below, mostly from anonymous listeners.
 */
public class PolyDrawView extends BaseLayerView implements GameFakePolyView.GestureListener, GameEventListener, MovePolyView.OnMovePolyListener, ClueView.ClueCallback, TutorialVideoView.CompletionListener, BackPressListener, TickListener {
    private LinearLayout bannerLayout;
    private RecyclerView polyRecycler;
    private PolyAdapter polyAdapter;
    private RelativeLayout tipRectLayout;
    private MovePolyView movePolyView;
    private LinearLayoutManager layoutManager;
    private RelativeLayout clueLayout;
    private ImageView clueButton;
    private View topTipView;
    private ImageView cheatingButton;
    private EditorView navigator;
    private ImageView backButton;
    private ImageView tipRectBg;
    private GameFakePolyView fakePolyView;

    /**
     * Checked in onFinish: while true, a finished timer re-arms the automatic clue timer through
     * checkShowClue. resetState turns it back on.
     */
    private boolean autoShowEnabled = true;
    /**
     * gameState is assigned in initData, so setLayout must already have led to initData by the
     * time the initialize call runs, or that call dereferences null.
     */
    public PolyDrawView(Context context, FakeViewParentLayout parent, EditorView navigator) {
        super(context, parent);
        this.navigator = navigator;
        setLayout(R.layout.game_draw_poly);
        gameState.initialize();
    }

    /**
     * Refreshes the visible cells plus four extra on each side, clamped to [0, totalCount). For
     * example, with first visible 2, last visible 6 and totalCount 8, start is -2 clamped to 0 and
     * end is 10 clamped to 8, so items 0 to 7 are refreshed. totalCount comes from the caller
     * because it differs by context: item count, path count or the count reported by a listener.
     */
    private void refreshVisibleItems(int totalCount, boolean animate) {
        int start = layoutManager.findFirstVisibleItemPosition() - 4;
        if (start < 0) start = 0;
        int end = layoutManager.findLastVisibleItemPosition() + 4;
        if (end > totalCount) end = totalCount;
        for (int i = start; i < end; i++) {
            polyAdapter.refreshItem(polyRecycler, i, animate);
        }
    }

    /**
     * Second half of a pickup, run at the end of onPolyDropped. The strip switches to clue mode,
     * and nearby cells redraw with animation. The persisted counter
     * GAME_SHOW_CLUE_RECT_AT_ONCE_COUNT makes the tip rectangle appear straight away for the first
     * few pickups, and each such pickup lowers it by one until it reaches 0.
     */
    private void onDropStarted(float left, float top, float width, float height) {
        movePolyView.setVisibility(View.INVISIBLE);
        gameState.recordRect(left, top, width, height);
        polyAdapter.setClueMode(true);
        refreshVisibleItems(gameState.getItemCount(), true);
        SPConfig clueSp = SPConfig.GAME_SHOW_CLUE_RECT_AT_ONCE_COUNT;
        int v = (Integer) clueSp.value();
        if (v > 0) {
            clueSp.value(v - 1);
            showTipRect(true, false);
        }
    }

    /**
     * Ends a carry round whether the piece was placed (onMoveFinished) or sent back
     * (onMoveSettled). inDrawing is cleared first, so onTouch goes back to non-drawing handling.
     * The refresh uses the path count instead of the item count, and the automatic clue timer is
     * re-armed.
     */
    private void onRoundEnd(boolean animate) {
        inDrawing = false;
        fakePolyView.commitSelection();
        movePolyView.setVisibility(View.GONE);
        polyAdapter.setClueMode(false);
        refreshVisibleItems(gameState.getPathCount(), true);
        showTipRect(false, animate);
        checkShowClue();
    }

    /**
     * Shared by onClosed, after the clue purchase flow, and by onShow. It restores the banner only
     * when the navigator asks for one, and it shows the interstitial only when roundEnd is true
     * (the onShow path).
     */
    private void handleAdClosed(boolean roundEnd) {
        if (navigator.onShowBanner()) {
            AdManager.INSTANCE.setBannerVisible(bannerLayout, true);
        }
        if (roundEnd) {
            navigator.onReallyShowInterstitial();
        }
    }

    /**
     * Stores one cell's pixel size in itemWidth and itemHeight. getItemIndexAt and the
     * target-position maths depend on this size, and a width of 0 means not measured yet. A null
     * view or a missing view holder leaves the old values in place.
     */
    private void cacheItemSize(View itemView) {
        if (itemView != null) {
            PolyAdapter.PolyViewHolder holder = ((PolyAdapter.PolyViewHolder) polyRecycler.getChildViewHolder(itemView));
            if (holder != null) {
                int[] size = holder.getViewSize();
                itemWidth = size[0];
                itemHeight = size[1];
            }
        }
    }

    /**
     * nextAutoTime holds the wall-clock time in milliseconds for the next automatic clue, and -1
     * means off. When roundCount has reached maxCountPerRound the timer is switched off. Otherwise
     * it is set to now plus the ad manager's video tip delay.
     */
    private void checkShowClue() {
        if (roundCount >= maxCountPerRound) {
            clearAutoTimer();
        } else {
            nextAutoTime = System.currentTimeMillis() + AdManager.INSTANCE.getVideoTipsDelay();
        }
    }

    /**
     * Raises the persisted completed-game count by one and reports milestones. The first and fifth
     * completions log a named event and an id event. At count 10 a named event is logged, and
     * every count above 9 logs the same id event, so counts 6 to 9 log only the final parameter
     * event. The new count is saved before the done_game_num event, which carries it as a string.
     */
    private void recordCompletedGame() {
        SPConfig countSp = SPConfig.POLY_PRESENT_VERSION_COMPLETE_COUNT;
        int count = (Integer) countSp.value() + 1;
        if (count == 1) {
            EventTracker.logEvent(context, "Play_Pics_1");
            EventTracker.logEventId("ohkw56");
        } else if (count == 5) {
            EventTracker.logEvent(context, "Play_Pics_5");
            EventTracker.logEventId("h9x8jh");
        } else if (count > 9) {
            if (count == 10) {
                EventTracker.logEvent(context, "Play_Pics_10");
            }
            EventTracker.logEventId("jxfgzq");
        }
        countSp.value(count);
        EventTracker.logEventWithParam(context, "done_game_num", "count", String.valueOf(count));
    }

    private void clearAutoTimer() {
        nextAutoTime = -1;
    }

    /**
     * Called from onShow for each new appearance. The per-round maximum becomes 5, which differs
     * from the field default of 2. Counters and the exiting flag are cleared, and checkShowClue
     * then schedules the clue timer again, because roundCount is now 0 and below the maximum.
     */
    private void resetState() {
        maxCountPerRound = 5;
        clearAutoTimer();
        autoShowEnabled = true;
        roundIndex = 0;
        pendingCount = 0;
        roundCount = 0;
        isExiting = false;
        checkShowClue();
    }

    /**
     * Fixed finger-to-piece offsets, 14 dp left and 35 dp up, converted once when the class loads.
     * They are passed as the cell offset on every pickup. onTouch also adds dropOffsetY to the
     * touch y before testing the tip rectangle, so the test uses the piece's raised position
     * instead of the finger.
     */
    private static final float dropOffsetX = -ScreenUtils.dpToPx(14);
    private static final float dropOffsetY = -ScreenUtils.dpToPx(35);
    private float itemWidth = 0;
    private float itemHeight = 0;
    /**
     * Posted 450 ms after a press inside the strip. It runs autoDropPoly unless a move, a release
     * or a slop check removes it first.
     */
    private Runnable longPressRunnable;
    private Handler handler;
    private AppCompatTextView clueNumText;
    private boolean isExiting = false;
    /**
     * True while a gesture that began on the picture view is being routed to it. onTouch keeps
     * feeding it events until ACTION_UP, or until the picture view returns false.
     */
    private boolean isFakeTouching = false;
    private AppCompatTextView tipRectText;
    private float touchDownX;
    private float touchDownY;
    /**
     * True from onPolyDropped until onRoundEnd, that is, while a piece is carried. It selects
     * which branch of onTouch runs.
     */
    private boolean inDrawing = false;
    private WaveProgressView waveView;
    private int maxCountPerRound = 2;
    private int roundIndex = 0;
    private int roundCount = 0;
    private int pendingCount = 0;
    private boolean isNewGame = false;
    private GameState gameState;
    /**
     * Time of the last pickup. onTouch shows the tip rectangle once a carry has lasted more than
     * 3000 ms from this time.
     */
    private long lastZoomTime = 0;
    private long nextAutoTime = -1;
    /**
     * Weak reference to the tutorial video overlay, so the overlay is only held while something
     * else keeps it alive. Code must check both the reference and get() for null before using it.
     */
    private WeakReference videoRef;
    private View topBar;

    static GameFakePolyView getFakePolyView(PolyDrawView v) {
        return v.fakePolyView;
    }

    static Handler getHandler(PolyDrawView v) {
        return v.handler;
    }

    static ImageView getBackButton(PolyDrawView v) {
        return v.backButton;
    }

    /**
     * Creates the tutorial overlay only when there is no live instance. The first call inflates
     * the vs_video stub. If the stub has already been inflated and the weak reference was cleared,
     * findViewById returns null and the method returns without showing anything.
     */
    private void showVideoDialog() {
        if (videoRef == null || videoRef.get() == null) {
            ViewStub stub = contentView().findViewById(R.id.vs_video);
            if (stub == null) return;
            stub.setVisibility(View.VISIBLE);
            videoRef = new WeakReference<>(new TutorialVideoView(context, contentView(), this));
        }
        ((TutorialVideoView) videoRef.get()).show();
    }

    static ImageView getClueButton(PolyDrawView v) {
        return v.clueButton;
    }

    /**
     * Loads the clue Lottie file with the weak cache strategy and, once it is ready, shows it in
     * the top tip with the localized bought-clues text. A load failure is ignored, so no tip
     * appears.
     */
    private void showClueAnimation(int count) {
        LottieCache.loadAnimation(context, "anim/clue.json", LottieCache.CacheStrategy.Weak, new SimpleObserver() {
            @Override
            protected void onFailure(Throwable e) {
            }

            @Override
            protected void onValue(Object value) {
                LottieComposition composition = (LottieComposition) value;
                String text = String.format(Locale.getDefault(), context.getString(R.string.game_in_app_buy_clue), String.valueOf(count));
                showTopTip(PolyDrawView.this, composition, text);
            }
        });
    }

    static MovePolyView getMovePolyView(PolyDrawView v) {
        return v.movePolyView;
    }

    /**
     * Shows a progress percentage in the top tip once the Lottie file is loaded. The percentage is
     * floored to a multiple of 5. For example, count 7 and max 9 give 700/9 = 77, which becomes
     * 75. max must be nonzero, because integer division by zero throws ArithmeticException inside
     * the callback.
     */
    private void showProgressTip(int count, int max) {
        LottieCache.loadAnimation(context, "anim/working_done_progress.json", LottieCache.CacheStrategy.Weak, new SimpleObserver() {
            @Override
            protected void onFailure(Throwable e) {
            }

            @Override
            protected void onValue(Object value) {
                LottieComposition composition = (LottieComposition) value;
                int progress = (count * 100 / max);
                progress -= progress % 5;
                // When the language index equals 13, the percent sign goes before the number
                // instead of after it.
                String text = String.valueOf(13 == LocaleUtils.getLanguageIndex(context) ? "%" + progress : progress + "%");
                SpannableString span = new SpannableString(text + "\n" + context.getString(R.string.game_progress));
                // Only the percentage part, up to text.length(), is enlarged to 20 dip. The label
                // after the line break keeps the default size.
                span.setSpan(new AbsoluteSizeSpan(20, true), 0, text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                showTopTip(PolyDrawView.this, composition, span);
            }
        });
    }

    static GameState getGameState(PolyDrawView v) {
        return v.gameState;
    }

    /**
     * The top tip container is inflated from its stub on first use and reused afterwards. The
     * message is hidden for 500 ms while the animation starts. When the Lottie animation ends, the
     * container flies toward the clue button, shrinks to nothing, and is then set to GONE.
     */
    private void showTopTipAnimation(LottieComposition composition, CharSequence text) {
        if (topTipView == null) {
            ((ViewStub) findView(R.id.vs_top_center)).setVisibility(View.VISIBLE);
            topTipView = findView(R.id.vs_top_tip);
        }
        SystemUiHelper.INSTANCE.applyStatusBarMargin(topTipView);
        LottieAnimationView animView = (LottieAnimationView) findView(R.id.lav_anim);
        animView.setComposition(composition);
        animView.setScale(ScreenUtils.isLargeScreen() ? 0.5F : 0.3f);
        AppCompatTextView tipText = (AppCompatTextView) findView(R.id.tv_tip);
        tipText.setText(text);
        tipText.setVisibility(View.INVISIBLE);
        topTipView.setVisibility(View.VISIBLE);
        handler.postDelayed(() -> showTipText(tipText), 500);

        // Earlier listeners are removed first because the same LottieAnimationView is reused.
        // Otherwise each call would add another end listener, and a later playback would start
        // several fly animations.
        animView.removeAllAnimatorListeners();
        animView.addAnimatorListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        int[] location = new int[2];
                        getClueButton(PolyDrawView.this).getLocationInWindow(location);
                        // The target is the offset between the centres. For example, a button
                        // centre at window x 900 and a tip with x 300 and width 400 (centre 500)
                        // give targetX = 400.
                        int targetX = (int) (location[0] + getClueButton(PolyDrawView.this).getWidth()*1.0f/2 - getTopTipView(PolyDrawView.this).getX() -  getTopTipView(PolyDrawView.this).getWidth()/2);
                        int targetY = (int) (location[1] + getClueButton(PolyDrawView.this).getHeight()*1.0f/2 - getTopTipView(PolyDrawView.this).getY() -  getTopTipView(PolyDrawView.this).getHeight()/2);
                        Animation flyAnimation = buildClueFlyAnimation(PolyDrawView.this, targetX, targetY);
                        flyAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                getTopTipView(PolyDrawView.this).setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        getTopTipView(PolyDrawView.this).startAnimation(flyAnimation);
                    }
                });

        animView.playAnimation();
    }

    static RelativeLayout getClueLayout(PolyDrawView v) {
        return v.clueLayout;
    }

    /**
     * An empty hook, reached from onShow and clearTipOnly.
     */
    private void clearTip() {
    }
    static RelativeLayout getTipRectLayout(PolyDrawView v) {
        return v.tipRectLayout;
    }

    /**
     * Sends the carried piece back into the strip cell under the release point. If no cell is
     * found, or the cell size is unknown, the round is ended directly through onMoveSettled. A
     * measured scale of exactly 1 is read as "no measurement" and replaced by the state's default
     * scale.
     */
    private void dropPolyAtTouch(MotionEvent event) {
        int index = getItemIndexAt(event.getX());
        if (index != -1 && itemWidth > 0) {
            float targetScale = getItemScale(index);
            if (targetScale == 1) {
                targetScale = gameState.getDefaultScale();
            }
            movePolyView.animateToTarget(event.getX(), event.getY(), getItemTargetX(index), getItemTargetY(index), targetScale);
        } else {
            onMoveSettled();
        }
    }

    static View getTopTipView(PolyDrawView v) {
        return v.topTipView;
    }

    /**
     * Same as dropPolyAtTouch, except the caller supplies the cell index. onTouch passes the
     * current index from GameState here when the piece misses the picture.
     */
    private void dropPolyAtIndex(MotionEvent event, int index) {
        if (index != -1 && itemWidth > 0) {
            float targetScale = getItemScale(index);
            if (targetScale == 1) {
                targetScale = gameState.getDefaultScale();
            }
            movePolyView.animateToTarget(event.getX(), event.getY(), getItemTargetX(index), getItemTargetY(index), targetScale);
        } else {
            onMoveSettled();
        }
    }

    static WaveProgressView getWaveView(PolyDrawView v) {
        return v.waveView;
    }

    /**
     * Tests only the vertical position: any point above the bottom edge of the tip layout counts
     * as inside, whatever its x. A GONE layout never matches, but an INVISIBLE one still does.
     */
    private boolean isInTipRect(float x, float y) {
        if (tipRectLayout.getVisibility() == View.GONE) {
            return false;
        }
        if (y < tipRectLayout.getY() + tipRectLayout.getHeight()) {
            return true;
        }

        return false;
    }

    static Animation buildClueFlyAnimation(PolyDrawView v, float targetX, float targetY) {
        return v.createFlyAnimation(targetX, targetY);
    }

    /**
     * The strip slides to or from the bottom, and the header group (clue layout, top bar, clue
     * button) slides to or from the top, with the given duration and delay. fillAfter keeps the
     * views at their final position. All three header views share one Animation instance, and its
     * listener makes the back button and wave view invisible only after an exit animation. Both
     * are made visible before the animation, so that an entry animation can reveal them.
     */
    private void animatePanels(boolean show, long duration, long delay, final Animation.AnimationListener listener) {
        Animation listAnimation = AnimationUtils.loadAnimation(context, show ? R.anim.enter_from_bottom : R.anim.exit_to_bottom);
        listAnimation.setFillAfter(true);
        listAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        listAnimation.setDuration(duration);
        listAnimation.setStartOffset(delay);
        polyRecycler.setAnimation(listAnimation);

        Animation headerAnimation = AnimationUtils.loadAnimation(context, show ? R.anim.enter_from_top : R.anim.exit_to_top);
        headerAnimation.setFillAfter(true);
        headerAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        headerAnimation.setDuration(duration);
        headerAnimation.setStartOffset(delay);
        headerAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!show) {
                    findView(R.id.iv_back).setVisibility(View.INVISIBLE);
                    getWaveView(PolyDrawView.this).setVisibility(View.INVISIBLE);
                }
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }
        });

        clueLayout.setAnimation(headerAnimation);
        findView(R.id.iv_back).setVisibility(View.VISIBLE);
        waveView.setVisibility(View.VISIBLE);
        topBar.setAnimation(headerAnimation);

        // startAnimation is used here, unlike setAnimation on the others, so the clue button's
        // animation starts at once after any earlier one is cleared.
        clueButton.clearAnimation();
        clueButton.startAnimation(headerAnimation);
    }

    static void relayoutFakePoly(PolyDrawView v) {
        v.updateFakePolyLayout();
    }

    static void showTopTip(PolyDrawView v, LottieComposition composition, CharSequence text) {
        v.showTopTipAnimation(composition, text);
    }

    /**
     * Clears running animations before changing visibility, because a fillAfter animation would
     * otherwise keep drawing the view at its animated position.
     */
    private void setButtonsVisibility(int visibility) {
        clueButton.clearAnimation();
        clueButton.setVisibility(visibility);
        clueLayout.clearAnimation();
        clueLayout.setVisibility(visibility);
    }

    /**
     * A 160 ms linear alpha fade from start to end, used for the tip rectangle.
     */
    private Animation createFadeAnimation(float start, float end, Animation.AnimationListener listener) {
        Animation animation = new AlphaAnimation(start, end);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(160);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        return animation;
    }

    /**
     * Turns an x coordinate into a strip cell index, measuring the cell size lazily from the first
     * fully visible child. The scroll offset is added before dividing, and a result exactly on a
     * cell boundary goes to the cell on the left. For example, with itemWidth 100, x 250 and
     * scroll 50, the quotient is 3.0 and the index is 2, while x 230 gives 2.8 and also 2. Indices
     * past the end are clamped to the last item. Without a measured size, the child under the
     * strip's vertical middle is used, or -1 when there is none.
     */
    private int getItemIndexAt(float x) {
        float tx = x;
        if (itemWidth == 0) {
            cacheItemSize(polyRecycler.getChildAt(layoutManager.findFirstCompletelyVisibleItemPosition()));
        }
        if (itemWidth > 0) {
            float scrollX = polyRecycler.computeHorizontalScrollOffset();
            float touchIndex = (x + scrollX) / itemWidth;
            // A quotient of exactly 0 is answered directly, because the boundary rule below would
            // turn it into -1.
            if (touchIndex == 0) {
                return 0;
            }
            int cellIndex = (int) touchIndex;
            if (cellIndex * 1f == touchIndex) {
                cellIndex -= 1;
            }
            if (cellIndex > polyAdapter.getItemCount() - 1) {
                return polyAdapter.getItemCount() - 1;
            }
            return cellIndex;

        } else {
            View view = polyRecycler.findChildViewUnder(tx, polyRecycler.getHeight() / 2);
            if (view != null) {
                cacheItemSize(view);
                return layoutManager.getPosition(view);
            }
            return -1;
        }
    }

    /**
     * Finds where the shape's origin point lands inside a cell. The path's bounds are translated
     * so their centre is at the cell centre, then scaled around the cell centre by the cell scale
     * (or the default scale). The result is in cell-local pixels. A missing shape gives (0, 0).
     */
    private float[] getItemTargetPoint(int index) {
        PathShape shape = gameState.getShape(index);
        if (shape == null) {
            return new float[]{0, 0};
        }
        RectF pathFrame = new RectF();
        shape.getPath().computeBounds(pathFrame, false);
        float originX = -pathFrame.centerX() + itemWidth / 2;
        float originY = -pathFrame.centerY() + itemHeight / 2;
        Matrix matrix = new Matrix();
        matrix.setTranslate(originX, originY);
        float scale = getItemScale(index);
        if (scale == 1) {
            scale = gameState.getDefaultScale();
        }
        matrix.postScale(scale, scale, itemWidth / 2, itemHeight / 2);
        float[] result = new float[]{shape.getOrigin().x, shape.getOrigin().y};
        matrix.mapPoints(result);
        return result;
    }

    /**
     * Converts the cell-local x into screen x. The expression simplifies to recyclerX + index *
     * itemWidth + point[0] - scrollX. For example, index 2, itemWidth 100, recycler x 0, scroll 50
     * and point x 40 give 190.
     */
    private float getItemTargetX(int index) {
        float[] point = getItemTargetPoint(index);
        float scrollX = polyRecycler.computeHorizontalScrollOffset();
        float moveX = polyRecycler.getX() + (index + 1) * itemWidth;
        moveX -= scrollX;
        moveX -= (itemWidth - point[0]);
        return moveX;
    }

    /**
     * Adds the cell-local y to the strip's top edge in window coordinates. The strip is
     * horizontal, so the row offset does not depend on the index.
     */
    private float getItemTargetY(int index) {
        float[] point = getItemTargetPoint(index);
        int[] location = new int[2];
        polyRecycler.getLocationInWindow(location);
        return location[1] + point[1];
    }

    /**
     * The scale that fits the shape's bounds inside its cell's drawable size: the smaller of the
     * width and height ratios. The method returns 1 when the shape or the holder is missing, for
     * example when the cell is off screen, and also when an exception is thrown. Callers treat 1
     * as a request for the default scale.
     */
    private float getItemScale(int index) {
        try {
            PathShape info = gameState.getShape(index);
            if (info != null) {
                PolyAdapter.PolyViewHolder holder = (PolyAdapter.PolyViewHolder) polyRecycler.findViewHolderForLayoutPosition(index);
                if (holder != null) {
                    RectF pathFrame = new RectF();
                    Path path = info.getPath();
                    path.computeBounds(pathFrame, false);
                    int[] size = holder.getSize();
                    return Math.min(size[0] / pathFrame.width(), size[1] / pathFrame.height());
                }
            }

        } catch (Exception e) {
        }
        return 1;
    }

    /**
     * Scales from 1 to end around the view's centre, since both pivots are RELATIVE_TO_SELF 0.5.
     */
    private Animation createScaleAnimation(float end, long duration, Animation.AnimationListener listener) {
        final Animation animation = new ScaleAnimation(1, end, 1, end, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(duration);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        return animation;
    }

    /**
     * Moves from the current position by (targetX, targetY) pixels while shrinking to zero over
     * 200 ms. The AnimationSet shares its linear interpolator with both children.
     */
    private Animation createFlyAnimation(float targetX, float targetY) {
        AnimationSet animationSet = new AnimationSet(true);
        Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, targetX, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, targetY);
        translateAnimation.setDuration(200);
        Animation scaleAnimation = createScaleAnimation(0, 200, null);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setDuration(200);
        return animationSet;
    }

    /**
     * A 200 ms linear move between absolute offsets. showTipRect overrides the duration.
     */
    private Animation createTranslateAnimation(float fromX, float fromY, float toX, float toY) {
        Animation animation = new TranslateAnimation(Animation.ABSOLUTE, fromX, Animation.ABSOLUTE, toX, Animation.ABSOLUTE, fromY, Animation.ABSOLUTE, toY);
        animation.setDuration(200);
        animation.setInterpolator(new LinearInterpolator());

        return animation;
    }

    /**
     * Hides the clue controls and the banner before handing off to the purchase flow. The clue
     * button's position is passed so the flow can start from it. onClosed shows the controls
     * again.
     */
    private void onClueClick() {
        setButtonsVisibility(View.INVISIBLE);
        SdkxKt.getAds().hideBanner();
        navigator.onClickBuyClue((int) clueButton.getX(), (int) clueButton.getY(), this);
    }

    /**
     * Does nothing until the picture view has been laid out with a nonzero size. The hidden area
     * is a strip along the view's bottom with the height of the piece list, so the picture leaves
     * that area free for the list. The size is updated before the SVG data is applied.
     */
    private void updateFakePolyLayout() {
        if (fakePolyView.getWidth() > 0 && fakePolyView.getHeight() > 0) {
            int height = context.getResources().getDimensionPixelOffset(R.dimen.activity_draw_recycler_view_height);
            fakePolyView.setHideRectF(fakePolyView.getLeft(), fakePolyView.getBottom() - height, fakePolyView.getRight(), fakePolyView.getBottom());
            fakePolyView.updateSize(fakePolyView.getWidth(), fakePolyView.getHeight());
            fakePolyView.applySvgData(gameState.getSvgPath(), gameState.getPlayKey());
        }
    }

    /**
     * The strip scrolls horizontally and is not reversed. getItemIndexAt and getItemTargetX depend
     * on this layout.
     */
    private void setupRecycler() {
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        polyRecycler.setAdapter(polyAdapter);
        polyRecycler.setLayoutManager(layoutManager);
    }

    private boolean isVideoShowing() {
        return videoRef != null && videoRef.get() != null && ((TutorialVideoView) videoRef.get()).isShowing();
    }

    /**
     * Hit test for the on-screen controls, so that a press on them is not taken as a strip or
     * picture gesture. The back button and wave view are checked only when they are not INVISIBLE,
     * because animatePanels hides them that way after an exit animation.
     */
    private boolean isTouchOnControls(MotionEvent event) {
        if (Action.cheatingEnabled && TouchSlopUtils.isPointInVisibleView(cheatingButton, event.getX(), event.getY())) {
            return true;
        }
        if (TouchSlopUtils.isPointInVisibleView(clueLayout, event.getX(), event.getY())) {
            return true;
        }
        if (backButton.getVisibility() != View.INVISIBLE && TouchSlopUtils.isPointInVisibleView(backButton, event.getX(), event.getY())) {
            return true;
        }
        if (waveView.getVisibility() != View.INVISIBLE && TouchSlopUtils.isPointInVisibleView(waveView, event.getX(), event.getY())) {
            return true;
        }
        return false;
    }

    /**
     * Window coordinates. x must lie strictly inside the strip's horizontal span, and any y below
     * the strip's top counts, since there is no bottom bound.
     */
    private boolean isInPolyRecycler(float x, float y) {
        int[] rvLocation = new int[2];
        polyRecycler.getLocationInWindow(rvLocation);
        return x > rvLocation[0] && x < rvLocation[0] + polyRecycler.getWidth() && y > rvLocation[1];
    }

    /**
     * Starts a carry round for the cell at index, with the piece's id itemId. The order matters:
     * inDrawing and the indices are set before the piece animates, so that the next ACTION_MOVE
     * runs the drawing branch. The persisted zoom tip counter shows the tutorial video on each
     * pickup while it is above 0, unless the video is already showing. In every other case an idle
     * video overlay is released.
     */
    private void onPolyDropped(float downX, float downY, float cellOffsetX, float cellOffsetY, int index, int itemId) {
        Analytics.SkipReporterHolder.reportTap();
        lastZoomTime = System.currentTimeMillis();
        inDrawing = true;
        gameState.setHoverIndex(index);
        gameState.setActiveIndex(index);
        fakePolyView.setSelectedId(itemId);
        if (index != -1) {
            gameState.setDropIndex(index);
            polyAdapter.setSelectedPosition(index);
            float targetScale = getItemScale(index);
            gameState.setDropScale(targetScale);
            movePolyView.animateToScale(downX + cellOffsetX, downY + cellOffsetY, getItemTargetX(index), getItemTargetY(index), cellOffsetX, cellOffsetY, targetScale);
        }
        int tipCount = (Integer) SPConfig.GAME_IS_SHOW_ZOOM_COUNT.value();
        if (tipCount > 0) {
            if (videoRef == null || videoRef.get() == null || !((TutorialVideoView) videoRef.get()).isShowing()) {
                SPConfig.GAME_IS_SHOW_ZOOM_COUNT.value(tipCount - 1);
                showVideoDialog();
            } else {
                clearVideoRef();
            }
        } else {
            clearVideoRef();
        }
        onDropStarted(downX, downY, cellOffsetX, cellOffsetY);
    }

    /**
     * Swaps the clue button area for the tip rectangle (show true) or back. It returns early when
     * the video overlay is showing or the rectangle is already in the requested state. Even on
     * that early return, needFade still triggers onBeginAnimation on the picture view, so callers
     * passing needFade get that call either way. On the animated path, it arrives when the
     * button's movement ends.
     */
    private void showTipRect(boolean show, boolean needFade) {
        if (isVideoShowing() || show && tipRectLayout.getVisibility() == View.VISIBLE || !show
                && tipRectLayout.getVisibility() != View.VISIBLE) {
            if (needFade) {
                fakePolyView.onBeginAnimation();
            }

            return;
        }
        clueLayout.clearAnimation();
        clueLayout.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        tipRectLayout.clearAnimation();
        tipRectLayout.setVisibility(show ? View.VISIBLE : View.GONE);

        tipRectLayout.setAnimation(createFadeAnimation(show ? 0 : 1, !show ? 0 : 1, null));

        int[] location = new int[2];
        tipRectBg.getLocationInWindow(location);
        int padding = (int) ScreenUtils.dpToPx(4);

        // offset that moves the clue button onto the tip rect background
        int deltaX = (int) (location[0] + clueButton.getWidth() - padding - clueButton.getX() - clueButton.getWidth());
        int deltaY = (int) (location[1] + tipRectBg.getHeight() / 2 - (clueButton.getY() + clueButton.getHeight() / 2));

        int fromX, fromY, toX, toY;

        fromX = show ? 0 : deltaX;
        fromY = show ? 0 : deltaY;
        toX = show ? deltaX : 0;
        toY = show ? deltaY : 0;

        clueButton.clearAnimation();
        Animation animation = createTranslateAnimation(fromX, fromY, toX, toY);
        animation.setDuration(280);
        // fillAfter keeps the button drawn at the moved position after the 280 ms movement, until
        // clearAnimation runs.
        animation.setFillAfter(true);
        if (needFade) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getFakePolyView(PolyDrawView.this).onBeginAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        clueButton.startAnimation(animation);

    }

    /**
     * Leaves the screen through the base class back handling. keepState is the completed flag from
     * onLoaded. Only an unfinished exit asks for a rating prompt, or an interstitial when no
     * rating is due. Ads are switched back on in both cases.
     */
    private void finishGameFlow(boolean keepState) {
        super.onBackPressed();
        if (!keepState) {
            if (navigator.isShowRate()) {
                navigator.onCheckShowRate();
            } else {
                navigator.onReallyShowInterstitial();
            }
        }
        AdManager.INSTANCE.setAdsEnabled(true);
    }

    /**
     * Runs when a press on the strip has been held for 450 ms. It finds the cell under the stored
     * touch-down point and starts a pickup when the cell holds a valid id (greater than -1). The
     * start point is the touch-down point shifted by the moving view's size minus the screen size.
     */
    private void autoDropPoly() {
        int index = getItemIndexAt(touchDownX);
        if (index != -1) {
            int itemId = gameState.findItemId(index);
            if (itemId > -1) {
                float offsetX = movePolyView.getCurWidth() - ScreenUtils.getScreenWidth();
                float offsetY = movePolyView.getCurHeight() - ScreenUtils.getScreenHeight();
                onPolyDropped(touchDownX + offsetX, touchDownY + offsetY, dropOffsetX, dropOffsetY, index, itemId);
            }
        }
    }

    private void onProgressUpdated(int count, int max) {
        showProgressTip(count, max);
    }

    private void openCourseActivity() {
        startActivityLogged(context, new Intent(context, CourseActivity.class));
    }

    private static void showTipText(AppCompatTextView tipText) {
        tipText.setVisibility(View.VISIBLE);
    }

    /**
     * The reference is dropped only when the overlay reports that it released itself because it
     * was hidden. A showing overlay stays referenced.
     */
    private void clearVideoRef() {
        if (videoRef != null && videoRef.get() != null && ((TutorialVideoView) videoRef.get()).releaseIfHidden()) {
            videoRef = null;
        }
    }

    @Override
    public void onViewClick(View view) {
        int id = view.getId();
        // Clue opens the purchase flow, and back reloads the SVG with the final flag true. The
        // wave view, only when the picture is complete, runs the exit animation: the panels slide
        // out over 520 ms while the picture moves to the horizontal centre, a third of the screen
        // height down, at scale 0.8, and then the SVG reloads with the completion flags. The cheat
        // button calls finishAllBut with 3.
        if (id == R.id.rl_clue) {
            Analytics.SkipReporterHolder.reportTap();
            onClueClick();
        } else if (id == R.id.iv_back) {
            Analytics.SkipReporterHolder.reportBack();
            // Setting isExiting before the reload makes onTimeoutEnd skip its own reload.
            isExiting = true;
            fakePolyView.loadSvg(gameState.getSvgPath(), gameState.getPlayKey(), gameState.getSvgKey(), false, true);
        } else if (id == R.id.view_wave) {
            Analytics.SkipReporterHolder.reportTap();
            if (fakePolyView.isComplete()) {
                isExiting = true;
                animatePanels(false, 520, 0, null);
                fakePolyView.animateToPoint(ScreenUtils.getScreenWidth() / 2f, ScreenUtils.getScreenHeight() * 2f / 3f / 2, 0.8f, 520, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        getFakePolyView(PolyDrawView.this).loadSvg(getGameState(PolyDrawView.this).getSvgPath(), getGameState(PolyDrawView.this).getPlayKey(),
                                getGameState(PolyDrawView.this).getSvgKey(), true, true);
                    }
                });

            }
        } else if (id == R.id.iv_cheating) {
            fakePolyView.finishAllBut(3);
        }
    }

    /**
     * Reloads the picture only when no exit has started, so a timeout does not compete with a
     * reload started by back or by completion.
     */
    public void onTimeoutEnd() {
        if (!isExiting) {
            fakePolyView.loadSvg(gameState.getSvgPath(), gameState.getPlayKey(), gameState.getSvgKey(), false, false);
        }
    }

    public void clearTipOnly() {
        clearTip();
    }

    /**
     * Ignored while the screen is already showing. The course tutorial opens only once: the flag
     * is cleared before the activity is posted 100 ms later.
     */
    public void startGame(String svgKey, String svgPath, String playKey, boolean isNewGame) {
        if (isShowing()) {
            return;
        }
        SystemUiHelper.INSTANCE.applyStatusBarMargin(findView(R.id.rl_top));
        super.onEnter();
        this.isNewGame = isNewGame;
        gameState.setSvgInfo(svgPath, playKey, svgKey);
        // Usually does nothing on a first start, because the picture view has no size yet. The
        // one-shot content layout listener in bindListeners repeats the call once sizes are known.
        updateFakePolyLayout();
        if ((Boolean) SPConfig.IS_SHOW_COURSE.value()) {
            SPConfig.IS_SHOW_COURSE.value(false);
            contentView().postDelayed(() -> openCourseActivity(), 100);
        }
    }

    @Override
    public void onClosed() {
        handleAdClosed(false);
        setButtonsVisibility(View.VISIBLE);
    }



    @Override
    public void onFinish() {
        if (autoShowEnabled) {
            checkShowClue();
        }
    }

    @Override
    public void onRefresh(int count, int max) {
        // The progress tip is posted 20 ms later instead of running inside the callback.
        handler.postDelayed(() -> onProgressUpdated(count, max), 20);
    }

    @Override
    public void onFlashEnd() {
        // Same exit animation as the completed wave-view click: once the picture reaches the
        // centre, the SVG reloads with the completion flags, and onLoaded handles what follows.
        isExiting = true;
        fakePolyView.animateToPoint(ScreenUtils.getScreenWidth() / 2f, ScreenUtils.getScreenHeight() * 2f / 3f / 2, 0.8f, 520, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                getFakePolyView(PolyDrawView.this).loadSvg(getGameState(PolyDrawView.this).getSvgPath(), getGameState(PolyDrawView.this).getPlayKey(),
                        getGameState(PolyDrawView.this).getSvgKey(), true, true);
            }
        });
    }

    @Override
    public void onItemRemoved(int position, int totalCount) {
        // Tells the adapter about the removal first, then redraws nearby cells without animation,
        // because positions after the removed item have shifted.
        polyAdapter.notifyItemRemoved(position);
        refreshVisibleItems(totalCount, false);
    }

    @Override
    public void onDataReady() {
    }

    @Override
    public void onMoveSettled() {
        polyAdapter.setSelectedPosition(-1);
        Analytics.SkipReporterHolder.reportCancel();
        onRoundEnd(false);
    }

    @Override
    public void onPolysReset(List<PathShape> shapes) {
        // After a full reset the strip goes back to its start before the adapter rebinds every
        // item.
        polyRecycler.scrollToPosition(0);
        polyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPresent(int clueCount) {
        gameState.addClues(clueCount);
        showClueAnimation(clueCount);
    }

    @Override
    public void onBeginEnd(boolean needReset, boolean resetSelections) {
        // Both flags together mark a finished picture. The completion is recorded before the
        // picture view starts its flash, and onFlashEnd later starts the exit.
        if (needReset && resetSelections) {
            recordCompletedGame();
            fakePolyView.startFlash();
        }
    }

    @Override
    public void onReset() {
        VibrationUtils.INSTANCE.vibrate();
        Analytics.SkipReporterHolder.reportFinish();
    }

    @Override
    public void onMoveFinished() {
        float[] center = fakePolyView.getFragmentCenter();
        fakePolyView.commitPoint(center[0], center[1]);
        onRoundEnd(fakePolyView.isComplete());
    }

    @Override
    public void onTutorialFinished() {
        // Once the zoom tip counter has reached 0, the overlay is released. A tip rectangle that
        // was suppressed while the video showed is brought back if a piece is still carried.
        if (((Integer) SPConfig.GAME_IS_SHOW_ZOOM_COUNT.value()) == 0) {
            clearVideoRef();
        }
        if (inDrawing && isShowing()) {
            showTipRect(true, false);
        }
    }

    @Override
    public void onAnimProgress(float value, int totalCount, int finishedCount) {
        waveView.setProgress(value);
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        polyAdapter.notifyItemMoved(fromPosition, toPosition);
        // The strip is scrolled to its start when the move involves position 0, so the front item
        // stays in view. Both affected cells are then redrawn with animation.
        if (fromPosition == 0 || toPosition == 0) {
            polyRecycler.scrollToPosition(0);
        }
        polyAdapter.refreshItem(polyRecycler, fromPosition, true);
        polyAdapter.refreshItem(polyRecycler, toPosition, true);
    }

    @Override
    public boolean onBackPressed() {
        // Back never closes the screen directly. It marks the exit and reloads the SVG, and the
        // screen is closed later by finishGameFlow from onLoaded.
        isExiting = true;
        fakePolyView.loadSvg(gameState.getSvgPath(), gameState.getPlayKey(), gameState.getSvgKey(), false, true);
        return true;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // The down position is stored for every gesture, because the long press, the slop checks
        // and autoDropPoly measure from it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
        }

        // All events are swallowed while the moving piece animates, so a new gesture cannot start
        // in the middle of an animation.
        if (movePolyView.isAnimating()) {
            return true;
        }
        if (!inDrawing) {
            // When no piece is carried, touches on the banner are not handled here, so the banner
            // receives them.
            if (TouchSlopUtils.isPointInVisibleView(bannerLayout, event.getX(), event.getY())) {
                return false;
            }
            if (isFakeTouching) {
                // ACTION_UP is always handed to the picture view and ends the routing. For other
                // events, routing stops once the picture view no longer handles them.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    fakePolyView.onTouchEvent(event);
                    isFakeTouching = false;
                } else if (!fakePolyView.onTouchEvent(event)) {
                    isFakeTouching = false;
                }
                return true;
            }
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isTouchOnControls(event)) {
                    return false;
                }

                if (isInPolyRecycler(touchDownX, touchDownY)) {
                    // A press on the strip only schedules the long press and returns false, so the
                    // RecyclerView can still scroll. The MOVE branch decides later whether the
                    // press becomes a pickup.
                    handler.postDelayed(longPressRunnable, 450);
                    return false;
                } else {
                    if (TouchSlopUtils.isPointInVisibleView(fakePolyView, event.getX(), event.getY()) && fakePolyView.onTouchEvent(event)) {
                        isFakeTouching = true;
                        return true;
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (inDrawing) {
                    // The tip background shows its highlighted stroke while the raised piece is
                    // over the tip area.
                    tipRectBg.setImageResource(isInTipRect(event.getX(), event.getY() + dropOffsetY) ? R.drawable.working_clue_strokeline : R.drawable.working_clue_stroke);
                    // The tip rectangle appears once a carry has lasted over 3 s, or as soon as
                    // the raised piece rises above the rectangle's bottom. showTipRect ignores
                    // repeats once the rectangle is visible.
                    if (System.currentTimeMillis() - lastZoomTime > 3000 || event.getY() + dropOffsetY < tipRectLayout.getY() + tipRectLayout.getHeight()) {
                        showTipRect(true, false);
                    }
                    int fromIndex = gameState.getHoverIndex();
                    if (isInPolyRecycler(event.getX(), event.getY())) {
                        int toIndex = getItemIndexAt(event.getX());
                        // With an empty strip the target is forced to 0, so a piece can still be
                        // put back.
                        if (polyAdapter.getItemCount() == 0) {
                            toIndex = 0;
                        }

                        if (toIndex != -1) {
                            polyAdapter.setSelectedPosition(toIndex);
                            gameState.setHoverIndex(toIndex);
                            gameState.setActiveIndex(toIndex);

                            // Entering a new cell moves the carried item there inside GameState.
                            // The first entry (no hover index) starts it at that index. Leaving
                            // the strip clears the hover and resets the item at its last position.
                            if (fromIndex != -1) {
                                if (fromIndex != toIndex) {
                                    gameState.moveItem(fromIndex, toIndex);
                                }
                            } else {
                                gameState.startAt(toIndex);
                            }
                        }
                    } else {
                        if (fromIndex != -1) {
                            polyAdapter.setSelectedPosition(-1);
                            gameState.setHoverIndex(-1);
                            gameState.resetItem(fromIndex);
                        }
                    }

                    return movePolyView.onTouchEvent(event);
                } else {
                    if (isInPolyRecycler(touchDownX, touchDownY)) {
                        // A vertical drag, or a drag past the slop, from a strip press picks the
                        // piece up at once, without waiting for the long press. The pickup uses
                        // the current point instead of the down point.
                        if (TouchSlopUtils.isVerticalScroll(touchDownX, touchDownY, event.getX(), event.getY()) || TouchSlopUtils.isScrollBeyondSlop(touchDownX, touchDownY, event.getX(), event.getY())) {
                            handler.removeCallbacks(longPressRunnable);
                            int downIndex = getItemIndexAt(touchDownX);
                            if (downIndex != -1) {
                                int itemId = gameState.findItemId(downIndex);
                                if (itemId > -1) {
                                    onPolyDropped(event.getX(), event.getY(), dropOffsetX, dropOffsetY, downIndex, itemId);
                                    return true;
                                }
                            }
                        } else if (TouchSlopUtils.isWithinSlop(touchDownX, touchDownY, event.getX(), event.getY())) {
                            // still within the slop: the pending long press stays scheduled
                        } else {
                            // A horizontal movement that is neither past the slop nor within it
                            // cancels the pending long press, leaving the drag to the strip's
                            // scrolling.
                            handler.removeCallbacks(longPressRunnable);
                        }
                    } else {
                        handler.removeCallbacks(longPressRunnable);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release always cancels the pending long press, whatever state the screen is
                // in.
                handler.removeCallbacks(longPressRunnable);
                if (inDrawing) {
                    if (isInPolyRecycler(event.getX(), event.getY())) {
                        dropPolyAtTouch(event);
                    } else if (isInTipRect(event.getX(), event.getY() + dropOffsetY)) {
                        // A release over the tip area with clues left zooms the picture and moves
                        // the piece to the centre the picture view returns. Without clues, it
                        // falls back to the same hit test as a release elsewhere.
                        if (gameState.getClueCount() > 0) {
                            float[] center = fakePolyView.zoomToCenter(200);
                            movePolyView.animateMove(center[0], center[1], 200);
                        } else {
                            float[] movePoly = movePolyView.getCenterPoint();
                            // When the piece's centre hits the picture, it snaps to the fragment's
                            // centre. Otherwise it goes back to the current strip index, which is
                            // reselected and restarted first.
                            if (fakePolyView.hitTest(movePoly[0], movePoly[1])) {
                                float[] center = fakePolyView.getFragmentCenter();
                                movePolyView.animateMove(center[0], center[1], 200);
                            } else {
                                polyAdapter.setSelectedPosition(gameState.getCurrentIndex());
                                gameState.startAt(gameState.getCurrentIndex());
                                dropPolyAtIndex(event, gameState.getCurrentIndex());
                            }
                        }
                    } else {
                        float[] movePoly = movePolyView.getCenterPoint();
                        if (fakePolyView.hitTest(movePoly[0], movePoly[1])) {
                            float[] center = fakePolyView.getFragmentCenter();
                            movePolyView.animateMove(center[0], center[1], 200);
                        } else {
                            polyAdapter.setSelectedPosition(gameState.getCurrentIndex());
                            gameState.startAt(gameState.getCurrentIndex());
                            dropPolyAtIndex(event, gameState.getCurrentIndex());
                        }
                    }
                }

                break;
        }
        // While the moving piece is visible it also receives the event and the touch is consumed.
        // This includes the final ACTION_UP after a pickup branch fell through to here.
        if (movePolyView.getVisibility() == View.VISIBLE) {
            movePolyView.onTouchEvent(event);
            return true;
        }

        return false;
    }

    @Override
    public void onTick(long millisTotal, long millisRemain) {
    }

    @Override
    public void onClueGranted(int number) {
        gameState.addClues(number);
        // The banner is hidden after a clue grant only when the persisted remove-banner flag is
        // set.
        if ((Boolean) SPConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value()) {
            SdkxKt.getAds().hideBanner();
        }
    }

    /**
     * The lists are told to refresh the play only when loadSvg saved its first record or
     * re-rendered its thumbnail. Teardown happens before the base class exit.
     */
    @Override
    public void onDestroy() {
        if (videoRef != null && videoRef.get() != null) {
            ((TutorialVideoView) videoRef.get()).onPlaybackCompleted();
        }
        SdkxKt.getAds().hideBanner();
        bannerLayout.setVisibility(View.GONE);
        if (fakePolyView.isRecordUpdated()) {
            MainPresenter.Companion.broadcastRefreshAdapter(context, gameState.getSvgKey(), gameState.getPlayKey(), isNewGame);
        }
        gameState.clearAll();
        fakePolyView.release();
        movePolyView.resetState();
        waveView.cancelAnimations();
        super.onDestroy();
    }

    @Override
    public void updateClueText(boolean hasClue, int clueCount) {
        // The label shows the count stored in gameState, not the clueCount argument, and the tip
        // text switches between the with-clue and no-clue strings.
        clueNumText.setText(String.valueOf(gameState.getClueCount()));
        tipRectText.setText(hasClue?R.string.game_clue_tip:R.string.game_no_clue_tip);
    }

    @Override
    public void onDelay(long delay) {
        // The panels slide out over the given delay, starting at once.
        animatePanels(false, delay, 0, null);
    }

    @Override
    public void onItemInserted(int position, int totalCount) {
        polyAdapter.notifyItemInserted(position);
        refreshVisibleItems(totalCount, false);
        // An insert at the front scrolls the strip to its start so the new item is visible.
        if (position == 0) {
            polyRecycler.scrollToPosition(position);
        }
    }

    @Override
    public void findViews() {
        // The cheat button is looked up, shown and given a click listener only when cheating is
        // enabled. Otherwise cheatingButton stays null, and isTouchOnControls checks the flag
        // before using it.
        if (Action.cheatingEnabled) {
            cheatingButton = (ImageView) findView(R.id.iv_cheating);
            cheatingButton.setVisibility(View.VISIBLE);
            cheatingButton.setOnClickListener(this);
        }
        tipRectLayout = (RelativeLayout) findView(R.id.rl_tip_rect);
        fakePolyView = (GameFakePolyView) findView(R.id.blpv);
        polyRecycler = (RecyclerView) findView(R.id.rv);
        movePolyView = (MovePolyView) findView(R.id.mlpv);
        backButton = (ImageView) findView(R.id.iv_back);
        waveView = (WaveProgressView) findView(R.id.view_wave);
        clueLayout = (RelativeLayout) findView(R.id.rl_clue);
        bannerLayout = (LinearLayout) findView(R.id.llc_banner);
        clueNumText = (AppCompatTextView) findView(R.id.tv_clue_num);
        clueButton = (ImageView) findView(R.id.iv_clue);
        tipRectText = (AppCompatTextView) findView(R.id.atv_rect_tip);
        tipRectBg = (ImageView) findView(R.id.aiv_tip_rect_bg);
        topBar = findView(R.id.rl_top);
    }

    @Override
    public void onStart() {
        gameState.updateState();
    }

    @Override
    public void onLoaded(boolean completed, boolean exit) {
        // Any completed or exit load shows the banner again, a completed load opens sharing for
        // the play key, and an exit load closes the screen. The close waits 400 ms when the
        // picture is complete and runs at once otherwise.
        if (completed || exit) {
            SdkxKt.getAds().showAd(AdType.BANNER, null);
        }
        if (completed) {
            navigator.onClickShare(gameState.getPlayKey());
        }
        if (exit) {
            handler.postDelayed(() -> finishGameFlow(completed), fakePolyView.isComplete() ? 400 : 0);
        }
    }

    @Override
    public void onSubmit() {
        gameState.reset();
    }

    @Override
    public void onTouchEnd() {
        fakePolyView.saveProgress(gameState.getSvgPath(), gameState.getPlayKey(), gameState.getSvgKey());
    }

    @Override
    public void showPolyAnimation(Path path, ShaderStyle shaderStyle, float currentX, float currentY, float offsetX, float offsetY, float pivotX, float pivotY) {
        movePolyView.setPolygon(path, shaderStyle, currentX, currentY, offsetX, offsetY, pivotX, pivotY);
        movePolyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScale(float scale) {
        // Zooming the picture past 1.1x counts as having learned the zoom gesture: the tutorial
        // counter is set to 0, and an idle overlay is released.
        movePolyView.setScale(scale, inDrawing);
        if (scale > 1.1f) {
            SPConfig.GAME_IS_SHOW_ZOOM_COUNT.value(0);
            clearVideoRef();
        }
    }

    @Override
    public void initData() {
        // Order matters here: gameState must exist before the adapter is built from its shapes,
        // and the handler must exist before the long press runnable can be posted.
        gameState = new GameState(context, this);
        movePolyView.setScale(fakePolyView.getCurScale(), inDrawing);
        polyAdapter = new PolyAdapter(context, gameState.getShapes());
        setupRecycler();
        handler = new Handler();
        longPressRunnable = () -> autoDropPoly();
    }

    @Override
    public void bindListeners() {
        fakePolyView.setOnGestureListener(this);
        movePolyView.setOnMovePolyListener(this);
        bindClicks(R.id.rl_clue, R.id.iv_back, R.id.view_wave);
        // The moving view must first be laid out with a real size before it is hidden. Once it has
        // one, it is set to GONE and the listener removes itself, so this runs only once.
        movePolyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (getMovePolyView(PolyDrawView.this).getWidth() > 0 && getMovePolyView(PolyDrawView.this).getHeight() > 0) {
                    getMovePolyView(PolyDrawView.this).setVisibility(View.GONE);
                    getMovePolyView(PolyDrawView.this).removeOnLayoutChangeListener(this);
                }
            }
        });
        backButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Once the back button has a size, the tip rectangle gets the screen width minus
                // twice the back button's width. The wave view is then posted to take the back
                // button's exact size, after the current layout callback. The listener then
                // removes itself.
                if (getBackButton(PolyDrawView.this).getWidth() > 0 && getBackButton(PolyDrawView.this).getHeight() > 0) {
                    ViewGroup.LayoutParams params = getTipRectLayout(PolyDrawView.this).getLayoutParams();
                    int margin = getBackButton(PolyDrawView.this).getWidth() * 2;
                    params.width = ScreenUtils.getScreenWidth() - margin;
                    getTipRectLayout(PolyDrawView.this).setLayoutParams(params);

                    getHandler(PolyDrawView.this).post(() -> {
                        ViewGroup.LayoutParams waveParams = getWaveView(PolyDrawView.this).getLayoutParams();
                        waveParams.width = getBackButton(PolyDrawView.this).getWidth();
                        waveParams.height = getBackButton(PolyDrawView.this).getHeight();
                        getWaveView(PolyDrawView.this).setLayoutParams(waveParams);
                    });
                    getBackButton(PolyDrawView.this).removeOnLayoutChangeListener(this);
                }
            }
        });

        waveView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The wave animation needs a measured width, so it starts on the first layout with
                // a nonzero width. onShow starts it directly when the width is already known.
                if (getWaveView(PolyDrawView.this).getWidth() > 0) {
                    getWaveView(PolyDrawView.this).startWaveAnimation();
                    getWaveView(PolyDrawView.this).removeOnLayoutChangeListener(this);
                }
            }
        });
        contentView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Applies the picture layout once the picture view first has a nonzero size. This
                // covers a startGame call made before layout.
                if (getFakePolyView(PolyDrawView.this).getWidth() > 0 && getFakePolyView(PolyDrawView.this).getHeight() > 0) {
                    relayoutFakePoly(PolyDrawView.this);
                    contentView().removeOnLayoutChangeListener(this);
                }
            }
        });
    }

    @Override
    public void refreshPolyLayout() {
        fakePolyView.applySvgData(gameState.getSvgPath(), gameState.getPlayKey());
    }

    @Override
    protected void setupLabels() {
        waveView.setWaveColor(ContextCompat.getColor(context, R.color.color_FFC800));
    }

    @Override
    public void onShapes(List<PathShape> shapes) {
        gameState.setShapes(shapes);
        // An empty shape list hides the strip completely.
        polyRecycler.setVisibility(shapes.size()>0?View.VISIBLE:View.GONE);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Only forces the width to the screen width on the given params object. Other fields are
        // left as they are.
        params.width = ScreenUtils.getScreenWidth();
    }

    @Override
    public void onShow() {
        // A top tip left from an earlier session is hidden before the panels slide in.
        if (topTipView != null && topTipView.getVisibility() == View.VISIBLE) {
            topTipView.setVisibility(View.GONE);
        }
        clueLayout.setVisibility(View.VISIBLE);
        animatePanels(true, 880, 0, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the header has slid in, the tip rectangle is moved to the clue layout's y,
                // so the swap in showTipRect keeps both at the same height.
                findView(R.id.rl_tip_rect).setY(getClueLayout(PolyDrawView.this).getY());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Passes true, so the interstitial shows at the start of each session when the navigator
        // allows it. Counters and the clue timer are then reset for the new session.
        handleAdClosed(true);
        resetState();
        clearTip();
        if (waveView.getWidth() > 0) {
            waveView.startWaveAnimation();
        }
    }

    /**
     * Logs a fixed message before starting the activity. A null intent is skipped, so no start is
     * attempted.
     */
    public static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
