// Stand-in for Play In-App Review (com.google.android.play:review), which is not served here: only the members the app calls.
// There is no Play Store to talk to, so the review flow fails and the app's own fallback opens the store page.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        return Task.failed(new IllegalStateException("No Play Store in this build"));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Task.failed(new IllegalStateException("No Play Store in this build"));
    }
}
