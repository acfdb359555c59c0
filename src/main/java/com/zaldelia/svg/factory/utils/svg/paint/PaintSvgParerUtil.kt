/*
 * Rewrites an SVG file into a new one by streaming each XmlPullParser event into an XmlSerializer,
 * so that every painted shape gets a fill color and text-center attributes. The svg root tag sets
 * svgMatrix to scale from the SVG's box size to colorBitmap and creates the offscreen canvas, so
 * it must be read before any shape. polygon, path, circle, ellipse and rect elements become
 * SvgBaseBean objects through SvgParser and pass through addSvgBeanPaint. That method samples
 * colorBitmap at the shape's mapped center and writes fill plus ewtx/ewty/ewtw. polyline and line
 * elements are dropped with their children, and other tags are copied with their attributes.
 */
package com.zaldelia.svg.factory.utils.svg.paint

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.text.TextUtils
import android.util.Xml
import com.zaldelia.svg.factory.factory.svg.SvgParser
import com.zaldelia.svg.factory.model.svg.SvgBaseBean
import com.zaldelia.svg.factory.utils.svg.CalUtil
import com.zaldelia.utils.LogUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlSerializer

/**
 * Stateless holder: every call keeps its matrices, canvas and bean list in locals, so separate
 * calls share nothing.
 */
