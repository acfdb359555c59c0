/*
 * Turns received and total byte counts into a fraction for onProgress; a total of -1, for an
 * unknown length, marks every update completed.
 */
package com.ixtafen.service.core;

abstract class ProgressCallback {

    public Object userData = null;
    public long reportedValue = 0;

    protected ProgressCallback() {
    }

    public abstract void onProgress(float progress, boolean completed);

    public void update(Object obj, long total, long current) {
        float progress = (float) current / total;
        boolean completed = (total == current) | (total == -1);
        onProgress(progress, completed);
    }
}
