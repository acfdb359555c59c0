/*
 * Starts the Play in-app review flow for an activity and falls back when that flow cannot
 * complete. requestReview asks the review manager for ReviewInfo, and its completion callback
 * launches the review flow. An unsuccessful request or an unsuccessful flow both lead to
 * RateFallback.showFallback.
 */
package com.ixtafen.dialog.rate;

import android.app.Activity;

import com.ixtafen.lib.log.IxtafenLog;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

abstract class ReviewLauncher {

    public static void requestReview(final Activity activity) {
        // Guards against the tasks library being absent at runtime; in that case only an error is
        // logged and no fallback is shown.
        if(RateFallback.isClassAvailable("com.google.android.gms.tasks.Task")) {
            final ReviewManager manager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> handleReviewInfo(manager, activity, task));
        } else {
            IxtafenLog.e("评分发起失败:class not find com.google.android.gms.tasks.Task");
        }
    }

    private static void handleReviewInfo(ReviewManager manager, Activity activity, Task<ReviewInfo> request) {
        if(request.isSuccessful()) {
            ReviewInfo reviewInfo = request.getResult();
            Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
            flow.addOnCompleteListener(task -> fallbackIfFailed(activity, task));
            // A failure is logged here and also reaches fallbackIfFailed through the completion
            // listener above, so it is both logged and sent to the fallback.
            flow.addOnFailureListener(e -> logReviewError(activity, e));
        } else {
            RateFallback.showFallback(activity);
        }
    }

    private static void fallbackIfFailed(Activity activity, com.google.android.gms.tasks.Task<Void> task) {
        if (!task.isSuccessful()) {
            RateFallback.showFallback(activity);
        }
    }

    private static void logReviewError(Activity activity, Exception e) {
        IxtafenLog.e("评分发起失败:" + e);
    }
}
