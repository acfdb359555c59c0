/*
 * Reads an SVG document from a stream in one forward pass of an XML pull parser and turns each
 * supported shape tag into a drawable bean, returned in document order. Style text fills a style
 * map, gradient tags fill a map keyed by id, and the svg tag sets defMatrix so the view box fits
 * the requested adapter size. Each shape tag gets its gradient from getGradient using both maps
 * and the current tag, then text info, then the adapter transform. Because the pass is single,
 * styles, gradients and the svg tag only affect shapes that come after them in the document.
 */
package com.zaldelia.svg.factory.factory.svg

import android.graphics.Matrix
import android.graphics.PointF
import android.text.TextUtils
import android.util.Xml
import com.zaldelia.svg.factory.factory.svg.SvgParser.createLinearGradient
import com.zaldelia.svg.factory.factory.svg.SvgParser.createRadialGradient
import com.zaldelia.svg.factory.factory.svg.SvgParser.ellipseToPath
import com.zaldelia.svg.factory.factory.svg.SvgParser.getGradient
import com.zaldelia.svg.factory.factory.svg.SvgParser.getMatrix
import com.zaldelia.svg.factory.factory.svg.SvgParser.parserPath
import com.zaldelia.svg.factory.factory.svg.SvgParser.parserPoint
import com.zaldelia.svg.factory.factory.svg.SvgParser.parserStyleText
import com.zaldelia.svg.factory.factory.svg.SvgParser.parserSvgBoxSize
import com.zaldelia.svg.factory.model.SvgStyle
import com.zaldelia.svg.factory.model.gradient.BaseGradient
import com.zaldelia.svg.factory.model.svg.PathBean
import com.zaldelia.svg.factory.model.svg.SvgBaseBean
import com.zaldelia.svg.factory.model.svg.SvgCircleBean
import com.zaldelia.svg.factory.model.svg.SvgEllipseBean
import com.zaldelia.svg.factory.model.svg.SvgLineBean
import com.zaldelia.svg.factory.model.svg.SvgPathBean
import com.zaldelia.svg.factory.model.svg.SvgPolyLineBean
import com.zaldelia.svg.factory.model.svg.SvgPolygonBean
import com.zaldelia.utils.MatrixUtils
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.io.InputStream
import java.util.Hashtable
import java.util.Locale

/**
 * Stateless singleton: every map, list and matrix lives inside one parserPaintSvg call, so
 * separate calls share nothing.
 */
object SimpleParserSvg {

    /**
     * Numeric strings go through toFloat, which throws NumberFormatException on text such as
     * "10px"; the caller only checks that the strings are non-empty. The circle keeps
     * untransformed coordinates, and the caller transforms its path afterwards.
     */
    private fun createCircle(
            cx: String,
            cy: String,
            radius: String,
            gradient: BaseGradient?
    ): SvgCircleBean {
        val circleBean = SvgCircleBean()
        // Each factory stamps its own type tag: xc, xe, xp, xl, xpl or xpg.
        circleBean.svgType = "xc"
        circleBean.baseGradient = gradient
        circleBean.setCircleValue(cx.toFloat(), cy.toFloat(), radius.toFloat())
        return circleBean
    }


    /**
     * Unlike createCircle, the gradient parameter is non-null here, and it is set after the
     * geometry.
     */
    private fun createEllipseBean(
            cx: String,
            cy: String,
            rx: String,
            ry: String,
            gradient: BaseGradient
    ): SvgEllipseBean {
        val ellipseBean = SvgEllipseBean()
        ellipseBean.svgType = "xe"
        ellipseBean.setEllipseValue(cx.toFloat(), cy.toFloat(), rx.toFloat(), ry.toFloat())
        ellipseBean.baseGradient = gradient
        return ellipseBean
    }

    /**
     * Only wraps an already parsed PathBean list. No matrix is applied here, so callers transform
     * the resulting path themselves.
     */
    private fun createPath(
            gradient: BaseGradient?,
            list: List<PathBean>
    ): SvgPathBean {
        val pathBean = SvgPathBean()
        pathBean.svgType = "xp"
        pathBean.baseGradient = gradient
        pathBean.pathList = list
        return pathBean
    }


    /**
     * The caller passes coordinates that defMatrix has already mapped, turned into strings;
     * toFloat turns them back into the same float values.
     */
    private fun createSvgLineBean(
            x1: String,
            y1: String,
            x2: String,
            y2: String,
            gradient: BaseGradient
    ): SvgLineBean {
        val svgLineBean = SvgLineBean()
        svgLineBean.svgType = "xl"
        svgLineBean.setLineValue(x1.toFloat(), y1.toFloat(), x2.toFloat(), y2.toFloat())
        svgLineBean.baseGradient = gradient
        return svgLineBean
    }

