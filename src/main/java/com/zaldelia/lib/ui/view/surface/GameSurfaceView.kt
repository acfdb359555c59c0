/*
 * Provides a transparent TextureView that draws frames continuously on its own thread instead of
 * on request. start runs on attach and on focus gain: it sets running and spawns a render thread
 * unless a frame is already being drawn. run loops drawOnce while running is true. stop runs on
 * detach and on focus loss: it clears running, so the loop exits after its current frame and posts
 * MSG_UPDATE to the main-looper handler. running is shared between the main and render threads,
 * and a drawContent failure also clears it.
 */
package com.zaldelia.lib.ui.view.surface

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.TextureView
import java.util.concurrent.atomic.AtomicInteger

abstract class GameSurfaceView(context: Context, attrs: AttributeSet?) : TextureView(context, attrs, 0), TextureView.SurfaceTextureListener, Runnable {
    companion object {
        const val MSG_UPDATE = 10001
    }
    private inner class RenderHandler() : android.os.Handler(android.os.Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            super.handleMessage(msg)
            if (msg.what == MSG_UPDATE) {
                // onTick fires only when the view is detached. A loop that ends through focus loss
                // or a draw failure while attached posts the message, but paused is false, so no
                // tick follows.
                if (paused) {
                    onTick()
                }
            }
        }
    }

    private var paused: Boolean = true
    /**
     * Volatile because the main thread writes this flag and the render thread reads it every loop.
     */
    @Volatile
    private var running: Boolean = false
    /**
     * Holds 1 while a frame is being drawn and 0 otherwise.
     */
    private val renderCount = AtomicInteger()
    private val handler = RenderHandler()

    private fun init() {
        this.isOpaque = false
        this.surfaceTextureListener = this
    }
    private fun sendMessage(what: Int) {
        handler.sendEmptyMessage(what)
    }
    private fun drawOnce() {
        var canvas: Canvas? = null
        try {
            canvas = lockCanvas(null)
            if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                drawContent(canvas)
            }
        } catch (e: Exception) {
            android.util.Log.e("GameSurfaceView", "drawContent failed", e)
            // Clearing running ends the loop after this frame, and the loop then posts MSG_UPDATE.
            running = false
        } finally {
            canvas?.let {
                unlockCanvasAndPost(it)
            }
        }
    }

    abstract fun drawContent(canvas: android.graphics.Canvas)
    open fun onTick() {
    }
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        paused = false
        start()
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        paused = true
        stop()
    }
    override fun onSurfaceTextureAvailable(surfaceTexture: android.graphics.SurfaceTexture, width: Int, height: Int) {
        surfaceTexture.setDefaultBufferSize(width, height)
    }
    override fun onSurfaceTextureSizeChanged(surfaceTexture: android.graphics.SurfaceTexture, width: Int, height: Int) {
    }
    override fun onSurfaceTextureDestroyed(surfaceTexture: android.graphics.SurfaceTexture): Boolean {
        return true
    }
    override fun onSurfaceTextureUpdated(surfaceTexture: android.graphics.SurfaceTexture) {
    }
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) start()
        else stop()
    }
    private fun start() {
        if (running.not()) {
            running = true
            // Example: stop and then start while a frame is drawing. The count is 1, so no thread
            // is spawned, and the existing loop continues because running is true again.
            if (renderCount.get() == 0) {
                Thread(this).start()
            }
        }
    }
    private fun stop() {
        this.running = false
    }
    override fun setBackgroundDrawable(drawable: Drawable?) {
        if (Build.VERSION.SDK_INT < 24 && drawable != null) super.setBackgroundDrawable(drawable)
    }

    // Draws frames continuously while running; notifies the main thread once stopped.
    override fun run() {
        while (true) {
            if (running && renderCount.get() == 0) {
                renderCount.incrementAndGet()
                drawOnce()
                renderCount.decrementAndGet()
            } else {
                // Returns silently when still running but another thread is mid-frame, leaving
                // that thread to continue drawing.
                if (!running) {
                    sendMessage(MSG_UPDATE)
                }
                return
            }
        }
    }

    init {
        init()
    }
}
