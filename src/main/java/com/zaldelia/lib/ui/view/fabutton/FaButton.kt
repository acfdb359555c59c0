/*
 * Draws a pressable button with a shadow band underneath it, a face that slides down into the
 * shadow while pressed, a touch ripple, centred text and/or an image, and an optional diagonal
 * flash sweep. Touch events go through onPressEvent into animatePress and startRipple, whose
 * animators write pressProgress, rippleScale and rippleAlpha and post a redraw; onDraw then reads
 * those fields through drawButton. The flash follows progress values delivered to onProgress once
 * updateFlashRegistration has added the button to FaButtonTicker on attach. Size comes from
 * measureContent, which combines the layout dimensions read in init with the text bounds, the
 * drawable size and the padding.
 */
package com.zaldelia.lib.ui.view.fabutton

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.zaldelia.lib.ui.R

import app.ui.listener.EmptyAnimatorListener
import app.graphics2.TextBaselineUtils

import kotlin.math.max
import kotlin.math.min

/**
 * Button drawn with a shadow layer, a press offset, a touch ripple and an optional flash sweep.
 */
class FaButton(context: Context, attr: AttributeSet?) : View(context, attr, 0), FabProgressListener {

    /**
     * Invokes [callback] when the animation ends.
     */
    private class AnimatorEndCallback(private val callback: (() -> Unit)?) : EmptyAnimatorListener() {

