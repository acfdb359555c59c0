/*
 * Callback that receives the Canvas to draw one frame on.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui.draw;

import android.graphics.Canvas;

public interface OnFrameRateListener {
    void onFrameDraw(Canvas canvas);
}
