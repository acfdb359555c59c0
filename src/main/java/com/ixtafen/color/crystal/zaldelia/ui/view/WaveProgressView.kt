/*
 * Shows a percentage as animated water inside a shape read from an SVG asset. The init block
 * defines a callback that reads data/share.svg as JSON and emits the first shape's path; its
 * onPathParsed stores a path in shapePath and fits it to bounds. onLayout computes bounds and
 * diameter and refits the shape. onDraw composites two offset wave paths onto the shape and prints
 * the percentage. setProgress animates currentProgress toward a new level, startWaveAnimation
 * loops waveShift to slide the waves sideways, and cancelAnimations stops both animators.
 */
package com.ixtafen.color.crystal.zaldelia.ui.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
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
import task.FileCallback
import com.zaldelia.svg.factory.utils.svg.SvgFileConverter
import kotlin.math.min
import org.json.JSONObject
import app.svg.shape.PathShape
import io.reactivex.Emitter
import app.util.FileUtils
import app.util.GeometryUtil
import app.util.ScreenUtils

class WaveProgressView(context: Context, attributeSet: AttributeSet?) : View(context, attributeSet, 0) {

    private var radius = 0f
    private var diameter = 0f
    private val bounds = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shapePath = Path()
    private var waveAnimator: ValueAnimator? = null
    private var progressAnimator: ValueAnimator? = null
    private var currentProgress = 0f
    private var waveShift = 0f
    private var waveColor: Int = Color.WHITE

    init {
        setLayerType(
                LAYER_TYPE_SOFTWARE, null
        )
        paint.apply {
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
            isFakeBoldText = true
            textSize = ScreenUtils.dpToPx(11f)
        }

        object : FileCallback<Path>() {
            override fun onData(e: Emitter<Path>?) {
                super.onData(e)
                val content = FileUtils.readAsset(context.applicationContext, "data/share.svg")
                try {
                    val jsonInfo = JSONObject(content)
                    // Malformed JSON, a null result or a first shape that is not a PathShape
                    // throws and lands in the catch. An empty list returns without emitting
                    // anything.
                    val shapes = SvgFileConverter.parseShapesByVersion(
                            jsonInfo.getInt("version"),
                            jsonInfo.getString("svg"),
                            Matrix()
                    )!!
                    if (shapes.isEmpty()) return
                    val pathShape = (shapes[0]!! as PathShape)
                    e!!.onNext(pathShape.path)
                } catch (e: Exception) {
                    // unreadable shape data leaves the mask path empty
                }
            }

            override fun onPathParsed(path: Path) {
                super.onPathParsed(path)
                // If layout has not happened yet, fitShapeToBounds returns early, and onLayout
                // fits the shape later.
                shapePath.set(path)
                fitShapeToBounds()
            }
        }
    }

    private fun drawPercentText(canvas: Canvas, paint: Paint) {
        val progress = "${(100 * currentProgress).toInt()}%"
        val textHeight = paint.fontMetrics.bottom - paint.fontMetrics.top
        paint.color = Color.BLACK
        // The y value simplifies to height / 2 + fontMetrics.bottom. The percentage is truncated,
        // so 0.996 shows 99%.
        canvas.drawText(progress, width / 2f,
                (height + textHeight) / 2 + ((paint.fontMetrics.bottom +
                        paint.fontMetrics.top) / 2),
                paint
        )
    }

