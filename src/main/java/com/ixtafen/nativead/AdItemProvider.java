/*
 * Builds the ordered list of `AdKey` entries for a list that mixes content items with ad slots.
 * `getItems` picks one strategy from the current `AdState` and runs it against the shared
 * `AdDataSource`. Data-source positions become item keys, built with `AdKey.ofItem`, or ad keys,
 * built with `AdKey.ofAd`. The list is rebuilt from the data source on every call.
 */
package com.ixtafen.nativead;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class AdItemProvider {
    private AdState adState;
    private AdDataSource dataSource;

    private ItemStrategy pairedStrategy = new PairedStrategy();
    private ItemStrategy allStrategy = new AllStrategy();
    private ItemStrategy emptyStrategy = new EmptyStrategy();
    private ItemStrategy interleaveStrategy = new InterleaveStrategy();
    private ItemStrategy offsetStrategy = new OffsetStrategy();

    AdItemProvider(AdDataSource dataSource, AdState adState){
        this.dataSource = dataSource;
        this.adState = adState;
    }

    private interface ItemStrategy{
        List load();
    }

    interface AdState {
        boolean isActive();
        boolean isAllMode();
        boolean isOffsetMode();
    }

    interface AdDataSource {
        boolean isAdSlot(int position);
        int getSlotValue(int position);
        int getAdSlotValue(int offset);
        int getAdSlotCount(int count);
        int getTotalCount();
        int getCount();
        long getItemKey(int position);
        int getItemValue(int position);
    }

    /**
     * Inactive gives content items only. Active with no content gives every slot as an ad in all
     * mode, or an empty list otherwise. Active with content interleaves ads, and in offset mode
     * extra ads are also appended after the interleaved list.
     */
    private ItemStrategy selectStrategy(){
        ItemStrategy strategy;
        if(adState.isActive()){
            if(dataSource.getCount() == 0){
                if(adState.isAllMode()){
                    strategy = allStrategy;
                }else{
                    strategy = emptyStrategy;
                }
            }else if(adState.isOffsetMode()){
                strategy = offsetStrategy;
            }else{
                strategy = interleaveStrategy;
            }
        }else{
            strategy = pairedStrategy;
        }
        return strategy;
    }

    List getItems(){
        return selectStrategy().load();
    }

    private class PairedStrategy implements ItemStrategy {
        @Override
        public List load() {
            List items = new ArrayList(dataSource.getCount());
            for (int i = 0; i < dataSource.getCount(); i++) {
                items.add(AdKey.ofItem(dataSource.getItemValue(i), dataSource.getItemKey(i)));
            }
            return items;
        }
    }

    private class AllStrategy implements ItemStrategy {
        @Override
        public List load() {
            // Each position from 0 to `getTotalCount() - 1` becomes an ad key built from
            // `getSlotValue`.
            List items = new ArrayList(dataSource.getTotalCount());
            for (int i = 0; i < dataSource.getTotalCount(); i++) {
                items.add(AdKey.ofAd(dataSource.getSlotValue(i)));
            }
            return items;
        }
    }

    private class EmptyStrategy implements ItemStrategy {
        @Override
        public List load() {
            return Collections.emptyList();
        }
    }

    private class InterleaveStrategy implements ItemStrategy {
        @Override
        public List load() {
            int count = dataSource.getCount();
            // Example: 3 items and `getAdSlotCount(3)` = 2 gives 5 positions, and `isAdSlot`
            // decides which of them hold ads.
            int total = dataSource.getAdSlotCount(count) + count;
            List items = new ArrayList(total);
            int index = 0;
            for (int i = 0; i < total; i++) {
                if (dataSource.isAdSlot(i)) {
                    items.add(AdKey.ofAd(dataSource.getAdSlotValue(i)));
                } else {
                    // `index` counts content items used so far and only moves forward when a
                    // non-ad position is filled.
                    if (index >= dataSource.getCount()) {
                        break;
                    }
                    try {
                        items.add(AdKey.ofItem(dataSource.getItemValue(index), dataSource.getItemKey(index)));
                        // The loop stops right after the last content item, so any later positions
                        // that `isAdSlot` marks as ads are never added here.
                        if (++index >= count) break;
                    } catch (Exception e) {
                        // A failing item lookup ends the build early, and the entries added so far
                        // are returned.
                        e.printStackTrace();
                        break;
                    }
                }
            }
            return items;
        }
    }

    private class OffsetStrategy implements ItemStrategy {
        private InterleaveStrategy helper = new InterleaveStrategy();
        @Override
        public List load() {
            List items = helper.load();
            // Appends the ads past the interleaved ones. Example: `getAdSlotCount(count)` = 2 and
            // `getTotalCount()` = 4 append ad keys for slots 2 and 3.
            for (int i = dataSource.getAdSlotCount(dataSource.getCount()); i < dataSource.getTotalCount(); i++) {
                items.add(AdKey.ofAd(dataSource.getSlotValue(i)));
            }
            return items;
        }
    }
}
