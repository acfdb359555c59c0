/*
 * Shows the host's PreviewSettings list as a vertical list of theme cards with side margins,
 * optionally interleaved with native ads, and downloads missing thumbnails for the visible cards
 * once scrolling stops. The fragment registers as the host's EditPanel in onViewReady. Through
 * that registration it receives onThemeImageUp to refresh a card and onShowAnimation to slide the
 * list in. Clicks pass the card's theme, screen bounds and drawable to the host. Indexes into
 * items never count ads, and they are converted to or from adapter positions through the ad
 * adapter when one exists.
 */
package app.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads3.AdManager;
import app.editor.EditPanel;
import app.editor.EditorView;
import app.editor.ProgressListener;
import app.find.ThemeGalleryAdapter;
import app.fragment.BaseFragment;
import app.util.ScreenUtils;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.nativead.RecyclerViewAdAdapter;

import download.DownloadTasks;

import java.util.List;

import settings.PreviewSettings;

public class ThemeFragment extends BaseFragment implements ProgressListener, EditPanel {

    /**
     * Horizontal margin that SpacingDecoration gives every card, and that is subtracted twice when
     * sizing ad cells.
     */
    public static int itemMargin = (int) ScreenUtils.dpToPx(6);

    private RecyclerView recyclerView;

    private EditorView listener;
    private List items;
    private ThemeGalleryAdapter adapter;
    private RecyclerViewAdAdapter adAdapter;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgm_gallery_theme, container, false);
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setItemViewCacheSize(4);
        // Reads the list from the host inside initViews, so onAttach must already have stored an
        // EditorView.
        items = listener.getThemeInfoList();
        adapter = new ThemeGalleryAdapter(context, items, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new SpacingDecoration());
        if (AdManager.INSTANCE.isAdAllowed()) {
            // Ad cells take the card width between both margins and 0.48 of that width as their
            // height: on a 1080 px screen with 18 px margins, 1044 x 501 px.
            int width = ScreenUtils.getScreenWidth() - itemMargin  * 2;
            adAdapter = new RecyclerViewAdAdapter.Builder((Activity) context, adapter, R.layout.item_list_theme_ad)
                    .setLayoutParams(new RecyclerView.LayoutParams(width, (int) (width * 0.48f)))
                    .build();
            recyclerView.setAdapter(adAdapter);
        } else {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        if (listener != null) {
            listener.setPanel(this);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Cards may start thumbnail downloads only while the list is idle, and settling
                // also sweeps the visible range.
                adapter.setDownloadEnabled(newState == RecyclerView.SCROLL_STATE_IDLE);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadVisibleItems();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null && context instanceof EditorView) {
            listener = (EditorView) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener.setPanel(null);
            listener = null;
        }
    }

    @Override
    public void onNotifyAll() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNotifyInsertItem(int position, int itemCount) {
        onNotifyAll();
    }

    @Override
    public void onBecomeHidden() {

    }

    @Override
    public void onBecomeVisible() {

    }

    @Override
    public void onThemeImageUp(String theme) {
        // Refreshes the first item with this theme. When nothing matches, nothing
        // happens.
        int index = 0;
        for (Object obj : items) {
            PreviewSettings settings = (PreviewSettings) obj;
            if (settings.theme.equals(theme)) {
                // refreshItem receives the adapter position, which counts ads, followed by the
                // index in items.
                int position = adAdapter == null ? index : adAdapter.toOuterPosition(index);
                adapter.refreshItem(recyclerView, position, index);
                return;
            }
            index++;
        }
    }

    @Override
    public void onClickItem(int position) {
        // The settings are read before position is remapped, because items is indexed without ads.
        PreviewSettings settings = (PreviewSettings) items.get(position);
        if (adAdapter != null) {
            position = adAdapter.toOuterPosition(position);
        }
        // Bounds and drawable are looked up by adapter position, after the remap.
        int[] rect = adapter.getItemBounds(recyclerView, position);
        this.listener.onClickTheme(settings.theme, rect, adapter.getItemDrawable(recyclerView, position));
    }

    /**
     * Visits the inclusive range of visible adapter positions, converting each to an index in
     * items and skipping any that falls outside it. An empty list reports -1 for both ends, which
     * gives a single pass that the bounds check skips.
     */
    private void loadVisibleItems() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager gridLayoutManager = (LinearLayoutManager) layoutManager;
            int startPos = gridLayoutManager.findFirstVisibleItemPosition();
            int endPos = gridLayoutManager.findLastVisibleItemPosition();
            for (int i = startPos; i < endPos + 1; i++) {
                int position = toAdjustedPosition(i);
                if (position > -1 && position < items.size()) {
                    PreviewSettings settings = (PreviewSettings) items.get(position);
                    // Only items whose isExistImg is false have thumbnails fetched.
                    if (!settings.isExistImg) {
                        DownloadTasks.downloadThumbnail(settings.theme);
                    }
                }
            }
        }
    }

    /**
     * Maps an adapter position, counting ad rows, to an index in items.
     */
    private int toAdjustedPosition(int position) {
        if (adAdapter != null) {
            return adAdapter.toInnerPosition(position);
        }
        return position;
    }

    @Override
    public void onShowAnimation(boolean isVisible) {
        // Only showing animates, and hiding leaves the list as it is. The list enters from one
        // parent width to the right, sliding into place over 200 ms while fading from half to full
        // opacity.
        if (isVisible) {
            recyclerView.setLayoutAnimation(new LayoutAnimationController(createEntryAnimation(isVisible ? 1f : 0, isVisible ? 0 : 2f, isVisible ? 200L : 0L)));
            recyclerView.startLayoutAnimation();
        }
    }

    /**
     * fromX and toX are fractions of the parent width, and the vertical position stays fixed.
     */
    public Animation createEntryAnimation(float fromX, float toX, long duration) {
        // Passing true makes both child animations share the set's interpolator, so the slide and
        // the fade decelerate together.
        AnimationSet set = new AnimationSet(true);
        set.setDuration(duration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0));
        set.addAnimation(new AlphaAnimation(0.5f, 1.0f));
        // Keeps the final frame applied after the animation ends.
        set.setFillAfter(true);
        return set;

    }

    /**
     * Gives each card the same left and right margin and no vertical gap, matching the width used
     * for ad cells.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = itemMargin;
            outRect.right = itemMargin;
            outRect.top = 0;
            outRect.bottom = 0;
        }
    }
}
