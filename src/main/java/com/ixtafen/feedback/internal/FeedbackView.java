/*
 * Page contract: root view, a layout id used to skip re-inflation, and refresh after reasons load.
 */
package com.ixtafen.feedback.internal;

import android.view.View;

public interface FeedbackView {
    View getView();
    
    int getLayoutId();
    
    void refresh();
}
