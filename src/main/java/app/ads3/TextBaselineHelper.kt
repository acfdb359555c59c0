package app.ads3

import android.graphics.Paint

object TextBaselineHelper {

    fun getTextBaseline(paint: Paint,textAreaCenterY: Float):Float{
        val fm = paint.fontMetrics
        val textHeight = fm.bottom - fm.ascent
        // Centers the span from ascent to bottom on textAreaCenterY. Ascent is negative, so
        // subtracting it lowers the baseline.
        return textAreaCenterY - textHeight / 2 - fm.ascent
    }

}
