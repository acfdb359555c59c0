/*
 * Plays the game's looping background track through one MediaPlayer and three short click sounds
 * through a SoundPool, shared app-wide as one lazily built instance. The constructor prepares both
 * players synchronously and records whether the track loaded; playBgm and stopBgm check that flag,
 * and short sounds play only after the pool reports a load. destroy releases both players, and the
 * lazy instance is not rebuilt afterwards.
 */
package com.ixtafen.color.crystal.zaldelia.music

import android.content.res.AssetFileDescriptor
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool

import com.ixtafen.color.crystal.zaldelia.MainApplication
import com.ixtafen.color.crystal.zaldelia.R
import app.util.LogUtils

/**
 * 音乐播放控制器
 */
class MusicControl private constructor() {

    companion object {
        /**
         * 同时最大播放声音数
         */
        private const val MAX_STREAMS = 1

        /**
         * Keys into mSoundIds; they are local keys, not the IDs that SoundPool returns.
         */
        private const val SOUND_POLY_KEY = 2

        private const val SOUND_OPEN_KEY = 0

        private const val SOUND_CLOSE_KEY = 1

        val instance: MusicControl by lazy { MusicControl() }
    }

    private val mSoundIds = HashMap<Int, Int>()
    private val mSoundPool: SoundPool
    private val mBGMPlayer: MediaPlayer = MediaPlayer()
    /**
     * Starts true and is cleared if opening or preparing the track fails, which turns playBgm and
     * stopBgm into no-ops.
     */
    private var isLoadedBgm = true

    /**
     * Set on the first load-complete callback from the pool, whichever of the three sounds it
     * reports.
     */
    private var isLoaded: Boolean = false

    init {
        mBGMPlayer.setVolume(0.5f, 0.5f)
        mBGMPlayer.setOnErrorListener { mp, what, extra ->
            LogUtils.logError("mp", what, extra)
            return@setOnErrorListener false
        }
        var fd: AssetFileDescriptor? = null
        try {
            fd =
                MainApplication.getAppContext().resources.openRawResourceFd(R.raw.m_bgm)
            if (fd != null) {
                mBGMPlayer.setDataSource(
                    fd.fileDescriptor,
                    fd.startOffset,
                    fd.length
                )
                mBGMPlayer.prepare()
                fd.close()
            } else {
                isLoadedBgm = false
            }
        } catch (e: Exception) {
            isLoadedBgm = false
            // Closes the descriptor here when setDataSource or prepare threw, because the close on
            // the success path was skipped.
            fd?.close()
        }
        mBGMPlayer.isLooping = true
        val attrs = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
            .build()
        mSoundPool = SoundPool.Builder()
            .setMaxStreams(MAX_STREAMS)
            .setAudioAttributes(attrs)
            .build()
        // value 加上 flag 流的优先级, 该值忽略
        val context = MainApplication.getAppContext()
        mSoundIds[SOUND_OPEN_KEY] = mSoundPool.load(context, R.raw.m_click_open, 1)
        mSoundIds[SOUND_CLOSE_KEY] = mSoundPool.load(context, R.raw.m_click_close, 1)
        mSoundIds[SOUND_POLY_KEY] = mSoundPool.load(context, R.raw.m_poly, 1)
        mSoundPool.setOnLoadCompleteListener { _, _, _ -> isLoaded = true }
    }

    private fun playShortSound(soundId: Int) {
        if (isLoaded) {
            // Full left and right volume, priority 1, loop 0 so the sound plays once, and normal
            // rate 1.
            mSoundPool.play(soundId, 1f, 1f, 1, 0, 1f)
        }
    }

    /**
     * Releases both players and empties mSoundIds; the instance keeps the released objects, so
     * playOpen, playClose and playPoly throw on their !! lookup afterwards.
     */
    fun destroy() {
        mBGMPlayer.stop()
        mBGMPlayer.reset()
        mBGMPlayer.release()
        mSoundPool.release()
        mSoundIds.clear()
    }

    fun playBgm() {
        if (isLoadedBgm && !mBGMPlayer.isPlaying) {
            mBGMPlayer.start()
        }
    }

    fun playClose() {
        playShortSound(mSoundIds[SOUND_CLOSE_KEY]!!)
    }

    fun playOpen() {
        playShortSound(mSoundIds[SOUND_OPEN_KEY]!!)
    }

    fun playPoly() {
        playShortSound(mSoundIds[SOUND_POLY_KEY]!!)
    }


    fun stopBgm() {
        if (isLoadedBgm && mBGMPlayer.isPlaying) {
            // Pauses rather than stops, so a later playBgm resumes from the same point without
            // preparing again.
            mBGMPlayer.pause()
        }
    }

}
