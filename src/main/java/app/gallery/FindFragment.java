/*
 * Shows a two-column grid of find entries, each either an SVG entry or a theme preview, read from
 * the host activity, and can wrap the grid adapter in a native-ad adapter that inserts ad cells.
 * There are two inner adapters, FindAdapter for large screens and FindAdapter2 otherwise, and each
 * method casts to the one that matches ScreenUtils.isLargeScreen(), the same check initListeners
 * used when it created the adapter. Indices into items are inner positions. When adWrapper is set,
 * they are turned into RecyclerView positions with toOuterPosition and back with toInnerPosition.
 * The host is kept in listener from onAttach to onDetach; it supplies the list and receives
 * clicks, and it calls back through the ProgressListener, ToolCallback and PairListener methods
 * here.
 */
package app.gallery;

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

import app.ads3.AdManager;
import app.ads3.DateUtils;
import app.editor.EditorView;
import app.editor.PairListener;
import app.editor.ProgressListener;
import app.editor.ToolCallback;
import app.find.FindAdapter;
import app.find.FindAdapter2;
import app.fragment.BaseFragment;
import app.util.GeometryUtil;
import app.util.ScreenUtils;
import app.util.TouchScaleHelper;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.color.crystal.zaldelia.model.FindInfoBean;
import com.ixtafen.nativead.RecyclerViewAdAdapter;
import com.google.android.material.appbar.AppBarLayout;

import com.ixtafen.color.crystal.zaldelia.config.Config;

import download.DownloadTasks;

import java.util.List;

import settings.EncoderSettings;
import settings.PreviewSettings;

/**
 * Fragment showing the find list in a grid, optionally wrapped with ads.
 */
