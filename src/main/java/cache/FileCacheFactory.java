/*
 * Holds a list of cache entries and filters it against the packages installed on the device.
 * addItem copies entries in, skipping installed packages and marking the first one added. When
 * enabled, prepare drops installed packages, sorts by descending priority and reports whether
 * anything is left. expandItems then builds a list that repeats the entries.
 */
package cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileCacheFactory {
    public boolean enabled;
    public int offset = 3;
    public int cdTime = 60;
    public int threshold = 2;
    public long delayMs = 3000;
    public int repeatCount = 3;
    public List<CacheEntry> items = new ArrayList<>();
    public String label;

    /**
     * Arguments are swapped to give descending order: priorities 1 and 5 sort as 5, 1, and because
     * the sort is stable, ties keep insertion order.
     */
    private static int compareByPriority(CacheEntry e1, CacheEntry e2) {
        return Integer.compare(e2.priority, e1.priority);
    }

    private Boolean isInstalled(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public List<CacheEntry> expandItems(Context context) {
        if (items == null || items.isEmpty()) return new ArrayList<>();
        List<CacheEntry> list = new ArrayList<>();
        // Two entries with repeatCount 3 give six references, A,B,A,B,A,B; a single entry is added
        // once.
        if (items.size() > 1) {
            for (int i = 0; i < repeatCount; i++) {
                list.addAll(items);
            }
        } else {
            list.addAll(items);
        }
        // The returned list holds these same objects, so this clears first on its elements as
        // well.
        for (CacheEntry item : items) {
            item.first = false;
        }
        return list;
    }

    public void removeInstalled(Context context) {
        if (items == null || items.isEmpty()) return;
        // Iterates a copy, then refills items in place, so the same list object keeps the
        // filtered, sorted result.
        List<CacheEntry> list = new ArrayList<>(items);
        List<CacheEntry> installed = new ArrayList<>();
        for (CacheEntry item : list) {
            // Only entries whose package is not installed are kept.
            if (!isInstalled(context, item.packageName)) {
                installed.add(item);
            }
        }
        Collections.sort(installed, FileCacheFactory::compareByPriority);
        items.clear();
        items.addAll(installed);
    }

    public void addItem(Context context, CacheEntry item) {
        if (isInstalled(context, item.packageName)) return;
        // Stores a copy, so later changes to the caller's object do not reach the list.
        CacheEntry entry = new CacheEntry().copyFrom(item);
        entry.first = items.isEmpty();
        items.add(entry);
    }

    public boolean prepare(Context context) {
        if (!enabled) return false;
        removeInstalled(context);
        return items != null && !items.isEmpty();
    }

    public void updatePriority(CacheEntry item) {
        if (items != null && !items.isEmpty()) {
            for (CacheEntry itemEntry : items) {
                // Every entry sharing the package name takes the new priority; the list is not
                // re-sorted here.
                if (itemEntry.packageName.equals(item.packageName)) itemEntry.priority = item.priority;
            }
        }
    }

    public String getLabel() {
        return label;
    }
}
