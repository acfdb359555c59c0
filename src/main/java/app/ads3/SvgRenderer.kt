/*
 * Renders SVG shape data stored as JSON into a PNG of black outlines with faint desaturated fills,
 * and picks a size for an SVG by theme and date. convertSvgToPng reads the JSON, builds a
 * fit-center matrix from its box size and parses the shapes with that matrix. It then hands them
 * to drawSvgBitmap, which draws them, saves the PNG and clears the list.
 */
package app.ads3

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import app.svg.shape.PathShape
import app.util.FileUtils
import app.util.MatrixUtils
import app.util.MediaFileUtil
import com.zaldelia.svg.factory.utils.svg.PaintShaders
import com.zaldelia.svg.factory.utils.svg.SvgFileConverter
import org.json.JSONObject

object SvgRenderer {

    /**
     * Every shape gets a 3 px black outline with round caps and joins. Only every interval-th
     * shape also gets a desaturated fill at alpha 91 (255 * 0.36), drawn beneath its outline.
     */
    private fun drawSvgBitmap(
        paintPath: MutableList<PathShape>,
        matrix: Matrix,
        bitmapWidth: Int,
        bitmapHeight: Int,
        picPath: String
    ) {
        val bitmap = Bitmap.createBitmap(
            bitmapWidth, bitmapHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.isFilterBitmap = true
        canvas.drawFilter = PaintFlagsDrawFilter(
            0, Paint.ANTI_ALIAS_FLAG
                    or Paint.FILTER_BITMAP_FLAG
        )
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 3.0f
        var i = 0
        val cm: ColorMatrix = ColorMatrix()
        cm.setSaturation(0.0f)

        // The list size cancels out, so the step is 1/0.4, 1/0.3 or 1/0.2 truncated to Int. That
        // gives 2 below 50 shapes, 3 below 100 and otherwise about 5, as float rounding decides.
        val interval = if (paintPath.size < 50) {
            (paintPath.size / (paintPath.size * 0.4f)).toInt()
        } else if (paintPath.size < 100) {
            (paintPath.size / (paintPath.size * 0.3f)).toInt()
        } else {
            (paintPath.size / (paintPath.size * 0.2f)).toInt()
        }
        for (shape: PathShape in paintPath) {
            if (i % interval == 0) {
                paint.style = Paint.Style.FILL
                paint.setColorFilter(ColorMatrixColorFilter(cm))
                PaintShaders.applyFillAlpha(matrix,paint, shape.style,(255 * 0.36f).toInt())
                canvas.drawPath(shape.path, paint)
            }
            // The fill settings are reset before each outline so that the filter and shader do not
            // tint the black stroke.
            paint.setColorFilter(null)
            paint.setShader(null)
            paint.style = Paint.Style.STROKE
            paint.color = Color.BLACK
            canvas.drawPath(shape.path, paint)
            i++
        }
        MediaFileUtil.saveBitmap(bitmap, Bitmap.CompressFormat.PNG, 100, picPath)

        bitmap.recycle()
        // Empties the caller's list once the PNG has been saved.
        paintPath.clear()
    }

    /************svg处理**********************************/
    /**
     * svg json转成png文件
     * @param srcPath svg json路径
     * @param desPath png路径
     */
    fun convertSvgToPng(
        srcPath: String, desPath: String, bitmapWidth: Float,
        bitmapHeight: Float
    ) {
        val content: String = FileUtils.readFile(srcPath)
        val jsonObject: JSONObject = JSONObject(content)
        // A missing "boxSize", "version" or "svg" key makes JSONObject throw, so no PNG is
        // written.
        val sizeString: String = jsonObject.getString("boxSize")
        val boxSize: FloatArray =
            SvgFileConverter.parseSizeOrDefault(sizeString, bitmapWidth, bitmapHeight)

        val matrix: Matrix = Matrix()
        MatrixUtils.fitCenter(matrix, boxSize, bitmapWidth, bitmapHeight)

        val version: Int = jsonObject.getInt("version")
        // Every parsed value is cast to PathShape; a value of any other type throws
        // ClassCastException.
        val shapes: MutableList<PathShape> = SvgFileConverter
            .parseShapesByVersion(version, jsonObject.getString("svg"), matrix).values.map { it as PathShape }.toMutableList()

        drawSvgBitmap(
            shapes, matrix,
            bitmapWidth.toInt(), bitmapHeight.toInt(),
            desPath
        )
    }


    fun getSvgSize(
        svgPath: String,
        theme: String,
        updateTime: Long
    ): Int {
        // 特殊日期或特殊主题 或者json命名的特殊处理
        val isSpecialSvg = isSpecialTheme(
            svgPath,
            theme,
            updateTime
        )
        // Special SVGs get 680 and all others get 520.
        return if (isSpecialSvg) {
            680
        } else {
            520
        }
    }

    /**
     * 判断是否特殊主题，包括：
     * 1. 特殊日期且为默认主题
     * 2. svg路径包含 -01.svg
     */
    fun isSpecialTheme(
        svgPath: String,
        theme: String,
        updateTime: Long
    ): Boolean {
        // True for a "default" theme, in any case, when DateUtils.isSameDay accepts updateTime, or
        // for any path containing "-01.svg".
        return (DateUtils.isSameDay(updateTime) && theme.equals(
            "default",
            ignoreCase = true
        ))
                || svgPath.contains("-01.svg")
    }
}
