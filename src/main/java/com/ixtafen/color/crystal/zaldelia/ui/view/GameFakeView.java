/*
 * Runs the puzzle screen: shape fragments sit in a horizontal RecyclerView, get lifted into the
 * floating MovePolyView, and are dropped onto the board (GameFakePolyView) or back into the list.
 * dispatchTouchEvent routes every gesture: to the board, to a long-press or vertical drag that
 * lifts an item, or to live reordering of the list through the presenter's record and last
 * positions. DrawPolyPresenter holds the list data and the material, play and image codes, and
 * calls back into this view (notifyItem*, onProgressChange, onReadClueResult and others) to
 * refresh the adapter, the wave progress and the top overlay. The clue button, the tip rectangle
 * and an optional zoom tutorial video are switched in step with the drag state. Progress is saved
 * on pause, on back and on completion, and isDontSaveOnPause stops a second save once a closing
 * save has started.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.view.BaseFakeView;
import com.ixtafen.color.crystal.zaldelia.base.view.FakeViewParentLayout;
import com.ixtafen.color.crystal.zaldelia.config.Config;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.color.crystal.zaldelia.game.iView.DrawPolyIView;
import com.ixtafen.color.crystal.zaldelia.game.presenter.DrawPolyPresenter;
import com.ixtafen.color.crystal.zaldelia.game.ui.activity.CourseActivity;
import com.ixtafen.color.crystal.zaldelia.game.ui.adapter.FragmentPolyAdapter;
import com.ixtafen.color.crystal.zaldelia.game.ui.view.MovePolyView;
import com.ixtafen.color.crystal.zaldelia.ui.presenter.MainPresenter;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.MainIView;
import com.ixtafen.color.crystal.zaldelia.utils.AdUtils;
import com.ixtafen.color.crystal.zaldelia.utils.MusicUtil;
import com.ixtafen.color.crystal.zaldelia.utils.StatisticalUtils;
import com.ixtafen.color.crystal.zaldelia.utils.VibratorUtil;
import com.ixtafen.color.crystal.zaldelia.utils.time.TimeListener;
import com.ixtafen.sdkx.AdType;
import com.ixtafen.sdkx.SdkxKt;
import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;
import com.zaldelia.utils.EventUtils;
import com.zaldelia.utils.LangUtils;
import com.zaldelia.utils.LottieAnimationUtil;
import com.zaldelia.utils.OnParserSubscriber;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.WindowUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class GameFakeView extends BaseFakeView
        implements GameFakePolyView.OnCompletePolyListener,
        DrawPolyIView,
        MovePolyView.OnMovePolyListener,
        ClueView.OnClueDialogListener,
        ZoomVideoView.OnZoomVideoDismissListener,
        TimeListener
{
    private static final String TAG = "GameFakeView";
    /**
     * Negative dp offsets place the dragged piece 14dp left of and 35dp above the finger, so the
     * finger does not hide it; the Y offset is also applied when testing drops against the tip
     * rectangle.
     */
    private static final float LIST_POLY_OFFSET_X = -ScreenUtils.dip2px(14);
    private static final float LIST_POLY_OFFSET_Y = -ScreenUtils.dip2px(35);
    private static final long DURATION_TIME = 200L;
    /**
     * Delay in milliseconds before a press that stays still inside the list lifts the item under
     * it.
     */
    private static final long LONG_PRESS_DISTANCE_TIME = 450L;
    private static final int SHOW_TIP_MIN_NUMBER = 1;
    private static final int SHOW_TIP_MIN_COUNT = 2;
    private static final int SHOW_TIP_MIN_TIME = 30;
    private static final int SHOW_TIP_MAX_COUNT = 5;

    private static final long TIP_COUNT_TIME = 10000;
    private static final long TIP_ONCE_TIME = 10;

    /**
     * Once a drag has lasted longer than this many milliseconds, the tip rectangle is shown even
     * if the finger never went near it.
     */
    private static final long SHOW_CLUE_RECT_MIN_TIME = 1000 * 3;
    /**
     * Guards onTimeFinish; while true, each timer finish pushes the tip deadline forward again.
     */
    private boolean isRefreshShowClueTime = true;
    private ImageView mIvBack;
    private RelativeLayout mRlTipRect;
    private AppCompatTextView mTvRectTip;
    private ImageView mIvTipRectBg;
    private AppCompatTextView mTvClueNum;
    private RelativeLayout mRlClue;
    private WaveProgressView mViewWaveProgress;
    private GameFakePolyView mGameView;
    private RecyclerView mRView;
    private View mVSTopCenter;
    private MainIView mMainIView;
    /**
     * Position of the last ACTION_DOWN, reused by later MOVE events and by the delayed long-press
     * task, which has no event of its own.
     */
    private float mDownX, mDownY;
    private Runnable mLongPressRunnable;
    private MovePolyView mMoveLPV;
    private LinearLayout mLlBanner;
    private ImageView mIvClueLamp;
    /**
     * True from itemMove until onStopMoveView, which is the whole time a fragment floats in
     * MovePolyView.
     */
    private boolean isMoveItem = false;
    /**
     * Set once a closing save has been issued so onPause does not save again; resetValue clears it
     * on each onShow.
     */
    private boolean isDontSaveOnPause = false;
    /**
     * True after the board accepted ACTION_DOWN; the board then keeps the gesture until it rejects
     * an event or the finger lifts.
     */
    private boolean isCompletePolyViewEvent = false;
    private LinearLayoutManager mLLManager;
    private FragmentPolyAdapter mAdapter;
    private DrawPolyPresenter mPresenter;
    private boolean isNewGame = false;
    private Handler mHandler;
    private ImageView mIvCheating;
    private View mRlTopTitle;
    /**
     * Width and height of one list item's poly view, read lazily from a ViewHolder; zero means not
     * yet known, and the position maths below fall back or give up in that case.
     */
    private float mItemFpvWidth = 0;
    private float mItemFpvHeight = 0;
    /**
     * Compared against mCurrentShowCount in refreshShowTipADTime; resetValue sets it to 5 on each
     * onShow.
     */
    private int mShowClueMax = SHOW_TIP_MIN_COUNT;
    private int mRandomClueNum = 0;
    private int mCurrentShowCount = 0;
    private int mCurrentGivingClueCount = 0;
    private long mItemStartTime = 0;
    /**
     * Time in epoch milliseconds when the next clue tip is due, or -1 when no deadline is set.
     */
    private long mShowTipClueTime = -1;
    /**
     * Held weakly and rebuilt by showMicroCourse whenever the reference has been cleared.
     */
    private WeakReference<ZoomVideoView> mZoomVideoView;

    /**
     * mPresenter is assigned only in onInitData, so setContentView must already have led to that
     * callback before initValue runs here.
     */
    public GameFakeView(@NonNull Context context, @NonNull FakeViewParentLayout rootView, MainIView mainIView) {
        super(context, rootView);
        mMainIView = mainIView;
        setContentView(R.layout.game_draw_poly);
        mPresenter.initValue();
    }

    /**
     * Called with true from onShow and with false from onClueDismiss; the banner height is applied
     * in both cases, but an interstitial is requested only when focus is gained.
     */
    private void onWindowFocusChanged(boolean hasFocus) {
        if(mMainIView.onShowBanner()) {
            AdUtils.INSTANCE.initADBarHeight(mLlBanner, true);
        }

        if (hasFocus) {
            mMainIView.onReallyShowInterstitial();
        }
    }

    /**
     * Does nothing until the board has been laid out. It is called from show and from the root
     * layout listener, so whichever comes after the first layout loads the data. The hide rect is
     * the bottom strip of the board, as tall as the list, so the board knows which area the list
     * covers.
     */
    private void initGameValue() {
        if (mGameView.getWidth() > 0 && mGameView.getHeight() > 0) {
            int adHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.activity_draw_recycler_view_height);
            mGameView.setHideRectF(mGameView.getLeft(), mGameView.getBottom() - adHeight,
                    mGameView.getRight(), mGameView.getBottom());
            mGameView.createControlInfo(mGameView.getWidth(), mGameView.getHeight());
            mGameView.readFileData(mPresenter.getMaterialPath(), mPresenter.getPlayCode());
        }
    }

    /**
     * Overrides the base dismiss without calling it. It only starts a closing save and reports the
     * event as handled; super.dismiss is reached only from the delayed task in
     * onCreateThumbnailResult.
     */
    @Override
    public boolean dismiss() {
        isDontSaveOnPause = true;
        mGameView.saveAllData(mPresenter.getMaterialPath(), mPresenter.getPlayCode(),
                mPresenter.getImageCode(), false, true);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The down point is recorded before any early return, so later moves and the long-press
        // task always see this gesture's origin.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        }

        // While MovePolyView is running an automatic move or return animation, every event is
        // swallowed so no new gesture can start.
        if (mMoveLPV.isMoveAnim()) {
            return true;
        }

        // Outside a drag, touches on the banner are left unhandled so the banner receives them.
        if (!isMoveItem && EventUtils.isViewAction(mLlBanner, ev.getX(), ev.getY())) {
            return false;
        }

        // The board owns this gesture. It still gets the final UP so it can finish, and it loses
        // the gesture early as soon as it returns false for a MOVE.
        if (!isMoveItem && isCompletePolyViewEvent) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                mGameView.onTouchEvent(ev);
                isCompletePolyViewEvent = false;
            } else if (!mGameView.onTouchEvent(ev)) {
                isCompletePolyViewEvent = false;
            }
            return true;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Taps on the clue button, back, wave progress or cheat icon return false so those
                // views get their clicks.
                if (isOtherViewAction(ev)) {
                    return false;
                } else if (isRecyclerViewEvent(mDownX, mDownY)) {
                    mHandler.postDelayed(mLongPressRunnable, LONG_PRESS_DISTANCE_TIME);
                    return false;
                } else if (EventUtils.isViewAction(mGameView, ev.getX(), ev.getY())) {
                    if (mGameView.onTouchEvent(ev)) {
                        isCompletePolyViewEvent = true;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isMoveItem) {
                    // The tip background switches to its highlighted drawable while the offset
                    // finger point is above the tip rectangle's bottom edge.
                    mIvTipRectBg.setImageResource(stopOnClueTip(ev.getX(), ev.getY() + LIST_POLY_OFFSET_Y) ? R.drawable.working_clue_strokeline : R.drawable.working_clue_stroke);
                    // The tip rectangle appears after a drag of more than SHOW_CLUE_RECT_MIN_TIME
                    // (for example, started at t, shown from t+3001 ms) or as soon as the offset
                    // finger rises above its bottom edge.
                    if (System.currentTimeMillis() - mItemStartTime > SHOW_CLUE_RECT_MIN_TIME ||
                            ev.getY() + LIST_POLY_OFFSET_Y < mRlTipRect.getY() + mRlTipRect.getHeight()) {
                        itemMoveViewStateChangeAnim(true, false);
                    }

                    // A record position of -1 means the floating piece currently has no slot in
                    // the list. Over the list, the piece gets a hidden slot under the finger: a
                    // new one through addSvg, or a moved one through swapSvg when the slot
                    // changes. Leaving the list removes that slot.
                    int recordPosition = mPresenter.getRecordPosition();
                    if (isRecyclerViewEvent(ev.getX(), ev.getY())) {
                        int pos = 0;
                        pos = getChildLayoutPosition(ev.getX());
                        // With an empty list, getChildLayoutPosition cannot give a valid slot, so
                        // slot 0 is forced and the piece can still be put back into an empty list.
                        if (mAdapter.getItemCount() == 0) {
                            pos = 0;
                        }
                        if (pos != -1) {
                            mAdapter.setInvisiblePosition(pos);
                            mPresenter.setRecordPosition(pos);
                            mPresenter.setLastPosition(pos);
                            if (recordPosition != -1) {
                                if (recordPosition != pos) {
                                    mPresenter.swapSvg(recordPosition, pos);
                                }
                            } else {
                                mPresenter.addSvg(pos);
                            }
                        }
                    } else {
                        if (recordPosition != -1) {
                            mAdapter.setInvisiblePosition(-1);
                            mPresenter.setRecordPosition(-1);
                            mPresenter.removeSvg(recordPosition);
                        }
                    }
                    // During a drag, MovePolyView follows the finger and its result decides
                    // whether the event is consumed.
                    return mMoveLPV.onTouchEvent(ev);
                }
                if (isRecyclerViewEvent(mDownX, mDownY)) {

                    // A gesture that started in the list lifts the item straight away when the
                    // finger moves vertically or diagonally, without waiting for the long press.
                    if (EventUtils.isVerticalMove(mDownX, mDownY, ev.getX(), ev.getY()) ||
                            EventUtils.isVerticalBevel(mDownX, mDownY, ev.getX(), ev.getY())
                    ) {
                        mHandler.removeCallbacks(mLongPressRunnable);
                        int pos = getChildLayoutPosition(mDownX);
                        if (pos != -1) {
                            // A key of -1 or less means the slot has no movable piece, so nothing
                            // is lifted.
                            int key = mPresenter.getPointKey(pos);
                            if (key > -1) {
                                itemMove(ev.getX(), ev.getY(), LIST_POLY_OFFSET_X, LIST_POLY_OFFSET_Y, pos, key);
                                return true;
                            }
                        }
                    } else if (!EventUtils.isLongPress(mDownX, mDownY, ev.getX(), ev.getY())) {
                        mHandler.removeCallbacks(mLongPressRunnable);
                    }
                } else {
                    mHandler.removeCallbacks(mLongPressRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Every UP cancels the pending long press, whether or not a drag started.
                mHandler.removeCallbacks(mLongPressRunnable);
                if (isMoveItem) {
                    // Dropped over the list, the piece animates back into the slot under the
                    // finger.
                    if (isRecyclerViewEvent(ev.getX(), ev.getY())) {
                        stopMoveInRecyclerView(ev);
                    } else if (stopOnClueTip(ev.getX(), ev.getY() + LIST_POLY_OFFSET_Y)){
                        if (mPresenter.getClueNum() > 0) {
                            float[] center = mGameView.clueMoveFragmentAnim(DURATION_TIME);
                            mMoveLPV.autoMove(center[0], center[1], DURATION_TIME);
                        }else {
                            float[] lpvCenter = mMoveLPV.getCenterPoint();
                            // The board's inRule check on the piece centre decides between
                            // snapping to the fragment's target centre and sending the piece back
                            // to the last list slot it held.
                            if (mGameView.inRule(lpvCenter[0], lpvCenter[1])) {
                                float[] center = mGameView.getFragmentCenter();
                                mMoveLPV.autoMove(center[0], center[1], DURATION_TIME);
                            } else {
                                mAdapter.setInvisiblePosition(mPresenter.getLastPosition());
                                mPresenter.addSvg(mPresenter.getLastPosition());
                                stopMoveInRecyclerView(ev, mPresenter.getLastPosition());
                            }
                        }
                    } else {
                        float[] lpvCenter = mMoveLPV.getCenterPoint();
                        if (mGameView.inRule(lpvCenter[0], lpvCenter[1])) {
                            float[] center = mGameView.getFragmentCenter();
                            mMoveLPV.autoMove(center[0], center[1], DURATION_TIME);
                        } else {
                            // put the fragment back into the list
                            mAdapter.setInvisiblePosition(mPresenter.getLastPosition());
                            mPresenter.addSvg(mPresenter.getLastPosition());
                            stopMoveInRecyclerView(ev, mPresenter.getLastPosition());
                        }
                    }
                }
                break;
        }
        // While the floating piece is visible it sees every event, including ones the switch only
        // fell through for, and the gesture stays consumed.
        if (mMoveLPV.getVisibility() == View.VISIBLE) {
            mMoveLPV.onTouchEvent(ev);
            return true;
        }

        return false;
    }

    /**
     * Only the vertical position is tested: any point above the bottom edge of a non-GONE tip
     * rectangle counts, whatever its x.
     */
    private boolean stopOnClueTip(float x, float y) {
        return (mRlTipRect.getVisibility() != GONE && y < mRlTipRect.getY() + mRlTipRect.getHeight());
    }

    /**
     * Returns the piece to a known slot. getItemMinScale gives 1 when the slot's ViewHolder is not
     * bound, and the scale saved at drag start is used instead. With no slot or an unknown item
     * width, the drag ends at once without an animation.
     */
    private void stopMoveInRecyclerView(MotionEvent event, int pos) {
        if (pos != -1 && mItemFpvWidth > 0) {
            float scale = getItemMinScale(pos);
            if (scale == 1) {
                scale = mPresenter.getItemScale();
            }
            mMoveLPV.stopMove(event.getX(), event.getY(), getItemGCenterX(pos), getItemGCenterY(pos), scale);
        } else {
            onMoveStopAnimatorEnd();
        }
    }

    /**
     * Same as the overload above, but the slot is taken from the finger's x at release.
     */
    private void stopMoveInRecyclerView(MotionEvent event) {
        int pos = getChildLayoutPosition(event.getX());
        if (pos != -1 && mItemFpvWidth > 0) {
            float scale = getItemMinScale(pos);
            if (scale == 1) {
                scale = mPresenter.getItemScale();
            }
            mMoveLPV.stopMove(event.getX(), event.getY(), getItemGCenterX(pos), getItemGCenterY(pos), scale);
        } else {
            onMoveStopAnimatorEnd();
        }
    }

    private boolean isOtherViewAction(MotionEvent event) {
        // The cheat icon is found only in CHEATING_MODE, so the flag is checked before mIvCheating
        // is used.
        return (Config.CHEATING_MODE && EventUtils.isViewAction(mIvCheating, event.getX(), event.getY())) ||
                EventUtils.isViewAction(mRlClue, event.getX(), event.getY()) ||
                (mIvBack.getVisibility() != INVISIBLE && EventUtils.isViewAction(mIvBack, event.getX(), event.getY())) ||
                (mViewWaveProgress.getVisibility() != INVISIBLE && EventUtils.isViewAction(mViewWaveProgress, event.getX(), event.getY()));
    }

    /**
     * Neighbouring visible holders are rebound so their state matches after the insert; inserting
     * at the head scrolls to it so the new first item can be seen.
     */
    @Override
    public void notifyItemInsert(int pos, int size) {
        mAdapter.notifyItemInserted(pos);
        notifyDataSetChanged(size, false);
        if (pos == 0) {
            mRView.scrollToPosition(pos);
        }
    }

    @Override
    public void notifyItemRemove(int pos, int size) {
        mAdapter.notifyItemRemoved(pos);
        notifyDataSetChanged(size, false);
    }

    /**
     * Both swapped holders are refreshed directly, and any move involving slot 0 scrolls the list
     * back to the start.
     */
    @Override
    public void notifyItemMove(int fromPosition, int toPosition) {
        mAdapter.notifyItemMoved(fromPosition, toPosition);
        if (fromPosition == 0 || toPosition == 0) {
            mRView.scrollToPosition(0);
        }
        mAdapter.notifyChangeViewHolder(mRView, fromPosition, true);
        mAdapter.notifyChangeViewHolder(mRView, toPosition, true);
    }

    /**
     * Resets the scroll to the start, then reloads every item from the adapter's own list.
     */
    @Override
    public void notifyDataSetChanged(List<SvgBaseBean> pointList) {
        mRView.scrollToPosition(0);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Rebinds visible holders plus four on each side, clamped to [0, size). For example, visible
     * items 2..6 with size 8 give pos1 = max(2-4, 0) = 0 and pos2 = min(6+4, 8) = 8, so items 0..7
     * are refreshed.
     */
    private void notifyDataSetChanged(int size, boolean changeState) {
        int pos1 = mLLManager.findFirstVisibleItemPosition() - 4;
        if (pos1 < 0) {
            pos1 = 0;
        }
        int pos2 = mLLManager.findLastVisibleItemPosition() + 4;
        pos2 = pos2 > size ? size : pos2;
        for (int i = pos1; i < pos2; i++) {
            mAdapter.notifyChangeViewHolder(mRView, i, changeState);
        }
    }

    /**
     * Starts a drag: record and last positions both point to the lifted slot, the board is told
     * which point key is moving, and the fit scale of the item is stored for the return animation.
     */
    private void itemMove(float x, float y, float offsetX, float offsetY, int position, int key) {
        MusicUtil.INSTANCE.playOpen();
        mItemStartTime = System.currentTimeMillis();
        isMoveItem = true;
        mPresenter.setRecordPosition(position);
        mPresenter.setLastPosition(position);
        mGameView.setMovePointPosition(key);
        if (position != -1) {
            mPresenter.recordDrawSvg(position);
            mAdapter.setInvisiblePosition(position);
            float scale = getItemMinScale(position);
            mPresenter.setItemScale(scale);
            mMoveLPV.startMoveAnim(x + offsetX, y + offsetY, getItemGCenterX(position), getItemGCenterY(position), offsetX, offsetY, scale);
        }
        // The zoom tutorial plays while the stored count is above zero, and each showing uses one.
        // Otherwise, or when it is already on screen, destroy is requested.
        int count = (Integer) SPConfig.GAME_IS_SHOW_ZOOM_COUNT.value();
        if (count > 0) {
            if (mZoomVideoView == null || mZoomVideoView.get() == null || !mZoomVideoView.get().isShowing()) {
                SPConfig.GAME_IS_SHOW_ZOOM_COUNT.value(count - 1);
                showMicroCourse();
            } else {
                microCourseDestroy();
            }
        } else {
            microCourseDestroy();
        }
        // Runs last so the presenter draws the floating piece only after the drag state above is
        // in place.
        onStartMoveView(x, y, offsetX, offsetY);
    }

    /**
     * Assumes every item has the same width. The slot index is (scroll offset + x) / item width,
     * and an exact boundary belongs to the item on its left: offset 150, x 90 and width 80 give
     * 3.0, so slot 2, while x 100 gives 3.125, so slot 3. The result is capped at the last item.
     */
    private int getChildLayoutPosition(float x) {
        if (mItemFpvWidth == 0) {
            // The first call tries to learn the item size from a laid-out child before doing the
            // division.
            readAdapterItemViewValue(mRView.getChildAt(mLLManager.findFirstCompletelyVisibleItemPosition()));
        }
        if (mItemFpvWidth > 0) {
            float offsetPos = (mRView.computeHorizontalScrollOffset() + x) / mItemFpvWidth;
            if (offsetPos == 0) {
                return 0;
            }

            int toPos = (int) offsetPos;
            if (toPos * 1.0f == offsetPos) {
                toPos -= 1;
            }

            return toPos > mAdapter.getItemCount() - 1 ? mAdapter.getItemCount() - 1 : toPos;
        } else {
            // If the item width is still unknown, the child under x at mid-height is used
            // directly, and its size is cached for next time.
            View child =mRView. findChildViewUnder(x, mRView.getHeight() / 2);
            if (child != null) {
                readAdapterItemViewValue(child);
                return mLLManager.getPosition(child);
            }
        }
        return -1;
    }

    /**
     * Caches the width and height of an item's poly view from its ViewHolder; a null child leaves
     * the cache unchanged.
     */
    private void readAdapterItemViewValue(@Nullable  View child) {
        if (child != null) {
            FragmentPolyAdapter.ItemHolder holder = (FragmentPolyAdapter.ItemHolder) mRView.getChildViewHolder(child);
            if (holder != null) {
                int[] size = holder.getFragmentPolyViewSize();
                mItemFpvWidth = size[0];
                mItemFpvHeight = size[1];
            }
        }
    }

    /**
     * Turns the item-local x of a piece's centre into a screen x. The item's right edge in content
     * space is (pos+1)*width. For width 100, pos 2, scroll 50, list x 0 and local x 40, the result
     * is 0 + 300 - 50 - (100 - 40) = 190, which is the item's left edge 150 plus 40.
     */
    private float getItemGCenterX(int pos) {
        float[] point = getItemGCenterPoint(pos);

        float centerX = point[0];

        float rvX = mRView.getX();
        float rvItemLeft = (pos + 1) * mItemFpvWidth;
        float rvOffset = mRView.computeHorizontalScrollOffset();

        return rvX + rvItemLeft - rvOffset - (mItemFpvWidth - centerX);
    }

    /**
     * The item-local y is shifted by the list's position in the window; this does not depend on
     * scroll because the list scrolls horizontally.
     */
    private float getItemGCenterY(int pos) {
        float[] point = getItemGCenterPoint(pos);

        float centerY = point[1];

        int[] location = new int[2];
        mRView.getLocationInWindow(location);
        return centerY + location[1];
    }

    /**
     * Maps the bean's centre point the way an item draws its path: the path bounds are first
     * centred in the item, then scaled about the item centre by the fit scale. A missing bean
     * gives (0, 0).
     */
    private float[] getItemGCenterPoint(int pos) {
        SvgBaseBean bean = mPresenter.getLayoutBean(pos);
        if (bean == null) {
            return new float[2];
        }
        RectF svgRectF = new RectF();
        bean.getPath().computeBounds(svgRectF, false);

        Matrix matrix = new Matrix();
        float redundantWidth = mItemFpvWidth / 2f;
        float redundantHeight = mItemFpvHeight / 2f;
        float spacingX = -svgRectF.centerX() + redundantWidth;
        float spacingY = -svgRectF.centerY() + redundantHeight;
        matrix.setTranslate(spacingX, spacingY);
        float minScale = getItemMinScale(pos);
        if (minScale == 1) {
            minScale = mPresenter.getItemScale();
        }

        matrix.postScale(minScale, minScale, mItemFpvWidth / 2f, mItemFpvHeight / 2f);

        float[] point = new float[]{
                bean.getGCenterPoint().x,
                bean.getGCenterPoint().y
        };
        matrix.mapPoints(point);
        return point;
    }


    /**
     * The scale that fits the path bounds into the item's content area. For example, content
     * 120x80 and bounds 240x100 give min(0.5, 0.8) = 0.5. The method returns 1 when the bean or
     * the bound holder is missing, or on any exception, and callers read 1 as "use the stored
     * scale".
     */
    private float getItemMinScale(int pos) {
        try {
            SvgBaseBean svgBean = mPresenter.getLayoutBean(pos);
            if (svgBean != null) {
                FragmentPolyAdapter.ItemHolder holder = (FragmentPolyAdapter.ItemHolder) mRView.findViewHolderForLayoutPosition(pos);
                if (holder != null) {
                    RectF destination = new RectF();
                    svgBean.getPath().computeBounds(destination, false);
                    int[] size = holder.getFragmentPolyContentSize();
                    return Math.min(size[0] / destination.width(), size[1] / destination.height());
                }
            }
        } catch (Exception ignored) {
        }
        return 1;
    }

    /**
     * share and onlyAd can both be true. Either one shows a banner ad. Only onlyAd closes the
     * screen, after 400 ms when the board is complete so its animation can finish, or at once
     * otherwise. The rate prompt or interstitial follows only when no share was requested.
     */
    @Override
    public void onCreateThumbnailResult(boolean share, boolean onlyAd) {

        if (share || onlyAd) {
            SdkxKt.getAds().showAd(AdType.BANNER, null);
        }

        if (share) {
            mMainIView.onClickShare(mPresenter.getPlayCode());
        }

        if (onlyAd) {
            mHandler.postDelayed(() -> {
                GameFakeView.super.dismiss();
                if (!share) {
                    if (mMainIView.isShowRate()) {
                        mMainIView.onCheckShowRate();
                    } else {
                        mMainIView.onReallyShowInterstitial();
                    }
                }
                AdUtils.INSTANCE.setCanShowAd(true);
            }, mGameView.isComplete() ? 400L : 0L);
        }
    }

    private void startGameDowner() {
    }

    @Override
    public void onLoadDone() {
    }



    /**
     * Called after a download started from onSvgFileErr completes; it reloads the board from the
     * same material path and play code.
     */
    @Override
    public void onDownloadSvgResult() {
        mGameView.readFileData(mPresenter.getMaterialPath(), mPresenter.getPlayCode());
    }

    @Override
    public void onStartMergeSingleAnimation() {
        VibratorUtil.INSTANCE.vibrator();
        MusicUtil.INSTANCE.playPoly();
    }

    /**
     * Swaps the clue button for the tip rectangle (isTips true) or back. It does nothing when the
     * tutorial video is showing or the tip rectangle already has the requested state, but a
     * pending board reset for an automatic move still runs.
     */
    private void itemMoveViewStateChangeAnim(boolean isTips, boolean isAutoMove) {
        if (isMicroCourseShowing() ||
                (isTips && mRlTipRect.getVisibility() == VISIBLE) ||
                (!isTips && mRlTipRect.getVisibility() != VISIBLE)) {
            if (isAutoMove) {
                mGameView.resetState();
            }
            return;
        }

        mRlClue.clearAnimation();
        mRlClue.setVisibility(isTips ? INVISIBLE : VISIBLE);

        mRlTipRect.clearAnimation();
        mRlTipRect.setVisibility(isTips ? VISIBLE : GONE);
        mRlTipRect.setAnimation(getAlphaAnim(isTips ? 0 : 1, isTips ? 1 : 0, null));

        int[] tipRectLocation = new int[2];
        mIvTipRectBg.getLocationInWindow(tipRectLocation);
        // The lamp stops 4dp inside the tip rectangle's left edge and is centred vertically on the
        // tip background. The hiding animation runs the same delta in reverse back to zero.
        int offsetDp = (int) ScreenUtils.dip2px(4);
        int fromDX = isTips ? 0 : (int) (tipRectLocation[0] + mIvClueLamp.getWidth() - offsetDp - mIvClueLamp.getX() - mIvClueLamp.getWidth());
        int fromDY = isTips ? 0 : (int) (tipRectLocation[1] + mIvTipRectBg.getHeight() / 2 - (mIvClueLamp.getY() + mIvClueLamp.getHeight() / 2));
        int toDX = isTips ? (int) (tipRectLocation[0] + mIvClueLamp.getWidth() - offsetDp - mIvClueLamp.getX() - mIvClueLamp.getWidth()) : 0;
        int toDY = isTips ? (int) (tipRectLocation[1] + mIvTipRectBg.getHeight() / 2 - (mIvClueLamp.getY() + mIvClueLamp.getHeight() / 2)) : 0;

        mIvClueLamp.clearAnimation();
        Animation tipRectAnim = getTranslateAnim(fromDX, fromDY, toDX, toDY);
        tipRectAnim.setDuration(280L);
        // setFillAfter keeps the lamp at the tip position after the animation, since a view
        // animation does not really move the view.
        tipRectAnim.setFillAfter(true);
        // For an automatic move, the board is reset only once the lamp has finished travelling
        // back.
        if (isAutoMove) {
            tipRectAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mGameView.resetState();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        mIvClueLamp.startAnimation(tipRectAnim);
    }

    private void onStartMoveView(float x, float y, float offsetX, float offsetY) {
        // The floating view stays invisible until the presenter's draw reaches onDrawMoveLowPoly,
        // which makes it visible with the piece already drawn.
        mMoveLPV.setVisibility(View.INVISIBLE);
        mPresenter.drawRecordPoint(x, y, offsetX, offsetY);
        mAdapter.setSelect(true);
        notifyDataSetChanged(mPresenter.getPointSize(), true);
        // For the first stored number of drags, the tip rectangle opens at once; each of those
        // drags lowers the count by one.
        int count = (Integer) SPConfig.GAME_SHOW_CLUE_RECT_AT_ONCE_COUNT.value();
        if (count > 0) {
            SPConfig.GAME_SHOW_CLUE_RECT_AT_ONCE_COUNT.value(--count);
            itemMoveViewStateChangeAnim(true, false);
        }
    }

    /**
     * Clears the drag state, refreshes the list with the selection flag off, brings the clue
     * button back and restarts the clue tip deadline.
     */
    private void onStopMoveView(boolean isAutoMove) {
        isMoveItem = false;
        mGameView.endMovePoint();
        mMoveLPV.setVisibility(View.GONE);
        mAdapter.setSelect(false);
        notifyDataSetChanged(mPresenter.getListSize(), true);
        itemMoveViewStateChangeAnim(false, isAutoMove);
        refreshShowTipADTime();
    }

    /**
     * The ViewStub is inflated on first use and its inflated root is kept for later calls. Old
     * animator listeners are removed first so repeated calls do not stack them. The text appears
     * 500 ms after the animation starts, and when the animation ends the overlay shrinks while
     * flying to the clue lamp, then is hidden.
     */
    private void showTopCenter(LottieComposition composition, CharSequence characters) {
        if (mVSTopCenter == null) {
            ((ViewStub) findViewById(R.id.vs_top_center)).setVisibility(VISIBLE);
            mVSTopCenter = findViewById(R.id.vs_top_tip);
        }
        WindowUtil.INSTANCE.fixPageMenuHeight(mVSTopCenter);

        LottieAnimationView topCenterAnimView = findViewById(R.id.lav_anim);
        topCenterAnimView.setComposition(composition);
        topCenterAnimView.setScale(ScreenUtils.isPad() ? 0.5f : 0.3f);
        AppCompatTextView tipTv = findViewById(R.id.tv_tip);
        tipTv.setText(characters);
        tipTv.setVisibility(INVISIBLE);
        mVSTopCenter.setVisibility(VISIBLE);
        mHandler.postDelayed(() -> tipTv.setVisibility(VISIBLE), 500L);
        topCenterAnimView.removeAllAnimatorListeners();
        topCenterAnimView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                int[] location = new int[2];
                mIvClueLamp.getLocationInWindow(location);
                // Delta from the overlay's centre to the lamp's centre, used as the end point of
                // the shrink-and-move animation.
                int fromDX = (int) (location[0] + mIvClueLamp.getWidth() * 1f / 2 - mVSTopCenter.getX() - mVSTopCenter.getWidth() / 2);
                int fromDY = (int) (location[1] + mIvClueLamp.getHeight() * 1f / 2 - mVSTopCenter.getY() - mVSTopCenter.getHeight() / 2);

                Animation topCenterViewAnim = getScaleTranslateAnim(fromDX, fromDY);
                topCenterViewAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mVSTopCenter.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mVSTopCenter.startAnimation(topCenterViewAnim);
            }
        });
        topCenterAnimView.playAnimation();
    }

    private void showProgress(int count, int size) {
        LottieAnimationUtil.parserJsonAnim(mContext, "anim/working_done_progress.json", LottieAnimationView.CacheStrategy.Weak,
                new OnParserSubscriber<LottieComposition>() {
                    @Override
                    protected void onParserSuccess(LottieComposition composition) {
                        // Percentage rounded down to a multiple of 5; for example, 7 of 9 gives
                        // 77, which becomes 75.
                        int progress = count * 100 / size;
                        // round down to a multiple of 5
                        progress = progress - progress % 5;
                        // Language index 13 places the percent sign before the number.
                        String progressStr = 13 == LangUtils.selectFirstLanguage(mContext) ?
                                "%" + progress :
                                progress + "%";
                        progressStr = String.valueOf(progressStr);
                        SpannableString characters = new SpannableString(progressStr + "\n" +
                                mContext.getString(R.string.game_progress));
                        // Only the percentage line is sized at 20dp; the label on the second line
                        // keeps the text view's size.
                        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(20, true);
                        characters.setSpan(sizeSpan, 0, progressStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        showTopCenter(composition, characters);
                    }

                    @Override
                    protected void onParserFail(Throwable e) {
                    }
                });
    }

    @Override
    public void onProgressChange(float progress, int doneNum, int sumNum) {
        mViewWaveProgress.setProgress(progress);
    }

    /**
     * The overlay is posted 20 ms later rather than shown inside the presenter's callback.
     */
    @Override
    public void onProgressChange(int index, int sum) {
        mHandler.postDelayed(() -> showProgress(index, sum), 20L);
    }

    @Override
    public void onRefreshScreenPoint(List<SvgBaseBean> list) {
        mPresenter.refreshPoint(list);
        // An empty fragment list hides the RecyclerView entirely.
        mRView.setVisibility(list.size() > 0 ? VISIBLE : GONE);
    }

    @Override
    public void onSvgFileErr() {
        mPresenter.downloadSvg();
    }

    @Override
    public void onDoneAnimResult() {
        isDontSaveOnPause = true;
        // Zooms the board to 0.8 around the screen's horizontal centre and one third of its height
        // (2 * H / 3 / 2 = H / 3) over 520 ms, then issues the final save with both flags true.
        mGameView.transformBy(ScreenUtils.getScreenWidth() / 2f, 2 * ScreenUtils.getScreenHeight() / 3f / 2f, 0.8f, 520, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mGameView.saveAllData(mPresenter.getMaterialPath(), mPresenter.getPlayCode(),
                        mPresenter.getImageCode(), true, true);
            }
        });
    }

    /**
     * Raises the stored completion count by one. Milestone events go out at 1, 5 and 10, and a
     * third event is sent on every completion from 10 on. For example, a stored 9 becomes 10 and
     * fires both the 10 milestone and that third event. A count event is sent each time.
     */
    private void reportAdjustCompleteCount() {
        int count = (Integer) SPConfig.POLY_PRESENT_VERSION_COMPLETE_COUNT.value();
        count++;
        if (count == 1) {
            StatisticalUtils.uMengEvent(mContext, "Play_Pics_1");
            StatisticalUtils.adjustEvent("ohkw56");
        } else if (count == 5 ) {
            StatisticalUtils.uMengEvent(mContext, "Play_Pics_5");
            StatisticalUtils.adjustEvent("h9x8jh");
        } else if (count > 9) {
            if (count == 10) {
                StatisticalUtils.uMengEvent(mContext, "Play_Pics_10");
            }
            StatisticalUtils.adjustEvent("jxfgzq");
        }
        SPConfig.POLY_PRESENT_VERSION_COMPLETE_COUNT.value(count);
        StatisticalUtils.uMengEvent(mContext, "done_game_num", "count", String.valueOf(count));
    }

    @Override
    public void onReadClueResult(boolean isExist, int clueNum) {
        // The count shown is read back from the presenter rather than taken from clueNum, and the
        // tip text depends on whether a clue exists.
        mTvClueNum.setText(String.valueOf(mPresenter.getClueNum()));
        mTvRectTip.setText(isExist ? R.string.game_clue_tip : R.string.game_no_clue_tip);
    }

    @Override
    public void onDrawMoveLowPoly(Path path, BaseGradient gradient, float x, float y, float endX, float endY, float height, float width) {
        mMoveLPV.drawMoveLowPoly(path, gradient, x, y, endX, endY, height, width);
        mMoveLPV.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScaleChange(float scale) {
        mMoveLPV.onScaleChange(scale, isMoveItem);
        // Zooming past 1.1 shows the user already knows how to zoom, so the tutorial count is set
        // to zero and any open tutorial is closed.
        if (scale > 1.1f) {
            SPConfig.GAME_IS_SHOW_ZOOM_COUNT.value(0);
            microCourseDestroy();
        }
    }

    @Override
    public void onMoveStopAnimatorEnd() {
        // The hidden slot is shown again before the drag state is cleared.
        mAdapter.setInvisiblePosition(-1);
        MusicUtil.INSTANCE.playPolyReset();
        onStopMoveView(false);
    }

    @Override
    public void onPolyFallChange() {
        mGameView.saveFromMergeChange(mPresenter.getMaterialPath(), mPresenter.getPlayCode(),
                mPresenter.getImageCode());
    }

    @Override
    public void onAutoMoveEnd() {
        // The piece is placed at the fragment's target centre. The board's completion then becomes
        // the isAutoMove flag, so a finished board is reset only after the lamp animation.
        float[] center = mGameView.getFragmentCenter();
        mGameView.fallingPoint(center[0], center[1]);
        onStopMoveView(mGameView.isComplete());
    }

    @Override
    public void onMergeDoneAnim(boolean isPlayAnim, boolean isDone) {
        // Statistics and the board's done animation run only when the merge both finished the
        // picture and asked for the animation.
        if (isDone && isPlayAnim) {
            reportAdjustCompleteCount();
            mGameView.startDoneAnim();
        }
    }

    @Override
    public void onMergeDoneAnimBeforeAnim(long showResultDuration) {
        topAndBottomAnim(false, showResultDuration, 0, null);
    }

    @Override
    public void onShow() {
        // Hides an overlay left from a previous session before the entrance animation starts.
        if (mVSTopCenter != null && mVSTopCenter.getVisibility() == VISIBLE) {
            mVSTopCenter.setVisibility(GONE);
        }

        mRlClue.setVisibility(VISIBLE);
        topAndBottomAnim(true, 880, 0, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the bars slide in, the tip rectangle is placed at the clue button's y so
                // the two swap in place.
                findViewById(R.id.rl_tip_rect).setY(mRlClue.getY());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        onWindowFocusChanged(true);
        resetValue();
        startGameDowner();
        // If the wave view has no width yet, its layout listener starts the wave instead.
        if (mViewWaveProgress.getWidth() > 0) {
            mViewWaveProgress.startWave();
        }
    }

    private void showPresentClue(int clueNum) {
        LottieAnimationUtil.parserJsonAnim(mContext, "anim/clue.json", LottieAnimationView.CacheStrategy.Weak, new OnParserSubscriber<LottieComposition>() {
            @Override
            protected void onParserSuccess(LottieComposition composition) {
                // The clue count is formatted with the default locale into the purchase message.
                String characters = String.format(Locale.getDefault(), mContext.getString(R.string.game_in_app_buy_clue), String.valueOf(clueNum));
                showTopCenter(composition, characters);
            }

            @Override
            protected void onParserFail(Throwable e) {

            }
        });
    }

    private void changeClueTextView(boolean isShowSvg) {
        // isShowSvg switches the badge between an "ad" look with the ad_up text and the normal
        // look with the clue count.
        mTvClueNum.setBackgroundResource(isShowSvg ? R.drawable.working_cluenumber_ad : R.drawable.working_cluenumber);
        mTvClueNum.setText(isShowSvg ? mContext.getString(R.string.ad_up) : String.valueOf(mPresenter.getClueNum()));
        mTvClueNum.setTextColor(ContextCompat.getColor(mContext, isShowSvg ? R.color.color_60DB28 : R.color.color_FFC800));
    }

    /**
     * Despite the name, it toggles the clue lamp and clue button, not the tip rectangle;
     * animations are cleared so a filled-after translation does not leave the lamp displaced.
     */
    private void changeTipRectVisibility(int visibility) {
        mIvClueLamp.clearAnimation();
        mIvClueLamp.setVisibility(visibility);
        mRlClue.clearAnimation();
        mRlClue.setVisibility(visibility);
    }

    @Override
    public void onUseFragmentClue() {
        mPresenter.useClueNum();
    }

    /**
     * Closing the clue dialog restores the controls that goClue hid and refreshes the banner
     * height, without showing an interstitial.
     */
    @Override
    public void onClueDismiss() {
        onWindowFocusChanged(false);
        changeTipRectVisibility(VISIBLE);
    }

    @Override
    public void onTimeChange(long counter, long total) {
    }

    @Override
    public void onTimeFinish() {

        // Each timer finish moves the clue tip deadline forward while the refresh is allowed.
        if(isRefreshShowClueTime) {
            refreshShowTipADTime();
        }

    }

    @Override
    public void onRewarded(int clueNum) {
        mPresenter.addClueNum(clueNum);

        // The banner is hidden only when the stored remove-banner flag is set.
        if((Boolean) SPConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.value())
            SdkxKt.getAds().hideBanner();
    }

    /**
     * Saves with both trailing flags false, unless a closing save has already been issued.
     */
    public void onPause() {
        if (!isDontSaveOnPause) {
            mGameView.saveAllData(mPresenter.getMaterialPath(), mPresenter.getPlayCode(),
                    mPresenter.getImageCode(), false, false);
        }
    }

    @Override
    public void onUnDoubleClickView(View v) {
        int id = v.getId();
        if (id == R.id.rl_clue) {
            MusicUtil.INSTANCE.playOpen();
            goClue();
        } else if (id == R.id.iv_back) {
            MusicUtil.INSTANCE.playClose();
            // Back triggers the same closing save as dismiss; the screen itself is closed
            // elsewhere.
            isDontSaveOnPause = true;
            mGameView.saveAllData(mPresenter.getMaterialPath(), mPresenter.getPlayCode(),
                                  mPresenter.getImageCode(), false, true);
        } else if (id == R.id.view_wave) {
            MusicUtil.INSTANCE.playOpen();
            // The wave button acts only on a finished board. It then runs the exit animation and
            // the same zoom and final save as onDoneAnimResult.
            if (mGameView.isComplete()) {
                isDontSaveOnPause = true;
                topAndBottomAnim(false, 520L, 0, null);
                mGameView.transformBy(ScreenUtils.getScreenWidth() / 2f,
                        2 * ScreenUtils.getScreenHeight() / 3f / 2f, 0.8f, 520, new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                mGameView.saveAllData(mPresenter.getMaterialPath(), mPresenter.getPlayCode(),
                                        mPresenter.getImageCode(), true, true);
                            }
                        });
            }
        } else if (id == R.id.iv_cheating) {
            mGameView.cheatingMode(3);
        }
    }

    /**
     * Hides the clue controls and the banner while the purchase dialog is open, and passes the
     * lamp's position as its anchor.
     */
    private void goClue() {
        changeTipRectVisibility(INVISIBLE);
        SdkxKt.getAds().hideBanner();
        mMainIView.onClickBuyClue((int) mIvClueLamp.getX(), (int) mIvClueLamp.getY(), this);
    }

    private Animation getTranslateAnim(float fromDX, float fromDY, float toDX, float toDY) {
        // ABSOLUTE deltas in pixels, linear and 200 ms long; callers may change the duration
        // afterwards.
        Animation translateAnim = new TranslateAnimation(Animation.ABSOLUTE, fromDX,
                Animation.ABSOLUTE, toDX,
                Animation.ABSOLUTE, fromDY,
                Animation.ABSOLUTE, toDY);
        translateAnim.setDuration(DURATION_TIME);
        translateAnim.setInterpolator(new LinearInterpolator());
        return translateAnim;
    }

    /**
     * Shrinks to nothing about the centre while moving by the given pixel delta, both over 200 ms
     * with a shared linear interpolator.
     */
    private Animation getScaleTranslateAnim(float toDX, float toDY) {
        AnimationSet animSet = new AnimationSet(true);
        Animation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, toDX,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, toDY);
        translateAnim.setDuration(DURATION_TIME);
        animSet.addAnimation(getScaleAnim(0, DURATION_TIME, null));
        animSet.addAnimation(translateAnim);
        animSet.setInterpolator(new LinearInterpolator());
        animSet.setDuration(DURATION_TIME);
        return animSet;
    }

    @Override
    public void onLayoutParam(@NonNull ViewGroup.LayoutParams params) {
        // The page always takes the full screen width, whatever the layout asked for.
        params.width = ScreenUtils.getScreenWidth();
    }

    @Override
    public void onFindView() {
        if (Config.CHEATING_MODE) {
            mIvCheating = findViewById(R.id.iv_cheating);
            mIvCheating.setVisibility(VISIBLE);
            mIvCheating.setOnClickListener(this);
        }
        mRlTipRect = findViewById(R.id.rl_tip_rect);
        mGameView = findViewById(R.id.blpv);
        mRView = findViewById(R.id.rv);
        mMoveLPV = findViewById(R.id.mlpv);
        mIvBack = findViewById(R.id.iv_back);
        mViewWaveProgress = findViewById(R.id.view_wave);
        mRlClue = findViewById(R.id.rl_clue);
        mLlBanner = findViewById(R.id.llc_banner);
        mTvClueNum = findViewById(R.id.tv_clue_num);
        mIvClueLamp = findViewById(R.id.iv_clue);
        mTvRectTip = findViewById(R.id.atv_rect_tip);
        mIvTipRectBg = findViewById(R.id.aiv_tip_rect_bg);
        mRlTopTitle = findViewById(R.id.rl_top);
    }

    @Override
    protected void onInitView() {
        mViewWaveProgress.setWaveColor(ContextCompat.getColor(mContext, R.color.color_FFC800));
    }

    @Override
    public void onInitData() {
        mPresenter = new DrawPolyPresenter(mContext, this);
        // The floating view starts with the board's current zoom so pieces lifted before any zoom
        // change are drawn at the right size.
        mMoveLPV.onScaleChange(mGameView.getCurScale(), isMoveItem);
        mAdapter = new FragmentPolyAdapter(mContext, mPresenter.getPoints());
        initRecyclerView();

        mHandler = new Handler();
        // Runs 450 ms after a still press in the list. The down point is shifted by how much the
        // floating view's current size differs from the screen size before the drag starts.
        mLongPressRunnable = () -> {
            int pos = getChildLayoutPosition(mDownX);
            if (pos != -1) {
                int key = mPresenter.getPointKey(pos);
                if (key > -1) {
                    float mlvpWidthDiffValue = mMoveLPV.getCurWidth() - ScreenUtils.getScreenWidth();
                    float mlvpHeightDiffValue = mMoveLPV.getCurHeight() - ScreenUtils.getScreenHeight();
                    itemMove(mDownX + mlvpWidthDiffValue, mDownY + mlvpHeightDiffValue, LIST_POLY_OFFSET_X, LIST_POLY_OFFSET_Y, pos, key);
                }
            }
        };
    }

    @Override
    public void onInitListener() {
        mGameView.setOnGestureListener(this);
        mMoveLPV.setOnMovePolyListener(this);

        // The cheat icon gets its click listener in onFindView instead.
        addClickListener(new View[]{mRlClue, mIvBack, mViewWaveProgress});

        // The floating view must be laid out once to get a size, so it is hidden right after its
        // first non-empty layout and the listener removes itself.
        mMoveLPV.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mMoveLPV.getWidth() > 0 && mMoveLPV.getHeight() > 0) {
                    mMoveLPV.setVisibility(GONE);
                    mMoveLPV.removeOnLayoutChangeListener(this);
                }
            }
        });

        mIvBack.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The tip rectangle spans the screen minus one back-button width on each side. The
                // wave view is then sized to match the back button in a posted task, outside the
                // current layout pass.
                if (mIvBack.getWidth() > 0 && mIvBack.getHeight() > 0) {
                    ViewGroup.LayoutParams params = mRlTipRect.getLayoutParams();
                    params.width = ScreenUtils.getScreenWidth() - 2 * mIvBack.getWidth();
                    mRlTipRect.setLayoutParams(params);

                    mHandler.post(() -> {
                        ViewGroup.LayoutParams params1 = mViewWaveProgress.getLayoutParams();
                        params1.width = mIvBack.getWidth();
                        params1.height = mIvBack.getHeight();
                        mViewWaveProgress.setLayoutParams(params1);
                    });
                    mIvBack.removeOnLayoutChangeListener(this);
                    return;
                }
            }
        });

        mViewWaveProgress.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mViewWaveProgress.getWidth() > 0) {
                    mViewWaveProgress.startWave();
                    mViewWaveProgress.removeOnLayoutChangeListener(this);
                    return;
                }
            }
        });
        // Loads the game once the board has a real size, in case show ran before layout; the
        // listener removes itself afterwards.
        getRootView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mGameView.getWidth() > 0 && mGameView.getHeight() > 0) {
                    initGameValue();
                    getRootView().removeOnLayoutChangeListener(this);
                    return;
                }
            }
        });
    }

    private void initRecyclerView() {
        mLLManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRView.setAdapter(mAdapter);
        mRView.setLayoutManager(mLLManager);
    }

    private Animation getAlphaAnim(float fromAlpha, float toAlpha, @Nullable Animation.AnimationListener listener) {
        Animation alphaAnim = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnim.setInterpolator(new LinearInterpolator());
        alphaAnim.setDuration(160L);
        if (listener != null) {
            alphaAnim.setAnimationListener(listener);
        }
        return alphaAnim;
    }

    private Animation getScaleAnim(float scale, long duration, @Nullable Animation.AnimationListener listener) {
        // Scales from full size to the given factor about the view's centre.
        Animation scaleAnim = new ScaleAnimation(1, scale, 1, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setInterpolator(new LinearInterpolator());
        scaleAnim.setDuration(duration);
        if (listener != null) {
            scaleAnim.setAnimationListener(listener);
        }
        return scaleAnim;
    }

    /**
     * The list slides to or from the bottom, while the top bar, clue button and lamp share one
     * animation to or from the top. Back and wave are made visible at the start and hidden again
     * when an exit ends. The caller's listener receives the shared animation's events.
     */
    private void topAndBottomAnim(boolean isEnter, long duration, long offset, @Nullable Animation.AnimationListener listener) {
        Animation rv1Anim = AnimationUtils.loadAnimation(mContext, isEnter ? R.anim.enter_from_bottom : R.anim.exit_to_bottom);
        rv1Anim.setFillAfter(true);
        rv1Anim.setInterpolator(new AccelerateDecelerateInterpolator());
        rv1Anim.setDuration(duration);
        rv1Anim.setStartOffset(offset);
        mRView.setAnimation(rv1Anim);

        Animation rv0Anim = AnimationUtils.loadAnimation(mContext, isEnter ? R.anim.enter_from_top : R.anim.exit_to_top);
        rv0Anim.setFillAfter(true);
        rv0Anim.setInterpolator(new AccelerateDecelerateInterpolator());
        rv0Anim.setDuration(duration);
        rv0Anim.setStartOffset(offset);
        rv0Anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isEnter) {
                    findViewById(R.id.iv_back).setVisibility(INVISIBLE);
                    mViewWaveProgress.setVisibility(INVISIBLE);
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
        mRlClue.setAnimation(rv0Anim);
        findViewById(R.id.iv_back).setVisibility(VISIBLE);
        mViewWaveProgress.setVisibility(VISIBLE);

        mRlTopTitle.setAnimation(rv0Anim);

        mIvClueLamp.clearAnimation();
        mIvClueLamp.startAnimation(rv0Anim);
    }

    public void show(String imageCode, String playCode, String materialPath, boolean isNewGame) {
        // A second call while showing is ignored, so the game codes of the running session are
        // kept.
        if (isShowing()) {
            return;
        }
        WindowUtil.INSTANCE.fixPageMenuHeight(findViewById(R.id.rl_top));
        super.show();
        this.isNewGame = isNewGame;
        mPresenter.setGameCode(playCode, materialPath, imageCode);
        initGameValue();
        // The course activity is opened once, controlled by a stored flag that is cleared first,
        // with a 100 ms delay after showing.
        if ((Boolean) SPConfig.IS_SHOW_COURSE.value()) {
            SPConfig.IS_SHOW_COURSE.value(false);
            getRootView().postDelayed(() -> mContext.startActivity(new Intent(mContext, CourseActivity.class)), 100);
        }
    }

    @Override
    public void onDismiss() {
        if(mZoomVideoView != null && mZoomVideoView.get() != null) {
            mZoomVideoView.get().dismiss();
        }
        SdkxKt.getAds().hideBanner();
        mLlBanner.setVisibility(View.GONE);
        // The home list is told to refresh only when the board reports a change worth showing
        // there.
        if (mGameView.isRefreshHome()) {
            MainPresenter.Companion.sendUpListBroadcast(mContext, mPresenter.getImageCode(), mPresenter.getPlayCode(), isNewGame);
        }
        mPresenter.destroy();
        mGameView.destroy();
        mMoveLPV.clearValue();
        mViewWaveProgress.stopWave();
        // The base dismissal runs last, after the presenter, board, floating view and wave are
        // torn down.
        super.onDismiss();
    }

    /**
     * Called on every onShow, so each session starts with fresh clue counters, saving on pause
     * allowed again, and a new tip deadline.
     */
    private void resetValue() {
        mShowClueMax = 5;
        resetShowTipTime();
        isRefreshShowClueTime = true;
        mRandomClueNum = 0;
        mCurrentGivingClueCount = 0;
        mCurrentShowCount = 0;
        isDontSaveOnPause = false;
        refreshShowTipADTime();
    }

    private void resetShowTipTime() {
        mShowTipClueTime = -1L;
    }

    /**
     * While fewer tips than mShowClueMax have been shown, the deadline is now plus the ad helper's
     * tips time; otherwise it is cleared to -1.
     */
    private void refreshShowTipADTime() {
        if(mCurrentShowCount < mShowClueMax) {
            mShowTipClueTime = System.currentTimeMillis() + AdUtils.INSTANCE.getVideoTipsTime();
        } else {
            resetShowTipTime();
        }
    }

    /**
     * Strict bounds in x, but only a lower bound in y: any point below the list's top edge counts
     * as inside the list.
     */
    private boolean isRecyclerViewEvent(float x, float y) {
        int[] location = new int[2];
        mRView.getLocationInWindow(location);
        return x > location[0] && x < location[0] + mRView.getWidth() && y > location[1];
    }

    private void microCourseDestroy() {
        if (mZoomVideoView != null && mZoomVideoView.get() != null) {
            // The reference is dropped only when the tutorial reports that it really was
            // destroyed.
            if(mZoomVideoView.get().destroy()) {
                mZoomVideoView = null;
            }
        }
    }

    private boolean isMicroCourseShowing() {
        return mZoomVideoView != null && mZoomVideoView.get() != null && mZoomVideoView.get().isShowing();
    }

    private void showMicroCourse() {
        if (mZoomVideoView == null || mZoomVideoView.get() == null) {
            ViewStub stub = getRootView().findViewById(R.id.vs_video);
            // A ViewStub leaves the hierarchy once inflated, so the stub is missing when the video
            // was inflated before and its weak reference has since been cleared.
            if (stub == null) {
                return;
            }
            stub.setVisibility(View.VISIBLE);
            mZoomVideoView = new WeakReference<>(new ZoomVideoView(mContext, getRootView(), this));
        }
        mZoomVideoView.get().show();
    }

    @Override
    public void onZoomVideoDismiss() {
        // The tutorial is torn down only once its remaining count has reached zero, and the tip
        // rectangle comes back if a drag is still going on.
        if ((Integer) SPConfig.GAME_IS_SHOW_ZOOM_COUNT.value() == 0) {
            microCourseDestroy();
        }
        if (isMoveItem && isShowing()) {
            itemMoveViewStateChangeAnim(true, false);
        }
    }

}