        /**
         * ValueAnimator also calls onAnimationEnd when it is cancelled, which is why startRipple
         * removes the old listeners before it calls cancel.
         */
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            this.callback?.invoke()
        }
    }

    /**
     * Drawing with SRC_IN keeps source pixels only where the destination already has alpha, so
     * both compositing helpers use this one mode to clip the ripple and the flash to the button
     * face.
     */
    private val srcInMode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    private val buttonPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val ripplePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private var buttonColor: Int
    private var shadowColor: Int
    /**
     * Sets the height of the shadow band and the distance the face travels when pressed; it is
     * also taken off the face height and off the automatic radius.
     */
    private var maxPadding: Float
    private var pressDuration: Long
    private var pressColor: Int
    /**
     * 0 means released and 1 means fully pressed; the face and its content are shifted down by
     * pressProgress * maxPadding.
     */
    private var pressProgress: Float = 0f
    private var pressAnimator: ValueAnimator? = null
    /**
     * Set by an accepted down event and cleared on release; while it is true, onProgress holds
     * flashProgress at 0.
     */
    private var pressed: Boolean = false
    /**
     * The ripple centre, in view coordinates, taken from the down event.
     */
    private var touchX: Float = 0f
    private var touchY: Float = 0f
    /**
     * Written by onWindowFocusChanged; while it is false, onProgress suppresses the flash.
     */
    private var windowFocused: Boolean = false
    private var rippleAnimator: ValueAnimator? = null
    /**
     * Multiplier from 0 to 1 for the ripple radius; any value above 0 makes drawButton draw the
     * ripple and skip the flash. It returns to 0 only when fadeOutRipple finishes.
     */
    private var rippleScale: Float = 0f
    /**
     * Ripple opacity from 0 to 1, scaled to 0–255 in drawButton.
     */
    private var rippleAlpha: Float = 0f
    private var autoRadius: Boolean
    private var fallbackRadius: Float
    /**
     * Position of the sweep from 0 to 1; the stripe is drawn only while the value is strictly
     * between them.
     */
    private var flashProgress: Float = 0f
    private var playFlash: Boolean
    private var canClick: Boolean
    private var flashColor: Int
    private var text: String
    private var textColor: Int
    private var textSize: Float
    private var textBold: Boolean
    /**
     * Content is drawn only when this is "0"; any other value leaves the face without text or
     * image.
     */
    private var gravity: String
    private val textBounds: Rect = Rect()
    private var drawableBitmap: Bitmap? = null
    /**
     * 0 means no drawable; a non-zero id also makes measureContent include the drawable's minimum
     * size.
     */
    private var drawableId: Int
    private var drawablePadding: Float
    /**
     * Holds the raw layout value: a pixel size, MATCH_PARENT (-1) or WRAP_CONTENT (-2). These
     * values choose the measureContent branch.
     */
    private var layoutWidth: Int
    private var layoutHeight: Int

    /**
     * The face spans the full width and is height - maxPadding tall, shifted by the press offset.
     * With height 100 and maxPadding 6, a released face covers 0..94 and a fully pressed one
     * covers 6..100, on top of the shadow.
     */
    private fun drawRoundRect(canvas: Canvas, paint: Paint, color: Int) {
        val radius: Float = getRadius()
        paint.color = color
        val left = 0f
        val top: Float = pressProgress * maxPadding
        val right: Float = width.toFloat()
        val bottom: Float = pressProgress * maxPadding + (height - maxPadding)
        canvas.drawRoundRect(RectF(left, top, right, bottom), radius, radius, paint)
    }

    /**
     * Draw Button Separately
     */
    private fun drawButton(canvas: Canvas) {
        // Shadow
        drawBackground(canvas, buttonPaint, shadowColor)
        // Background
        drawRoundRect(canvas, buttonPaint, buttonColor)

        // Ripple
        val isRippling = rippleScale > 0f
        // Layers are drawn in order: shadow, face, clipped ripple, content, then the flash.
        // Because the content comes after the ripple, the text stays readable over it.
        if (isRippling) {
            val rippleBitmap = getRippleBitmap()
            if (null != rippleBitmap) {
                // ripplePaint is shared between frames, so its alpha goes back to opaque after the
                // ripple bitmap is drawn.
                ripplePaint.alpha = (rippleAlpha * 255).toInt()
                canvas.drawBitmap(rippleBitmap, 0f, 0f, ripplePaint)
                ripplePaint.alpha = 255
            }
        }

        // Text
        drawText(canvas, textPaint)

        // Flash
        if (!isRippling && flashProgress > 0f && flashProgress < 1f) {
            // The flash is suppressed while any ripple is showing, so the two effects never
            // overlap.
            val flashBitmap = getFlashBitmap()
            if (null != flashBitmap) {
                canvas.drawBitmap(flashBitmap, 0f, 0f, null)
            }
        }
    }

    /**
     * Draw Text Separately
     */
    private fun drawText(canvas: Canvas, paint: Paint) {
        paint.textSize = textSize
        paint.color = textColor
        paint.isFakeBoldText = textBold

        // drawText sets size, colour and boldness on every frame before it hands off here.
        if ("0" == gravity) {
            drawContent(canvas, paint)
        }
    }

    /**
     * Handle Click Event
     */
    fun onPressEvent(pressed: Boolean, event: MotionEvent) {
        // A down event is ignored when canClick is false, and pressed then stays false, so the
        // matching release is ignored too.
        if (pressed) {
            if (this.canClick) {
                this.pressed = true
                this.touchX = event.x
                this.touchY = event.y
                this.animatePress(true)
                // The ripple grows from 0 over 500 ms while the finger is held.
                this.startRipple(0f, 500L, null)
            }
        } else {
            // This guard skips releases whose down was not accepted, and a second release after a
            // cancel.
            if (!this.pressed) {
                return
            }
            this.pressed = false
            this.animatePress(false)

            // If the finger lifts before the ripple is full, it finishes from its current scale
            // within 80 ms and only then fades; a full ripple fades at once.
            if (rippleScale < 1f) {
                this.startRipple(rippleScale, 80L) { fadeOutRipple() }
            } else {
                this.fadeOutRipple()
            }
        }
    }

    /**
     * Fade out click ripple
     */
    private fun fadeOutRipple() {
        // With no press colour no ripple was started, and an alpha of 0 means nothing is visible,
        // so there is nothing to fade.
        if (pressColor == 0 || rippleAlpha == 0f) {
            return
        }
        ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 80L
            interpolator = DecelerateInterpolator()
            addUpdateListener { animator ->
                rippleAlpha = animator.animatedValue as Float
                invalidateView()
            }
            addListener(object : EmptyAnimatorListener() {

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Clearing the scale once the fade finishes is what stops drawButton drawing
                    // the ripple and lets the flash show again.
                    rippleScale = 0f
                }
            })
        }.start()
    }

    /**
     * Initialize the parameters of [Paint]
     */
    private fun initPaints() {
        this.buttonPaint.strokeCap = Paint.Cap.ROUND
        this.buttonPaint.color = buttonColor
        this.buttonPaint.style = Paint.Style.FILL

        this.textPaint.strokeCap = Paint.Cap.ROUND
        this.textPaint.isFakeBoldText = textBold
        // CENTER alignment makes the x passed to drawText the horizontal centre of the text, which
        // drawContent relies on.
        this.textPaint.textAlign = Paint.Align.CENTER
    }

    /**
     * Draws [drawableBitmap] and/or [text] centred on the button face.
     */
    private fun drawContent(canvas: Canvas, paint: Paint) {
        val bitmap = this.drawableBitmap

        // The image and text are centred together as one row. For example, width 200, bitmap 24,
        // drawablePadding 8 and text 64 give a row 96 wide, startX 52, and a text centre of
        // 52+24+8+32 = 116.
        if (bitmap != null && text.isNotEmpty()) { // draw image and text
            paint.getTextBounds(text, 0, text.length, textBounds)
            // draw image first
            val textWidth = bitmap.width + drawablePadding + textBounds.width()
            val startX = (width - textWidth) / 2
            val top = pressProgress * maxPadding + (height - maxPadding - bitmap.height) / 2
            canvas.drawBitmap(bitmap, startX, top, null)
            // then the text
            val textStartX = startX + bitmap.width + drawablePadding + textBounds.width() / 2f
            // The centre of the face moves with the press: with height 60 and maxPadding 6 it is
            // 27 when released and 33 when fully pressed. The helper's result is used as the
            // drawText y.
            val item: Float = pressProgress * maxPadding + (height - maxPadding) / 2
            // vertical centre of the button face
            val y: Float = TextBaselineUtils.getTextBaseline(paint, item)
            canvas.drawText(text, textStartX, y, paint)
        } else if (bitmap != null) { // only draw image
            // The image is centred horizontally and vertically within the face area of height -
            // maxPadding.
            val left = (width - bitmap.width) / 2f
            val top = pressProgress * maxPadding + (height - maxPadding - bitmap.height) / 2f
            canvas.drawBitmap(bitmap, left, top, null)
        } else if (text.isNotEmpty()) {
            paint.getTextBounds(text, 0, text.length, textBounds)
            // Because the text paint is centre-aligned, this works out to width / 2.
            val middleX = (width - textBounds.width()) / 2f + (textBounds.width() / 2f)
            val item: Float =
                pressProgress * maxPadding + (height - maxPadding) / 2 // vertical centre of the button face
            val y = TextBaselineUtils.getTextBaseline(paint, item)
            canvas.drawText(text, middleX, y, paint)
        }
    }

    /**
     * Draws the slanted flash stripe at [flashProgress].
     */
    private fun drawSlash(canvas: Canvas, paint: Paint, color: Int) {
        // The stripe is a parallelogram one quarter of the width wide that travels from just off
        // the left edge to fully past the right edge. With width 200, slash is 50 and start is
        // 250; at progress 0.5 the top runs 125..175 and the bottom 75..125, and at progress 1 the
        // stripe lies beyond x = 200.
        val slash: Float = width / 4f
        val start: Float = width + slash
        val clippedSlash = Path().apply {
            moveTo(flashProgress * start, pressProgress * maxPadding)
            lineTo(flashProgress * start + slash, pressProgress * maxPadding)
            lineTo(flashProgress * start, pressProgress * maxPadding + (height - maxPadding))
            lineTo(flashProgress * start - slash, pressProgress * maxPadding + (height - maxPadding))
            close()
        }
        paint.color = color
        canvas.drawPath(clippedSlash, paint)
    }

    /**
     * Draw the background of [FaButton]
     */
    private fun drawBackground(canvas: Canvas, paint: Paint, color: Int) {
        // The shadow stays fixed from maxPadding to the bottom whatever the press state, so the
        // face covers it fully only when pressed.
        paint.color = color
        val radius: Float = this.getRadius()
        val left = 0f
        val top: Float = maxPadding
        val right: Float = width.toFloat()
        val bottom: Float = height.toFloat()
        canvas.drawRoundRect(
            RectF(left, top, right, bottom), radius, radius, paint
        )
    }

    /**
     * Draw the background ripple of [FaButton]
     */
    private fun getRippleBitmap(): Bitmap? {
        // Each call allocates three bitmaps the size of the view and returns a new one each frame.
        // It returns null before the view has a size.
        if (width > 0 && height > 0) {
            val buttonPaint = Paint(this.buttonPaint)
            val buttonBitmap =
                Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
            // This draws the face shape as a mask; its colour does not reach the result, because
            // SRC_IN keeps the source colour wherever the mask has alpha.
            drawRoundRect(Canvas(buttonBitmap), buttonPaint, 0xffff0000.toInt())

            val rippleBitmap =
                Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)

            val rippleCanvas = Canvas(rippleBitmap)
            buttonPaint.color = pressColor
            // The radius is the largest of four distances from the touch point, times rippleScale.
            // With width 200, height 60, maxPadding 6 and a touch at (50, 20), the terms are 50
            // and max(150, 34) = 150, so a full ripple has radius 150.
            val radius = max(
                max(touchX, touchY),
                max(width - touchX, height - maxPadding - touchY)
            ) * rippleScale
            rippleCanvas.drawCircle(touchX, touchY, radius, buttonPaint)

            val resultBitmap =
                Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
            val resultCanvas = Canvas(resultBitmap)

            val srcPaint = Paint(this.buttonPaint)
            resultCanvas.save()
            // The mask goes into the empty result first, and the circle is then drawn over it with
            // SRC_IN, so only the part of the circle that lies on the face survives.
            resultCanvas.drawBitmap(buttonBitmap, 0f, 0f, srcPaint)
            srcPaint.xfermode = srcInMode
            resultCanvas.drawBitmap(rippleBitmap, 0f, 0f, srcPaint)
            resultCanvas.restore()

            srcPaint.xfermode = null

            buttonBitmap.recycle()
            rippleBitmap.recycle()

            return resultBitmap
        }

        return null
    }

    /**
     * Corner radius: half the shorter side minus [maxPadding] when [autoRadius] is set, else [fallbackRadius].
     */
    private fun getRadius(): Float {
        if (this.autoRadius) {
            // For example, width 200, height 60 and maxPadding 6 give (60 - 6) / 2 = 27, a pill
            // shape on the face.
            return (min(width.toFloat(), height.toFloat()) - maxPadding) / 2f
        } else {
            return fallbackRadius
        }
    }

    /**
     * Simulation of light flashing
     */
    private fun getFlashBitmap(): Bitmap? {
        // This follows the same mask-and-SRC_IN steps as getRippleBitmap, so the stripe in
        // flashColor shows only on the face.
        if (width > 0 && height > 0) {
            val buttonPaint = Paint(this.buttonPaint)
            val buttonBitmap =
                Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
            drawRoundRect(Canvas(buttonBitmap), buttonPaint, 0xffff0000.toInt())

            val slashBitmap =
                Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
            drawSlash(Canvas(slashBitmap), buttonPaint, flashColor)

            val resultBitmap =
                Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)

            val resultCanvas = Canvas(resultBitmap)

            val srcPaint = Paint(this.buttonPaint)
            resultCanvas.save()
            resultCanvas.drawBitmap(buttonBitmap, 0f, 0f, srcPaint)
            srcPaint.xfermode = srcInMode
            resultCanvas.drawBitmap(slashBitmap, 0f, 0f, srcPaint)
            resultCanvas.restore()

            srcPaint.xfermode = null

            buttonBitmap.recycle()
            slashBitmap.recycle()

            return resultBitmap
        } else {
            return null
        }
    }

    // animate methods

    /**
     * Ripple function
     * @param from            from ripple scale
     * @param duration        duration of the ripple
     * @param endRunnable     called when the ripple animation ends
     */
    private fun startRipple(from: Float, duration: Long, endRunnable: (() -> Unit)?) {
        // When pressColor is 0 the ripple never starts, rippleScale stays 0, and the flash is
        // never held back by a ripple.
        if (pressColor == 0) {
            return
        }
        rippleAlpha = 1f
        // The listeners are removed before cancelling so that the old animator's end callback,
        // such as a pending fadeOutRipple, does not run when it is replaced.
        rippleAnimator?.removeAllListeners()
        rippleAnimator?.removeAllUpdateListeners()
        rippleAnimator?.cancel()
        rippleAnimator = ValueAnimator.ofFloat(from, 1f)
        rippleAnimator?.duration = duration
        rippleAnimator?.interpolator = DecelerateInterpolator()
        rippleAnimator?.addUpdateListener { animation ->
            // set rippleScale.
            this.rippleScale = animation.animatedValue as Float
            invalidateView()
        }
        rippleAnimator?.addListener(AnimatorEndCallback(endRunnable))
        rippleAnimator?.start()
    }

    /**
     * Animates [pressProgress] towards the pressed or released state.
     */
    private fun animatePress(pressed: Boolean) {
        // Nothing is animated when there is no travel, or when the progress already sits at the
        // target (1 for a press, 0 for a release).
        if (maxPadding != 0f && (!pressed || pressProgress != 1f) && (pressed || pressProgress != 0f)) {
            pressAnimator?.cancel()
            pressAnimator?.removeAllUpdateListeners()
            pressAnimator =
                ValueAnimator.ofFloat(pressProgress, if (pressed) 1f else 0f).apply {
                    duration = pressDuration
                    interpolator = DecelerateInterpolator()
                    addUpdateListener {
                        // Progress 0 ~ 1
                        pressProgress = it.animatedValue as Float

                        invalidateView()
                    }
                }
            pressAnimator?.start()
        }
    }

    /**
     * Computes the size from the layout dimensions, the text and the drawable.
     *
     * @param forceRefresh when true only the size is returned; otherwise the layout params are updated as well.
     */
    private fun measureContent(forceRefresh: Boolean): IntArray {
        val styleText = this.text

        this.textPaint.textSize = textSize
        this.textPaint.isFakeBoldText = textBold

        var textWidth = 0f
        var textHeight = 0f

        when {
            // Fixed sizes and MATCH_PARENT, in any mix, are taken over directly. A WRAP_CONTENT
            // side goes to the wrap branches.
            layoutWidth > 0 && layoutHeight > 0 -> { // fixed height and width.
                textWidth = this.layoutWidth.toFloat()
                textHeight = this.layoutHeight.toFloat()
            }
            layoutWidth != ViewGroup.LayoutParams.WRAP_CONTENT
                    && layoutHeight != ViewGroup.LayoutParams.WRAP_CONTENT -> { // full or fixed width and height
                textWidth = this.layoutWidth.toFloat()
                textHeight = this.layoutHeight.toFloat()
            }
            layoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT
                    && layoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT -> { // auto width and height
                // With both sides wrapping, the size is the text plus drawable plus padding. For
                // example, a drawable of 24×24, drawablePadding 8, text bounds 64×12 and 10 of
                // padding on each side give 24+8+64+20 = 116 wide and max(12, 24)+20 = 44 high.
                this.textPaint.getTextBounds(styleText, 0, styleText.length, this.textBounds)
                when {
                    drawableId != 0 && styleText.isNotEmpty() -> { // have image(drawableId) and text
                        val drawable = ContextCompat.getDrawable(this.context, drawableId)
                        if (null != drawable) {
                            textWidth += drawable.minimumWidth + drawablePadding
                            textHeight += drawable.minimumHeight
                        }

                        textWidth += (this.textBounds.width() + paddingLeft + paddingRight)
                        textHeight = (max(this.textBounds.height().toFloat(), textHeight)
                                + paddingTop + paddingBottom)
                    }
                    drawableId != 0 -> { // for image(drawableId)
                        val drawable =
                            ContextCompat.getDrawable(this.context, drawableId)

                        if (null != drawable) {
                            textWidth += (drawable.minimumWidth + paddingLeft + paddingRight)
                            textHeight += (drawable.minimumHeight + paddingTop + paddingBottom)
                        }
                    }
                    styleText.isNotEmpty() -> { // only have text
                        textWidth += (this.textBounds.width() + paddingLeft + paddingRight)
                        textHeight += (this.textBounds.height() + paddingTop + paddingBottom)
                    }
                    else -> { // no image and text.
                        // default 0
                    }
                }
            }
            // The height is taken from the layout as given, which may be -1 for MATCH_PARENT;
            // onMeasure replaces a negative size with the parent's spec size.
            layoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT -> { // auto width, given height
                textHeight = this.layoutHeight.toFloat()
                this.textPaint.getTextBounds(styleText, 0, styleText.length, this.textBounds)
                when {
                    drawableId != 0 && styleText.isNotEmpty() -> { // have image(drawableId) and text
                        val drawable =
                            ContextCompat.getDrawable(this.context, drawableId)

                        if (null != drawable) {
                            textWidth += drawable.minimumWidth + drawablePadding
                        }

                        textWidth += (this.textBounds.width() + paddingLeft + paddingRight)
                    }
                    drawableId != 0 -> { // only have image(drawableId)
                        val drawable =
                            ContextCompat.getDrawable(this.context, drawableId)

                        if (null != drawable) {
                            textWidth += (drawable.minimumWidth + paddingLeft + paddingRight)
                        }
                    }
                    styleText.isNotEmpty() -> { // only have text
                        textWidth += (this.textBounds.width() + paddingLeft + paddingRight)
                    }
                    else -> {
                        // default 0
                    }
                }
            }
            // This is the mirror of the wrap-width branch: the width is taken as given and only
            // the height is derived.
            layoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT -> { // auto height, given width
                textWidth = this.layoutWidth.toFloat()
                this.textPaint.getTextBounds(styleText, 0, styleText.length, this.textBounds)
                when {
                    drawableId != 0 && styleText.isNotEmpty() -> { // have image(drawableId) and text
                        val drawable =
                            ContextCompat.getDrawable(this.context, drawableId)

                        if (null != drawable) {
                            textHeight += drawable.minimumHeight
                        }

                        // height is the larger of image and text
                        textHeight = max(this.textBounds.height().toFloat(), textHeight) +
                                paddingTop + paddingBottom
                    }
                    drawableId != 0 -> { // for image(drawableId)
                        val drawable =
                            ContextCompat.getDrawable(this.context, drawableId)
                        if (null != drawable) {
                            textHeight += (drawable.minimumHeight + paddingTop + paddingBottom)
                        }
                    }
                    styleText.isNotEmpty() -> { // only have text
                        textHeight += (this.textBounds.height() + paddingTop + paddingBottom)
                    }
                    else -> { // no image and text.
                        // default 0
                    }
                }
            }
        }

        // onMeasure passes true so that measuring never changes the layout params.
        if (forceRefresh) {
            return intArrayOf(textWidth.toInt(), textHeight.toInt())
        }

        var layoutParams = this.layoutParams
        if (null == layoutParams) {
            layoutParams = ViewGroup.LayoutParams(
                this.layoutWidth,
                this.layoutHeight
            )
        }
        // apply the measured size when it changed.
        if (layoutParams.width != textWidth.toInt() ||
            layoutParams.height != textHeight.toInt()
        ) {
            // Assigning layoutParams requests a new layout, which is why it happens only when the
            // size actually changed. layoutWidth and layoutHeight keep their wrap values, so later
            // measures still derive the size.
            layoutParams.width = textWidth.toInt()
            layoutParams.height = textHeight.toInt()
            // request layout and measure.
            this.layoutParams = layoutParams
        }

        return intArrayOf(textWidth.toInt(), textHeight.toInt())
    }

    private fun updateFlashRegistration(attached: Boolean) {
        // The flag is a compile-time true in the companion; if it were false, the button would
        // never register with the ticker.
        if (!enabled) {
            return
        }
        if (attached) {
            // The button joins the ticker only when flashing is on and there is a visible flash
            // colour.
            if (playFlash && flashColor != 0) {
                FaButtonTicker.addListener(this)
            }
        } else {
            // Resetting the progress on removal keeps a stale stripe from being drawn when the
            // button is shown again.
            flashProgress = 0f
            FaButtonTicker.removeListener(this)
        }
    }

    private fun invalidateView() {
        // The redraw is posted for the next animation frame, which is suitable for calls from
        // animator update listeners.
        ViewCompat.postInvalidateOnAnimation(this)
    }

    fun setText(text: String) {
        this.text = text
        // A new text can change the wrapped size, so the size is measured again and pushed into
        // the layout params.
        measureContent(false)
        invalidateView()
    }

    fun setTextColor(textColor: Int) {
        this.textColor = textColor
        invalidateView()
    }

    fun setTextSize(textSize: Float) {
        this.textSize = textSize
        measureContent(false)
        invalidateView()
    }

    fun setButtonColor(buttonColor: Int, shadowColor: Int) {
        this.buttonColor = buttonColor
        this.shadowColor = shadowColor
        invalidateView()
    }

    fun setDrawableId(drawableId: Int) {
        this.drawableId = drawableId
        // The bitmap used for drawing is replaced or cleared to match the new id before the size
        // is measured again.
        this.drawableBitmap = if (0 != drawableId) BitmapFactory.decodeResource(resources, drawableId) else null
        measureContent(false)
        invalidateView()
    }

    fun setMaxPadding(maxPadding: Float) {
        // The size is not measured again; only the drawing offsets and the radius change.
        this.maxPadding = maxPadding
        invalidateView()
    }

    fun setPlayFlash(playFlash: Boolean) {
        this.playFlash = playFlash
        // The new flag is passed as the attach state: true registers with the ticker if flashColor
        // is non-zero, and false unregisters and clears flashProgress.
        updateFlashRegistration(playFlash)
    }

    fun setCanClick(canClick: Boolean) {
        // This only affects later down events; a press already in progress still finishes
        // normally.
        this.canClick = canClick
    }

    fun setFlashColor(flashColor: Int) {
        this.flashColor = flashColor
        // A colour set after attaching registers the button with the ticker, as attaching does.
        if (isAttachedToWindow) {
            updateFlashRegistration(true)
        }
    }

    fun setPress(pressed: Boolean) {
        // The flag is set directly, without animation; while it is true, onProgress suppresses the
        // flash, and a later release will animate as if pressed.
        this.pressed = pressed
    }

    fun setOnRadiusButtonListener(listener: FabCallback?) {}

    /**
     * Reads the attributes set in the layout file.
     */
    private fun readAttributes(attrs: AttributeSet?) {
        // Without attributes, the defaults set in init stay in place.
        if (null == attrs) {
            return
        }
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.FaButton
        )

        // getLayoutDimension returns a pixel size or the MATCH_PARENT and WRAP_CONTENT constants,
        // which measureContent tells apart.
        this.layoutWidth = typedArray.getLayoutDimension(
            R.styleable.FaButton_android_layout_width, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        this.layoutHeight = typedArray.getLayoutDimension(
            R.styleable.FaButton_android_layout_height, ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // When attributes are present the default duration is 100 ms; init's 150 ms applies only
        // when there are no attributes.
        this.pressDuration = typedArray.getInteger(
            R.styleable.FaButton_press_duration, 100
        ).toLong()
        this.maxPadding = typedArray.getDimension(
            R.styleable.FaButton_press_space, 6f
        )
        this.pressColor = typedArray.getColor(
            R.styleable.FaButton_press_color, 0
        )
        this.buttonColor = typedArray.getColor(
            R.styleable.FaButton_button_color, 0xffffffff.toInt()
        )
        this.shadowColor = typedArray.getColor(
            R.styleable.FaButton_button_shadow_color, Color.GRAY
        )
        this.fallbackRadius = typedArray.getDimension(
            R.styleable.FaButton_radius, 0f
        )
        this.autoRadius = typedArray.getBoolean(
            R.styleable.FaButton_auto_radius, true
        )
        this.flashColor = typedArray.getColor(
            R.styleable.FaButton_flash_color, 0
        )
        this.playFlash = typedArray.getBoolean(
            R.styleable.FaButton_play_flash, false
        )
        this.canClick = typedArray.getBoolean(
            R.styleable.FaButton_can_click, true
        )
        this.text = typedArray.getString(R.styleable.FaButton_text) ?: ""
        this.textColor = typedArray.getColor(
            R.styleable.FaButton_text_color, 0xff000000.toInt()
        )
        this.textSize = typedArray.getDimension(
            R.styleable.FaButton_text_size, 10f
        )
        this.textBold = typedArray.getBoolean(
            R.styleable.FaButton_text_bold, false
        )

        this.drawablePadding = typedArray.getDimension(
            R.styleable.FaButton_drawable_Padding, 0f
        )
        this.drawableId = typedArray.getResourceId(
            R.styleable.FaButton_drawable, 0
        )

        // Only the string "0" makes drawText draw content.
        this.gravity = typedArray.getString(R.styleable.FaButton_gravity) ?: "0"

        typedArray.recycle()
    }

    init {
        // Every field is given a default first so the non-null properties are initialised;
        // readAttributes then overrides them from the layout.
        this.pressColor = 0
        this.buttonColor = 0xffffffff.toInt()
        this.shadowColor = Color.GRAY
        this.maxPadding = 6f
        this.pressDuration = 150L
        this.autoRadius = true
        this.fallbackRadius = 0f
        this.playFlash = false
        this.flashColor = 0
        this.canClick = true
        this.text = ""
        this.textColor = 0xff000000.toInt()
        this.textSize = 10f
        this.textBold = false
        this.gravity = "0"
        this.drawableId = 0
        this.drawablePadding = 0f
        this.layoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT
        this.layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT

        readAttributes(attr)

        // The bitmap is decoded here and again in setDrawableId. drawContent draws this bitmap,
        // while measureContent sizes from the drawable's minimum size.
        if (0 != this.drawableId) {
            this.drawableBitmap =
                BitmapFactory.decodeResource(resources, this.drawableId)
        }

        // An empty click listener makes the view clickable.
        this.setOnClickListener {}
        this.initPaints()
        // Each new button is added to the list kept for its Context.
        attachToContext(context, this)
    }

    companion object {

        /**
         * Buttons grouped by the hash code of their [Context].
         */
        private val contextHolders: HashMap<Any?, FaButtonListenerList> = HashMap()

        private val enabled: Boolean = true

        /**
         * Adds [button] to the list kept for [context].
         */
        private fun attachToContext(context: Context, button: FaButton) {
            // The key is the Int hash code of the context, so contexts with equal hash codes share
            // one list.
            var holderList: FaButtonListenerList? = contextHolders[context.hashCode()]
            if (null == holderList) {
                holderList = FaButtonListenerList()
                contextHolders[context.hashCode()] = holderList
            }

            holderList.addListener(button)
        }
    }

    /**
     * While pressed, or while the window lacks focus, the progress is pinned to 0 and no redraw is
     * posted, so the flash does not appear.
     */
    override fun onProgress(progress: Float) {
        super.onProgress(progress)

        if (pressed || !windowFocused) {
            flashProgress = 0f
        } else {
            flashProgress = progress

            invalidateView()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Attaching registers with the ticker only if flashing is enabled with a colour.
        updateFlashRegistration(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Detaching always unregisters and clears the flash progress.
        updateFlashRegistration(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        drawButton(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The size comes from measureContent, which reads the layout attributes given at
        // inflation. A MATCH_PARENT side (-1 there) takes the size the parent's spec offers.
        val widthAndHeight = measureContent(true)
        // For example, layout_width match_parent with layout_height 48px gives [-1, 48]; the width
        // becomes the spec size, such as 1080, and the height stays 48.
        setMeasuredDimension(
            if (widthAndHeight[0] < 0) MeasureSpec.getSize(widthMeasureSpec) else widthAndHeight[0],
            if (widthAndHeight[1] < 0) MeasureSpec.getSize(heightMeasureSpec) else widthAndHeight[1]
        )
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                // ACTION_DOWN presses; ACTION_UP and ACTION_CANCEL release. Other actions leave
                // the press state unchanged.
                onPressEvent(true, event)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                onPressEvent(false, event)
            }
        }
        // The view is clickable, so the base handler consumes ACTION_DOWN; this ensures the
        // matching ACTION_UP or ACTION_CANCEL reaches this method and standard click handling
        // still runs.
        return super.onTouchEvent(event)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // The focus state is kept only so onProgress can hold the flash back while the window is
        // unfocused.
        this.windowFocused = hasWindowFocus
    }
}
