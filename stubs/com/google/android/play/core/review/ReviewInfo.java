// Stand-in for Play In-App Review (com.google.android.play:review), which is not served here: only the members the app calls.
package com.google.android.play.core.review;

public final class ReviewInfo {
}
