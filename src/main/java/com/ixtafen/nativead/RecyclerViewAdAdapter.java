/*
 * Wraps another RecyclerView adapter and interleaves native ad rows into its list, showing the
 * RecyclerView one combined list of AdKey entries. An inner observer listens to the wrapped
 * adapter and rebuilds the combined list from AdItemProvider. It then dispatches a DiffUtil
 * result, so inserts, removes and moves reach the RecyclerView at combined positions. placeAds
 * picks ad positions into adsByPosition and adTypes using a seeded Random, and refreshOffsets
 * rebuilds the tables that map between inner and outer positions. Ad rows are created and bound
 * here with NativeAdViewHolder, while content rows and their callbacks go to the wrapped adapter.
 */
package com.ixtafen.nativead;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class RecyclerViewAdAdapter extends RecyclerView.Adapter {

    /**
     * Turns change notifications from the wrapped adapter into notifications on this adapter. When
     * the wrapped adapter has no stable ids, it first keeps stableIds lined up with inner
     * positions, because getItemKey reads them by index.
     */
    private class AdapterObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            // With real stable ids the diff can match surviving rows; without them nothing says
            // which rows survived, so ids restart at 0..n-1 and the whole list is reported as
            // changed.
            if (wrappedAdapter.hasStableIds()) {
                dispatchChanges();
            } else {
                resetStableIds();
                items = diffHelper.getItems();
                notifyDataSetChanged();
            }
            // A full change may give a deferred placeAds enough items, or may need the ads placed
            // again for the new count.
            runPendingReload();
        }

        /**
         * pendingRun is cleared before it runs because placeAds sets it again if the list is still
         * no longer than the schedule offset; without it, the last ads and schedule are placed
         * again so positions fit the new item count.
         */
        void runPendingReload() {
            if (pendingRun != null) {
                Runnable run = pendingRun;
                pendingRun = null;
                run.run();
            } else if (pendingAds != null) {
                placeAds(pendingAds, currentSchedule);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // The row count is unchanged, so the list is swapped without diffing and each changed
            // inner position is mapped to its combined position.
            updateItems();
            for (int i = 0; i < itemCount; i++) {
                notifyItemChanged(toOuterPosition(positionStart + i));
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            updateItems();
            for (int i = 0; i < itemCount; i++) {
                notifyItemChanged(toOuterPosition(positionStart + i), payload);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // New rows get ids from a counter that is never reused, in their own slots, so the
            // rows around them keep their keys and the diff reports an insertion.
            if (!wrappedAdapter.hasStableIds()) {
                for (int i = 0; i < itemCount; i++) {
                    stableIds.add(positionStart, nextStableId++);
                }
            }
            dispatchChanges();
            // An insertion can push the item count past the schedule offset, so a deferred
            // placement gets its chance here.
            runPendingReload();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            if (!wrappedAdapter.hasStableIds()) {
                for (int i = 0; i < itemCount; i++) {
                    // Removing at the same index itemCount times works because each removal shifts
                    // the next id into that slot.
                    stableIds.remove(positionStart);
                }
            }
            dispatchChanges();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            if (!wrappedAdapter.hasStableIds()) {
                // Only single-row moves can be mirrored in stableIds; a larger range throws.
                if (itemCount > 1) {
                    throw new RuntimeException("RecyclerView supports moving only one item");
                }
                Long id = stableIds.remove(fromPosition);
                stableIds.add(toPosition, id);
            }
            dispatchChanges();
        }
    }

    Activity activity;
    RecyclerView recyclerView;
    boolean loaded;
    private int startOffset;
    private boolean attached;
    /**
     * Combined list that getItemCount, getItemId, getItemViewType and binding all read; it is
     * replaced only next to a notification or a diff dispatch.
     */
    private List items = Collections.emptyList();

    private AdItemProvider diffHelper;
    private NativeAdManager adLoader;
    private AdDiffCallback diffCallback;
    private OffsetCalculator adPlacer;
    /**
     * One id per inner position, used only when the wrapped adapter lacks stable ids.
     */
    private List<Long> stableIds;
    /**
     * Next id for inserted rows; it only grows, so an id is never handed out twice.
     */
    private long nextStableId;

    RecyclerView.LayoutParams layoutParams;
    Runnable pendingRun;
    boolean adsActive;
    View.OnClickListener clickListener;
    final RecyclerView.Adapter wrappedAdapter;

    /**
     * Ad waiting to be installed at a row, applied by flushPendingUpdate or by onAdChanged when
     * its image matches.
     */
    Pair<Integer, NativeAdConfig.DefaultAdApp> pendingUpdate;
    private List<NativeAdConfig.DefaultAdApp> pendingAds;
    private int layoutId;
    private LayoutInflater inflater;
    private NativeAdConfig.DefaultAdConfig currentSchedule;

    /**
     * Tables built by OffsetCalculator and read through offsetFor; they must be rebuilt whenever
     * adsByPosition changes.
     */
    private int[] innerOffsets, outerOffsets, adCountOffsets;
    private boolean fullyLoaded = false;
    private boolean keepAlive = false;
    private boolean adsEnabled = true;
    /**
     * Fixed for the adapter's lifetime, so repeated placeAds calls with the same ads, schedule and
     * item count space the ads the same way.
     */
    private long seed;
    /**
     * Ad for each ad row, keyed by the position that onBindViewHolder looks up.
     */
    SparseArray<NativeAdConfig.DefaultAdApp> adsByPosition = new SparseArray<>();
    private SparseIntArray adTypes = new SparseIntArray();
    private boolean evenAdCount = false;
    private boolean cloneInflater = false;
    private boolean hideAds = false;

    public static class Builder {
        private RecyclerViewAdAdapter adapter;

        public Builder(Activity activity, RecyclerView.Adapter adapter, int layoutId) {
            this.adapter = new RecyclerViewAdAdapter(adapter, activity, layoutId);
        }

        public Builder setLayoutParams(RecyclerView.LayoutParams layoutParams) {
            adapter.layoutParams = layoutParams;
            return this;
        }

        /**
         * Added to the schedule offset to give the first ad position; negative values are refused.
         */
        public Builder setStartOffset(int startOffset) {
            if (startOffset < 0) {
                throw new IllegalArgumentException("startOffset must >= 0");
            }
            adapter.startOffset = startOffset;
            return this;
        }

        public RecyclerViewAdAdapter build() {
            return adapter;
        }
    }

    /**
     * Must run after adsByPosition changes and before dispatchChanges, because AdItemProvider
     * reads adCountOffsets through getAdSlotCount while building the list.
     */
    private void refreshOffsets() {
        innerOffsets = adPlacer.buildRunOffsets();
        outerOffsets = adPlacer.buildSkipIndex();
        adCountOffsets = adPlacer.buildCumulativeCount();
    }

    /**
     * A null table or negative position gives 0, and positions past the end reuse the last entry;
     * with offsets {0, 0, 1}, position 5 gives 1.
     */
    private int offsetFor(int[] offsets, int position) {
        if (offsets == null || position < 0) {
            return 0;
        }
        if (offsets.length > position) {
            return offsets[position];
        }
        return offsets[offsets.length - 1];
    }

    /**
     * Keeps the old list so the diff callback can compare old and new contents.
     */
    private void updateItems() {
        List oldItems = this.items;
        items = this.diffHelper.getItems();
        this.diffCallback.setItems(oldItems, items);
    }

    private void dispatchChanges() {
        updateItems();
        // The diff is computed on the calling thread, then applied as fine-grained notifications
        // on this adapter.
        DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(this);
    }

    /**
     * Ids become 0..n-1 and the counter starts at n; with 3 items the ids are 0, 1, 2 and the next
     * insert gets 3.
     */
    private void resetStableIds() {
        if (stableIds != null) {
            stableIds.clear();
        } else {
            stableIds = new ArrayList<>(wrappedAdapter.getItemCount());
        }
        for (int i = 0; i < wrappedAdapter.getItemCount(); i++) {
            stableIds.add((long) i);
        }
        nextStableId = stableIds.size();
    }

    /**
     * Stores the waiting ad at its row and redraws that row; it does nothing if no ad is waiting.
     */
    void flushPendingUpdate() {
        if (pendingUpdate != null) {
            AdLog.debug("notifyPendingUpdate " + pendingUpdate.second.packageName);
            adsByPosition.put(pendingUpdate.first, pendingUpdate.second);
            notifyItemChanged(pendingUpdate.first);
            pendingUpdate = null;
        }
    }

    /**
     * Returns the position unchanged when ads are disabled; otherwise it subtracts the
     * innerOffsets entry for that position.
     */
    public int toInnerPosition(int position) {
        if (!adsEnabled) {
            return position;
        }
        return position - offsetFor(innerOffsets, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids and view types both come from the AdKey entries that AdItemProvider builds, so they
        // stay consistent with the diffed list.
        return ((AdKey) items.get(position)).key;
    }

    @Override
    public int getItemViewType(int position) {
        return ((AdKey) items.get(position)).value;
    }

    /**
     * An empty ad list keeps the current placement. If the wrapped list is no longer than the
     * schedule offset, the call is stored in pendingRun and replayed by the observer after the
     * data changes.
     */
    void placeAds(final List<NativeAdConfig.DefaultAdApp> ads, final NativeAdConfig.DefaultAdConfig schedule) {
        if (ads.isEmpty()) {
            return;
        }
        if (wrappedAdapter.getItemCount() <= schedule.offset) {
            this.pendingRun = new Runnable() {
                @Override
                public void run() {
                    placeAds(ads, schedule);
                }
            };
            return;
        }
        pendingAds = ads;
        currentSchedule = schedule;
        adsByPosition.clear();
        adTypes.clear();
        // The first ad goes at schedule offset plus startOffset; with offset 2 and startOffset 1
        // that is row 3. The loop stops once the position reaches the wrapped adapter's item
        // count.
        int position = schedule.offset + startOffset;
        Random random = new Random(seed);
        int index = 0;
        int lastPosition = 0;
        // Spread the ads at random intervals, starting over with the first ad when repeating
        while (position < wrappedAdapter.getItemCount()) {
            adsByPosition.put(position, ads.get(index++));
            // view type of ad rows
            adTypes.put(position, 682497392);
            lastPosition = position;
            position += AdUtils.randomInRange(random.nextDouble(), 0.0, 1.0, schedule.interval, schedule.secondaryInterval);
            // Once every ad has been used, repeat starts again at the first one; otherwise
            // placement stops, so two ads without repeat give at most two rows.
            if (index < ads.size()) {
                continue;
            }
            if (schedule.repeat) {
                index = 0;
                continue;
            }
            break;
        }
        // Drop the last ad to keep an even number of ads
        if (evenAdCount && adsByPosition.size() % 2 != 0) {
            adsByPosition.remove(lastPosition);
            adTypes.removeAt(adTypes.indexOfKey(lastPosition));
        }
        // Offsets must be current before the diff, because building the new item list reads them.
        refreshOffsets();
        dispatchChanges();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Only the first attach loads the list; a later attach keeps the current items, so no
        // change reaches the RecyclerView unannounced.
        if (!attached) {
            refreshOffsets();
            items = diffHelper.getItems();
            attached = true;
        }
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Ad rows ignore payloads and take the full bind.
        if (!((AdKey) items.get(position)).isAd) {
            wrappedAdapter.onBindViewHolder(holder, toInnerPosition(position), payloads);
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type of ad rows
        if (viewType == 682497392) {
            // The inflater is created once and reused for every ad row.
            if (inflater == null) {
                if (cloneInflater) {
                    inflater = LayoutInflater.from(parent.getContext());
                } else {
                    inflater = LayoutInflater.from(parent.getContext()).cloneInContext(parent.getContext());
                    // Inflates the ad image as AdImageView
                    inflater.setFactory2(new LayoutInflater.Factory2() {
                        @Override
                        public View onCreateView(String name, Context context, AttributeSet attrs) {
                            return null;
                        }

                        @Override
                        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                            if (ImageView.class.getSimpleName().equals(name)) {
                                // Reads android:id from each ImageView; only the one with
                                // native_ad_image is replaced, and returning null leaves every
                                // other view to normal inflation.
                                TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.id});
                                int id = a.getResourceId(0, -1);
                                a.recycle();
                                if (id == R.id.native_ad_image) {
                                    return new AdImageView(context, attrs);
                                }
                            }
                            return null;
                        }
                    });
                }
            }
            View itemView = inflater.inflate(layoutId, parent, false);
            if (layoutParams != null) {
                // The given params are copied into a new LinearLayout.LayoutParams for each
                // inflated ad row.
                itemView.setLayoutParams(new LinearLayout.LayoutParams(layoutParams));
            }
            return new NativeAdViewHolder(itemView);
        }
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
        wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // Ad holders belong to this adapter and get the default handling; other holders go to the
        // wrapped adapter so its own logic runs.
        if (holder instanceof NativeAdViewHolder) {
            return super.onFailedToRecycleView(holder);
        } else {
            return wrappedAdapter.onFailedToRecycleView(holder);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof NativeAdViewHolder)) {
            wrappedAdapter.onViewAttachedToWindow(holder);
        } else {
            super.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof NativeAdViewHolder)) {
            wrappedAdapter.onViewDetachedFromWindow(holder);
        } else {
            super.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof NativeAdViewHolder)) {
            wrappedAdapter.onViewRecycled(holder);
        } else {
            super.onViewRecycled(holder);
        }
    }

    /**
     * Returns false whenever ads are disabled, whatever adsByPosition holds; otherwise it scans
     * the keys for an exact match.
     */
    public boolean isAdPosition(int position) {
        if (!adsEnabled) {
            return false;
        }
        for (int i = 0; i < adsByPosition.size(); i++) {
            if (adsByPosition.keyAt(i) == position) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
    }

    /**
     * Item ids always come from AdKey entries, so turning stable ids off is refused.
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        if (!hasStableIds) {
            throw new RuntimeException("RecyclerViewInjectorAdapter has always stable ids and it can't be changed");
        }
        super.setHasStableIds(hasStableIds);
    }

    /**
     * Does nothing while detached or with ads disabled. For a LinearLayoutManager, the visible
     * range is widened by one row each side and clamped; rows 4..9 visible out of 20 give 3..10.
     */
    void onAdChanged(final String packageName) {
        if (!adsEnabled || recyclerView == null) {
            return;
        }
        AdLog.debug("notifyAdChange " + packageName);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int first = 0, last = getItemCount() - 1;
        if (manager instanceof LinearLayoutManager) {
            first = ((LinearLayoutManager) manager).findFirstVisibleItemPosition() - 1;
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition() + 1;
            first = Math.max(0, first);
            last = Math.min(getItemCount() - 1, last);
        }
        for (int i = 0; i < adsByPosition.size(); i++) {
            // Every ad row whose image matches the argument is redrawn, so an ad placed several
            // times is redrawn at each row.
            if (adsByPosition.valueAt(i).imageUrl.equals(packageName)) {
                notifyAdItemChanged(adsByPosition.keyAt(i), first, last);
                AdLog.debug("notifyItemChanged " + packageName + " " + adsByPosition.keyAt(i));
            }
        }
        if (pendingUpdate != null && pendingUpdate.second.imageUrl.equals(packageName)) {
            AdLog.debug("pendingNextApp set " + pendingUpdate.first);
            adsByPosition.put(pendingUpdate.first, pendingUpdate.second);
            notifyAdItemChanged(pendingUpdate.first, first, last);
            pendingUpdate = null;
        }
    }

    /**
     * Redraws the whole row at the position; the visible range arguments do not change what is
     * notified.
     */
    void notifyAdItemChanged(int position, int firstVisiblePosition, int lastVisiblePosition) {
        notifyItemChanged(position);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
    }

    /**
     * The wrapped adapter's observer is registered before any ids exist. The data sources given to
     * AdItemProvider and OffsetCalculator read the live fields, so later changes to adsByPosition
     * and adTypes appear on the next rebuild. Loading starts last, once every helper is set,
     * because it hands this adapter to the manager.
     */
    private RecyclerViewAdAdapter(RecyclerView.Adapter adapter, Activity activity, int layoutId) {
        this.wrappedAdapter = adapter;
        this.layoutId = layoutId;
        this.activity = activity;
        seed = new Random().nextLong();
        setHasStableIds(true);
        adapter.registerAdapterDataObserver(new AdapterObserver());
        if (!adapter.hasStableIds()) {
            resetStableIds();
        }
        diffHelper = new AdItemProvider(new AdItemProvider.AdDataSource() {
            @Override
            public int getCount() {
                return wrappedAdapter.getItemCount();
            }

            @Override
            public int getItemValue(int position) {
                return wrappedAdapter.getItemViewType(position);
            }

            @Override
            public boolean isAdSlot(int index) {
                return adsByPosition.get(index) != null;
            }

            @Override
            public int getAdSlotCount(int position) {
                return offsetFor(adCountOffsets, position);
            }

            @Override
            public long getItemKey(int position) {
                return wrappedAdapter.hasStableIds() ? wrappedAdapter.getItemId(position) : stableIds.get(position);
            }

            @Override
            public int getAdSlotValue(int position) {
                return adTypes.get(position);
            }

            @Override
            public int getTotalCount() {
                return adsByPosition.size();
            }

            @Override
            public int getSlotValue(int index) {
                return adTypes.valueAt(index);
            }
        }, new AdItemProvider.AdState() {
            @Override
            public boolean isAllMode() {
                return fullyLoaded;
            }

            @Override
            public boolean isActive() {
                return adsEnabled;
            }

            @Override
            public boolean isOffsetMode() {
                return keepAlive;
            }
        });
        adPlacer = new OffsetCalculator(new OffsetCalculator.BitSource() {
            @Override
            public boolean isSet(int index) {
                return adsByPosition.get(index) != null;
            }

            @Override
            public int valueAt(int i) {
                return adsByPosition.keyAt(i);
            }

            @Override
            public int size() {
                return adsByPosition.size();
            }
        });
        diffCallback = new AdDiffCallback();
        adLoader = NativeAdManager.getInstance(activity);
        adLoader.loadAd(activity, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Recycled holders may have been set to GONE by the hidden-ad branch, so visibility is
        // restored before every bind.
        holder.itemView.setVisibility(View.VISIBLE);
        if (!((AdKey) items.get(position)).isAd) {
            wrappedAdapter.onBindViewHolder(holder, toInnerPosition(position));
        } else {
            NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
            if (hideAds) {
                holder.itemView.setVisibility(View.GONE);
            } else {
                adHolder.bind(this, adsByPosition.get(position), adLoader, adsActive);
            }
        }
    }

    /**
     * Returns the position unchanged when ads are disabled; otherwise it adds the outerOffsets
     * entry, the inverse direction of toInnerPosition.
     */
    public int toOuterPosition(int position) {
        if (!adsEnabled) {
            return position;
        }
        return position + offsetFor(outerOffsets, position);
    }
}
