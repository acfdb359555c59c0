/*
 * Shows the host's list of theme and svg items as a two-column grid, with an optional native-ad
 * wrapper that inserts ad cells between them. Either a phone or a pad adapter is chosen by
 * ScreenUtils.isPad(), and that same check picks the cast at every later use. The host activity,
 * as MainIView, supplies the list and receives clicks. It also calls back through the
 * OnFindAgentListener methods when files download or data changes. Indexes into mFindInfoBean are
 * child positions, and the RecyclerView works in wrapped positions; the ad wrapper converts
 * between the two when it exists. While the toolbar collapses, the app bar fades to white, and
 * when scrolling stops, the visible items that lack files are downloaded.
 */
package com.ixtafen.color.crystal.zaldelia.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.fragment.BaseV4Fragment;
import com.ixtafen.color.crystal.zaldelia.config.Config;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.color.crystal.zaldelia.database.obj.SvgInfoBean;
import com.ixtafen.color.crystal.zaldelia.database.obj.ThemeInfoBean;
import com.ixtafen.color.crystal.zaldelia.model.FindInfoBean;
import com.ixtafen.color.crystal.zaldelia.netRes.GameResUtils;
import com.ixtafen.color.crystal.zaldelia.ui.adapter.FindFgmPadAdapter;
import com.ixtafen.color.crystal.zaldelia.ui.adapter.FindFgmPhoneAdapter;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.MainIView;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.OnClickItemListener;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.OnFindAgentListener;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.OnFindFgmListener;
import com.ixtafen.color.crystal.zaldelia.utils.AdUtils;
import com.ixtafen.color.crystal.zaldelia.utils.TimeUtil;
import com.ixtafen.nativead.NativeAdWrapAdapter;
import com.zaldelia.utils.CalculationUtils;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.ViewAnimatorUtil;
import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

