/*
 * Renders one title into an offscreen bitmap at the maximum text size and draws that bitmap
 * scaled. A single progress value therefore both grows the text and cross-fades it from the
 * default colour to the selected colour. onLayout sizes the bitmap to the view, and setProgress
 * redraws both colour passes into it and recomputes the scale matrix. onDraw only draws the bitmap
 * through that matrix. The text size, colour and title setters only store values, which appear on
 * the next setProgress or bitmap reallocation.
 */
package com.zaldelia.lib.ui.view.paper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PorterDuff
import android.view.View
import androidx.core.view.ViewCompat
import app.graphics2.DisplayUtils

class TextVariableView @JvmOverloads constructor(context: Context) : View(context) {
    /**
     * 变化的进度
     */
    private var progress = 0f

    private var bitmap: Bitmap? = null
    private var mCanvas: Canvas? = null

    /**
     * 底部的基准Padding
     */
    private val basePadding: Float

    /**
     * 绘制对象的抗锯齿，需要再 onDraw() 调用
     */
    private val drawFilter: PaintFlagsDrawFilter

    /**
     * 画文字的画笔
     */
    private val textPaint: Paint

    private var title: String = ""
    private var maxTextSize: Float = 0f
    private var minTextSize: Float = 0f
    private var textSelectColor: Int = 0
    private var textDefaultColor: Int = 0
    private val matrix = Matrix()
    private var defaultAlpha = 255
    private var selectAlpha = 255

    init {
        basePadding = DisplayUtils.dpToPx(context, 6f)
        drawFilter = PaintFlagsDrawFilter(
            0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
        )
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        maxTextSize = DisplayUtils.dpToPx(context, 20f)
        minTextSize = DisplayUtils.dpToPx(context, 12f)
        textSelectColor = Color.BLACK
        textDefaultColor = Color.parseColor("#808080")

        initTextPaint()
    }

    /**
     * Reallocates only when the view has a real size and the bitmap is missing, recycled or the
     * wrong size. The old bitmap is recycled first, and the new one is painted straight away.
     */
    private fun ensureBitmap() {
        if (width <= 0 || height <= 0) return
        if (bitmap != null
            && !bitmap!!.isRecycled
            && width == bitmap!!.width
            && height == bitmap!!.height
        ) return

        if (bitmap != null && !bitmap!!.isRecycled) {
            bitmap!!.recycle()
        }

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        mCanvas = Canvas(bitmap!!)
        refreshFrame()
    }

    /**
     * 关于初始化画笔
     */
    private fun initTextPaint() {
        textPaint.strokeCap = Paint.Cap.ROUND
        textPaint.style = Paint.Style.FILL
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = maxTextSize
        textPaint.isFakeBoldText = true
    }

    /**
     * Clears the previous frame, then draws the title twice at the same anchor, horizontally
     * centred with its baseline at 3/4 of the height. The default colour's alpha is scaled by 1 -
     * progress and the selected colour's by progress, so progress 0.25 with opaque colours gives
     * alphas 191 and 63. mCanvas and bitmap are set together, so the bitmap!! arguments are only
     * evaluated when mCanvas is non-null.
     */
    private fun drawText() {
        mCanvas?.drawColor(0, PorterDuff.Mode.CLEAR)
        // 未选中的文字绘制
        textPaint.color = textDefaultColor
        textPaint.alpha = (defaultAlpha * (1 - progress)).toInt()
        mCanvas?.drawText(
            title,
            bitmap!!.width.toFloat() / 2,
            bitmap!!.height.toFloat() * 3 / 4,
            textPaint
        )

        // 选中的文字绘制
        textPaint.color = textSelectColor
        textPaint.alpha = (selectAlpha * progress).toInt()
        mCanvas?.drawText(
            title,
            bitmap!!.width.toFloat() / 2,
            bitmap!!.height.toFloat() * 3 / 4,
            textPaint
        )
    }

    /**
     * 刷新
     */
    private fun refreshFrame() {
        drawText()
        updateMatrix()
        postInvalidateByCompat()
    }

    private fun postInvalidateByCompat() {
        ViewCompat.postInvalidateOnAnimation(this)
    }

    /**
     * 根据最大最小尺寸和滚动进度刷新矩阵
     */
    private fun updateMatrix() {
        // The scale runs linearly from minTextSize/maxTextSize at progress 0 to 1 at progress 1,
        // pivoting on the text anchor. For 12dp and 20dp it starts at 0.6, and progress 0.5 gives
        // 0.8. Because the bitmap is drawn at maxTextSize, progress 1 shows it unscaled.
        val scale = minTextSize / maxTextSize + ((1 - minTextSize / maxTextSize) * progress)
        matrix.setScale(scale, scale, width.toFloat() / 2f, height.toFloat() * 3 / 4)
    }

    /**
     * 设置最大时候的文字大小
     */
    fun setMaxStateTextSize(maxTextSize: Float) {
        this.maxTextSize = maxTextSize
        textPaint.textSize = maxTextSize
    }

    /**
     * 设置最小时候的文字大小
     */
    fun setMinStateTextSize(minTextSize: Float) {
        this.minTextSize = minTextSize
    }

    /**
     * 设置变化的进度
     */
    fun setProgress(progress: Float) {
        this.progress = progress
        refreshFrame()
    }

    /**
     * 设置默认的文字颜色
     */
    fun setTextDefaultColor(defaultColor: Int) {
        textDefaultColor = defaultColor
        // drawText sets paint.alpha after paint.color, which replaces the colour's own alpha. The
        // top byte is therefore kept here so it can be scaled; 0x80FFFFFF gives 128.
        defaultAlpha = (textDefaultColor shr 24) and 0xff
    }

    /**
     * 设置变化后的文字颜色
     */
    fun setTextSelectColor(currentColor: Int) {
        textSelectColor = currentColor
        selectAlpha = (textSelectColor shr 24) and 0xff
    }

    fun setTitle(title: String) {
        this.title = title
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bitmap != null && !bitmap!!.isRecycled) {
            // Bitmap filtering smooths the bitmap while the matrix scales it down.
            canvas.drawFilter = drawFilter
            canvas.drawBitmap(bitmap!!, matrix, null)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Each layout pass checks the bitmap against the current size and reallocates it only on a
        // change.
        ensureBitmap()
    }

}