    private fun drawWaves(canvas: Canvas, paint: Paint) {
        paint.color = Color.WHITE
        // The layer isolates the mask, so SRC_ATOP draws the waves only where the white shape
        // already has pixels. Restoring the layer composites the result onto the view.
        val saveCount = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        canvas.drawPath(shapePath, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        paint.color = GeometryUtil.withAlpha(waveColor, 200)
        canvas.drawPath(getPath(), paint)
        paint.color = GeometryUtil.withAlpha(waveColor, 120)
        canvas.drawPath(getPathTwo(), paint)
        canvas.restoreToCount(saveCount)
        // Clearing the xfermode lets the percent text, drawn next with the same paint, draw
        // normally.
        paint.xfermode = null
    }

    private fun getPath(): Path {
        val path = Path()
        path.reset()
        // Each quad spans diameter / 4, so the four quads cover two diameters and one up-down wave
        // period is half a diameter.
        val waterWidth = diameter / 4
        val waterHeight = diameter / 12
        // The curve starts one diameter left of the square holding the waves. With width 200 and
        // diameter 160, the square spans 20..180, and the curve spans -140..180 at shift 0 and
        // 20..340 at shift 160, so the square stays covered.
        val resetOriginX = (width - diameter) / 2 - diameter
        var originX = resetOriginX + waveShift
        // The level starts at the square's bottom minus diameter / 15 and rises by progress times
        // (diameter - waterHeight). With height 200, diameter 160 and progress 0.5, that is 180 -
        // 10.7 - 73.3, about 96.
        var originY = (height + diameter) / 2 - diameter / 15 - currentProgress * (diameter - waterHeight)
        path.moveTo(originX, originY)
        path.quadTo(
                originX + waterWidth, originY + waterHeight,
                originX + 2 * waterWidth, originY
        )
        path.quadTo(
                originX + 3 * waterWidth, originY - waterHeight,
                originX + 4 * waterWidth, originY
        )
        path.quadTo(
                diameter + originX + waterWidth, originY + waterHeight,
                diameter + originX + 2 * waterWidth, originY
        )
        path.quadTo(
                diameter + originX + 3 * waterWidth, originY - waterHeight,
                diameter + originX + 4 * waterWidth, originY
        )
        // These lines drop to the square's bottom corners and close the path, so the fill is the
        // area under the wave curve.
        path.lineTo((width + diameter) / 2f, height.toFloat())
        path.lineTo((width - diameter) / 2f, height.toFloat())
        path.close()
        return path
    }

    private fun getPathTwo(): Path {
        val path = Path()
        path.reset()
        val waterWidth = diameter / 4
        // The second wave has a lower amplitude and starts diameter / 5 further left, so its
        // crests are offset from the first wave's. It is also drawn at alpha 120 instead of 200.
        val waterHeight = diameter / 14
        val resetOriginX = (width - diameter) / 2 - diameter
        var originX = resetOriginX + waveShift - diameter / 5
        var originY = (height + diameter) / 2 - diameter / 15 - currentProgress * (diameter - waterHeight)
        path.moveTo(originX, originY)
        path.quadTo(
                originX + waterWidth, originY + waterHeight,
                originX + 2 * waterWidth, originY
        )
        path.quadTo(
                originX + 3 * waterWidth, originY - waterHeight,
                originX + 4 * waterWidth, originY
        )
        path.quadTo(
                diameter + originX + waterWidth, originY + waterHeight,
                diameter + originX + 2 * waterWidth, originY
        )
        path.quadTo(
                diameter + originX + 3 * waterWidth, originY - waterHeight,
                diameter + originX + 4 * waterWidth, originY
        )
        path.lineTo((width + diameter) / 2f, height.toFloat())
        path.lineTo((width - diameter) / 2f, height.toFloat())
        path.close()
        return path
    }

    fun cancelAnimations() {
        // Cancelling the wave animator fires its onAnimationEnd listener, which resets
        // currentProgress to 0. The progress animator is cancelled only while it is running.
        waveAnimator?.cancel()
        progressAnimator?.apply {
            if (isRunning) cancel()
        }
    }

    fun fitShapeToBounds() {
        if (shapePath.isEmpty || bounds.isEmpty) return

        val srcBounds = RectF()
        shapePath.computeBounds(srcBounds, false)
        val matrix = Matrix()
        // Moves the shape's centre onto the bounds centre, then scales about that point by the
        // smaller ratio, so the whole shape fits with its aspect kept: 100x50 into 200x200 gives
        // min(2, 4) = 2, or 200x100. It measures the path's current bounds each time, so a second
        // call after a fit changes nothing, and onLayout and onPathParsed can run in either order.
        matrix.setTranslate(
                -srcBounds.centerX() + bounds.centerX(),
                -srcBounds.centerY() + bounds.centerY()
        )
        val scaleX = bounds.width() / srcBounds.width()
        val scaleY = bounds.height() / srcBounds.height()
        val scale = min(scaleX, scaleY)
        matrix.postScale(scale, scale, bounds.centerX(), bounds.centerY())
        shapePath.transform(matrix)
    }

    override fun onDraw(canvas: Canvas) {
        // Before the first layout, bounds is empty and nothing is drawn.
        if (bounds.isEmpty) return
        canvas.translate(0f, waveOffsetY)
        // draw mask path
        drawWaves(canvas, paint)
        // draw percent
        drawPercentText(canvas, paint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (width <= 0) return
        // baseInset is 0 dp, so only edgeInset pulls bounds in. diameter is the shorter side, so
        // the square the waves fill stays inside bounds.
        bounds.set(edgeInset + baseInset, edgeInset + baseInset,
                width - baseInset - edgeInset, height - baseInset - edgeInset)
        diameter = min(bounds.width(), bounds.height())
        radius = diameter / 2
        fitShapeToBounds()
    }

    fun setProgress(@Size(1) progress: Float) {
        progressAnimator?.apply { if (isRunning) cancel() }
        val lastProgress = currentProgress
        // With one value, ofFloat runs from 0 to that value, so this animates the difference:
        // going from 0.2 to 0.6, it runs 0..0.4 over one second. A cancelled run leaves
        // currentProgress where it stopped, and the next call starts from there.
        progressAnimator = ValueAnimator.ofFloat(progress - lastProgress).apply {
            duration = 1000
            interpolator = LinearInterpolator()
            addUpdateListener {
                currentProgress = lastProgress + it.animatedValue as Float
                postInvalidateOnAnimation()
            }
            start()
        }
    }

    fun setWaveColor(color: Int) {
        this.waveColor = color
    }

    fun startWaveAnimation() {
        // waveShift loops from 0 to diameter every 1.5 s. Since a diameter is two wave periods,
        // each restart matches the frame before it. Before layout, diameter is 0, so the waves do
        // not move.
        waveAnimator = ValueAnimator.ofFloat(diameter).apply {
            repeatCount = ValueAnimator.INFINITE
            duration = 1500
            interpolator = LinearInterpolator()
            addUpdateListener {
                waveShift = it.animatedValue as Float
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                // With infinite repeat, this runs only after a cancel, so stopping the waves also
                // drops the level to zero.
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    currentProgress = 0f
                    postInvalidateOnAnimation()
                }
            })
            start()
        }
    }

    companion object {
        private val waveOffsetY = ScreenUtils.dpToPx(2f)
        private val baseInset = ScreenUtils.dpToPx(0f)
        /**
         * This is evaluated once, when the companion is first initialised, so the screen size at
         * that moment picks 18 dp or 12 dp.
         */
        private val edgeInset = if (ScreenUtils.isLargeScreen()) {
            ScreenUtils.dpToPx(18f)
        } else {
            ScreenUtils.dpToPx(12f)
        }
    }
}
