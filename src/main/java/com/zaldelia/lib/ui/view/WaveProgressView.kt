/*
 * Draws a circular progress indicator filled with two translucent wave layers and a centered
 * percentage label. onLayout computes the padded bounds and a circle clip path scaled to fit
 * inside them. onDraw then shifts the canvas down, paints the circle into an offscreen layer and
 * draws both wave paths with SRC_ATOP so they appear only inside it, and finally draws the text.
 * setProgress animates the progress field over one second and invalidates on each frame, so the
 * wave height follows the animation. textPaint is shared by the wave and text drawing, so each
 * step sets its own color, and the xfermode is cleared before the text is drawn.
 */
package com.zaldelia.lib.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.annotation.Size
import kotlin.math.min
import utils.ColorUtils
import app.graphics2.DisplayUtils

class WaveProgressView(context: Context, attrs: AttributeSet?) :
    View(context, attrs, 0) {

    private var progress = 0f // 进度
    private var waveOffset = 0f

    private val padding: Float
    private var waveColor = Color.WHITE
    private var animator: ValueAnimator? = null
    private val inset: Float
    private var radius = 0f
    private var circleSize = 0f
    private val topOffset: Float
    private val textPaint: Paint
    private val bounds = RectF()
    private val clipPath = Path()

    /**
     * 绘制百分比文字
     */
    private fun drawPercentage(canvas: Canvas, textPaint: Paint) {
        // Progress is truncated, not rounded, so 0.456 becomes 45%.
        val text = (progress * 100).toInt().toString() + "%"

        val textHeight = textPaint.fontMetrics.bottom - textPaint.fontMetrics.top

        textPaint.color = Color.BLACK
        // The y value reduces to height / 2 + fontMetrics.bottom, which is the baseline used for
        // the label.
        canvas.drawText(
            text,
            width / 2f,
            (height + textHeight) / 2 + (textPaint.fontMetrics.bottom + textPaint.fontMetrics.top) / 2,
            textPaint
        )
    }

    /**
     * 用画笔为画布涂上颜色
     */
    private fun drawWaves(canvas: Canvas, paint: Paint) {
        // 重置画笔颜色
        paint.color = Color.WHITE
        // 新建图层
         val count: Int = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        // The white circle written into the layer gives SRC_ATOP something to draw onto; pixels
        // outside it stay transparent, so the waves are cut to the circle.
        canvas.drawPath(clipPath, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)

        paint.color = ColorUtils.withAlpha(waveColor, 200)
        canvas.drawPath(path, paint)
        paint.color = ColorUtils.withAlpha(waveColor, 120)
        canvas.drawPath(pathTwo, paint)

        canvas.restoreToCount(count)
        // The xfermode must be cleared here because the same paint draws the text next.
        paint.xfermode = null
    }

    private val path: Path
        get() {
            val path = Path()
            path.reset()

            val quadFront = circleSize / 4
            val quadBack = circleSize / 12
            val startX = (width - circleSize) / 2 - circleSize + waveOffset
            // The wave line rises with progress. With height 200 and circleSize 100, progress 0
            // gives 150 - 6.67 = 143.3, near the circle's bottom at 150, and progress 1 gives
            // 143.3 - (100 - 8.33) = 51.7, near its top at 50.
            val startY = (height + circleSize) / 2 - circleSize / 15 - progress * (circleSize - quadBack)
            path.moveTo(startX, startY)

            // Two wave periods, each circleSize long, run from one circleSize left of the circle
            // to its right edge; the lines that follow then close the shape along the bottom of
            // the view.
            path.quadTo(startX + quadFront, startY + quadBack, startX + quadFront * 2, startY)
            path.quadTo(startX + quadFront * 3, startY - quadBack, startX + quadFront * 4, startY)

            path.quadTo(startX + circleSize + quadFront, startY + quadBack, startX + circleSize + quadFront * 2, startY)
            path.quadTo(
                startX + circleSize + quadFront * 3,
                startY - quadBack,
                startX + circleSize + quadFront * 4,
                startY
            )

            path.lineTo((width + circleSize) / 2, height.toFloat())
            path.lineTo((width - circleSize) / 2, height.toFloat())

            path.close()
            return path
        }

    private val pathTwo: Path
        get() {
            val path = Path()
            path.reset()

            val quadFront = circleSize / 4
            val quadBack = circleSize / 14
            // This wave starts a fifth of circleSize further left and uses a flatter amplitude
            // (circleSize / 14 instead of / 12), so the second layer is out of phase with the
            // first.
            val startX = (width - circleSize) / 2 - circleSize + waveOffset - circleSize / 5
            val startY =
                (height + circleSize) / 2 - circleSize / 15 - progress * (circleSize - quadBack)
            path.moveTo(startX, startY)

            path.quadTo(startX + quadFront, startY + quadBack, startX + quadFront * 2, startY)
            path.quadTo(startX + quadFront * 3, startY - quadBack, startX + quadFront * 4, startY)

            path.quadTo(startX + circleSize + quadFront, startY + quadBack, startX + circleSize + quadFront * 2, startY)
            path.quadTo(
                startX + circleSize + quadFront * 3,
                startY - quadBack,
                startX + circleSize + quadFront * 4,
                startY
            )

            path.lineTo((width + circleSize) / 2, height.toFloat())
            path.lineTo((width - circleSize) / 2, height.toFloat())

            path.close()
            return path
        }

    private fun fitPathToBounds() {
        if (clipPath.isEmpty || bounds.isEmpty) {
            return
        }

        val pathLimit = RectF()
        clipPath.computeBounds(
            pathLimit,
            false
        )

        val scaleMatrix = Matrix()
        scaleMatrix.setTranslate(
            bounds.centerX() - pathLimit.centerX(),
            bounds.centerY() - pathLimit.centerY()
        )
        // The circle is built with radius bounds.width() / 2, so in a wider-than-tall area it
        // overflows vertically. For example, bounds of 300 × 200 give a circle 300 across, and the
        // scale min(1, 0.667) shrinks it to 200; the translation is zero here because both centers
        // coincide.
        val scale = min(
            bounds.width() / pathLimit.width(),
            bounds.height() / pathLimit.height()
        )
        scaleMatrix.postScale(scale, scale, bounds.centerX(), bounds.centerY())

        clipPath.transform(scaleMatrix)
    }

    override fun onDraw(canvas: Canvas) {
        if (bounds.isEmpty) {
            return
        }
        // 整体下移
        canvas.translate(0f, topOffset)
        drawWaves(canvas, textPaint)
        drawPercentage(canvas, textPaint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (width <= 0) {
            return // 未初始化
        }
        // Kotlin index-set syntax for RectF.set(left, top, right, bottom), insetting each side by
        // inset plus padding.
        bounds[inset + padding, inset + padding, width - inset - padding] = height - inset - padding

        // width 取 height 中较小的部分
        circleSize = min(bounds.width(), bounds.height())
        radius = circleSize / 2
        // 圆形裁剪路径
        clipPath.reset()
        clipPath.addCircle(
            bounds.centerX(),
            bounds.centerY(),
            bounds.width() / 2,
            Path.Direction.CW
        )
        fitPathToBounds()
    }

    /**
     * 设置进度, 以动画过渡到新值
     *
     * @param progress 范围: [0, 1]
     */
    fun setProgress(@Size(value = 1) progress: Float) {
        // Cancelling first means a new target starts from wherever the previous animation had
        // reached, because progressStart is read after the cancel.
        if (animator != null && animator!!.isRunning) {
            animator!!.cancel()
        }
        val progressStart = this.progress
        // With one value, the animator runs from 0 to the difference, and the listener adds that
        // to the captured start. Going from 0.3 to 0.8 animates 0 to 0.5, so progress is 0.55
        // halfway through.
        animator = ValueAnimator.ofFloat(progress - progressStart)
        animator?.let { animatorInstance -> // 刚创建的实例
            animatorInstance.duration = 1000
            animatorInstance.interpolator =
                LinearInterpolator()
            animatorInstance.addUpdateListener { animation ->
                val animatedValue = animation.animatedValue as Float
                this.progress = progressStart + animatedValue
                // 起始值，加变化差值
                postInvalidateOnAnimation()
            }
            animatorInstance.start()
        }
    }

    fun setWaveColor(waveColor: Int) {
        this.waveColor = waveColor
    }

    init {
        padding =
            DisplayUtils.dpToPx(context, if (DisplayUtils.isLargeScreen(context)) 18f else 12f)

        inset = DisplayUtils.dpToPx(context, 0f)

        topOffset = DisplayUtils.dpToPx(context, 2f)

        // 默认硬件加速，要看绘制效果需要对其关闭
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.style = Paint.Style.FILL
        textPaint.textAlign = Paint.Align.CENTER // 一定要为居中显示
        textPaint.isFakeBoldText = true
        textPaint.textSize = DisplayUtils.dpToPx(context, 11f)
    }
}