public class FindFragment extends BaseFragment implements ProgressListener, ToolCallback,
        PairListener {

    /**
     * Edge padding of the recyclerView items
     */
    public static int padding = (int) ScreenUtils.dpToPx((float) 0);

    /**
     * Number of columns of recycler view: 2
     */
    public static int spanCount = 2;

    /**
     * Scroll range of the app bar above the toolbar
     */
    private int scrollRange = 0;

    /**
     * Callback of the host activity
     */
    private EditorView listener;

    /**
     * Button for subscribe
     */
    private AppCompatImageView salesIcon;

    /**
     * Recycler view for all the items
     */
    private RecyclerView recyclerView;

    /**
     * Grid layout manager of the recycler view
     */
    private LinearLayoutManager layoutManager;

    /**
     * Recycler view adapter
     */
    private RecyclerView.Adapter adapter;

    /**
     * Items in recycler view
     */
    private List items;

    /**
     * Adapter for ads
     */
    private RecyclerViewAdAdapter adWrapper;

    /**
     * Number of items before the first preview item
     */
    private int leadingCount = 0;

    /**
     * Constructor
     */
    public FindFragment() {
    }

    /**
     * Check if the promo code is active
     *
     * @param startTime
     * @return boolean value
     */
    private boolean isPromoActive(long startTime) {
        // Both conditions come from DateUtils: startTime must fall on the same day as now, and a
        // fixed cutoff date must have passed.
        DateUtils dateUtils = DateUtils.INSTANCE;
        return dateUtils.isSameDay(startTime) && dateUtils.isDatePassed(2018, 10, 1);
    }

    /**
     * Long click on the toolbar, notifies the listener
     *
     * @param v
     * @return boolean value
     */
    private boolean onToolbarLongClick(View v) {
        // Reached only in debug builds, where onViewReady attaches it. Returning false reports the
        // long click as not consumed.
        listener.onTestDoneAll();
        return false;
    }

    /**
     * Update the UI background when toolbar is being scrolled
     *
     * @param appBar
     * @param viewShadow
     * @param appBarLayout
     * @param scroll
     */
    private void updateToolbarAlpha(View appBar, View viewShadow, AppBarLayout appBarLayout,
                                    int scroll) {
        // scrollRange stays 0 until the toolbar's first layout measures it, and the guard keeps
        // the division from running before then. Alpha is |offset| * 255 / range: with a range of
        // 200 and an offset of -100 it is 127, so the bar becomes opaque white as it collapses.
        // The shadow shows only when |offset| equals the full range.
        if (scrollRange > 0) {
            appBar.setBackgroundColor(GeometryUtil.withAlpha(Color.WHITE,
                    Math.abs(scroll) * 255 / scrollRange));
            viewShadow.setVisibility(scrollRange == Math.abs(scroll) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Count the items before the first preview item and pass the count to the adapter
     */
    private void updateLeadingCount() {
        // Counts the entries before the first TYPE_THEME entry. Types [SVG, SVG, THEME, SVG] give
        // 2, and a list with no theme entry gives items.size(). The cast to FindAdapter2 matches
        // the small-screen branch of initListeners, which is why the large-screen case is
        // excluded.
        if (!ScreenUtils.isLargeScreen() && adapter != null && items != null) {
            int count = 0;
            for (Object object : items) {
                if (((FindInfoBean) object).type != FindInfoBean.TYPE_THEME) {
                    count++;
                } else {
                    break;
                }
            }
            leadingCount = count;
            ((FindAdapter2) adapter).setColumns(leadingCount);
        }
    }

    /**
     * Update after scroll
     */
    private void reportVisibleItems() {
        // Runs when scrolling comes to rest. It starts downloads for the visible SVG entries whose
        // file is missing and for theme entries whose thumbnail is missing. Positions that map
        // outside items fail the range check and are skipped.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            int start = gridLayoutManager.findFirstVisibleItemPosition();
            // findLastVisibleItemPosition is inclusive, so the +1 makes end exclusive for the
            // loop.
            int end = gridLayoutManager.findLastVisibleItemPosition() + 1;
            for (int i = start; i < end; i++) {
                int position = toAdPosition(i);
                if (position > -1 && position < items.size()) {
                    FindInfoBean info = (FindInfoBean) items.get(position);
                    if (info.type == FindInfoBean.TYPE_SVG) {
                        EncoderSettings pack = (EncoderSettings) info.obj;
                        if (!pack.isExistsSvgFile) {
                            DownloadTasks.downloadSvg(pack.svgKey, pack.fileName);
                        }
                    } else if (info.type == FindInfoBean.TYPE_THEME) {
                        PreviewSettings preview = (PreviewSettings) info.obj;
                        if (!preview.isExistImg) {
                            DownloadTasks.downloadThumbnail(preview.theme);
                        }
                    }
                }
            }
        }
    }

    /**
     * After the position in adapter when the adapter is not null
     *
     * @param adapterPosition
     * @return after position
     */
    private int toAdPosition(int adapterPosition) {
        // Maps a RecyclerView position to an index in items. Without the ad wrapper the two are
        // the same.
        if (adWrapper != null) {
            return adWrapper.toInnerPosition(adapterPosition);
        }
        return adapterPosition;
    }

    /**
     * Store the progress for the items
     *
     * @param progress
     */
    @Override
    public void onClickItem(int position) {
        // position is used directly as an index into items. Only the theme branch converts it to a
        // RecyclerView position, because it needs the cell's view.
        FindInfoBean info = (FindInfoBean) items.get(position);

        switch (info.type) {
            case FindInfoBean.TYPE_SVG:
                EncoderSettings promo = (EncoderSettings) info.obj;
                // Uses playImgPath unless it is null or empty, and otherwise falls back to
                // srcImgPath.
                String labelText = TextUtils.isEmpty(promo.playImgPath) ? promo.srcImgPath :
                        promo.playImgPath;
                // The sixth argument is true only for the entry at index 0 whose daily video is
                // still locked and whose promo is active per isPromoActive.
                listener.onClickSvgInfo(
                        promo.svgKey,
                        promo.svgPath,
                        labelText,
                        promo.playKey,
                        promo.isVideoUnLocked,
                        position == 0 && !promo.isDayVideoUnLocked && isPromoActive(promo.showAt),
                        promo.isDayVideoUnLocked,
                        promo.isVideo,
                        promo.isFree);
                break;

            case FindInfoBean.TYPE_THEME:
                PreviewSettings preview = (PreviewSettings) info.obj;
                if (adWrapper != null) {
                    // Convert to the position in the ad-wrapping adapter.
                    position = adWrapper.toOuterPosition(position);
                }
                // The clicked cell's drawable and on-screen location are read from the view at the
                // converted position and passed to the host with the theme. The two adapter types
                // name the bounds method differently.
                Drawable texture = null;
                int[] location = null;
                if (ScreenUtils.isLargeScreen()) {
                    texture = ((FindAdapter) adapter).getItemDrawable(recyclerView, position);
                    location = ((FindAdapter) adapter).getItemLocation(recyclerView, position);
                } else {
                    texture = ((FindAdapter2) adapter).getItemDrawable(recyclerView, position);
                    location = ((FindAdapter2) adapter).getItemBounds(recyclerView, position);
                }
                listener.onClickTheme(
                        preview.theme,
                        location,
                        texture
                );
                break;

            default:
                break;
        }
    }

    /**
     * update the countdown text
     */
    @Override
    public void onUpDownTime(String time) {
        // Passes the countdown text to whichever adapter is in use, together with the
        // RecyclerView, so it can update the cells on screen.
        if (ScreenUtils.isLargeScreen()) {
            ((FindAdapter) adapter).updateTimeText(recyclerView, time);
        } else {
            ((FindAdapter2) adapter).updateTime(recyclerView, time);
        }
    }

    /**
     * Update visibility in case of subscribing
     */
    public void updateSalesVisibility(boolean isEditorPage) {
        // The icon is visible only when the stored subscribe flag is false and isEditorPage is
        // true.
        salesIcon.setVisibility(!((Boolean) SPConfig.IS_SUBSCRIBE.value()) && isEditorPage ? View.VISIBLE : View.GONE);
    }

    /**
     * initialize all the UI View and set listeners for them
     */
    @Override
    protected void onViewReady() {
        // The long-click test hook is attached only when Config.APP_DEBUG is set.
        View toolbarRoot = findView(R.id.toolbar);
        View appBar = findView(R.id.app_bar);
        if (Config.APP_DEBUG) {
            toolbarRoot.setOnLongClickListener(v -> onToolbarLongClick(v));
        }
        toolbarRoot.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int
                    oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener fires on every layout until the toolbar has a nonzero height. It
                // then stores the collapse distance, app bar height minus toolbar height, and
                // removes itself, so scrollRange is computed once.
                if (toolbarRoot.getHeight() > 0) {
                    scrollRange = appBar.getHeight() - toolbarRoot.getHeight();
                    toolbarRoot.removeOnLayoutChangeListener(this);
                }
            }
        });
        // Each app bar offset change is forwarded to updateToolbarAlpha with the views captured
        // here.
        View viewShadow = findView(R.id.view_shadow);
        ((AppBarLayout) findView(R.id.app_bar)).addOnOffsetChangedListener((appBarLayout, verticalOffset)
                -> updateToolbarAlpha(appBar, viewShadow, appBarLayout, verticalOffset));
        bindClick(salesIcon);
        TouchScaleHelper.attachPressEffect(salesIcon, 0.95F);
        // Registers this fragment as the host's ToolCallback. onDetach clears it again.
        if (listener != null)
            listener.setToolCallback(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The start of a drag is passed to onFirstImageDisplayChange(true) for the first
                // entry's cell.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    onFirstImageDisplayChange(true);
                }
                // Adapter downloads are enabled only while the list is idle, so dragging and
                // flinging do not start loads. Once idle, reportVisibleItems starts the downloads
                // for what is on screen.
                if (ScreenUtils.isLargeScreen()) {
                    ((FindAdapter) adapter).setDownloadEnabled(newState == RecyclerView.SCROLL_STATE_IDLE);
                } else {
                    ((FindAdapter2) adapter).setDownloadEnabled(newState == RecyclerView.SCROLL_STATE_IDLE);
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleItems();
                }
            }
        });
    }

    /**
     * Pass the state to the first item of the adapter
     *
     * @param enabled
     */
    @Override
    public void onFirstImageDisplayChange(boolean enabled) {
        // The first entry of items, moved to its RecyclerView position when ads are inserted.
        int brushIconPosition = 0;
        if (adWrapper != null) {
            // Convert to the position in the ad-wrapping adapter.
            brushIconPosition = adWrapper.toOuterPosition(0);
        }
        if (ScreenUtils.isLargeScreen()) {
            ((FindAdapter) adapter).setItemVisible(
                    recyclerView,
                    brushIconPosition,
                    enabled
            );
        } else {
            ((FindAdapter2) adapter).setItemVisibility(
                    recyclerView,
                    brushIconPosition,
                    enabled
            );
        }
    }

    /**
     * Override func in parent
     */
    @Override
    protected void initListeners() {
        // Keeps spanCount * 7 = 14 off-screen item views cached.
        recyclerView.setItemViewCacheSize(spanCount * 7);
        // listener must be set by now. It is assigned in onAttach only when the context implements
        // EditorView.
        items = listener.getFindInfoList();
        if (ScreenUtils.isLargeScreen()) {
            layoutManager = new GridLayoutManager(context, spanCount);
            adapter = new FindAdapter(context, items, FindFragment.this, FindFragment.this);
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager
                    .SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Only positions that are not ads are converted to item indices. Ad positions
                    // stay as they are and go through the same range check. The first entry spans
                    // both columns only when it is an SVG entry whose daily video is locked; every
                    // other position takes one column.
                    if (adWrapper != null && !adWrapper.isAdPosition(position)) {
                        position = adWrapper.toInnerPosition(position);
                    }
                    if (position >= 0 && position < items.size()) {
                        int type = ((FindInfoBean) items.get(position)).type;
                        if (position == 0 && type == FindInfoBean.TYPE_SVG) {
                            if (!((EncoderSettings) ((FindInfoBean) items.get(position)).obj).isDayVideoUnLocked)
                                return spanCount;
                        }
                    }
                    return 1;
                }
            });
        } else {
            layoutManager = new GridLayoutManager(context, spanCount);
            adapter = new FindAdapter2(context, items, FindFragment.this, FindFragment.this);
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager
                    .SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Ad cells take one column. Theme entries and the first entry span both
                    // columns. When leadingCount is positive and even, positions 0 and 1 span both
                    // columns too: a leadingCount of 2 widens positions 0 and 1, while 3 widens
                    // only position 0.
                    if (adWrapper != null) {
                        if (adWrapper.isAdPosition(position)) {
                            return 1;
                        }
                        position = adWrapper.toInnerPosition(position);
                    }
                    if (position >= 0 && position < items.size()) {
                        int type = ((FindInfoBean) items.get(position)).type;
                        if (type == FindInfoBean.TYPE_THEME || position == 0
                                || (leadingCount > 0 && leadingCount % 2 == 0 && position < 2)) {
                            return spanCount;
                        }
                    }
                    return 1;
                }
            });
        }
        // The layout manager is attached before updateLeadingCount, whose count the small-screen
        // span lookup reads.
        recyclerView.setLayoutManager(layoutManager);
        updateLeadingCount();
        // Ad cells are sized like one grid column, half the screen width minus the edge padding,
        // with a height of 1.05 times the width. A 1080 px screen with zero padding gives 540 by
        // 567.
        int width = (ScreenUtils.getScreenWidth() - padding * 2) / 2;
        int height = (int) (width * 1.05F);
        // Passed to setStartOffset on the ad wrapper builder.
        int pos = 2;
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(width, height);
        // Only the RecyclerView gets the wrapper. adapter keeps the inner adapter, so the casts to
        // FindAdapter and FindAdapter2 elsewhere still hold.
        if (AdManager.INSTANCE.isAdAllowed()) {
            adWrapper = new RecyclerViewAdAdapter.Builder(getActivity(), adapter,
                    R.layout.item_find_svg_ad)
                    .setStartOffset(pos)
                    .setLayoutParams(layoutParams)
                    .build();
            recyclerView.setAdapter(adWrapper);
        } else {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Get the drawable of the first item
     *
     * @return drawable
     */
    @Override
    public Drawable getNewestDrawable() {
        // Looks up the first entry's cell by its RecyclerView position, converted when ads are
        // present.
        int itemPosition = 0;
        if (adWrapper != null) {
            itemPosition = adWrapper.toOuterPosition(0);
        }
        if (ScreenUtils.isLargeScreen()) {
            return ((FindAdapter) adapter).getItemDrawable(recyclerView, itemPosition);
        }
        return ((FindAdapter2) adapter).getItemDrawable(recyclerView, itemPosition);
    }

    /**
     * Override methods in parent
     */
    @Override
    protected void onViewClicked(View v) {
        super.onViewClicked(v);
        // A tap on the sales icon is forwarded to the host only while it is attached.
        if (v.getId() == R.id.iv_sales) {
                if (listener != null) listener.onClickSale();
        }
    }

    /**
     * Refresh the first preview item whose label matches the key
     *
     * @param key
     */
    @Override
    public void onThemeImageUp(String key) {
        // A linear search finds the first theme entry whose theme equals key. Non-theme entries
        // are skipped before the cast. If nothing matches, the method returns without refreshing
        // anything.
        int encoderPosition = -1;
        int i = 0;
        for (; i < items.size(); i++) {
            if (((FindInfoBean) items.get(i)).type != FindInfoBean.TYPE_THEME) {
                continue;
            }
            if (((PreviewSettings) ((FindInfoBean) items.get(i)).obj).theme.equals(key)) {
                encoderPosition = i;
                break;
            }
        }
        if (encoderPosition < 0) {
            return;
        }
        int adPosition = encoderPosition;
        if (adWrapper != null) {
            // Convert to the position in the ad-wrapping adapter.
            adPosition = adWrapper.toOuterPosition(encoderPosition);
        }
        // The adapter receives both the RecyclerView position, to find the view, and the index in
        // items.
        if (ScreenUtils.isLargeScreen()) {
            ((FindAdapter) adapter).refreshItem(recyclerView, adPosition, encoderPosition);
        } else {
            ((FindAdapter2) adapter).refreshItem(recyclerView, adPosition, encoderPosition);
        }
    }

    /**
     * Recount the leading items and refresh the recyclerView
     */
    @Override
    public void onNotifyAll(boolean isEditorPage) {
        // The leading count is updated first so the span lookup and FindAdapter2 use it in the
        // full refresh.
        updateLeadingCount();
        adapter.notifyDataSetChanged();
    }

    /**
     * Update the item by index
     * @param index
     */
    @Override
    public void onNotifyItemChanged(int index) {
        // Skipped while the list scrolls or computes a layout, because RecyclerView rejects change
        // notifications during a layout pass.
        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || recyclerView
                .isComputingLayout()) {
            return;
        }
        int itemPosition = adWrapper != null ? adWrapper.toOuterPosition(index) : index;
        // A change is applied only inside the visible range widened by 3 on each side, with both
        // ends exclusive. If positions 4 to 9 are visible, start is 1 and end is 12, so positions
        // 2 to 11 qualify.
        int start = layoutManager.findFirstVisibleItemPosition() - 3;
        int end = layoutManager.findLastVisibleItemPosition() + 3;
        if (start < itemPosition && itemPosition < end) {
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * Pass the pair to the listener
     * @param svgKey
     * @param preImg
     */
    @Override
    public void onStartTimeDown(String svgKey, String preImg) {
        // Forwarded only while a host is attached.
        if (listener != null) {
            listener.onStartTimeDown(svgKey, preImg);
        }
    }

    /**
     * Override methods in parent and initialize the listener
     *
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that does not implement EditorView leaves listener null.
        if (context instanceof EditorView) {
            listener = (EditorView) context;
        }
    }

    /**
     * Override methods in parent
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // The callback registration is removed before the reference is dropped, so the host stops
        // calling this fragment.
        if (listener != null) {
            listener.setToolCallback(null);
            listener = null;
        }
    }

    /**
     * Update Visibility of subscribe
     */
    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            // The host's isShowSale value is used as isEditorPage.
            updateSalesVisibility(listener.isShowSale());
        }
    }

    /**
     * Override methods in parent and initialize View
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Inflated without attaching to container; attaching is left to the fragment machinery.
        return inflater.inflate(R.layout.fgm_find, container, false);
    }

    /**
     * Override methods in parent and get UI View
     */
    @Override
    protected void initViews() {
        // These references are used by onViewReady, initListeners and the callbacks.
        recyclerView = (RecyclerView) findView(R.id.rv);
        salesIcon = (AppCompatImageView) findView(R.id.iv_sales);
    }

    /**
     * Refresh the item whose svg was downloaded
     * @param position
     */
    @Override
    public void onDownloadSvgSuccess(int position) {
        // Refreshes the entry whose SVG finished downloading. position is an index in items, and
        // it is converted for the view lookup.
        int brushIconPosition = position;
        if (adWrapper != null) {
            brushIconPosition = adWrapper.toOuterPosition(position);
        }
        if (ScreenUtils.isLargeScreen()) {
            ((FindAdapter) adapter).refreshItem(recyclerView, brushIconPosition, position);
        } else {
            ((FindAdapter2) adapter).refreshItem(recyclerView, brushIconPosition, position);
        }
    }

    /**
     * Get the location of the first item, or null if it is not the first visible one
     * @return
     */
    @Override
    public int[] getFirstImageInfo() {
        // Returns null unless the first visible RecyclerView position is 0. Otherwise it returns
        // the first entry's on-screen location from the adapter in use.
        if (layoutManager.findFirstVisibleItemPosition() != 0) {
            return null;
        }
        int adapterPosition = 0;
        if (adWrapper != null) {
            // Convert to the position in the ad-wrapping adapter.
            adapterPosition = adWrapper.toOuterPosition(0);
        }
        if (ScreenUtils.isLargeScreen()) {
            return ((FindAdapter) adapter).getItemLocation(recyclerView,
                    adapterPosition);
        } else {
            return ((FindAdapter2) adapter).getItemBounds(recyclerView,
                    adapterPosition);
        }
    }
}
