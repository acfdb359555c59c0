/*
 * Keeps an ArrayList of distinct non-null items, and add silently ignores null and anything equal
 * to an item already stored.
 */
package app.collections;

import java.util.ArrayList;

public abstract class UniqueItemList {
    protected final ArrayList items;

    public UniqueItemList() {
        items = new ArrayList();
    }

    public void add(Object item) {
        if (item == null) {
            return;
        }
        // The contains check and the insert share one lock on the list, so two threads cannot both
        // add the same item.
        synchronized (this.items) {
            if (this.items.contains(item)) {
                return;
            }
            this.items.add(item);
            return;
        }
    }
}
