/*
 * Provides a transparent TextureView base whose frames are drawn off the main thread when
 * requested. requestDraw limits redraw postings to the main-looper FrameHandler. The handler
 * records the time and asks the shared SurfaceViewRegistry to redraw this view's key. The registry
 * then runs drawFrame on its executor, which clears the canvas and calls the subclass's
 * drawContent. The view registers on attach and on gaining window focus, and unregisters on detach
 * and on losing focus, so requests made while it is unregistered are dropped by the registry.
 */
package com.zaldelia.lib.ui.view.surface

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.TextureView
import java.util.UUID

abstract class BaseSurfaceView(context: Context, attributeSet: AttributeSet?) : TextureView(context, attributeSet, 0), TextureView.SurfaceTextureListener {
    private inner class FrameHandler() : android.os.Handler(android.os.Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_REDRAW -> {
                    // The time is stamped when the message is handled on the main thread, before
                    // the frame is drawn, so requestDraw's interval is measured from dispatch
                    // rather than from completion.
                    lastDrawTime =
                        System.currentTimeMillis()
                    SurfaceViewRegistry.getInstance()
                        .redraw(viewKey)
                }
                MSG_CALLBACK -> {
                    lastDrawTime =
                        System.currentTimeMillis()
                    SurfaceViewRegistry.getInstance().runThenRedraw(viewKey, callback!!)
                }
            }
        }
    }

    /**
     * A random key per instance, so a false result from register means this same view is already
     * registered.
     */
    private val viewKey: String = UUID.randomUUID().toString()
    private var lastDrawTime: Long = 0
    private var callback: Runnable? = null
    private var drawEnabled = true
    private val handler: FrameHandler = FrameHandler()
    private fun init() {
        // Non-opaque, so the pixels drawFrame leaves transparent show the content beneath the
        // view.
        this.isOpaque = false
        this.surfaceTextureListener = this
    }
    private fun scheduleMessage(what: Int, delay: Long) {
        if (handler.hasMessages(what).not()) {
            handler.removeMessages(what)
        }
        if (delay == 0L) {
            handler.sendEmptyMessage(what)
        } else {
            handler.sendEmptyMessageDelayed(what, delay)
        }
    }
    abstract fun drawContent(canvas: Canvas?)
    /**
     * drawFrame can be called from executor threads, so locking on the view keeps two threads from
     * holding the canvas at once.
     */
    @Synchronized
    fun drawFrame() {
        var canvas: Canvas? = null
        try {
            canvas = lockCanvas(null)
            if (canvas != null) {
                // Clearing to transparent makes each frame start empty rather than drawing over
                // the previous frame's pixels.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                drawContent(canvas)
            }
        } catch (e: Exception) {
        } finally {
            // The canvas is posted only if lockCanvas returned one, and this still happens when
            // drawContent throws.
            if (canvas != null) {
                unlockCanvasAndPost(canvas)
            }
        }
    }
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // register returns false if the key is already present, for example after focus was
        // gained, so only the first registration triggers a draw.
        if (SurfaceViewRegistry.getInstance().register(viewKey, this)) {
            requestDraw()
        }
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SurfaceViewRegistry.getInstance().unregister(viewKey)
    }
    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        // Sizes the buffer to the view's width and height before the first draw.
        surfaceTexture.setDefaultBufferSize(width, height)
        requestDraw()
    }
    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        requestDraw()
    }
    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true
    }
    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
    }
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            if (SurfaceViewRegistry.getInstance().register(viewKey, this)) {
                requestDraw()
            }
        } else {
            SurfaceViewRegistry.getInstance().unregister(viewKey)
        }
    }
    override fun setBackgroundDrawable(drawable: Drawable?) {
        // On API 24 and later, and for a null drawable, the call is ignored and nothing reaches
        // the superclass.
        if (Build.VERSION.SDK_INT < 24 && drawable != null) super.setBackgroundDrawable(drawable)
    }
    fun requestDraw() {
        // When drawing is disabled, requests are dropped rather than queued.
        if (drawEnabled) {
            // A draw 20 ms ago posts immediately. A draw 5 ms ago posts with an 11 ms delay.
            val interval = System.currentTimeMillis() - lastDrawTime
            if (interval > 16) scheduleMessage(MSG_REDRAW, 0)
            else scheduleMessage(MSG_REDRAW, 16 - interval)
        }
    }

    companion object {
        /**
         * Message codes that let FrameHandler tell a plain redraw apart from a run-then-redraw.
         */
        private const val MSG_REDRAW = 10001
        private const val MSG_CALLBACK = 10002
    }

    init {
        // This block comes after all property initializers, so handler and viewKey already exist
        // when the listener is attached.
        init()
    }
}
