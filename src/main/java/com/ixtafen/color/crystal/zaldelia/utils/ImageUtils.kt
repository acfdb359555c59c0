/*
 * Renders simplified previews of SVG coloring pages into PNG files and chooses the preview size.
 * Each createPreviewImage overload reads the SVG JSON file and fits its boxSize to the target size
 * with a Matrix. It then parses the svg into path beans and passes them to the matching
 * createSvgStuImage. That renderer fills a subset of paths with a desaturated gradient, outlines
 * every path in black, and writes the bitmap as PNG. One pair allocates and recycles its own
 * bitmap, while the other clears and redraws into a canvas and bitmap supplied by the caller.
 */
package com.ixtafen.color.crystal.zaldelia.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PorterDuff
import com.zaldelia.svg.factory.model.svg.SvgBaseBean
import com.zaldelia.svg.factory.utils.svg.DrawGradientUtils
import com.zaldelia.svg.factory.utils.svg.SvgParserUtils
import com.zaldelia.utils.FileUtils
import com.zaldelia.utils.MatrixUtils
import com.zaldelia.utils.ThumbnailUtil
import org.json.JSONException
import org.json.JSONObject

object ImageUtils {

    const val BIG_IMAGE_SIZE = 680
    const val SMALL_IMAGE_SIZE = 520

    /**
     * A preview is big when startTime is today in "default" mode, or whenever the svg code ends
     * with "-01.svg", whatever the mode.
     */
    fun isBigPreviewImage(svgCode: String, gameMode: String, startTime: Long): Boolean {
        val isDayChallenge = TimeUtil.isToday(startTime) && "default".equals(gameMode, ignoreCase = true)
        val isDayNum = svgCode.endsWith("-01.svg")
        return isDayChallenge || isDayNum
    }

    fun getPreviewImageSize(svgCode: String, gameMode: String, startTime: Long): Int {
        return if(isBigPreviewImage(svgCode, gameMode, startTime)) BIG_IMAGE_SIZE else SMALL_IMAGE_SIZE
    }

    /**
     * 根据svg路径绘制简单版的游戏预览图.
     */
    fun createPreviewImage(svgPath: String, targetPath: String, width: Float, height: Float) {
        val str = FileUtils.readFile(svgPath)
        val svgJson = JSONObject(str)
        val version = svgJson.getInt("version")
        // The same matrix is passed to parserSvg and later to setPaintShader, so paths and
        // gradients share coordinates.
        val boxSize = SvgParserUtils.jsonToBoxSize(svgJson.getString("boxSize"), width, height)
        val matrix = Matrix()
        MatrixUtils.setAdapterMatrix(matrix, boxSize, width, height)
        val map = SvgParserUtils.parserSvg(version, svgJson.getString("svg"), matrix)
        // The renderer clears this copy after drawing, which leaves the parsed map untouched.
        val svgList = ArrayList(map.values)
        createSvgStuImage(svgList, matrix, width.toInt(), height.toInt(), targetPath)
    }

    /**
     * 根据svg路径绘制简单版的游戏预览图.
     */
    @Throws(JSONException::class)
    fun createPreviewImage(svgPath: String, targetPath: String, canvas: Canvas, bitmap: Bitmap, width: Float, height: Float) {
        // Throws JSONException if the file is not valid JSON or lacks the version, boxSize or svg
        // fields.
        val str = FileUtils.readFile(svgPath)
        val svgJson = JSONObject(str)
        val version = svgJson.getInt("version")
        val boxSize = SvgParserUtils.jsonToBoxSize(svgJson.getString("boxSize"), width, height)
        val matrix = Matrix()
        MatrixUtils.setAdapterMatrix(matrix, boxSize, width, height)
        val map = SvgParserUtils.parserSvg(version, svgJson.getString("svg"), matrix)
        val svgList = ArrayList(map.values)
        createSvgStuImage(svgList, canvas, bitmap, matrix, targetPath)
    }

    private fun createSvgStuImage(
        svgList: MutableList<SvgBaseBean>,
        matrix: Matrix,
        width: Int,
        height: Int,
        targetPath: String,
    ) {
        //创建一张截图
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        //创建一个 canvas
        val canvas = Canvas(bitmap)
        //新建图片画笔
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.isFilterBitmap = true
        // The drawFilter turns on anti-aliasing and bitmap filtering for every draw on this
        // canvas.
        canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 3f

        // Saturation 0 makes the gradient fill greyscale.
        val saturation: ColorMatrix = ColorMatrix().apply {
            setSaturation(0f)
        }

        var nextInt: Int
        svgList.let {
            // size/(size*f) is about 1/f, truncated. For 40 paths, 40/16 = 2.5 gives num 2, so
            // paths 0, 2, 4 and so on are filled. An empty list gives 0/0 = NaN, which becomes 0,
            // but the loop then never runs.
            val num = (if (it.size < 50) {
                it.size / (it.size * 0.4f)
            } else if (it.size < 100) {
                it.size / (it.size * 0.3f)
            } else {
                it.size / (it.size * 0.2f)
            }).toInt()

            var i = 0
            for (bean in it) {
                if (i % num == 0) {
                    // nextInt is fixed, so setPaintShader always receives 91.
                    nextInt = 90
                    paint.style = Paint.Style.FILL
                    paint.colorFilter = ColorMatrixColorFilter(saturation)
                    DrawGradientUtils.setPaintShader(matrix, paint, bean.baseGradient, nextInt + 1)
                    canvas.drawPath((bean.path), paint)
                }
                // Filter and shader are reset so the outline is plain black. Every path, filled or
                // not, gets a 3-unit stroke.
                paint.colorFilter = null
                paint.shader = null
                paint.style = Paint.Style.STROKE
                paint.color = Color.BLACK
                canvas.drawPath((bean.path), paint)
                i++
            }
        }

        //生成图片
        ThumbnailUtil.conversionFile(bitmap, Bitmap.CompressFormat.PNG,100,targetPath)
        // This bitmap was created here, so it is recycled after writing. The caller's list is also
        // emptied.
        bitmap.recycle()
        svgList.clear()
    }

    private fun createSvgStuImage(
        svgList: MutableList<SvgBaseBean>,
        canvas: Canvas,
        bitmap: Bitmap,
        matrix: Matrix,
        targetPath: String,
    ) {

        // Clears the reused canvas to transparent so the previous preview does not show through.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        //新建图片画笔
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
        paint.isFilterBitmap = true
        canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 3f

        val saturation: ColorMatrix = ColorMatrix().apply {
            setSaturation(0f)
        }

        var nextInt: Int
        svgList.let {
            val num = (if (it.size < 50) {
                it.size / (it.size * 0.4f)
            } else if (it.size < 100) {
                it.size / (it.size * 0.3f)
            } else {
                it.size / (it.size * 0.2f)
            }).toInt()

            var i = 0
            for (bean in it) {
                if (i % num == 0) {
                    nextInt = 90
                    paint.style = Paint.Style.FILL
                    paint.colorFilter = ColorMatrixColorFilter(saturation)
                    DrawGradientUtils.setPaintShader(matrix, paint, bean.baseGradient, nextInt + 1)
                    canvas.drawPath((bean.path), paint)
                }
                paint.colorFilter = null
                paint.shader = null
                paint.style = Paint.Style.STROKE
                paint.color = Color.BLACK
                canvas.drawPath((bean.path), paint)
                i++
            }
        }

        //生成图片
        ThumbnailUtil.conversionFile(bitmap, Bitmap.CompressFormat.PNG,100,targetPath)
        // Unlike the other overload, the bitmap is not recycled; it stays with the caller.
        svgList.clear()
    }
}
