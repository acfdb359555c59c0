/*
 * Shows the host's EncoderSettings list as a grid of tiles, optionally interleaved with native ads
 * by RecyclerViewAdAdapter, and passes tile clicks and download results back to the host
 * EditorView. onAttach captures the host, onViewReady registers this fragment as its controller
 * and adds a scroll listener, and initListeners builds the grid from the host's list. Missing SVG
 * files are requested only after scrolling settles. When an ad adapter exists, each lookup into
 * items first maps the adapter position through it.
 */
package app.gallery;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads3.AdManager;
import app.ads3.DateUtils;
import app.ads3.EventTracker;
import app.editor.EditorView;
import app.editor.ProgressListener;
import app.editor.ZoomController;
import app.find.GalleryAdapter;
import app.fragment.BaseFragment;
import app.util.ScreenUtils;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.nativead.RecyclerViewAdAdapter;

import download.DownloadTasks;

import java.util.List;

import settings.EncoderSettings;

public class GalleryPicFragment extends BaseFragment implements ProgressListener, ZoomController {
    /**
     * Shared by every instance; initListeners widens it by half the width that the grid leaves
     * over.
     */
    public static int itemSpacing = (int) ScreenUtils.dpToPx(4);
    public static int spanCount = ScreenUtils.isLargeScreen() ? 3 : 2;
    private RecyclerView recyclerView;

    private EditorView listener;
    /**
     * Raw list of EncoderSettings supplied by the host; its indexes do not count ad rows.
     */
    private List items;
    private GalleryAdapter adapter;
    private RecyclerViewAdAdapter adAdapter;
    private boolean pendingRefresh = true;
    private GridLayoutManager mLayoutManager;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgm_gallery_pic, container, false);
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        if (listener != null) {
            listener.setController(this);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Tiles may start downloads only while the list is at rest, and reaching rest also
                // sweeps the visible range.
                adapter.setDownloadEnabled(newState == RecyclerView.SCROLL_STATE_IDLE);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadVisibleItems();
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        // Keeps seven rows of off-screen tiles alive, for example 14 views with two columns.
        recyclerView.setItemViewCacheSize(spanCount * 7);
        // Integer division drops the remainder: with a 1082 px screen, 3 columns and 12 px
        // spacing, each tile is 1058/3 = 352 px, so the next step adds (1082 - 1056 - 24)/2 = 1 px
        // to each side.
        int itemWidth = (ScreenUtils.getScreenWidth() - itemSpacing * 2) / spanCount;
        // Spread the width left over by the grid evenly over both side margins.
        itemSpacing += (ScreenUtils.getScreenWidth() - itemWidth * spanCount - itemSpacing * 2) / 2;
        // Needs onAttach to have stored an EditorView host, because the list comes from it.
        items = listener.getSvgInfoList();
        adapter = new GalleryAdapter(context, items, this);
        mLayoutManager = new GridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(mLayoutManager);
        if (AdManager.INSTANCE.isAdAllowed()) {
            // Recomputed with the widened spacing so that ad cells match the tile size; continuing
            // the example, (1082 - 26)/3 = 352 px square.
            int width = (ScreenUtils.getScreenWidth() - itemSpacing * 2) / spanCount;
            adAdapter = new RecyclerViewAdAdapter.Builder((Activity) context, adapter, R.layout.item_list_svg_ad)
                .setLayoutParams(new RecyclerView.LayoutParams(width, width))
                .build();
            recyclerView.setAdapter(adAdapter);
        } else {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves listener null, so the fragment never registers with it.
        if (context != null && context instanceof EditorView) {
            listener = (EditorView) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener.setController(null);
            listener = null;
        }
    }

    @Override
    public void onNotifyAll() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNotifyInsertItem(int positionStart, int itemCount) {
        onNotifyAll();
    }

    @Override
    public void onBecomeHidden() {

    }

    @Override
    public void onBecomeVisible() {

    }

    @Override
    public void onNotifyItemChanged(int position) {
        // Updates that arrive mid-scroll or during a layout pass are dropped, not queued.
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !recyclerView
            .isComputingLayout()) {
            try {
                adapter.notifyItemChanged(position);
            } catch (Exception e) {
                EventTracker.log(context, getClass().getName() + " onNotifyItemChanged " + e.getMessage());
                // If the single-item update throws, the message is logged and the whole grid is
                // redrawn instead.
                adapter.notifyDataSetChanged();
            }
        }
    }

    private boolean isPremiumAt(long time) {
        // True only when DateUtils reports that showAt falls on the same day and that the fixed
        // date has passed.
        return DateUtils.INSTANCE.isSameDay(time) && DateUtils.INSTANCE.isDatePassed(2018, 10, 1);
    }

    @Override
    public void onClickItem(int position) {
        // position is an index into items, not an adapter position that counts ads.
        EncoderSettings settings = (EncoderSettings) items.get(position);

        // TextUtils.isEmpty also treats null as empty, so a missing playImgPath falls back to
        // srcImgPath.
        String token = TextUtils.isEmpty(settings.playImgPath) ? settings.srcImgPath : settings.playImgPath;

        // The premium flag can only be set for the first item, and only when isDayVideoUnLocked is false.
        this.listener.onClickSvgInfo(settings.svgKey, settings.svgPath, token, settings.playKey, settings.isVideoUnLocked,
            position == 0 && settings.isDayVideoUnLocked == false && isPremiumAt(settings.showAt), settings.isDayVideoUnLocked,
            settings.isVideo, settings.isFree);
    }

    /**
     * Walks the inclusive range of visible adapter positions, maps each one to an index in items,
     * and requests the SVG for each entry whose file is not yet present. With an empty grid both
     * ends are RecyclerView.NO_POSITION (-1), so the loop runs once for -1 and the bounds check
     * skips it.
     */
    private void loadVisibleItems() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            int startPos = gridLayoutManager.findFirstVisibleItemPosition();
            int endPos = gridLayoutManager.findLastVisibleItemPosition();
            for (int i = startPos; i < endPos + 1; i++) {
                int position = toAdjustedPosition(i);
                // Skips positions that map outside items, such as negative results from the
                // mapping.
                if (position > -1 && position < items.size()) {
                    EncoderSettings settings = (EncoderSettings) items.get(position);
                    if (!settings.isExistsSvgFile) {
                        DownloadTasks.downloadSvg(settings.svgKey, settings.fileName);
                    }
                }
            }
        }
    }

    /**
     * Converts an adapter position, which counts ad rows, into an index in items.
     */
    private int toAdjustedPosition(int position) {
        if (adAdapter != null) {
            return adAdapter.toInnerPosition(position);
        }
        return position;
    }

    @Override
    public void onDownloadSvgSuccess(int position) {
        // With ads present, the position is converted by toOuterPosition, and refreshItem receives
        // both the converted value and the original one.
        int innerPosition = adAdapter == null ? position : adAdapter.toOuterPosition(position);
        adapter.refreshItem(recyclerView, innerPosition, position);
    }
}
