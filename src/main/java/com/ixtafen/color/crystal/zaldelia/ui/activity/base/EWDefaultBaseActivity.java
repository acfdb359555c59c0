/*
 * Base screen that reports back presses, pauses and resumes to the Analytics tracker, each after
 * the superclass handler has run; a resume is recorded together with a page show.
 */
package com.ixtafen.color.crystal.zaldelia.ui.activity.base;

import com.zaldelia.lib.ui.activity.BaseActivity;

import app.ads3.Analytics;

public abstract class EWDefaultBaseActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Analytics.INSTANCE.trackClose();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.INSTANCE.trackPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.INSTANCE.trackResume();
        Analytics.INSTANCE.trackPageShow();
    }
}
