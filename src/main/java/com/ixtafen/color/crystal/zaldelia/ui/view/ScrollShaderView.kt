/*
 * Draws a white vertical gradient over the whole view, with the top and bottom opacity set by
 * setProgress. onLayout records the view size in bounds. setProgress stores the two end colours
 * and invalidates, and onDraw builds a new LinearGradient from those colours on every draw.
 */
package com.ixtafen.color.crystal.zaldelia.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.annotation.Size
import app.util.GeometryUtil

class ScrollShaderView(
        context: Context?,
        attributeSet: AttributeSet?
) : View(context, attributeSet, 0) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds = Rect()
    private var startColor =  GeometryUtil.withAlpha(Color.WHITE, 0)
    private var endColor =  GeometryUtil.withAlpha(Color.WHITE, 0)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Nothing is drawn until onLayout has seen a positive width and height.
        if (!bounds.isEmpty) {
            // The gradient runs from y 0 to the bottom down the centre column, and CLAMP repeats
            // the end colours beyond that span.
            paint.shader =  LinearGradient(
                    bounds.centerX().toFloat(), 0f,
                    bounds.centerX().toFloat(), bounds.bottom.toFloat(),
                    startColor, endColor, Shader.TileMode.CLAMP
            )
            canvas.drawRect(bounds, paint)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        if (width > 0 && height > 0) {
            bounds.set(0, 0, width, height)
        }
    }

    fun setProgress(
            @Size(1) startProgress: Float,
            @Size(1) endProgress: Float
    ) {
        // Progress is multiplied by 255 to give the alpha argument, so 0.5 becomes 127 after
        // truncation.
        startColor = GeometryUtil.withAlpha(Color.WHITE, (255 * startProgress).toInt())
        endColor = GeometryUtil.withAlpha(Color.WHITE, (255 * endProgress).toInt())
        invalidate()
    }
}
