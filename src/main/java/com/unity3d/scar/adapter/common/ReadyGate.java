package com.unity3d.scar.adapter.common;

/*
 * Runs the pending action once every lock() has been matched by unlock().
 */
public class ReadyGate {
    private int pendingCount = 0;

    private Runnable pendingAction;

    private void runIfReady() {
        // A count at or below zero counts as ready. The action is not cleared, so each such check
        // runs it again.
        if (pendingCount <= 0 && pendingAction != null) {
            pendingAction.run();
        }
    }

    public synchronized void lock() {
        ++pendingCount;
    }

    public synchronized void runWhenReady(Runnable action) {
        pendingAction = action;
        runIfReady();
    }

    public synchronized void unlock() {
        --pendingCount;
        runIfReady();
    }
}
