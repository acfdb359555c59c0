/*
 * Draws a tip badge. A caller-supplied path is scaled to the view width and drawn as a shadowed
 * background stroke, with a progress stroke traced along it. Over the path sit a left icon, a "+
 * n" label and a right icon, each in one of three slots. setPath copies the path and, once
 * onLayout has sized contentRect, fits it into transformedPath and loads it into pathMeasure;
 * onLayout calls setPath again, so a path given before layout is fitted then. onDraw reuses one
 * Paint, so each step sets its own style, width, colour and shadow. Only setProgress invalidates.
 */
package com.ixtafen.color.crystal.zaldelia.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.ixtafen.color.crystal.zaldelia.R
import kotlin.math.min
import app.util.GeometryUtil
import app.util.ScreenUtils

class SideTipView(
        context: Context,
        attributeSet: AttributeSet?
) : View(context, attributeSet, 0) {

    /**
     * contentRect is pulled in from every edge by shadowRadius plus this inset.
     */
    private val inset = ScreenUtils.dpToPx(2f)
    private val shadowRadius = ScreenUtils.dpToPx(4f)
    /**
     * This is 51, passed with pathBgColor to GeometryUtil.withAlpha to make the shadow colour.
     */
    private val shadowAlpha = 255 / 5

    private val paint = Paint()
    private val pathBounds = RectF()
    private val contentRect = RectF()
    private val pathMeasure = PathMeasure()

    private var sourcePath = Path()
    private var transformedPath = Path()
    private var segmentPath = Path()

    private var text: String? = null
    private var progress = 0f
    private var strokeWidth = 0f
    private var pathBgColor: Int = 0
    private var pathProgressColor: Int = 0

    private val leftBitmap: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable
            .clue_left_cluer)
    private val adsBitmap: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable
            .clue_ads)
    private val matrix = Matrix()
    /**
     * Turns on bitmap filtering for paints while onDraw runs, so the scaled icons are smoothed.
     */
    private val drawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG)

    init {
        paint.apply {
            isAntiAlias = true
            isDither = true
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            textAlign = Paint.Align.CENTER
            textSize = ScreenUtils.dpToPx(14f)
        }
        // Before API 28, hardware-accelerated canvases draw setShadowLayer shadows only for text,
        // so a software layer is used for the path shadow.
        setLayerType(LAYER_TYPE_SOFTWARE, paint)
    }

    override fun onDraw(canvas: Canvas) {
        if (!transformedPath.isEmpty) {
            canvas.drawFilter = drawFilter
            // draw shadow bg path
            paint.style = Paint.Style.FILL_AND_STROKE
            paint.strokeWidth = strokeWidth
            paint.color = pathBgColor
            paint.setShadowLayer(
                    shadowRadius, 0f,
                    shadowRadius,
                    GeometryUtil.withAlpha(pathBgColor, shadowAlpha)
            )
            canvas.drawPath(transformedPath, paint)

            // draw no shadow bg path
            paint.shader = null
            paint.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT)
            canvas.drawPath(transformedPath, paint)

            // draw progress path
            if (progress >= 0) {
                paint.strokeWidth = strokeWidth
                paint.style = Paint.Style.STROKE
                // getSegment appends to its destination, so the segment is cleared each frame.
                // Progress is a percentage: a 500 px path at 40 yields its first 200 px.
                segmentPath.reset()
                pathMeasure.getSegment(
                        0f, pathMeasure.length * progress / 100,
                        segmentPath, true
                )
                paint.color = pathProgressColor
                canvas.drawPath(segmentPath, paint)
            }

            // The path width is split into three equal slots after a leading gap. For width 240:
            // inset 60, leadGap 20, slotWidth (240 - 20 - 40) / 3 = 60.
            val inset = pathBounds.width() / 4
            val leadGap = inset / 3
            val slotWidth = (pathBounds.width() - leadGap - inset * 2f / 3) / 3

            // Each icon is scaled to the smaller of half the content height and one slot width. A
            // 40x40 bitmap with content height 100 and slot 60 gets min(1.25, 1.5) = 1.25.
            val leftScale = min((contentRect.height() / 2f) / leftBitmap.height, slotWidth / leftBitmap.width)
            matrix.setScale(leftScale, leftScale, leftBitmap.width / 2f, leftBitmap.height / 2f)
            // Scaling about the bitmap centre keeps that centre fixed, so this moves it to leadGap
            // + slotWidth / 2 horizontally and height / 2 vertically.
            matrix.postTranslate(
                    leadGap + (slotWidth - leftBitmap.width) / 2f,
                    (height - leftBitmap.height) / 2f
            )
            canvas.drawBitmap(leftBitmap, matrix, paint)

            val tipText = "+ $text"
            paint.style = Paint.Style.FILL
            // The label is first measured at 1 dp, because width and line height grow in
            // proportion to text size. If it is 10 px wide and 1.2 px tall at that size in a 60 px
            // slot, min(4.5, 37.5) gives 4.5 times 1 dp, so the label becomes 45 px wide.
            paint.textSize = ScreenUtils.dpToPx(1f)
            paint.strokeWidth = ScreenUtils.dpToPx(1f)
            val textWidth = paint.measureText(tipText)
            val expectTextSize = ScreenUtils.dpToPx(1f) * min(
                  slotWidth * 3f / 4 / textWidth,
                  slotWidth * 3f / 4 / (paint.fontMetrics.bottom - paint.fontMetrics.top)
            )
            paint.textSize = expectTextSize
            paint.color = Color.WHITE
            val offsetDown = ScreenUtils.dpToPx(if (ScreenUtils.isLargeScreen()) 2f else 1f)
            // With centre alignment the x value is the label's centre. Subtracting half of bottom
            // plus top puts the glyph box on the view's mid-height before offsetDown is added.
            canvas.drawText(
                    tipText,
                    leadGap + leftScale * leftBitmap.width +
                            slotWidth / 2,
                    height / 2 - ((paint.fontMetrics.bottom +
                            paint.fontMetrics.top) / 2) + offsetDown,
                    paint
            )

            // The right icon goes in the third slot, which starts at leadGap + 2 * slotWidth, and
            // is scaled the same way as the left icon.
            val rightScale = min((contentRect.height() / 2f) / adsBitmap.height, slotWidth / adsBitmap.width)
            matrix.setScale(rightScale, rightScale, adsBitmap.width / 2f, adsBitmap.height / 2f)
            matrix.postTranslate(
                    leadGap + slotWidth * 2f + (slotWidth - adsBitmap.width) / 2f,
                    (height - adsBitmap.height) / 2f
            )
            canvas.drawBitmap(adsBitmap, matrix, null)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        contentRect.set(shadowRadius + inset, shadowRadius + inset,
                width - shadowRadius - inset, height - shadowRadius - inset)
        setPath(sourcePath)
    }

    fun setPath(path: Path) {
        sourcePath.set(path)
        // Before layout, contentRect is empty, so only the copy is kept and onLayout fits it
        // later.
        if (contentRect.isEmpty) return

        val srcBounds = RectF()
        sourcePath.computeBounds(srcBounds, false)
        val matrix = Matrix()
        // The source's vertical centre is moved to height / 2. A uniform scale about (0, height /
        // 2) then sets its width to contentRect's width. x is scaled from 0, so bounds of 10..110
        // with a content width of 200 get scale 2 and end up at 20..220.
        matrix.setTranslate(0f, -srcBounds.centerY() + height / 2)
        val scale = contentRect.width() / srcBounds.width()
        matrix.postScale(scale, scale, 0f, (height / 2).toFloat())
        sourcePath.transform(matrix, transformedPath)
        transformedPath.computeBounds(pathBounds, false)

        // With forceClosed false, the open contour is measured, so the progress stroke grows from
        // the path's start point.
        pathMeasure.setPath(transformedPath, false)
    }

    fun setText(text: Int) {
        this.text = text.toString()
    }

    fun setProgress(progress: Float) {
        this.progress = progress
        invalidate()
    }

    fun setPathProgressColor(color: Int) {
        pathProgressColor = color
    }

    /**
     * onDraw sets paint.strokeWidth from this field again on each draw.
     */
    fun setStrokeWidth(width: Float) {
        strokeWidth = width
        paint.strokeWidth = width
    }

    fun setPathBgColor(color: Int) {
        pathBgColor = color
    }
}
