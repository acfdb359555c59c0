/*
 * Turns an SVG stream into drawable shape objects in one forward pass with an XML pull parser.
 * `parse` walks the start tags in document order. An `svg` tag sets a shared fit-center matrix.
 * `style` and gradient tags fill lookup tables that later shapes use when their paint is resolved.
 * Each shape tag is built by a small factory method, passed through `applyTransform`, moved by the
 * matrix, and appended to the result list. The factory methods only set a label, a style and
 * geometry.
 */
package app.svg.parser

import android.graphics.Matrix
import android.graphics.PointF
import android.text.TextUtils
import android.util.Xml
import app.graphics.ShaderStyle
import app.svg.css.CssRule
import app.svg.parser.SvgParser2 as SvgParser
import app.svg.shape.CircleShape
import app.svg.shape.CurveShape
import app.svg.shape.LineShape
import app.svg.shape.PathShape
import app.svg.shape.PolygonShape
import app.svg.shape.PolylineShape
import app.svg.shape.SvgPathShape
import app.util.MatrixUtils
import org.xmlpull.v1.XmlPullParser
import java.io.InputStream
import java.util.ArrayList
import java.util.Hashtable

object SvgShapeParser {

    /**
     * Wraps an already transformed flat point array (x0, y0, x1, y1, ...) as a closed polygon;
     * both `polygon` and `rect` elements end up here.
     */
    private fun createPolygon(
        shaderStyle: ShaderStyle?,
        polygonPoints: FloatArray?
    ): PolygonShape {
        return PolygonShape().apply {
            name = "xpg"
            style = shaderStyle
            setClosedPath(polygonPoints)
        }
    }

    /**
     * The strings are parsed with `toFloat`, so a non-numeric attribute throws
     * `NumberFormatException` out of `parse`.
     */
    private fun createCircle(
        cx: String,
        cy: String,
        r: String,
        shaderStyle: ShaderStyle?
    ): CircleShape {
        return CircleShape().apply {
            name = "xc"
            style = shaderStyle
            this.setCircle(cx.toFloat(), cy.toFloat(), r.toFloat())
        }
    }

    /**
     * 创建 path shape
     */
    private fun createPath(
        shaderStyle: ShaderStyle?,
        pathBeans: List<*>
    ): SvgPathShape {
        return SvgPathShape().apply {
            name = "xp"
            style = shaderStyle
            segments = pathBeans
        }
    }

