/*
 * Posts runnables to the main looper's queue, using zero delay for runOnMainThread; posting always
 * enqueues, so tasks never run inline.
 */
package com.unity3d.scar.adapter.common;

import android.os.Handler;
import android.os.Looper;

public abstract class MainThread {
    public static void runOnMainThread(Runnable action) {
        runOnMainThreadDelayed(action, 0L);
    }

    public static void runOnMainThreadDelayed(Runnable action, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(action, delay);
    }
}
