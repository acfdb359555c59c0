/*
 * Receives lists through onBreak and onFinally and exposes a BillingManager through getDataSource.
 */
package com.zaldelia.google.presenter;

import com.zaldelia.google.bilinig2.BillingManager;

import java.util.List;

public interface ListCallback {
    void onBreak(List list);

    void onFinally(List list);

    BillingManager getDataSource();
}
