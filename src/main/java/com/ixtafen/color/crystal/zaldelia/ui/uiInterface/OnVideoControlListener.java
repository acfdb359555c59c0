/*
 * Hooks to set a repeat count, play and pause, plus a getter that returns a listener of this same
 * type.
 */
package com.ixtafen.color.crystal.zaldelia.ui.uiInterface;

public interface OnVideoControlListener {
    /**
     * 设置循环播放次数
     */
    void setRepeatCount(int repeatCount);

    OnVideoControlListener getOnVideoControl();

    void onVideoPlay();

    void onVideoPause();

}