    /**
     * 读取 ewtx/ewty/ewtw 属性，设置缩放后的偏移与映射后的原点
     */
    private fun applyTransform(
        svgPathShape: PathShape,
        matrix: Matrix,
        xmlPullParser: XmlPullParser
    ) {
        val ewtx = xmlPullParser.getAttributeValue(null, "ewtx")
        val ewty = xmlPullParser.getAttributeValue(null, "ewty")
        val ewtw = xmlPullParser.getAttributeValue(null, "ewtw")
        // `and` is not short-circuiting, so all three checks run. This is harmless because
        // `TextUtils.isEmpty` treats null as empty.
        if (!TextUtils.isEmpty(ewtx) and !TextUtils.isEmpty(ewty) and !TextUtils.isEmpty(ewtw)) {
            val value = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_Y)
            svgPathShape.offset = value * ewtw!!.toFloat()
            val pt = floatArrayOf(ewtx!!.toFloat(), ewty!!.toFloat())
            matrix.mapPoints(pt)
            svgPathShape.origin = PointF(pt[0], pt[1])
        }
    }

    /**
     * Keeps the raw centre and radii. Any element `transform` is handled by the caller, which
     * converts the ellipse to Bezier segments.
     */
    private fun createEllipse(
        cx: String,
        cy: String,
        rx: String,
        ry: String,
        shaderStyle: ShaderStyle?
    ): CurveShape {
        val curveShape = CurveShape()
        curveShape.name = "xe"
        curveShape.setEndpoints(cx.toFloat(), cy.toFloat(), rx.toFloat(), ry.toFloat())
        curveShape.style = shaderStyle
        return curveShape
    }

    /**
     * Takes coordinates as strings; the `line` branch passes values it has already mapped through
     * the matrix and turned into text.
     */
    private fun createLine(
        x1: String,
        y1: String,
        x2: String,
        y2: String,
        shaderStyle: ShaderStyle?
    ): LineShape {
        val lineShape = LineShape()
        lineShape.name = "xl"
        lineShape.setLine(
            x1.toFloat(), y1.toFloat(),
            x2.toFloat(), y2.toFloat()
        )
        lineShape.style = shaderStyle
        return lineShape
    }

    /**
     * Same as `createPolygon` but builds an open polyline from the point array.
     */
    private fun createPolyline(
        shaderStyle: ShaderStyle?,
        points: FloatArray?
    ): PolylineShape {
        return PolylineShape().apply {
            name = "xpl"
            style = shaderStyle
            setPolyline(points)
        }
    }

    /**
     * Returns shapes in document order. NaN `width` or `height` disables fitting, leaving the
     * identity matrix. The stream is closed in `finally` even when parsing throws. XML or
     * number-format exceptions are not caught and reach the caller.
     */
    fun parse(ips: InputStream, width: Float, height: Float): List<PathShape> {
        val shapes: MutableList<PathShape> = ArrayList()
        try {
            val parser = Xml.newPullParser()
            parser.setInput(ips, "utf-8")
            var event = parser.eventType
            // Gradients keyed by their `id` attribute. Only gradients seen earlier in the document
            // are available to a shape, and a repeated id replaces the earlier entry.
            val gradients: MutableMap<String, ShaderStyle> = Hashtable()
            // Starts as identity and is changed only by an `svg` tag with a usable viewBox. Shapes
            // that appear before that tag keep untransformed coordinates.
            val matrix = Matrix()
            // Stays null until a `style` element is read. A later `style` element replaces this
            // map instead of merging into it.
            var map: MutableMap<String, CssRule>? = null
            while (event != XmlPullParser.END_DOCUMENT) {
                when (event) {
                    XmlPullParser.START_TAG -> {
                        // Tag names are lower-cased before every comparison, so `linearGradient`
                        // and `radialGradient` can only match through `ignoreCase`.
                        if ("style" == parser.name.toLowerCase()) {
                            // Advances past the start tag to read the CSS text. If the next event
                            // is not text, the map is left unchanged and that event is skipped by
                            // the `next()` at the loop end.
                            if (parser.next() == XmlPullParser.TEXT) {
                                val cssStyle = parser.text
                                map = if (!TextUtils.isEmpty(cssStyle)) {
                                    SvgParser.parseCssClasses(cssStyle)
                                } else {
                                    Hashtable()
                                }
                            }
                        } else if ("polygon" == parser.name.toLowerCase()) {
                            // The matrix is passed into `parsePoints`, and the polygon path is not
                            // transformed again afterwards, unlike `rect`, `circle`, `ellipse` and
                            // `path`.
                            val polygonPoints = SvgParser.parsePoints(
                                matrix, parser.getAttributeValue(
                                    null, "points"
                                )
                            )
                            // A null point result skips the element silently.
                            if (polygonPoints != null) {
                                val shaderStyle: ShaderStyle =
                                    SvgParser.resolveDefaultPaint(map, gradients, parser)
                                val polygon: PolygonShape = createPolygon(shaderStyle, polygonPoints)
                                applyTransform(polygon, matrix, parser)
                                shapes.add(polygon)
                            }
                        } else if ("polyline" == parser.name.toLowerCase()) {
                            // Handled like `polygon`, but produces an open shape.
                            val points =
                                SvgParser.parsePoints(
                                    matrix,
                                    parser.getAttributeValue(null, "points")
                                )
                            if (points != null) {
                                val shaderStyle: ShaderStyle =
                                    SvgParser.resolveDefaultPaint(map, gradients, parser)
                                val polyline = createPolyline(shaderStyle,points)
                                applyTransform(polyline, matrix, parser)
                                shapes.add(polyline)
                            }
                        } else if ("line" == parser.name.toLowerCase()) {
                            val x1 = parser.getAttributeValue(null, "x1")
                            val y1 = parser.getAttributeValue(null, "y1")
                            val x2 = parser.getAttributeValue(null, "x2")
                            val y2 = parser.getAttributeValue(null, "y2")
                            // All four endpoints must be present; there are no defaults for
                            // `line`.
                            if (!TextUtils.isEmpty(x1) and !TextUtils.isEmpty(y1) and !TextUtils.isEmpty(
                                    x2
                                ) and !TextUtils.isEmpty(y2)
                            ) {
                                val shaderStyle: ShaderStyle =
                                    SvgParser.resolveDefaultPaint(map, gradients, parser)
                                // The endpoints are mapped through the matrix here and then passed
                                // as strings, so the line's path is not transformed a second time.
                                val pt1 = floatArrayOf(x1!!.toFloat(), y1!!.toFloat())
                                val pt2 = floatArrayOf(x2!!.toFloat(), y2!!.toFloat())
                                matrix.mapPoints(pt1)
                                matrix.mapPoints(pt2)
                                val line = createLine(
                                    pt1[0].toString(),
                                    pt1[1].toString(),
                                    pt2[0].toString(),
                                    pt2[1].toString(),
                                    shaderStyle
                                )
                                applyTransform(line, matrix, parser)
                                shapes.add(line)
                            }
                        } else if ("path".equals(parser.name.toLowerCase(), ignoreCase = true)) {
                            val pathDataStr = parser.getAttributeValue(null, "d")
                            if (!TextUtils.isEmpty(pathDataStr)) {
                                val list = SvgParser.parsePathData(pathDataStr)
                                val shaderStyle: ShaderStyle =
                                    SvgParser.resolveDefaultPaint(map, gradients, parser)
                                val svgPathShape: SvgPathShape = createPath(shaderStyle, list)
                                applyTransform(svgPathShape, matrix, parser)
                                svgPathShape.path.transform(matrix)
                                shapes.add(svgPathShape)
                            }
                        } else if ("circle" == parser.name.toLowerCase()) {
                            val cx = parser.getAttributeValue(null, "cx")
                            val cy = parser.getAttributeValue(null, "cy")
                            val r = parser.getAttributeValue(null, "r")
                            // A radius of exactly "0" is skipped by string comparison, so "0.0"
                            // still produces a circle.
                            if (!TextUtils.isEmpty(cx) and !TextUtils.isEmpty(cy) and !TextUtils.isEmpty(
                                    r
                                ) and ("0" != r)
                            ) {
                                val shaderStyle: ShaderStyle =
                                    SvgParser.resolveDefaultPaint(map, gradients, parser)
                                val circle = createCircle(cx!!, cy!!, r!!, shaderStyle)
                                applyTransform(circle, matrix, parser)
                                circle.path.transform(matrix)
                                shapes.add(circle)
                            }
                        } else if ("ellipse".equals(parser.name.toLowerCase(), ignoreCase = true)) {
                            val cx = parser.getAttributeValue(null, "cx")
                            val cy = parser.getAttributeValue(null, "cy")
                            val rx = parser.getAttributeValue(null, "rx")
                            val ry = parser.getAttributeValue(null, "ry")
                            if (!TextUtils.isEmpty(cx) and !TextUtils.isEmpty(cy) and !TextUtils.isEmpty(
                                    rx
                                ) and !TextUtils.isEmpty(ry)
                            ) {
                                val shaderStyle: ShaderStyle =
                                    SvgParser.resolveDefaultPaint(map, gradients, parser)
                                val curveShape = createEllipse(
                                    cx.toString(),
                                    cy.toString(),
                                    rx.toString(),
                                    ry.toString(),
                                    shaderStyle
                                )
                                // Without a `transform` attribute, the raw ellipse shape is kept.
                                var pathShape: PathShape = curveShape
                                var transform = parser.getAttributeValue(null, "transform")
                                if (transform != null) {
                                    // With a transform, the ellipse is rebuilt as Bezier path
                                    // segments under its own transform and replaces the curve
                                    // shape. The global matrix is applied after that.
                                    val ellipseTransform: Matrix = SvgParser.parseTransform(transform)
                                    val pathBeans = SvgParser.ellipseToBezier(ellipseTransform, curveShape)
                                    pathShape = createPath(shaderStyle, pathBeans)
                                }
                                applyTransform(pathShape, matrix, parser)
                                pathShape.path.transform(matrix)
                                shapes.add(pathShape)
                            }
                        } else if ("rect".equals(parser.name.toLowerCase(), ignoreCase = true)) {
                            var x = parser.getAttributeValue(null, "x")
                            var y = parser.getAttributeValue(null, "y")
                            val w = parser.getAttributeValue(null, "width")
                            val h = parser.getAttributeValue(null, "height")
                            // Width and height are required, while x and y default to "0".
                            if (!TextUtils.isEmpty(w) and !TextUtils.isEmpty(h)) {
                                if (TextUtils.isEmpty(x)) x = "0"
                                if (TextUtils.isEmpty(y)) y = "0"
                                val x1 = x.toFloat()
                                val y1 = y.toFloat()
                                val w1 = w.toFloat()
                                val h1 = h.toFloat()
                                // The four corners run clockwise from the top-left. For x=10,
                                // y=20, w=30, h=40 this gives (10,20), (40,20), (40,60), (10,60).
                                val points =
                                    floatArrayOf(x1, y1, x1 + w1, y1, x1 + w1, y1 + h1, x1, y1 + h1)
                                val shaderStyle: ShaderStyle =
                                    SvgParser.resolveDefaultPaint(map, gradients, parser)
                                val transformStr = parser.getAttributeValue(null, "transform")
                                // The element's own transform moves the corners before the polygon
                                // is built. The global matrix is applied to the path afterwards.
                                if (!TextUtils.isEmpty(transformStr)) {
                                    val trans = SvgParser.parseTransform(transformStr!!)
                                    trans.mapPoints(points)
                                }
                                val poly = createPolygon(shaderStyle, points)
                                applyTransform(poly, matrix, parser)
                                poly.path.transform(matrix)
                                shapes.add(poly)
                            }
                        } else if ("linearGradient".equals(parser.name.toLowerCase(), ignoreCase = true)) {
                            val gradientId = parser.getAttributeValue(null, "id")
                            // A gradient without an id is not stored, which also avoids the null
                            // key that `Hashtable` rejects.
                            if (!TextUtils.isEmpty(gradientId)) {
                                // The current matrix is passed in, so the gradient reflects
                                // whatever fit was set before it in the document.
                                val shaderStyle: ShaderStyle = SvgParser.parseLinearGradient(parser, matrix)
                                gradients[gradientId] = shaderStyle
                            }
                        } else if ("radialGradient".equals(parser.name.toLowerCase(), ignoreCase = true)) {
                            val id = parser.getAttributeValue(null, "id")
                            if (!TextUtils.isEmpty(id)) {
                                val shaderStyle: ShaderStyle = SvgParser.parseRadialGradient(parser, matrix)
                                gradients[id] = shaderStyle
                            }
                        } else if ("svg" == parser.name.toLowerCase()) {
                            val viewSize: FloatArray? = SvgParser.parseViewBoxSize(parser)
                            if (viewSize != null) {
                                // Fits the viewBox centred into the requested size by changing the
                                // shared matrix in place.
                                if (!width.isNaN() && !height.isNaN()) MatrixUtils.fitCenter(
                                    matrix, viewSize, width, height
                                )
                            }
                        }
                    }
                }
                // Every branch leaves the parser on its current event (or, for `style`, one event
                // further), and this call moves to the next one.
                event = parser.next()
            }
        } finally {
            // Closes the caller's stream, so the same stream cannot be read again after `parse`.
            ips.close()
        }
        return shapes
    }
}
