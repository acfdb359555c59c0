package com.ixtafen.feedback.internal;

/**
 * What FeedbackReporter's weak page reference holds, read through getNavigator. No feedback page
 * implements it and nothing sets that reference, so getNavigator answers null.
 */
interface Navigator {
}
