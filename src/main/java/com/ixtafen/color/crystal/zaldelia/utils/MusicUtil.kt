/*
 * Plays background music and sound effects only when the stored on/off settings allow it, and
 * forwards each request to the shared MusicControl instance. The background music can also be
 * stopped after a delay, so that a call made soon afterwards can cancel the stop.
 */
package com.ixtafen.color.crystal.zaldelia.utils

import android.os.Handler
import com.ixtafen.color.crystal.zaldelia.config.SPConfig
import com.ixtafen.color.crystal.zaldelia.music.MusicControl

object MusicUtil {

    /**
     * Created without a looper argument, so it posts to the looper of the thread that first
     * initializes this object.
     */
    private val mHandlerBase = Handler()

    //关闭音乐循环
    private val mStopMusicRunnable = Runnable { this.stopBGM() }

    /**
     * 播放音乐
     */
    fun playBgm() {
        val isOpen = SPConfig.IS_OPEN_MUSIC.value<Boolean>()
        if (isOpen) {
            MusicControl.instance.playBgm()
        }
    }

    /**
     * 停止背景音乐
     */
    fun stopBGM() {
        MusicControl.instance.stopBgm()
    }

    fun postStopBgm() {
        // Stops the music 800 ms later. removeStopBgm can cancel this only because both methods
        // use the same Runnable instance.
        mHandlerBase.postDelayed(mStopMusicRunnable, 800)
    }

    fun removeStopBgm() {
        mHandlerBase.removeCallbacks(mStopMusicRunnable)
    }

    fun playOpen() {
        val isOpen = SPConfig.IS_OPEN_SOUND.value<Boolean>()
        if (isOpen) {
            MusicControl.instance.playOpen()
        }
    }

    fun playClose() {
        val isOpen = SPConfig.IS_OPEN_SOUND.value<Boolean>()
        if (isOpen) {
            MusicControl.instance.playClose()
        }
    }

    fun playPoly() {
        val isOpen = SPConfig.IS_OPEN_SOUND.value<Boolean>()
        if (isOpen) {
            MusicControl.instance.playPoly()
        }
    }

    fun playPolyReset() {
        val isOpen = SPConfig.IS_OPEN_SOUND.value<Boolean>()
        if (isOpen) {
            MusicControl.instance.playClose()
        }
    }

}
