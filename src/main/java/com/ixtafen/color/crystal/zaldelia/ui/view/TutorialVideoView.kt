/*
 * Plays a bundled tutorial clip in a small square overlay, drawing it through a TextureView. The
 * player is prepared synchronously at construction, and any load or playback failure clears
 * videoAvailable, which makes show() do nothing. show() makes the overlay visible and then either
 * registers for the surface callback or, if a surface already exists, primes the first frame.
 * After a short delay, replay() restarts from zero and hides the keep-out view. Completion hides
 * the overlay, shows the keep-out view again and notifies the listener.
 */
package com.ixtafen.color.crystal.zaldelia.ui.view

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import android.view.View

import app.util.LogUtils
import app.util.ScreenUtils

import com.ixtafen.color.crystal.zaldelia.R

import kotlin.math.min

class TutorialVideoView(
    context: Context,
    rootView: View,
    private val completionListener: CompletionListener
) : TextureView.SurfaceTextureListener, MediaPlayer.OnCompletionListener {
    /**
     * The visibility of this overlay is the one "showing" flag that show, replay, completion, the
     * error path and releaseIfHidden all test.
     */
    private val topVideoView: View = rootView.findViewById(R.id.vs_top_video)!!
    private val textureView: TextureView
    private val mediaPlayer = MediaPlayer()
    /**
     * Shown whenever playback is not running, and hidden only once replay() has started the
     * player.
     */
    private val keepOutView: View
    /**
     * Once this is false, show() ignores calls, and nothing here sets it back to true.
     */
    private var videoAvailable = true
    /**
     * True before the first surface arrives and again after it is destroyed, so show() knows
     * whether to wait for onSurfaceTextureAvailable.
     */
    private var surfaceReleased = true
    /**
     * Wraps the current SurfaceTexture and is released whenever it is replaced, destroyed or the
     * player is released.
     */
    private var videoSurface: Surface? = null

    init {
        topVideoView.visibility = View.GONE
        textureView = rootView.findViewById(R.id.texture_view)!!
        textureView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        keepOutView = rootView.findViewById(R.id.view_keep_out)!!
        // Returning true marks the error as handled, so MediaPlayer does not also invoke the
        // completion callback. If the overlay is visible, it is hidden and the caller is told the
        // tutorial finished, so the flow continues as if the clip had ended.
        mediaPlayer.setOnErrorListener { _: MediaPlayer?, what: Int, extra: Int ->
            LogUtils.logError(
                "setOnErrorListener",
                what,
                extra
            )
            videoAvailable = false
            if (topVideoView.visibility == View.VISIBLE) {
                topVideoView.visibility = View.GONE
                completionListener.onTutorialFinished()
            }
            true
        }
        try {
            // The raw resource is read as an offset and length within the package file, and the
            // descriptor is closed in finally whether or not prepare succeeds.
            val fd = context.resources.openRawResourceFd(R.raw.tutorial_3)
            if (fd != null) {
                try {
                    mediaPlayer.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
                    // Blocks the constructing thread until the player is ready, and a failure
                    // lands in the catch below.
                    mediaPlayer.prepare()
                } finally {
                    fd.close()
                }
            } else {
                videoAvailable = false
                topVideoView.visibility = View.GONE
            }
        } catch (e: Exception) {
            videoAvailable = false
            topVideoView.visibility = View.GONE
        }

        mediaPlayer.setScreenOnWhilePlaying(true)
        val videoContainer = rootView.findViewById<View>(R.id.rl_video)!!
        // The container is sized only after its first real layout, through SquareResizeListener.
        videoContainer.addOnLayoutChangeListener(SquareResizeListener(videoContainer))
    }

    // Once laid out, makes the view square: a third of the smaller screen side, capped at 160dp (large screens) or 120dp.
    class SquareResizeListener(private val targetView: View) : View.OnLayoutChangeListener {

        override fun onLayoutChange(
            view: View?,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int,
        ) {
            // A zero size means the view is not laid out yet, so the listener stays attached until
            // a later pass. For example, on a 1080x2340 screen a third of 1080 is 360; if dpToPx
            // gives 315 for 120dp, the side is capped at 315.
            if (targetView.width > 0 && targetView.height > 0) {
                val baseSize = min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
                val thirdOfSide = baseSize / 3f
                val maxVideoSize = ScreenUtils.dpToPx(
                    if (ScreenUtils.isLargeScreen()) {
                        160f
                    } else {
                        120f
                    }
                )
                var newSize = thirdOfSide
                if (thirdOfSide > maxVideoSize) {
                    newSize = maxVideoSize
                }

                val layoutParams = targetView.layoutParams
                layoutParams.width = newSize.toInt()
                // Copies the already truncated width so both sides are the same integer.
                layoutParams.height = layoutParams.width
                targetView.layoutParams = layoutParams

                // Detaches itself, because setting layout params triggers another layout that
                // would otherwise resize again.
                targetView.removeOnLayoutChangeListener(this)
            }
        }
    }

    // Starts and pauses at once to render the first frame, then plays from the start after a short delay.
    private fun showFirstFrame() {
        mediaPlayer.start()
        mediaPlayer.pause()
        // replay() runs after 400 ms and checks visibility itself, since the overlay may be hidden
        // by then.
        topVideoView.postDelayed({ replay() }, 400)
    }

    private fun replay() {
        if (topVideoView.visibility != View.VISIBLE) return
        // This is registered again on every play because onCompletion clears it.
        mediaPlayer.setOnCompletionListener(this)
        try {
            // Seeking to 0 restarts the clip even after a completed or paused run, and a failed
            // start disables the video entirely.
            mediaPlayer.seekTo(0)
            mediaPlayer.start()
            keepOutView.visibility = View.GONE
        } catch (e: Exception) {
            videoAvailable = false
            topVideoView.visibility = View.GONE
        }
    }

    private fun releasePlayer() {
        // The listener is cleared first so that no later surface callback primes the player after
        // it is released.
        textureView.surfaceTextureListener = null
        mediaPlayer.setOnPreparedListener(null)
        mediaPlayer.setOnCompletionListener(null)
        mediaPlayer.stop()
        mediaPlayer.reset()
        mediaPlayer.release()
        videoSurface?.release()
        videoSurface = null
    }

    fun show() {
        if (videoAvailable && topVideoView.visibility != View.VISIBLE) {
            topVideoView.visibility = View.VISIBLE

            // If the surface is gone, onSurfaceTextureAvailable will prime the first frame;
            // otherwise it can be primed right away.
            if (surfaceReleased) {
                textureView.surfaceTextureListener = this
            } else {
                showFirstFrame()
            }
        }
    }

    fun isShowing(): Boolean {
        return topVideoView.visibility == View.VISIBLE
    }

    /**
     * Returns true only when it actually released the player, which happens only while the overlay
     * is hidden.
     */
    fun releaseIfHidden(): Boolean {
        if (topVideoView.visibility != View.VISIBLE) {
            releasePlayer()
            return true
        }
        return false
    }

    override fun onCompletion(mp: MediaPlayer?) {
        mediaPlayer.setOnCompletionListener(null)
        onPlaybackCompleted()
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        surfaceReleased = false
        // The new Surface is attached before the old one is released, so the player never holds a
        // released surface.
        val newSurface = Surface(surface)
        mediaPlayer.setSurface(newSurface)
        videoSurface?.release()
        videoSurface = newSurface
        showFirstFrame()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        surfaceReleased = true
        // Returning true lets the TextureView release the SurfaceTexture, and clearing the
        // listener makes the next show() register again.
        textureView.surfaceTextureListener = null
        videoSurface?.release()
        videoSurface = null
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    /**
     * Public, so callers can end the tutorial early. The pause keeps the position, and replay()'s
     * seekTo(0) restarts from the start.
     */
    fun onPlaybackCompleted() {
        if (topVideoView.visibility == View.VISIBLE) {
            topVideoView.visibility = View.GONE
            keepOutView.visibility = View.VISIBLE
            mediaPlayer.pause()
            completionListener.onTutorialFinished()
        }
    }

    interface CompletionListener {
        fun onTutorialFinished()
    }
}
