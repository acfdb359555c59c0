/*
 * Declares a callback that receives a float progress value, plus a static helper method with an
 * empty body.
 */
package com.zaldelia.lib.ui.view.fabutton;

public interface FabProgressListener {
    void onProgress(float progress);

    abstract class Helper {
        public static void notifyProgress(FabProgressListener listener, float progress) {
        }
    }
}
