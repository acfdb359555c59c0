/*
 * Receives lists in three groups, the last with an index, and exposes a BillingManager through
 * getDataSource.
 */
package com.zaldelia.google.presenter;

import com.zaldelia.google.bilinig2.BillingManager;

import java.util.List;

public interface PagedListCallback {
    void onConstItems(List list);

    void onNativeItems(List list);

    void onNewItems(int index, List list);

    BillingManager getDataSource();
}