public class FindFragment extends BaseV4Fragment implements OnClickItemListener
        , OnFindAgentListener, OnFindFgmListener {

    /**
     * Zero pixels here, so the cell width computed in onInitView is exactly half the screen width.
     */
    public static int SPACE = (int) ScreenUtils.dip2px(0f);
    /**
     * Used as the column count, as the span size for full-width cells and as the multiplier for
     * the view cache size.
     */
    public static int SPAN_COUNT = 2;

    /**
     * Holds a FindFgmPadAdapter on pads and a FindFgmPhoneAdapter otherwise, and each cast below
     * repeats the isPad() check to pick the matching type.
     */
    private RecyclerView.Adapter mFindAdapter;
    /**
     * Null when list ads are off, and every position conversion checks this before using it.
     */
    private NativeAdWrapAdapter mAdWrapAdapter;

    private RecyclerView mRV;
    private AppCompatImageView mIvSale;

    /**
     * Declared as a LinearLayoutManager but always built as a GridLayoutManager, which the casts
     * in onInitView rely on.
     */
    private LinearLayoutManager mLayoutManager;

    private MainIView mMainIView;

    /**
     * The same list instance is handed to the adapter, so an index into it is a child-adapter
     * position.
     */
    private List<FindInfoBean> mFindInfoBean;

    /**
     * Set once from the first measured layout; it stays zero until then, and the offset listener
     * does nothing while it is zero.
     */
    private int mScrollHeight = 0;//滚动高度
    /**
     * On phones, the count of leading items before the first theme item.
     */
    private int mPresentWeekSvgCount = 0;//本周的svg数量


    @Override
    protected void onInitListener() {
        View toolbar = findViewById(R.id.toolbar);
        final View appBar = findViewById(R.id.app_bar);
        // In this test configuration, a long press on the toolbar calls onTestDoneAll; returning
        // false leaves the long click unconsumed.
        if (Config.IS_TEST_DONE_ALL_PLAY) {
            toolbar.setOnLongClickListener(v -> {
                mMainIView.onTestDoneAll();
                return false;
            });
        }
        toolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Waits for a measured toolbar, then removes itself, so the collapse range is
                // computed once; for example, a 300 px app bar with a 120 px toolbar gives 180.
                if (toolbar.getHeight() > 0) {
                    mScrollHeight = appBar.getHeight() - toolbar.getHeight();
                    toolbar.removeOnLayoutChangeListener(this);
                }
            }
        });
        final View viewShadow = findViewById(R.id.view_shadow);
        ((AppBarLayout) findViewById(R.id.app_bar)).addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, i) -> {
            if (mScrollHeight > 0) {
                // The offset i runs from 0 down to -mScrollHeight; with i = -90 and a range of
                // 180, the alpha is 90*255/180 = 127, about half-opaque white.
                appBar.setBackgroundColor(CalculationUtils.setColorAlpha(Color.WHITE, Math.abs(i) * 255 / mScrollHeight));
                // The shadow shows only when the bar is fully collapsed.
                viewShadow.setVisibility(mScrollHeight == Math.abs(i) ? View.VISIBLE : View.GONE);
            }
        });
        addClickListener(mIvSale);
        ViewAnimatorUtil.setOnClickScaleAnimator(mIvSale, 0.95f);
        // Lets the host push notifications into this fragment; onDetach clears it again.
        if (mMainIView != null) {
            mMainIView.setOnFindAgentListener(FindFragment.this);
        }
        mRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When the user starts dragging, the first-view state is set with true.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    onFirstImageDisplayChange(true);
                }
                // The adapter is allowed to load images only while the list is idle, and the flag
                // is reset on every state change.
                if (ScreenUtils.isPad()) {
                    ((FindFgmPadAdapter) mFindAdapter).setDownloadImg(newState == RecyclerView.SCROLL_STATE_IDLE);
                } else {
                    ((FindFgmPhoneAdapter) mFindAdapter).setDownloadImg(newState == RecyclerView.SCROLL_STATE_IDLE);
                }
                // Once scrolling stops, files missing for the visible cells are requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    addDownloadImg();
                }
            }
        });
    }

    @Override
    protected void onInitView() {
        // Keeps 14 item views cached off screen.
        mRV.setItemViewCacheSize(SPAN_COUNT * 7);

        // Needs mMainIView to be non-null; onAttach sets it only when the context implements
        // MainIView.
        mFindInfoBean = mMainIView.getFindInfoList();
        mLayoutManager = new GridLayoutManager(mContext, SPAN_COUNT);
        if (ScreenUtils.isPad()) {
            mFindAdapter = new FindFgmPadAdapter(mContext, mFindInfoBean, this, this);
            ((GridLayoutManager)mLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The lookup receives wrapped positions, and only non-ad positions are
                    // converted to list indexes before the bounds check.
                    if (mAdWrapAdapter != null) {
                        if (!mAdWrapAdapter.isAd(position)) {
                            position = mAdWrapAdapter.toChildAdapterPosition(position);
                        }
                    }
                    if (position >= 0 && position < mFindInfoBean.size()) {
                        int type = mFindInfoBean.get(position).type;
                        // On pads, only a first item of type 1002 whose day video is still locked
                        // spans both columns, and every other cell takes one column.
                        if ((position == 0 && type == 1002)
                                && !((SvgInfoBean) mFindInfoBean.get(position).obj).isDayVideoUnLocked) {
                            return SPAN_COUNT;
                        }
                    }
                    return 1;
                }
            });
        } else {
            mFindAdapter = new FindFgmPhoneAdapter(mContext, mFindInfoBean, this, this);
            ((GridLayoutManager)mLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (mAdWrapAdapter != null) {
                        // On phones, ad cells always take one column.
                        if (mAdWrapAdapter.isAd(position)) {
                            return 1;
                        } else {
                            position = mAdWrapAdapter.toChildAdapterPosition(position);
                        }
                    }
                    if (position >= 0 && position < mFindInfoBean.size()) {
                        int type = mFindInfoBean.get(position).type;
                        // On phones, full width goes to every theme item, to item 0 and, when the
                        // leading svg count is even and positive, to item 1 too; a count of 4 puts
                        // items 0 and 1 on their own rows, while a count of 3 lets items 1 and 2
                        // share a row.
                        if (type == 1001 || position == 0 ||
                                (mPresentWeekSvgCount > 0 && mPresentWeekSvgCount % 2 == 0 && position < 2)) {
                            return SPAN_COUNT;
                        }
                    }
                    return 1;
                }
            });
        }

        mRV.setLayoutManager(mLayoutManager);
        // Runs after the adapter exists, since refreshPresentWeekSvgCount returns early while
        // mFindAdapter is null.
        refreshPresentWeekSvgCount();
        // On a 1080 px screen this gives ad cells of 540 by 567 px, height being 1.05 times width,
        // to match a grid cell.
        int width = (ScreenUtils.getScreenWidth() - SPACE * 2) / 2;
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(width, (int) (width * 1.05f));

        // When list ads are enabled, the wrapper is installed as the RecyclerView adapter, so
        // later conversions go through it.
        if (AdUtils.INSTANCE.isShowListAD()) {
            mAdWrapAdapter = new NativeAdWrapAdapter
                    .Builder(getActivity(), mFindAdapter, R.layout.item_find_svg_ad)
                    .startOffset(2).adLayoutParams(layoutParams)
                    .create();
            mRV.setAdapter(mAdWrapAdapter);
        } else {
            mRV.setAdapter(mFindAdapter);
        }
    }

    @Override
    protected void onUnDoubleClickView(View v) {
        super.onUnDoubleClickView(v);
        // Only the sale icon is handled here, and other ids fall through to default.
        switch (v.getId()) {
            case R.id.iv_sales:
                if (mMainIView != null) {
                    mMainIView.onClickSale();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFindView() {
        mRV = (RecyclerView) findViewById(R.id.rv);
        mIvSale = (AppCompatImageView) findViewById(R.id.iv_sales);
    }

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgm_find, container, false);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement MainIView leaves mMainIView null; several methods check
        // for that, but onInitView and onClickItem do not.
        if (context instanceof MainIView) {
            mMainIView = (MainIView) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters first so the host stops calling into a detached fragment.
        if (mMainIView != null) {
            mMainIView.setOnFindAgentListener(null);
            mMainIView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMainIView != null) {
            // Re-evaluates the sale icon on every resume, since subscription state may have
            // changed meanwhile.
            onSaleStateChange(mMainIView.isShowSale());
        }
    }

    @Override
    public void onClickItem(int itemPosition) {
        // itemPosition is a list index, not a RecyclerView position.
        FindInfoBean infoBean = mFindInfoBean.get(itemPosition);
        int type = infoBean.type;
        switch (type) {
            case 1001: {
                ThemeInfoBean themeInfoBean = (ThemeInfoBean) infoBean.obj;
                int realPosition = itemPosition;
                if (mAdWrapAdapter != null) {
                    // Converted to the RecyclerView position so the adapter can locate the cell's
                    // view for its drawable and placeholder geometry, both passed to onClickTheme.
                    realPosition = mAdWrapAdapter.fromChildAdapterPosition(
                            itemPosition);
                }
                Drawable loadImageDrawable;
                int[] positionHolderImageInfo;
                if (ScreenUtils.isPad()) {
                    loadImageDrawable = ((FindFgmPadAdapter) mFindAdapter)
                            .getImageDrawable(mRV, realPosition);
                    positionHolderImageInfo = ((FindFgmPadAdapter) mFindAdapter)
                            .getPositionHolderImageInfo(mRV, realPosition);
                } else {
                    loadImageDrawable = ((FindFgmPhoneAdapter) mFindAdapter)
                            .getImageDrawable(mRV, realPosition);
                    positionHolderImageInfo = ((FindFgmPhoneAdapter) mFindAdapter)
                            .getPositionHolderImageInfo(mRV, realPosition);
                }
                mMainIView.onClickTheme(themeInfoBean.theme, positionHolderImageInfo, loadImageDrawable);
                break;
            }
            case 1002: {
                SvgInfoBean svgInfoBean = (SvgInfoBean) infoBean.obj;
                // Prefers playImgPath and falls back to srcImgPath when it is null or empty.
                String imgPath = TextUtils.isEmpty(svgInfoBean.playImgPath) ? svgInfoBean.srcImgPath : svgInfoBean.playImgPath;
                // The sixth argument is true only for the first item whose day video is locked and
                // whose showAt passes isInPolyToday; with no break, control falls into default,
                // which just breaks.
                mMainIView.onClickSvgInfo(svgInfoBean.svgKey, svgInfoBean.svgPath, imgPath, svgInfoBean.playKey
                        , svgInfoBean.isVideoUnLocked, (itemPosition == 0 && !svgInfoBean.isDayVideoUnLocked && isInPolyToday(svgInfoBean.showAt)), svgInfoBean.isDayVideoUnLocked, svgInfoBean.isVideo, svgInfoBean.isFree);
            }
            default:
                break;
        }
    }

    @Override
    public void onStartTimeDown(String timeStr, String priceStr) {
        if (mMainIView != null) {
            mMainIView.onStartTimeDown(timeStr, priceStr);
        }
    }

    @Override
    public void onUpDownTime(String timeStr) {
        if (ScreenUtils.isPad()) {
            ((FindFgmPadAdapter) mFindAdapter).upDownTime(mRV, timeStr);
        } else {
            ((FindFgmPhoneAdapter) mFindAdapter).upDownTime(mRV, timeStr);
        }
    }

    @Override
    public void onSaleStateChange(boolean isOpen) {
        // Shown only when SPConfig.IS_SUBSCRIBE reads false and isOpen is true; any other
        // combination hides the icon.
        mIvSale.setVisibility(!((Boolean) SPConfig.IS_SUBSCRIBE.value()) && isOpen ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDownloadSvgSuccess(int posi) {
        // posi is a list index, and both it and its RecyclerView position are passed on.
        int realPosition = posi;
        if (mAdWrapAdapter != null) {
            realPosition = mAdWrapAdapter.fromChildAdapterPosition(posi);
        }
        if (ScreenUtils.isPad()) {
            ((FindFgmPadAdapter) mFindAdapter).upHolderImage(mRV, realPosition, posi);
        } else {
            ((FindFgmPhoneAdapter) mFindAdapter).upHolderImage(mRV, realPosition, posi);
        }
    }

    @Override
    public void onThemeImageUp(String themeId) {
        // position counts every item, themes or not, so it stays a list index; an item whose theme
        // is null would throw on equals.
        int position = 0;
        for (FindInfoBean infoBean : mFindInfoBean) {
            if (infoBean.type == 1001) {
                ThemeInfoBean themeInfoBean = (ThemeInfoBean) infoBean.obj;
                if (themeInfoBean.theme.equals(themeId)) {
                    int realPosition = position;
                    if (mAdWrapAdapter != null) {
                        realPosition = mAdWrapAdapter.fromChildAdapterPosition(position);
                    }
                    if (ScreenUtils.isPad()) {
                        ((FindFgmPadAdapter) mFindAdapter).upHolderImage(mRV,
                                realPosition, position);
                    } else {
                        ((FindFgmPhoneAdapter) mFindAdapter).upHolderImage(mRV,
                                realPosition, position);
                    }
                    // Stops at the first theme with a matching id.
                    break;
                }
            }
            position++;
        }
    }

    @Override
    public int[] getFirstImageInfo() {
        // Returns null unless the list is scrolled so that position 0 is the first visible one.
        if (mLayoutManager.findFirstVisibleItemPosition() != 0) {
            return null;
        }
        int position = 0;
        if (mAdWrapAdapter != null) {
            // List index 0 is mapped to its RecyclerView position, as the adapter expects.
            position = mAdWrapAdapter.fromChildAdapterPosition(0);
        }
        if (ScreenUtils.isPad()) {
            return ((FindFgmPadAdapter) mFindAdapter).getPositionHolderImageInfo(mRV, position);
        }
        return ((FindFgmPhoneAdapter) mFindAdapter).getPositionHolderImageInfo(mRV, position);
    }

    @Override
    public Drawable getNewestDrawable() {
        // Unlike getFirstImageInfo, there is no visibility check here.
        int position = 0;
        if (mAdWrapAdapter!= null) {
            position = mAdWrapAdapter.fromChildAdapterPosition(0);
        }
        if (ScreenUtils.isPad()) {
            return ((FindFgmPadAdapter) mFindAdapter).getImageDrawable(mRV, position);
        }
        return ((FindFgmPhoneAdapter) mFindAdapter).getImageDrawable(mRV, position);
    }

    @Override
    public void onFirstImageDisplayChange(boolean isShowFirstImage) {
        int position = 0;
        if (mAdWrapAdapter != null) {
            position = mAdWrapAdapter.fromChildAdapterPosition(0);
        }
        if (ScreenUtils.isPad()) {
            ((FindFgmPadAdapter) mFindAdapter).setFirstViewState(mRV, position, isShowFirstImage);
        } else {
            ((FindFgmPhoneAdapter) mFindAdapter).setFirstViewState(mRV, position, isShowFirstImage);
        }
    }

    @Override
    public void onNotifyItemChanged(int position) {
        // Changes that arrive while scrolling or during a layout pass are dropped, and nothing in
        // this class replays them.
        if (mRV.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !mRV.isComputingLayout()) {
            // The visible range is widened by 3 on each side with exclusive bounds; visible
            // positions 10 to 15 accept positions 8 to 17.
            int posiMin = mLayoutManager.findFirstVisibleItemPosition() - 3;
            int posiMax = mLayoutManager.findLastVisibleItemPosition() + 3;
            // The window check uses the RecyclerView position, but the notify below goes to the
            // child adapter with the list index.
            int viewPosition = mAdWrapAdapter != null ? mAdWrapAdapter.fromChildAdapterPosition(position) : position;
            if (posiMin < viewPosition && viewPosition < posiMax) {
                mFindAdapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onNotifyInsertItem(int posi, int count) {
        // Forwarded straight to the child adapter, and mPresentWeekSvgCount is not recomputed
        // here.
        mFindAdapter.notifyItemRangeInserted(posi, count);
    }

    @Override
    public void onNotifyAll(boolean hasSvg) {
        // Recounts before the full refresh so the phone span lookup sees the new leading count.
        refreshPresentWeekSvgCount();
        mFindAdapter.notifyDataSetChanged();
    }

    private void notifyPosition(int start, int end) {
        // The end is inclusive, so notifyPosition(2, 4) notifies positions 2, 3 and 4.
        for (int posi = start; posi < end + 1; posi++) {
            mFindAdapter.notifyItemChanged(posi);
        }
    }

    private void addDownloadImg() {
        RecyclerView.LayoutManager layoutManager = mRV.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            int min = gridLayoutManager.findFirstVisibleItemPosition();
            int max = gridLayoutManager.findLastVisibleItemPosition();
            // The visible range is inclusive, and the range check below discards any position that
            // does not map to a list index.
            for (int i = min; i < max + 1; i++) {
                int realPosition = getRealPosition(i);
                if (realPosition > -1 && realPosition < mFindInfoBean.size()) {
                    FindInfoBean findInfoBean = mFindInfoBean.get(realPosition);
                    if (findInfoBean.type == 1002) {
                        SvgInfoBean svgInfoBean = (SvgInfoBean) findInfoBean.obj;
                        // Only items whose svg file is absent are downloaded; theme items likewise
                        // request only missing images.
                        if (!svgInfoBean.isExistsSvgFile) {
                            GameResUtils.downloadSvgFile(svgInfoBean.svgKey, svgInfoBean.fileName);
                        }
                    } else if (findInfoBean.type == 1001) {
                        ThemeInfoBean themeInfoBean = (ThemeInfoBean) findInfoBean.obj;
                        if (!themeInfoBean.isExistImg) {
                            GameResUtils.downloadImage(themeInfoBean.theme);
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns a RecyclerView position into a list index, and returns it unchanged without ads.
     */
    private int getRealPosition(int position) {
        if (mAdWrapAdapter != null) {
            position = mAdWrapAdapter.toChildAdapterPosition(position);
        }
        return position;
    }

    /*刷新本周像素图的数量*/
    private void refreshPresentWeekSvgCount() {
        // Applies to phones only, and also needs both the adapter and the list to exist.
        if (ScreenUtils.isPad() || mFindAdapter == null || mFindInfoBean == null) {
            return;
        }
        int count = 0;
        // Counts items up to the first theme; [svg, svg, svg, theme, ...] gives 3, and a list with
        // no theme gives its full size.
        for (FindInfoBean findInfoBean : mFindInfoBean) {
            if (findInfoBean.type == 1001) {
                break;
            }
            count++;
        }
        mPresentWeekSvgCount = count;
        ((FindFgmPhoneAdapter) mFindAdapter).setPresentWeekSvgCount(mPresentWeekSvgCount);
    }

    /*是否为今天的图片，且当前时间已超过指定日期*/
    private boolean isInPolyToday(long time) {
        // Both checks go through TimeUtil, and the result feeds the sixth flag of onClickSvgInfo.
        return TimeUtil.INSTANCE.isToday(time) &&
                TimeUtil.INSTANCE.isMoreThenTime(2018, 10, 1);
    }

}