    /**
     * Points are a flat array of x,y pairs, handed to the bean's own createPath.
     */
    private fun createSvgPolyLineBean(
            gradient: BaseGradient?,
            points: FloatArray
    ): SvgPolyLineBean {
        val polyLineBean = SvgPolyLineBean()
        polyLineBean.svgType = "xpl"
        polyLineBean.baseGradient = gradient
        polyLineBean.createPath(points)
        return polyLineBean
    }

    /**
     * Same construction as the polyline factory, differing only in bean class and type tag; the
     * rect branch also uses it for its four corners.
     */
    private fun createSvgPolygonBean(
            gradient: BaseGradient?,
            points: FloatArray
    ): SvgPolygonBean {
        val polygonBean = SvgPolygonBean()
        polygonBean.svgType = "xpg"
        polygonBean.baseGradient = gradient
        polygonBean.createPath(points)
        return polygonBean
    }


    /**
     * text 信息
     */
    private fun setTextInfo(
            svgBaseBean: SvgBaseBean,
            matrix: Matrix,
            parser: XmlPullParser
    ) {
        // Reads three custom attributes and acts only when all are non-empty. The
        // non-short-circuit `and` evaluates every check, which is harmless because isEmpty accepts
        // null.
        val ewtx = parser.getAttributeValue(null, "ewtx")
        val ewty = parser.getAttributeValue(null, "ewty")
        val ewtw = parser.getAttributeValue(null, "ewtw")

        if (!TextUtils.isEmpty(ewtx) and !TextUtils.isEmpty(ewty) and !TextUtils.isEmpty(ewtw)) {
            // The width is scaled only by the matrix's Y scale. For example, ewtw "100" with
            // MSCALE_Y 0.5 gives a textMaxWidth of 50.
            val matrixValue = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_Y)
            svgBaseBean.textMaxWidth = ewtw.toFloat() * matrixValue
            // map the text center into the adapted coordinate space
            val center = floatArrayOf(ewtx.toFloat(), ewty.toFloat())
            // mapPoints overwrites the array in place, so center holds the adapted x,y when the
            // bean receives it.
            matrix.mapPoints(center)
            svgBaseBean.createGCenterPoint(PointF(center[0], center[1]))
        }
    }

    /**
     * Returns beans in tag order. The stream is closed in finally, so it is closed even when
     * parsing or number conversion throws. Passing Float.MIN_VALUE for either adapter size skips
     * view-box adaptation.
     */
    @Throws(IOException::class, XmlPullParserException::class)
    fun parserPaintSvg(ips: InputStream, adapterWidth: Float, adapterHeight: Float): MutableList<SvgBaseBean> {
        // Stays null until a style tag with text is met, so shapes before it pass null to
        // getGradient.
        var svgStyleMap: Map<String?, SvgStyle>? = null
        // Maps gradient id to gradient. Hashtable rejects null keys and values, and the id
        // branches check ids for emptiness before inserting.
        var gradientColorMap: MutableMap<String?, BaseGradient> = Hashtable()
        val svgBaseBeanList: MutableList<SvgBaseBean> = ArrayList()
        var text: String?
        var id: String?
        try {
            var baseGradient: BaseGradient
            var attributeValue2: String?
            val parser: XmlPullParser = Xml.newPullParser()
            parser.setInput(ips, "utf-8")
            var eventType: Int
            eventType = parser.eventType
            // The identity matrix until an svg tag with a readable box size sets it. Shapes that
            // come earlier are therefore mapped by identity.
            val defMatrix = Matrix()
            while (XmlPullParser.END_DOCUMENT != eventType) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Tag names are lowercased before comparison, so matching ignores case. The
                    // style branch consumes the next event itself and only uses it if it is text;
                    // otherwise the previous map is kept.
                    if ("style".equals(parser.name.lowercase(Locale.getDefault()))) {
                        eventType = parser.next()
                        if (eventType == XmlPullParser.TEXT) {
                            text = parser.text
                            svgStyleMap = if (!TextUtils.isEmpty(text)) {
                                parserStyleText(text)
                            } else {
                                Hashtable<String?, SvgStyle>()
                            }
                        }
                    } else if ("polygon" == parser.name.lowercase(Locale.getDefault())) {
                        val trim = parser.getAttributeValue(null, "points")
                        // The polygon and polyline branches hand defMatrix to parserPoint and
                        // apply no later path.transform. A null points result drops the tag
                        // silently.
                        val points: FloatArray? = parserPoint(defMatrix, trim)
                        if (points != null) {
                            baseGradient = getGradient(svgStyleMap, gradientColorMap, parser)
                            val svgPolygonBean: SvgPolygonBean = createSvgPolygonBean(baseGradient, points)
                            setTextInfo(svgPolygonBean, defMatrix, parser)
                            svgBaseBeanList.add(svgPolygonBean)
                        }
                    } else if ("polyline" == parser.name.lowercase(Locale.getDefault())) {
                        val trim = parser.getAttributeValue(null, "points")
                        val points: FloatArray? = parserPoint(defMatrix, trim)
                        if (points != null) {
                            baseGradient = getGradient(svgStyleMap, gradientColorMap, parser)
                            val svgPolyLineBean: SvgPolyLineBean =
                                    createSvgPolyLineBean(baseGradient, points)
                            setTextInfo(svgPolyLineBean, defMatrix, parser)
                            svgBaseBeanList.add(svgPolyLineBean)
                        }
                    } else if ("line" == parser.name.lowercase(Locale.getDefault())) {
                        // All four endpoints are required. They are mapped through defMatrix
                        // before the bean is built, so the line bean stores adapted coordinates
                        // rather than document ones.
                        val x1 = parser.getAttributeValue(null, "x1")
                        val y1 = parser.getAttributeValue(null, "y1")
                        val x2 = parser.getAttributeValue(null, "x2")
                        val y2 = parser.getAttributeValue(null, "y2")
                        if (!TextUtils.isEmpty(x1) && !TextUtils.isEmpty(y1) && !TextUtils.isEmpty(
                                x2
                            ) && !TextUtils.isEmpty(
                                y2
                            )
                        ) {
                            baseGradient = getGradient(svgStyleMap, gradientColorMap, parser)
                            val points1 =
                                    floatArrayOf(x1.toFloat(), y1.toFloat())
                            val points2 =
                                    floatArrayOf(x2.toFloat(), y2.toFloat())
                            defMatrix.mapPoints(points1)
                            defMatrix.mapPoints(points2)
                            val svgLineBean: SvgLineBean = createSvgLineBean(
                                    points1[0].toString(),
                                    points1[1].toString(),
                                    points2[0].toString(),
                                    points2[1].toString(),
                                    baseGradient
                            )
                            setTextInfo(svgLineBean, defMatrix, parser)
                            svgBaseBeanList.add(svgLineBean)
                        }
                    } else if ("path".equals(parser.name.lowercase(Locale.getDefault()), true)) {
                        // The path bean is built from raw d data. Text info is computed first, and
                        // then the whole path is transformed by defMatrix in place.
                        val d = parser.getAttributeValue(null, "d")
                        if (!TextUtils.isEmpty(d)) {
                            val pathList = parserPath(d)
                            baseGradient = getGradient(svgStyleMap, gradientColorMap, parser)
                            val pathBean: SvgBaseBean = createPath(baseGradient, pathList)
                            setTextInfo(pathBean, defMatrix, parser)
                            pathBean.path.transform(defMatrix)
                            svgBaseBeanList.add(pathBean)
                        }
                    } else if ("circle" == parser.name.lowercase(Locale.getDefault())) {
                        val cx = parser.getAttributeValue(null, "cx")
                        val cy = parser.getAttributeValue(null, "cy")
                        val r = parser.getAttributeValue(null, "r")
                        // The text "0" is skipped, but other zero spellings such as "0.0" or "00"
                        // pass this string comparison.
                        if (!TextUtils.isEmpty(cx) && !TextUtils.isEmpty(cy) && !TextUtils.isEmpty(r) && r != "0") {
                            baseGradient = getGradient(svgStyleMap, gradientColorMap, parser)
                            val svgCircleBean: SvgCircleBean = createCircle(cx, cy, r, baseGradient)
                            setTextInfo(svgCircleBean, defMatrix, parser)
                            svgCircleBean.path.transform(defMatrix)
                            svgBaseBeanList.add(svgCircleBean)
                        }
                    } else if ("ellipse".equals(parser.name.lowercase(Locale.getDefault()), true)) {
                        val cx = parser.getAttributeValue(null, "cx")
                        val cy = parser.getAttributeValue(null, "cy")
                        val rx = parser.getAttributeValue(null, "rx")
                        val ry = parser.getAttributeValue(null, "ry")
                        if (!TextUtils.isEmpty(cx) && !TextUtils.isEmpty(cy) && !TextUtils.isEmpty(rx) && !TextUtils.isEmpty(
                                ry
                            )
                        ) {
                            baseGradient = getGradient(svgStyleMap, gradientColorMap, parser)
                            val ellipseBean: SvgEllipseBean =
                                    createEllipseBean(cx, cy, rx, ry, baseGradient)
                            var svgBaseBean: SvgBaseBean = ellipseBean
                            // With a transform attribute, the ellipse is converted through that
                            // matrix into a generic path bean tagged "xp", and the ellipse bean is
                            // discarded. Without one, the ellipse bean itself is kept. Either way,
                            // defMatrix is applied afterwards.
                            val transForm = parser.getAttributeValue(null, "transform")
                            if (transForm != null) {
                                val matrix = getMatrix(transForm)
                                val pathList =
                                        ellipseToPath(matrix, ellipseBean)
                                svgBaseBean = createPath(baseGradient, pathList)
                            }
                            setTextInfo(svgBaseBean, defMatrix, parser)
                            svgBaseBean.getPath().transform(defMatrix)
                            svgBaseBeanList.add(svgBaseBean)
                        }
                    } else if ("rect".equals(parser.name.lowercase(Locale.getDefault()), true)) {
                        // Width and height are required, while a missing x or y defaults to "0".
                        var x = parser.getAttributeValue(null, "x")
                        var y = parser.getAttributeValue(null, "y")
                        val width = parser.getAttributeValue(null, "width")
                        val height = parser.getAttributeValue(null, "height")
                        if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                            if (TextUtils.isEmpty(x)) {
                                x = "0"
                            }
                            if (TextUtils.isEmpty(y)) {
                                y = "0"
                            }
                            val startX = x.toFloat()
                            val startY = y.toFloat()
                            val wd = width.toFloat()
                            val hd = height.toFloat()
                            // Corners in order top-left, top-right, bottom-right, bottom-left. For
                            // example, x=10, y=20, width=30, height=40 gives (10,20), (40,20),
                            // (40,60), (10,60).
                            val points =
                                    floatArrayOf(startX, startY, startX + wd, startY, startX + wd, startY + hd, startX, startY + hd)
                            baseGradient = getGradient(svgStyleMap, gradientColorMap, parser)
                            attributeValue2 = parser.getAttributeValue(null, "transform")
                            // The rect's own transform is applied to the corners first. defMatrix
                            // is applied later to the finished path, so the adapter mapping stays
                            // outermost.
                            if (!TextUtils.isEmpty(attributeValue2)) {
                                val svgMatrix: Matrix = getMatrix(attributeValue2)
                                svgMatrix.mapPoints(points)
                            }
                            // A rect is stored as a polygon bean tagged "xpg", so it has no bean
                            // class of its own.
                            val bean: SvgBaseBean = createSvgPolygonBean(baseGradient, points)
                            setTextInfo(bean, defMatrix, parser)
                            bean.path.transform(defMatrix)
                            svgBaseBeanList.add(bean)
                        }
                    } else if ("linearGradient".equals(parser.name.lowercase(Locale.getDefault()), true)) {
                        // Gradients are registered by id only when the id is non-empty. A later
                        // gradient with the same id replaces the earlier one, and a shape that
                        // appears before its gradient in the document is handled before the entry
                        // exists.
                        id = parser.getAttributeValue(null, "id")
                        if (!TextUtils.isEmpty(id)) {
                            baseGradient = createLinearGradient(parser, defMatrix)
                            gradientColorMap[id] = baseGradient
                        }
                    } else if ("radialGradient".equals(parser.name.lowercase(Locale.getDefault()), true)) {
                        id = parser.getAttributeValue(null, "id")
                        if (!TextUtils.isEmpty(id)) {
                            baseGradient = createRadialGradient(parser, defMatrix)
                            gradientColorMap[id] = baseGradient
                        }
                    } else if ("svg" == parser.name.lowercase(Locale.getDefault())) {
                        // The box size read from the svg tag scales defMatrix in place through
                        // setAdapterMatrix. A null box size or a MIN_VALUE adapter size leaves the
                        // matrix unchanged.
                        val pointList: FloatArray? = parserSvgBoxSize(parser)
                        if (pointList != null) {
                            if (adapterWidth != Float.MIN_VALUE &&
                                    adapterHeight != Float.MIN_VALUE
                            ) {
                                MatrixUtils.setAdapterMatrix(
                                        defMatrix,
                                        pointList,
                                        adapterWidth,
                                        adapterHeight
                                )
                            }
                        }
                    }
                }
                // The single advance point for every branch. The style branch has already advanced
                // once, so here it moves past the text it consumed.
                eventType = parser.next()
            }
        } finally {
            // Closing here means callers must not reuse the stream after this method, whether it
            // returns or throws.
            ips.close()
        }
        // Unsupported or incomplete tags are skipped, so an SVG without usable shapes yields an
        // empty list rather than an error.
        return svgBaseBeanList
    }
}
