/*
 * Plays a bundled raw video in a TextureView inside a container that starts hidden, and tells a
 * listener when it closes. The player is prepared once during construction; any load or playback
 * error clears isLoadSuccess, which turns show() into a no-op. show() makes the container visible
 * and either waits for the texture surface through the SurfaceTextureListener callbacks or, if a
 * surface is already attached, plays at once. Playback ends through completion or dismiss(), both
 * of which hide the container and pause the player. destroy() releases the player only while the
 * container is hidden.
 */
package com.ixtafen.color.crystal.zaldelia.ui.view

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import android.view.View
import com.ixtafen.color.crystal.zaldelia.R
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.ScreenUtils

class ZoomVideoView(context: Context,
                    rootView: View,
                    private val mListener: OnZoomVideoDismissListener) : TextureView.SurfaceTextureListener, MediaPlayer.OnCompletionListener {

    private lateinit var mViewZoomRoot: View
    private lateinit var mTextureView: TextureView
    private val mMediaPlayer = MediaPlayer()
    /**
     * True while no surface is attached to the player, so show() must wait for
     * onSurfaceTextureAvailable; false once one is attached.
     */
    private var isTextureSurface = false
    private var isLoadSuccess = false
    /**
     * Cover over the texture that hides it until playback starts, and is restored on dismiss.
     */
    private lateinit var mViewKeepOut: View

    init {
        mViewZoomRoot = rootView.findViewById(R.id.vs_top_video)
        isTextureSurface = true
        isLoadSuccess = true
        mViewZoomRoot.visibility = View.GONE
        mTextureView = rootView.findViewById(R.id.texture_view)
        mTextureView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        mViewKeepOut = rootView.findViewById(R.id.view_keep_out)
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        mMediaPlayer.setOnErrorListener { mp, what, extra ->
            LogUtils.err("setOnErrorListener", what, extra)
            isLoadSuccess = false
            true
        }
        try {
            val fd = context.resources.openRawResourceFd(R.raw.tutorial_3)
            if (fd != null) {
                mMediaPlayer.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
                // Prepares synchronously on the constructing thread, so the player is ready before
                // any show().
                mMediaPlayer.prepare()
                fd.close()
            } else {
                isLoadSuccess = false
                mViewZoomRoot.visibility = View.GONE
            }
        } catch (e: Exception) {
            isLoadSuccess = false
            mViewZoomRoot.visibility = View.GONE
        }
        mMediaPlayer.setScreenOnWhilePlaying(true)
        val rlVideo = rootView.findViewById<View>(R.id.rl_video)
        // Sizes the video square once to a third of the smaller screen side, capped by a dp limit
        rlVideo.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int,
                                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // Waits for a real layout. Example: a 1080x1920 screen gives 360; on a phone at
                // density 2.75 the cap is 330, so the square is 330.
                if (rlVideo.width > 0 && rlVideo.height > 0) {
                    var size = Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) / 3f
                    val maxSize = ScreenUtils.dip2px(if (ScreenUtils.isPad()) 160f else 120f)
                    if (size > maxSize) {
                        size = maxSize.toFloat()
                    }
                    val lp = rlVideo.layoutParams
                    lp.height = size.toInt()
                    lp.width = lp.height
                    rlVideo.layoutParams = lp
                    // Runs only once, because assigning the layout params triggers another layout
                    // pass.
                    rlVideo.removeOnLayoutChangeListener(this)
                }
            }
        })
    }

    private fun play() {
        // Start and pause at once so the first frame is ready before the delayed playback
        mMediaPlayer.start()
        mMediaPlayer.pause()
        mViewZoomRoot.postDelayed({
            // If the video was dismissed during the 400 ms delay, nothing plays.
            if (mViewZoomRoot.visibility != View.VISIBLE) return@postDelayed
            // Attached only for real playback, and removed again in onCompletion.
            mMediaPlayer.setOnCompletionListener(this@ZoomVideoView)
            try {
                // Each showing restarts the video from the beginning.
                mMediaPlayer.seekTo(0)
                mMediaPlayer.start()
                mViewKeepOut.visibility = View.GONE
            } catch (e: Exception) {
                isLoadSuccess = false
                mViewZoomRoot.visibility = View.GONE
            }
        }, 400)
    }

    fun destroy(): Boolean {
        // Returns false while the video is showing and leaves the player untouched, so the caller
        // has to dismiss first.
        if (mViewZoomRoot.visibility != View.VISIBLE) {
            releasePlayer()
            return true
        }
        return false
    }

    private fun releasePlayer() {
        // Detached first so a later surface callback cannot reach the released player.
        mTextureView.surfaceTextureListener = null
        mMediaPlayer.setOnPreparedListener(null)
        mMediaPlayer.setOnCompletionListener(null)
        mMediaPlayer.stop()
        mMediaPlayer.reset()
        mMediaPlayer.release()
    }

    fun dismiss() {
        // Acts only while the container is visible, so the listener is told once for each showing.
        if (mViewZoomRoot.visibility == View.VISIBLE) {
            mViewZoomRoot.visibility = View.GONE
            mViewKeepOut.visibility = View.VISIBLE
            mMediaPlayer.pause()
            mListener.onZoomVideoDismiss()
        }
    }

    override fun onCompletion(mp: MediaPlayer?) {
        mMediaPlayer.setOnCompletionListener(null)
        dismiss()
    }

    fun isShowing(): Boolean {
        return mViewZoomRoot.visibility == View.VISIBLE
    }

    fun show() {
        // Repeated calls while the video is visible do nothing.
        if (isLoadSuccess && mViewZoomRoot.visibility != View.VISIBLE) {
            mViewZoomRoot.visibility = View.VISIBLE
            if (isTextureSurface) {
                mTextureView.surfaceTextureListener = this
            } else {
                play()
            }
        }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // Later showings reuse this surface and call play() directly.
        isTextureSurface = false
        mMediaPlayer.setSurface(Surface(surface))
        play()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // Returning true lets TextureView release the SurfaceTexture; the flag makes the next
        // show() wait for a new surface.
        isTextureSurface = true
        mTextureView.surfaceTextureListener = null
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

    }

    interface OnZoomVideoDismissListener {
        fun onZoomVideoDismiss()
    }
}
