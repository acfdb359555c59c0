/*
 * Base ad activity that forwards back, pause and resume events to the shared AdHelper instance,
 * each after the superclass handler has run, and refreshes the store channel on every resume.
 */
package com.ixtafen.color.crystal.zaldelia.ui.activity.base;

import com.ixtafen.color.crystal.zaldelia.helper.AdHelper;
import com.zaldelia.lib.ad.ui.EWBaseAdActivity;

public abstract class EWAdActivity extends EWBaseAdActivity {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AdHelper.instance.onBack();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdHelper.instance.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdHelper.instance.onResumeYf();
        AdHelper.instance.updateStoreChannel();
    }
}