object PaintSvgParerUtil {
    /**
     * 按颜色图给每个图形加上填充色和文字中心点，写出新的 svg 文件
     */
    fun createPaintToFile(srcPath: String, outPath: String, colorBitmap: Bitmap): Boolean {
        // Both streams are declared outside the try so the finally block can close whichever was
        // opened before a failure.
        var fileInputStream: FileInputStream? = null
        var outStream: FileOutputStream? = null
        try {
            val file = File(srcPath)
            fileInputStream = FileInputStream(file)
            val svgFile = File(outPath)
            outStream = FileOutputStream(svgFile)
            val outPutSerializer = Xml.newSerializer()
            outPutSerializer.setOutput(outStream, "UTF-8")
            outPutSerializer.startDocument("UTF-8", true)
            val xmlPullParser = Xml.newPullParser()
            xmlPullParser.setInput(fileInputStream, "utf-8")
            // The loop reads one event per pass and advances with next() at the bottom, except for
            // the skip branches, which advance themselves and continue.
            var eventType = xmlPullParser.eventType
            val svgBaseBeanList: MutableList<SvgBaseBean> = ArrayList()
            // imgMatrix is not reassigned here, so parserPoint always receives a fresh identity
            // matrix.
            var imgMatrix = Matrix()
            val svgMatrix = Matrix()
            var canvas: Canvas? = null
            var srcBitmap: Bitmap? = null
            /**
             * svg 结束的标记
             */
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        if ("polyline".contentEquals(xmlPullParser.name.lowercase(Locale.getDefault()))) {
                            // skipElement leaves the parser on the matching end tag, and next()
                            // moves past it, so neither tag nor children reach the output.
                            skipElement(xmlPullParser)
                            eventType = xmlPullParser.next()
                            continue
                        } else if ("line".contentEquals(xmlPullParser.name.lowercase(Locale.getDefault()))) {
                            skipElement(xmlPullParser)
                            eventType = xmlPullParser.next()
                            continue
                        }
                        // Gradient start tags are written inside their own branches below, so the
                        // shared start-tag write is skipped for them.
                        if ("linearGradient".equals(xmlPullParser.name, ignoreCase = true) || "radialGradient".equals(xmlPullParser.name, ignoreCase = true)) {
                            //渐变
                        } else {
                            outPutSerializer.text("\n")
                            outPutSerializer.startTag(null, xmlPullParser.name)
                        }
                        when {
                            "style".contentEquals(xmlPullParser.name.lowercase(Locale.getDefault())) -> {
                                addXMLAttribute(outPutSerializer, xmlPullParser)
                                // The extra next() consumes the event right after the style start
                                // tag, so the loop's own next() lands on the event after that one.
                                xmlPullParser.next()
                            }
                            "polygon".contentEquals(xmlPullParser.name.lowercase(Locale.getDefault())) -> {
                                //多边型
                                val points = xmlPullParser.getAttributeValue(null, "points")
                                // Inside the branch, a null result from parserPoint means nothing
                                // is added, so the polygon's start tag is written with no
                                // attributes.
                                val polygon = SvgParser.parserPoint(imgMatrix, points)
                                if (polygon != null) {
                                    val path = SvgParser.createSvgPolygonBean(0, null, polygon)
                                    addSvgBeanPaint(path, canvas!!, srcBitmap!!, outPutSerializer, xmlPullParser, colorBitmap, svgMatrix, svgBaseBeanList)
                                }
                            }
                            "path".equals(xmlPullParser.name.lowercase(Locale.getDefault()), ignoreCase = true) -> {
                                val d = xmlPullParser.getAttributeValue(null, "d")
                                if (!TextUtils.isEmpty(d)) {
                                    val paths = SvgParser.parserPath(d)
                                    val path = SvgParser.createPath(0, null, paths)
                                    addSvgBeanPaint(path, canvas!!, srcBitmap!!, outPutSerializer, xmlPullParser, colorBitmap, svgMatrix, svgBaseBeanList)
                                }
                            }
                            "circle" == xmlPullParser.name.lowercase(Locale.getDefault()) -> {
                                val sCX = xmlPullParser.getAttributeValue(null, "cx")
                                val sCY = xmlPullParser.getAttributeValue(null, "cy")
                                val sR = xmlPullParser.getAttributeValue(null, "r")
                                // When any of cx, cy or r is empty, addSvgBeanPaint is not called,
                                // so the start tag already written carries no attributes.
                                if (!(TextUtils.isEmpty(sCX) || TextUtils.isEmpty(sCY) || TextUtils.isEmpty(sR))) {
                                    val circleBean = SvgParser.createCircle(0, sCX, sCY, sR, null)
                                    addSvgBeanPaint(circleBean, canvas!!, srcBitmap!!, outPutSerializer, xmlPullParser, colorBitmap, svgMatrix, svgBaseBeanList)
                                }
                            }
                            "ellipse".equals(xmlPullParser.name.lowercase(Locale.getDefault()), ignoreCase = true) -> {
                                val sCX = xmlPullParser.getAttributeValue(null, "cx")
                                val sCY = xmlPullParser.getAttributeValue(null, "cy")
                                val sRX = xmlPullParser.getAttributeValue(null, "rx")
                                val sRY = xmlPullParser.getAttributeValue(null, "ry")
                                if (!(TextUtils.isEmpty(sCX)
                                                || TextUtils.isEmpty(sCY)
                                                || TextUtils.isEmpty(sRX)
                                                || TextUtils.isEmpty(sRY))) {
                                    val ellipseBean = SvgParser.createEllipseBean(0, sCX, sCY, sRX, sRY, null)
                                    var baseBean: SvgBaseBean = ellipseBean
                                    //椭圆要注意矩阵的方向
                                    val matrixStr = xmlPullParser.getAttributeValue(null, "transform")
                                    if (matrixStr != null) {
                                        // With a transform present, the ellipse is replaced by a
                                        // path built from the matrix and the ellipse; without one,
                                        // the plain ellipse bean is used.
                                        baseBean = SvgParser.createPath(0, null, SvgParser.ellipseToPath(SvgParser.getMatrix(matrixStr), ellipseBean))
                                    }
                                    addSvgBeanPaint(baseBean, canvas!!, srcBitmap!!, outPutSerializer, xmlPullParser, colorBitmap, svgMatrix, svgBaseBeanList)
                                }
                            }
                            "rect".equals(xmlPullParser.name.lowercase(Locale.getDefault()), ignoreCase = true) -> {
                                val sx = xmlPullParser.getAttributeValue(null, "x")
                                val sy = xmlPullParser.getAttributeValue(null, "y")
                                val width = xmlPullParser.getAttributeValue(null, "width")
                                val height = xmlPullParser.getAttributeValue(null, "height")
                                // Only width and height are required; x and y default to 0, and a
                                // non-numeric value throws NumberFormatException, caught below.
                                if (!(TextUtils.isEmpty(width) || TextUtils.isEmpty(height))) {
                                    val x = if (TextUtils.isEmpty(sx)) 0f else sx.toFloat()
                                    val y = if (TextUtils.isEmpty(sy)) 0f else sy.toFloat()
                                    val w = width.toFloat()
                                    val h = height.toFloat()
                                    // Corners run top-left, top-right, bottom-right, bottom-left;
                                    // for x=10, y=20, w=30, h=40 this gives (10,20), (40,20),
                                    // (40,60), (10,60).
                                    val points = floatArrayOf(x, y, x + w, y, x + w, y + h, x, y + h)
                                    val matrixStr = xmlPullParser.getAttributeValue(null, "transform")
                                    if (!TextUtils.isEmpty(matrixStr)) {
                                        val matrix = SvgParser.getMatrix(matrixStr)
                                        // mapPoints transforms the corners in place, so the
                                        // polygon bean is built in already-transformed
                                        // coordinates.
                                        matrix.mapPoints(points)
                                    }
                                    val baseBean = SvgParser.createSvgPolygonBean(0, null, points)
                                    addSvgBeanPaint(baseBean, canvas!!, srcBitmap!!, outPutSerializer, xmlPullParser, colorBitmap, svgMatrix, svgBaseBeanList)
                                }
                            }
                            "linearGradient".equals(xmlPullParser.name.lowercase(Locale.getDefault()), ignoreCase = true) -> {
                                outPutSerializer.text("\n")
                                outPutSerializer.startTag(null, xmlPullParser.name)
                                addXMLAttribute(outPutSerializer, xmlPullParser)
                            }
                            "radialGradient".equals(xmlPullParser.name.lowercase(Locale.getDefault()), ignoreCase = true) -> {
                                outPutSerializer.text("\n")
                                outPutSerializer.startTag(null, xmlPullParser.name)
                                addXMLAttribute(outPutSerializer, xmlPullParser)
                            }
                            "svg" == xmlPullParser.name.lowercase(Locale.getDefault()) -> {
                                //添加 xmlns 与 xlink
                                outPutSerializer.attribute(null, "xmlns", "http://www.w3.org/2000/svg")
                                // Both attributes are written before the copied ones, and
                                // addXMLAttribute skips xmlns and xlink so they appear only once.
                                outPutSerializer.attribute(null, "xlink", "http://www.w3.org/1999/xlink")
                                addXMLAttribute(outPutSerializer, xmlPullParser)
                                val size = SvgParser.parserSvgBoxSize(xmlPullParser)
                                if (size != null) {
                                    // Scale maps SVG units to colorBitmap pixels; a 1000x800
                                    // bitmap and a 500x400 box give 2.0 on each axis, so a center
                                    // at (100, 50) samples pixel (200, 100).
                                    svgMatrix.setScale(colorBitmap.width / size[0], colorBitmap.height / size[1])
                                }
                                // canvas and srcBitmap exist only after an svg tag. Every shape
                                // branch dereferences them with !!, which throws
                                // NullPointerException before that point, and the catch clauses
                                // below do not handle it.
                                srcBitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.RGB_565)!!
                                // The canvas draws into the 500x500 bitmap; both are passed to
                                // getPaintTextCenter for every shape.
                                canvas = Canvas(srcBitmap)
                            }
                            else -> {
                                addXMLAttribute(outPutSerializer, xmlPullParser)
                            }
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        // Every start tag written above has a matching end tag here, because
                        // skipped elements consume their own end tags in skipElement.
                        outPutSerializer.endTag(null, xmlPullParser.name)
                        outPutSerializer.text("\n")
                    }
                    else -> {

                    }
                }
                eventType = xmlPullParser.next()
            }
            // srcBitmap is recycled only on this path; the streams are also closed in finally. True is returned
            // only after the whole document has been read and written.
            fileInputStream.close()
            outPutSerializer.endDocument()
            outPutSerializer.flush()
            outStream.flush()
            outStream.close()
            if (srcBitmap != null && !srcBitmap.isRecycled) {
                srcBitmap.recycle()
            }
            return true
        } catch (e: XmlPullParserException) {
            // Each handled exception is logged with the source path and then falls through to
            // return false.
            LogUtils.err("XmlPullParserException createIosSvgToFile", srcPath, e.message, e.toString())
        } catch (e: FileNotFoundException) {
            LogUtils.err("FileNotFoundException createIosSvgToFile", srcPath, e.message, e.toString())
        } catch (e: IOException) {
            LogUtils.err("IOException createIosSvgToFile", srcPath, e.message, e.toString())
        } catch (e: NumberFormatException) {
            LogUtils.err("NumberFormatException createIosSvgToFile", srcPath, e.message, e.toString())
        } finally {
            try {
                fileInputStream?.close()
            } catch (e: IOException) {
            }
            try {
                outStream?.close()
            } catch (e: IOException) {
            }
        }
        // Reached only when one of the four caught exceptions occurred; other exceptions propagate
        // to the caller.
        return false
    }

    /**
     * 添加颜色的值
     */
    private fun addColorValue(outPutSerializer: XmlSerializer, color: Int) {
        // Color.TRANSPARENT (0) becomes "none"; any other color, including one with partial alpha,
        // goes through CalUtil.intToStringHex.
        outPutSerializer.attribute(null, "fill", if (color == Color.TRANSPARENT) "none" else CalUtil.intToStringHex(color, false))
    }

    /**
     * 添加文字的值
     */
    private fun addTextValue(outPutSerializer: XmlSerializer, textC: FloatArray) {
        // textC must hold at least three values; they are written in SVG coordinates, before
        // svgMatrix scaling.
        outPutSerializer.attribute(null, "ewtx", textC[0].toString())
        outPutSerializer.attribute(null, "ewty", textC[1].toString())
        outPutSerializer.attribute(null, "ewtw", textC[2].toString())
    }


    /**
     * 添加XML 的属性
     */
    private fun addXMLAttribute(outPutSerializer: XmlSerializer, xmlPullParser: XmlPullParser) {
        // Values are looked up by name rather than index, with no namespace given.
        for (i in 0 until xmlPullParser.attributeCount) {
            val name = xmlPullParser.getAttributeName(i)
            // ewt* attributes from the source are dropped because addSvgBeanPaint writes fresh
            // ones, and xmlns/xlink because the svg branch writes them itself.
            when (name) {
                "ewtx", "ewty", "ewtw" -> {
                }
                "xmlns", "xlink" -> {
                }
                else -> outPutSerializer.attribute(null, name, xmlPullParser.getAttributeValue(null, name))
            }
        }
    }

    /**
     * 跳过当前元素及其子元素
     */
    private fun skipElement(xmlPullParser: XmlPullParser) {
        // Precondition: the parser sits on a START_TAG, which counts as depth 1; for an empty
        // element the first next() returns its END_TAG and the loop ends at once.
        var depth = 1
        while (depth > 0) {
            when (xmlPullParser.next()) {
                // Nested start tags raise the depth, so only the end tag matching the original
                // start brings it back to 0.
                XmlPullParser.START_TAG -> depth++
                XmlPullParser.END_TAG -> depth--
            }
        }
    }

    /**
     * 添加 进去
     */
    private fun addSvgBeanPaint(svgBaseBean: SvgBaseBean, canvas: Canvas, srcBitmap: Bitmap, outPutSerializer: XmlSerializer, xmlPullParser: XmlPullParser, colorBitmap: Bitmap, svgMatrix: Matrix, svgBaseBeanList: MutableList<SvgBaseBean>) {
        var paintColor: Int
        // A null result means no center was found; the shape is then filled black and gets no ewt*
        // attributes.
        val textC = SvgParser.getPaintTextCenter(canvas, srcBitmap, svgBaseBean)
        val points = floatArrayOf(0f, 0f)
        if (textC != null) {
            points[0] = textC[0]
            points[1] = textC[1]
            // Only the copy in points is scaled, so textC keeps SVG units; with a 1000x800 bitmap,
            // a mapped point (1000.7, -3.2) becomes (1000, -3) and is clamped to pixel (999, 0).
            svgMatrix.mapPoints(points)
            // Coordinates are truncated toward zero and kept inside colorBitmap, since getPixel
            // throws IllegalArgumentException for a point outside it.
            paintColor = colorBitmap.getPixel(points[0].toInt().coerceIn(0, colorBitmap.width - 1), points[1].toInt().coerceIn(0, colorBitmap.height - 1))
            //添加中心点
            addTextValue(outPutSerializer, textC)
        } else {
            // A null center gives this fixed black fill, so a color is written for every shape
            // that reaches this method.
            paintColor = Color.BLACK
        }
        // Every shape is appended whether or not a center was found.
        svgBaseBeanList.add(svgBaseBean)
        // Attributes are written in order: ewt* first when present, then the copied source
        // attributes, then fill.
        addXMLAttribute(outPutSerializer, xmlPullParser)
        addColorValue(outPutSerializer, paintColor)
    }

}
