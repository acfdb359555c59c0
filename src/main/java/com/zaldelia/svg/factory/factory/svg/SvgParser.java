/*
 * Turns SVG markup read with XmlPullParser into drawable shape beans and places text for them.
 * Each parse method walks the document once. As it goes, it fills a class-to-style map from the
 * style element and an id-to-gradient map from gradient elements, so styles and gradients must
 * come before the shapes that use them. getGradient then picks each shape's gradient or plain
 * colour from those maps, or from the shape's own stroke and fill attributes. The svg element's
 * viewBox, or its width and height, sets a fitting matrix and, in parserSvg, an offscreen bitmap;
 * parserSvg draws each polygon, path, circle, ellipse or rect alone in red on that bitmap and
 * keeps it only if getTextCenter finds a red square large enough for its text. The public entry
 * points differ in which elements they keep, which coordinates pass through the matrix and how
 * shapes are grouped, and getDotTextPointF separately places number labels beside dot points so
 * they do not overlap.
 */
package com.zaldelia.svg.factory.factory.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaldelia.svg.factory.constant.GameConstants;
import com.zaldelia.svg.factory.model.SvgGBean;
import com.zaldelia.svg.factory.model.SvgLayerBean;
import com.zaldelia.svg.factory.model.SvgStyle;
import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.svg.factory.model.gradient.GradientStopBean;
import com.zaldelia.svg.factory.model.gradient.LinearColor;
import com.zaldelia.svg.factory.model.gradient.RadialColor;
import com.zaldelia.svg.factory.model.svg.PathBean;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;
import com.zaldelia.svg.factory.model.svg.SvgCircleBean;
import com.zaldelia.svg.factory.model.svg.SvgEllipseBean;
import com.zaldelia.svg.factory.model.svg.SvgLineBean;
import com.zaldelia.svg.factory.model.svg.SvgPathBean;
import com.zaldelia.svg.factory.model.svg.SvgPolyLineBean;
import com.zaldelia.svg.factory.model.svg.SvgPolygonBean;
import com.zaldelia.svg.factory.model.svg.SvgRectBean;
import com.zaldelia.utils.CalculationUtils;
import com.zaldelia.utils.LogUtils;
import com.zaldelia.utils.MatrixUtils;
import com.zaldelia.utils.ScreenUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * All members are static and no field changes between calls. Each parse call builds its own style
 * map, gradient map, matrix and position counter, so separate calls do not share parsing state.
 */
public class SvgParser {
    /**
     * Smallest text square side that calPolyTextCenter accepts, measured in SVG units after
     * mapping back from the bitmap. A shape whose largest square is under 2 gets no text centre,
     * and parserSvg drops it into loseList.
     */
    public static final float TEXT_MIN_SIZE = 2f;

    /**
     * Colour used by the three-argument getGradient when a shape has no usable class style, stroke
     * or fill. parserSvgLayerKind passes the fully transparent "#00000000" instead.
     */
    public final static String COLOR_BLACK = "#000000";
    /**
     * A fill of none, in any letter case, is ignored so the default colour is kept. A non-empty
     * stroke is used whatever its value, even none.
     */
    private final static String COLOR_NONE = "none";
    /**
     * Transform function names, matched exactly and case-sensitively in getMatrix.
     * gradientTransform is the attribute both gradient builders read. Any other function name is
     * skipped and adds nothing to the matrix.
     */
    private final static String XML_GRADIENT_TRANSFORM = "gradientTransform";
    private final static String XML_GRADIENT_TRANSFORM_MATRIX = "matrix";
    private final static String XML_GRADIENT_TRANSFORM_TRANSLATE = "translate";
    private final static String XML_GRADIENT_TRANSFORM_ROTATE = "rotate";
    private final static String XML_GRADIENT_TRANSFORM_SKEWX = "skewX";
    private final static String XML_GRADIENT_TRANSFORM_SKEWY = "skewY";
    private final static String XML_GRADIENT_TRANSFORM_SCALE = "scale";

    /**
     * Attributes read by getGradient. class looks up the style map. When no class style supplies a
     * colour, a non-empty stroke takes priority over fill.
     */
    private final static String XML_FILL = "fill";
    private final static String XML_STROKE = "stroke";
    private final static String XML_CLASS = "class";
    /**
     * Element names. Each parse loop lower-cases the tag name before comparing, so these
     * lower-case names match tags written in any case. The mixed-case gradient names are compared
     * with equalsIgnoreCase for the same reason.
     */
    public final static String XML_SVG = "svg";
    public final static String XML_CIRCLE = "circle";
    public final static String XML_G = "g";

    /**
     * Size attributes of the svg element. parserSvgBoxSize reads width and height only when
     * viewBox is absent or empty.
     */
    public final static String XML_VIEW_WIDTH = "width";
    public final static String XML_VIEW_HEIGHT = "height";
    public final static String XML_VIEW_BOX = "viewBox";

    public final static String XML_ELLIPSE = "ellipse";
    public final static String XML_POLYGON = "polygon";
    public final static String XML_POLYLINE = "polyline";
    public final static String XML_LINE = "line";
    public final static String XML_RECT = "rect";
    public final static String XML_PATH = "path";
    public final static String XML_D = "d";
    public final static String XML_POINTS = "points";
    public final static String XML_STYLE = "style";
    public final static String XML_ID = "id";

    /**
     * Gradient elements. Their id attribute is the key in the gradient map, which a class style's
     * fill:url(#id) refers to.
     */
    public final static String XML_LINEAR_GRADIENT = "linearGradient";
    public final static String XML_RADIAL_GRADIENT = "radialGradient";
    /**
     * Gradient and stop attributes. For a stop, the style attribute is searched for a hex colour
     * first, and stop-color is read only when style is absent or empty. offset must be present,
     * since it is parsed without a check.
     */
    private final static String LINEAR_GRADIENT_X1 = "x1";
    private final static String LINEAR_GRADIENT_X2 = "x2";
    private final static String LINEAR_GRADIENT_Y1 = "y1";
    private final static String LINEAR_GRADIENT_Y2 = "y2";
    private final static String LINEAR_GRADIENT_OFFSET = "offset";
    private final static String LINEAR_GRADIENT_STOP = "stop";
    private final static String LINEAR_GRADIENT_STOP_COLOR = "stop-color";
    private final static String LINEAR_GRADIENT_STYLE = "style";

    /**
     * Path command letters. parserPath recognises them in either case through isPathFlag and
     * compares Z, H, V and A case-insensitively. It stores the letter as written, so a lower-case
     * relative command keeps its case in PathBean.flag.
     */
    public final static String SVG_PATH_Z = "Z";
    public final static String SVG_PATH_C = "C";
    public final static String SVG_PATH_L = "L";
    public final static String SVG_PATH_M = "M";
    public final static String SVG_PATH_S = "S";
    public final static String SVG_PATH_H = "H";
    public final static String SVG_PATH_V = "V";
    public final static String SVG_PATH_A = "A";
    public final static String SVG_PATH_Q = "Q";
    public final static String SVG_PATH_T = "T";


    /**
     * Endpoint attributes of line. All four must be non-empty, or the element is skipped.
     */
    public final static String LINE_X1 = "x1";
    public final static String LINE_Y1 = "y1";
    public final static String LINE_X2 = "x2";
    public final static String LINE_Y2 = "y2";

    /**
     * Circle attributes. An empty value, or a radius written exactly as "0", skips the circle; a
     * radius such as "0.0" still passes the check.
     */
    public final static String CIRCLE_CX = "cx";
    public final static String CIRCLE_CY = "cy";
    public final static String CIRCLE_R = "r";

    /**
     * Ellipse centre and radii. All four must be non-empty, or the element is skipped.
     */
    public final static String ELLIPSE_CX = "cx";
    public final static String ELLIPSE_CY = "cy";
    public final static String ELLIPSE_RX = "rx";
    public final static String ELLIPSE_RY = "ry";

    /**
     * Rectangle attributes. x and y are read as the left and top corner and default to 0 when
     * missing. width and height are both required.
     */
    public final static String RECT_CX = "x";
    public final static String RECT_CY = "y";
    public final static String RECT_WIDTH = "width";
    public final static String RECT_HEIGHT = "height";

    /**
     * Radial gradient attributes. Centre and radius are parsed without a check. The focal point is
     * used only when both fx and fy are present.
     */
    public final static String RADIAL_CX = "cx";
    public final static String RADIAL_CY = "cy";
    public final static String RADIAL_R = "r";
    public final static String RADIAL_FX = "fx";
    public final static String RADIAL_FY = "fy";


    /**
     * Per-element transform attribute. getMatrix applies it to ellipse and rect geometry in SVG
     * units, before any fitting matrix.
     */
    public final static String TRANSFORM = "transform";

    public final static String XML_IXTAFEN_TEXT_X = "ewtx";
    public final static String XML_IXTAFEN_TEXT_Y = "ewty";
    public final static String XML_IXTAFEN_TEXT_W = "ewtw";

    /**
     * svg 添加坐标 分隔 "," ,有可能出现 "-". 比如 "463.72"  "128.44"  "331.97"  "-86.26"
     *
     * @param builder 拼接 字符串
     * @param points  解析的结果
     */
    private static void addPoint(List<PointF> points, StringBuilder builder) {
        // A trailing separator is removed first, so "10,20," splits into exactly two numbers. This
        // reads the last character, so the builder must be non-empty when called.
        if (",".equals(builder.substring(builder.length() - 1, builder.length()))) {
            builder.delete(builder.length() - 1, builder.length());
        }
        String s = builder.toString().trim();
        // The builder is emptied here so parserPath can reuse the same instance for the next
        // command's number text.
        builder.delete(0, builder.length());
        String[] split = s.split(",");
        // Numbers are paired in order, and an odd trailing number is dropped. For example,
        // "463.72,128.44,331.97,-86.26" gives the points (463.72, 128.44) and (331.97, -86.26).
        for (int i = 0; i < split.length >> 1; i++) {
            PointF point = new PointF();
            point.x = Float.valueOf(split[i * 2]);
            point.y = Float.valueOf(split[i * 2 + 1]);
            points.add(point);
        }
    }


    /**
     *
     * 获取 路径绘制在 bitmap 中 安全的中心点坐标
     *
     * Color.RED 不能出现在 svg 中
     *
     * @return float[0] centerX float[1] centerY float[2] 文字最大宽度
     */
    private static float[] calPolyTextCenter(Canvas canvas, Bitmap bitmap, SvgBaseBean bean) {

        // The shape is drawn alone in opaque red so getTextCenter can tell inside pixels from the
        // cleared background by exact colour.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        Matrix matrix = new Matrix();
        RectF pathRect = new RectF();
        Path path = new Path();
        // Half the bitmap size. The path is centred on this point and scaled about it.
        float bitW = bitmap.getWidth() / 2f;
        float bitH = bitmap.getHeight() / 2f;

        bean.getPath().computeBounds(pathRect, false);

        // Scales the path's bounds to half the bitmap in the tighter dimension. Example: a 1000 by
        // 800 bitmap and a 200 by 100 path give min(5, 8) = 5, so scale is 2.5 and the path is
        // drawn 500 by 250, centred.
        float size = Math.min(bitmap.getWidth() / pathRect.width(), bitmap.getHeight() / pathRect.height());
        float scale = 0.5f * size;

        // The translate first moves the path's bounds centre onto the bitmap centre. The
        // post-scale then enlarges about that same centre, and the inverse below undoes the two
        // steps in reverse order.
        matrix.setTranslate(-pathRect.centerX() + bitW, -pathRect.centerY() + bitH);
        matrix.postScale(scale, scale, bitW, bitH);

        // Writes the mapped copy into the local path. The bean's own path stays in SVG units for
        // the inside test further down.
        bean.getPath().transform(matrix, path);

        // Clearing is needed because one bitmap serves every shape in a parse. Red left over from
        // an earlier shape would otherwise be counted as inside this one.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawPath(path, paint);

        // float[0] centerX float[1] centerY  float[2] 正方形边长
        float[] ret = getTextCenter(path, bitmap, Color.RED);
        if (ret == null) {
            return null;

        } else {
            // 缩放前的逆 matrix
            Matrix invertMatrix = new Matrix();
            // Inverse of the forward map: scale by 1/scale about the bitmap centre, then shift by
            // the bounds centre minus the bitmap centre. With scale 2.5, a pixel found 50 px right
            // of the bitmap centre maps back to 20 units right of the path's bounds centre.
            float invertScale = 1 / scale;

            invertMatrix.setScale(invertScale, invertScale, bitW, bitH);
            invertMatrix.postTranslate(pathRect.centerX() - bitW, pathRect.centerY() - bitH);

            float[] point = new float[2];
            // Only the centre is mapped, into a separate array, so ret keeps its pixel values
            // until its side is converted on the next line.
            invertMatrix.mapPoints(point, new float[]{ret[0], ret[1]});
            // The square side is converted to SVG units in the same way, for example 50 px / 2.5 =
            // 20.
            ret[2] = ret[2] / scale;
            // 判断 point  是否在 Path 内
            if (CalculationUtils.pointInPath(bean.getPath(), point[0], point[1])) {

                // A centre outside the original path fails CalculationUtils.pointInPath, and a
                // square narrower than TEXT_MIN_SIZE counts as no room for text. Either case
                // returns null, and setPolyTextValue then rejects the shape.
                if (ret[2] < TEXT_MIN_SIZE) {
                    return null;

                } else {
                    return new float[]{point[0], point[1], ret[2]};
                }

            } else {
                return null;
            }
        }
    }

    /**
     * 在 bitmap 中查找 指定颜色区域内 最大的正方形
     *
     * @return float[0] centerX float[1] centerY float[2] 正方形边长，未找到返回 null
     */
    private static float[] getTextCenter(Path path, Bitmap bitmap, int color) {
        // The scan is limited to the path's bounds, clamped to the bitmap, because only pixels the
        // path could have coloured can match.
        RectF bounds = new RectF();
        path.computeBounds(bounds, false);
        int left = (int) bounds.left;
        if (left < 0) {
            left = 0;
        }
        int top = (int) bounds.top;
        if (top < 0) {
            top = 0;
        }
        int right = (int) bounds.right;
        if (right > bitmap.getWidth()) {
            right = bitmap.getWidth();
        }
        int bottom = (int) bounds.bottom;
        if (bottom > bitmap.getHeight()) {
            bottom = bitmap.getHeight();
        }
        RectF maxRect = new RectF();
        RectF curRect = new RectF();
        float centerX = 0f;
        float centerY = 0f;
        // Every matching pixel is tried as a square centre. This brute-force search costs roughly
        // the pixel count times the square sizes tried.
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (inside(bitmap, x, y, color)) {
                    // A centre is only tested with a square one pixel larger than the best so far,
                    // so maxRect can only grow. On ties the earlier centre is kept, scanning
                    // columns left to right and rows top to bottom.
                    float rectSize = maxRect.width() + 1f;
                    while (true) {
                        // A square of side s centred on (x, y) spans x - s/2 to x + s/2. For s = 5
                        // at (10, 10), that is 7.5 to 12.5, and the checks truncate it to pixels
                        // starting at 7.
                        float half = rectSize / 2f;
                        float rectLeft = x - half;
                        // Growth stops as soon as the square would leave the bitmap on any side.
                        if (rectLeft < 0f) {
                            break;
                        }
                        float rectTop = y - half;
                        if (rectTop < 0f) {
                            break;
                        }
                        float rectRight = x + half;
                        if (rectRight > bitmap.getWidth()) {
                            break;
                        }
                        float rectBottom = y + half;
                        if (rectBottom >= bitmap.getHeight()) {
                            break;
                        }
                        // The float corners are truncated to ints in the checks below. The edge
                        // loops also test the right and bottom lines themselves.
                        curRect.set(rectLeft, rectTop, rectRight, rectBottom);
                        // 先检查 四条边
                        boolean isInside = true;
                        for (int i = (int) curRect.left; i < (int) curRect.right; i++) {
                            isInside = inside(bitmap, i, (int) curRect.top, color);
                            if (isInside) {
                                isInside = inside(bitmap, i, (int) curRect.bottom, color);
                            }
                            if (!isInside) {
                                break;
                            }
                        }
                        if (isInside) {
                            for (int j = (int) curRect.top; j < (int) curRect.bottom; j++) {
                                isInside = inside(bitmap, (int) curRect.left, j, color);
                                if (isInside) {
                                    isInside = inside(bitmap, (int) curRect.right, j, color);
                                }
                                if (!isInside) {
                                    break;
                                }
                            }
                        }
                        // secondaryCheck scans the whole interior. It runs only after all four
                        // borders have passed, because a border miss is the cheaper one to find.
                        // Either failure ends growth for this centre.
                        if (!isInside || !secondaryCheck(bitmap, color, curRect)) {
                            break;
                        }
                        // The accepted square becomes the new best and its centre pixel is
                        // recorded. The next attempt is one pixel wider.
                        maxRect.set(curRect);
                        rectSize += 1f;
                        centerY = y;
                        centerX = x;
                    }
                }
            }
        }
        // A found square cannot have a zero centre coordinate, because its left or top edge would
        // then be negative. Zeros therefore mean nothing was found, and null is returned.
        if (centerX != 0f && centerY != 0f && maxRect.width() != 0f) {
            return new float[]{centerX, centerY, maxRect.width()};
        }
        return null;
    }

    /**
     * Exact integer colour equality. Anti-aliased edge pixels, blended with the background, do not
     * count as inside.
     */
    private static boolean inside(Bitmap bitmap, int x, int y, int color) {
        return bitmap.getPixel(x, y) == color;
    }

    /**
     * 检查 矩形内 所有像素 均为 指定颜色
     */
    private static boolean secondaryCheck(Bitmap bitmap, int color, RectF rect) {
        // Checks every pixel of the half-open area [left, right) x [top, bottom), stepping one
        // pixel at a time from the float left and top. It returns false at the first pixel of
        // another colour.
        for (float left = rect.left; left < rect.right; left += 1f) {
            for (float top = rect.top; top < rect.bottom; top += 1f) {
                if (!inside(bitmap, (int) left, (int) top, color)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Integer form of secondaryCheck over a Rect. It covers the same half-open [left, right) x
     * [top, bottom) area.
     */
    private static boolean secondaryCheckPaint(Bitmap bitmap, int color, Rect rect) {
        for (int left = rect.left; left < rect.right; left++) {
            for (int top = rect.top; top < rect.bottom; top++) {
                if (!inside(bitmap, left, top, color)) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * pointF 和 点位置相关 的 矩形  均不碰撞
     *
     * @param pointFS
     * @param curRectF
     * @param pos
     * @param textW
     * @param margin
     * @return true 和所有 点均不碰撞
     */
    private static boolean checkTextAndPoint(List<PointF> pointFS, RectF curRectF, int pos, float textW, float margin) {
        // A label box fails if it overlaps any other dot's square of side textW + margin centred
        // on that dot. The dot at index pos, whose label is being placed, is skipped.
        RectF r = new RectF();
        // 当前点的 附近范围
        float real_w = textW + margin;

        for (int i = 0; i < pointFS.size(); i++) {
            if (pos != i) {
                r.set(pointFS.get(i).x - real_w / 2, pointFS.get(i).y - real_w / 2,
                        pointFS.get(i).x + real_w / 2, pointFS.get(i).y + real_w / 2);

                if (isRelatedRectF(curRectF, r)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * text 和 text 是否碰撞 均不碰撞
     *
     * @param textPointFS
     * @param curRectF
     * @param textPaint
     * @param margin
     * @return 和所有 均不碰撞
     */
    private static boolean checkTextAndText(List<PointF> textPointFS, RectF curRectF, TextPaint textPaint, float margin) {
        // Each placed label's box is rebuilt from its stored point, which is the label's
        // horizontal centre and bottom. The size comes from measuring the text i + 1 with the same
        // paint, and the box is grown by margin on every side.
        RectF r = new RectF();
        Rect textW = new Rect();
        for (int i = 0; i < textPointFS.size(); i++) {
            String text = String.valueOf(i + 1);
            textPaint.getTextBounds(text, 0, text.length(), textW);
            r.set(textPointFS.get(i).x - textW.width() / 2.0f - (margin),
                    textPointFS.get(i).y - textW.height() - margin,
                    textPointFS.get(i).x + textW.width() / 2.0f + (margin),
                    textPointFS.get(i).y + margin);

            if (isRelatedRectF(curRectF, r)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 圆心 半径 ,和线性渐变色
     */
    public static SvgCircleBean createCircle(int position, String cx, String cy, String r, BaseGradient baseGradient) {
        // The "xc" type code marks a circle; getDotTextPointF compares against it to leave circles
        // out of dot labelling. Centre and radius are parsed with Float.valueOf, which throws on
        // text that is not a number.
        SvgCircleBean mPath = new SvgCircleBean();
        mPath.setSvgType("xc");
        mPath.setBaseGradient(baseGradient);
        mPath.setPosition(position);
        mPath.setCircleValue(Float.valueOf(cx), Float.valueOf(cy), Float.valueOf(r));
        return mPath;
    }

    /**
     * 矩形 带渐变色
     */
    public static SvgRectBean createRectBean(int position, String x, String y, String width, String height, BaseGradient baseGradient) {
        // Type code "xr". The parse methods do not call this for rect elements; they build
        // four-corner polygons with createSvgPolygonBean instead.
        SvgRectBean ellipseBean = new SvgRectBean();
        ellipseBean.setSvgType("xr");
        ellipseBean.setRectValue(Float.valueOf(x), Float.valueOf(y), Float.valueOf(width), Float.valueOf(height));
        ellipseBean.setBaseGradient(baseGradient);
        ellipseBean.setPosition(position);
        return ellipseBean;
    }

    public static SvgLineBean createSvgLineBean(int position, String x1, String y1, String x2, String y2, BaseGradient baseGradient) {
        // Type code "xl". All four endpoints are parsed from strings, which is why parserAllSvg
        // converts its mapped floats back to strings before calling this.
        SvgLineBean svgLineBean = new SvgLineBean();
        svgLineBean.setSvgType("xl");
        svgLineBean.setLineValue(Float.valueOf(x1), Float.valueOf(y1), Float.valueOf(x2), Float.valueOf(y2));
        svgLineBean.setBaseGradient(baseGradient);
        svgLineBean.setPosition(position);
        return svgLineBean;
    }

    /**
     * 渐变色 椭圆
     * 通用
     */
    public static SvgEllipseBean createEllipseBean(int position, String cx, String cy, String rx, String ry, BaseGradient baseGradient) {
        // Type code "xe". When an ellipse element has a transform attribute, the parse methods
        // replace this bean with a path built by ellipseToPath.
        SvgEllipseBean ellipseBean = new SvgEllipseBean();
        ellipseBean.setSvgType("xe");
        ellipseBean.setEllipseValue(Float.valueOf(cx), Float.valueOf(cy), Float.valueOf(rx), Float.valueOf(ry));
        ellipseBean.setBaseGradient(baseGradient);
        ellipseBean.setPosition(position);
        return ellipseBean;
    }

    /**
     * @param position
     * @param d
     * @return
     */
    public static SvgPathBean createPath(int position, BaseGradient baseGradient, List<PathBean> d) {
        // Type code "xp". The command list is stored and also handed to createSvgParserPoints, so
        // the bean carries both the commands and points derived from them.
        SvgPathBean path = new SvgPathBean();
        path.setSvgType("xp");
        path.setBaseGradient(baseGradient);
        path.setPosition(position);
        path.setPathList(d);
        path.createSvgParserPoints(d);
        return path;
    }

    public static SvgPolyLineBean createSvgPolyLineBean(int position, BaseGradient baseGradient, float[] points) {
        // Type code "xpl". The same point array feeds the stored points, createReactLine, the path
        // and createPointLine, and position is set before the path is built.
        SvgPolyLineBean mPath = new SvgPolyLineBean();
        mPath.setSvgType("xpl");
        mPath.setBaseGradient(baseGradient);
        mPath.setSvgPoints(points);
        mPath.createReactLine(points);
        mPath.setPosition(position);
        mPath.createPath(points);
        mPath.createPointLine(points);
        return mPath;
    }

    public static SvgPolygonBean createSvgPolygonBean(int position, BaseGradient baseGradient, float[] points) {

        // Type code "xpg", built in the same order as the polyline bean. Rect elements end up here
        // as four corner points.
        SvgPolygonBean mPath = new SvgPolygonBean();
        mPath.setSvgType("xpg");
        mPath.setBaseGradient(baseGradient);
        mPath.setSvgPoints(points);
        mPath.createReactLine(points);
        mPath.setPosition(position);
        mPath.createPath(points);
        mPath.createPointLine(points);
        return mPath;
    }

    /**
     * 贝塞尔曲线 近似 四分之一圆 的系数
     */
    private final static float SEMI_CIRCLE_BEZIER = 0.5522848f;


    /**
     * 椭圆 转换为 四段 三次贝塞尔曲线 组成的 path
     *
     * @param matrix
     * @param ellipseBean
     * @return
     */
    public static List<PathBean> ellipseToPath(Matrix matrix, SvgEllipseBean ellipseBean) {
        // Approximates an ellipse with four cubic Bezier curves. SEMI_CIRCLE_BEZIER, the usual
        // 0.5522848 ratio for a quarter circle, scales each radius to give the control-point
        // offsets.
        PointF c_point = ellipseBean.getCPointF();
        PointF r_point = ellipseBean.getRPointF();

        float or = c_point.x;
        float oy = c_point.y;

        float rx = r_point.x;
        float ry = r_point.y;

        // min_r and max_r are the left and right extremes on x; min_y and max_y are the top and
        // bottom on y.
        float min_r = or - rx;
        float max_r = or + rx;
        float min_y = oy - ry;
        float max_y = oy + ry;

        // Example: centre (0, 0), rx 10 and ry 5 give offsets of 5.52 and 2.76. The first curve
        // then runs from (0, -5) through control points (5.52, -5) and (10, -2.76) to (10, 0).
        float _rx = rx * SEMI_CIRCLE_BEZIER;
        float _ry = ry * SEMI_CIRCLE_BEZIER;

        List<PathBean> pathList = new LinkedList<>();
        // Starts at the top point and runs right, bottom, left and back to the top, each curve
        // ending where the next begins, then closes with Z. Every coordinate is mapped through
        // matrix as it is added.
        pathList.add(getPathBean(matrix, SVG_PATH_M, or, min_y));
        pathList.add(getPathBean(matrix, SVG_PATH_C, or + _rx, min_y, max_r, oy - _ry, max_r, oy));
        pathList.add(getPathBean(matrix, SVG_PATH_C, max_r, oy + _ry, or + _rx, max_y, or, max_y));
        pathList.add(getPathBean(matrix, SVG_PATH_C, or - _rx, max_y, min_r, oy + _ry, min_r, oy));
        pathList.add(getPathBean(matrix, SVG_PATH_C, min_r, oy - _ry, or - _rx, min_y, or, min_y));
        pathList.add(getPathBean(matrix, SVG_PATH_Z));
        return pathList;
    }

    private static PathBean getPathBean(Matrix matrix, String flag, float... coordinate) {
        // Z is passed no coordinates, so it gets an empty point list. Other commands get one point
        // per coordinate pair.
        PathBean path = new PathBean();
        List<PointF> pointFS = new LinkedList<>();

        path.flag = flag;
        path.pointFs = pointFS;

        // mapPoints rewrites the varargs array in place. The mapped values are then grouped into
        // points two at a time, an odd last value being dropped.
        matrix.mapPoints(coordinate);

        for (int i = 0; i < coordinate.length >> 1; i++) {
            PointF p = new PointF();
            p.x = coordinate[i * 2];
            p.y = coordinate[i * 2 + 1];
            pointFS.add(p);
        }
        return path;
    }



    /**
     * @param svgBaseBeans
     * @return 每个点 对应的 文字位置，非预览模式下 数量不一致时 返回 null
     */
    @Nullable
    public static List<PointF> getDotTextPointF(float[] svgBoxSize, List<SvgBaseBean> svgBaseBeans, boolean isPreview) {

        // Gathers every dot coordinate from the beans into one flat list, in bean order.
        List<Float> listF = new ArrayList<>();

        for (SvgBaseBean svgBaseBean : svgBaseBeans) {

            // Only beans with more than two parser-point values, that is more than one point, take
            // part. Circles (type "xc") and beans whose default colour is either of the two
            // GameConstants un-point colours are skipped.
            if (svgBaseBean.getSvgParserPoints().length > 2) {
                if (!"xc".equals(svgBaseBean.getSvgType())) {
                    if (svgBaseBean.getBaseGradient().getDefaultColor() != GameConstants.INSTANCE.getUN_POINT_NORMAL_COLOR()
                            && svgBaseBean.getBaseGradient().getDefaultColor() != GameConstants.INSTANCE.getUN_POINT_NORMAL_COLOR_2()) {
                        // The arrays are cloned, so the beans' own point arrays are not touched.
                        float[] floats = svgBaseBean.getSvgParserPoints().clone();
                        for (float f : floats) {
                            listF.add(f);
                        }
                    }
                }

            }
        }

        // Rebuilds points from consecutive pairs of the flat list.
        List<PointF> pointFS = new ArrayList<>();
        for (int i = 0; i < listF.size(); i += 2) {
            pointFS.add(new PointF(listF.get(i), listF.get(i + 1)));
        }

        List<PointF> ret = getDotTextPosition(svgBoxSize, pointFS, isPreview);
        // Outside preview, a dot that got no label makes the two counts differ. null is then
        // returned, because the labels can no longer be matched to dots by index. In preview,
        // Float.MIN_VALUE placeholders keep the counts equal.
        if (ret.size() != pointFS.size() && !isPreview) {
            LogUtils.err("getDotTextPointF : textPointF and pointFS size diff", ret.size(), pointFS.size());
            ret = null;
        }

        return ret;
    }

    /**
     * 获取 每个点 序号文字 的位置
     *
     * @param svgBoxSize 逻辑宽度 和 高度
     * @param pointFS
     * @return
     */
    private static List<PointF> getDotTextPosition(float[] svgBoxSize, List<PointF> pointFS, boolean isPreview) {
        // Layout happens in a square screen space whose side is the smaller screen dimension.
        float w = Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        float h = w;

        Matrix matrix = new Matrix();
        // The adapter matrix maps SVG coordinates into that square. Its x scale, read next as
        // mScale, sizes both the text and the dots.
        MatrixUtils.setAdapterMatrix(matrix, svgBoxSize, w, h);

        float mScale = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);

        // svgScale comes from GameConstants by point count. It scales both sizes and, further
        // down, the matrix itself.
        float svgScale = GameConstants.INSTANCE.getSvgScale(pointFS.size());

        float postScale = svgScale;
        // Text size is 40 * 0.75^k * mScale * svgScale, where k is GameConstants.getSizeScale for
        // the point count. Example: k = 2, mScale = 1.5 and svgScale = 1 give 40 * 0.5625 * 1.5 =
        // 33.75.
        float TextSize = ((float) (40.0f * Math.pow(0.75, GameConstants.INSTANCE.getSizeScale(pointFS.size())))) * mScale * postScale;

        // 点 的 大小
        float TextW = 24;

        // The dot square uses the same factors on a base of 24. With the numbers above it is 24 *
        // 0.5625 * 1.5 = 20.25 pixels wide.
        TextW = (float) ((TextW * Math.pow(0.75, GameConstants.INSTANCE.getSizeScale(pointFS.size())))) * mScale * postScale;

        // The extra scale is applied about the square's centre, so the mapped points spread out
        // from the middle.
        matrix.postScale(postScale, postScale, w / 2, h / 2);

        float[] ps = new float[pointFS.size() * 2];
        for (int i = 0; i < pointFS.size(); i++) {
            ps[i * 2] = pointFS.get(i).x;
            ps[i * 2 + 1] = pointFS.get(i).y;
        }

        // All dots are mapped into screen space at once. The label search and the collision tests
        // then work in pixels.
        matrix.mapPoints(ps);

        List<PointF> ens = new ArrayList<>();
        for (int i = 0; i < pointFS.size(); i++) {
            ens.add(new PointF(ps[i * 2], ps[i * 2 + 1]));
        }


        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(TextSize);

        RectF curR = new RectF();

        RectF floatR = new RectF();

        Rect textW = new Rect();

        // isRule records whether the last candidate box fit. It is reset to true before each
        // fallback side and after giving up on a dot.
        boolean isRule = true;

        List<PointF> textPointFS = new ArrayList<>();

        // 点和 和 点之间的 margin
        int verRootMargin = 3;
        // 文字 和 文字之间的 margin
        int verBelowMargin = 0;

        // Dots are handled in order, and each placed label joins textPointFS, so later labels must
        // avoid earlier ones. The margins are 3 pixels between a label and the dots and 0 between
        // labels.
        for (int i = 0; i < ens.size(); i++) {
            // 当前点
            PointF curP = ens.get(i);

            // The square occupied by the current dot, of side TextW, centred on it.
            curR.set(curP.x - TextW / 2, curP.y - TextW / 2, curP.x + TextW / 2, curP.y + TextW / 2);

            // 在右侧 从上往下
            String text = String.valueOf(i + 1);
            float textLeft;
            float textBot;
            // Measures the label text, the 1-based dot number; textW then holds its ink bounds.
            textPaint.getTextBounds(text, 0, text.length(), textW);

            // First choice is right of the dot. The label centre sits 3 pixels past the square
            // plus half the label width.
            textLeft = curR.right + verRootMargin + textW.width() / 2.0f;

            // temp is the label's top. It slides one pixel at a time from one label height plus
            // the margin above the dot down to the margin below it, and the first free position
            // wins. The stored point is the label's centre x and its bottom y.
            for (int temp = (int) curR.top - textW.height() - verRootMargin; temp <= curR.bottom + verRootMargin; temp++) {
                floatR.set(textLeft - textW.width() / 2.0f - (verBelowMargin),
                        temp - (verBelowMargin),
                        textLeft + textW.width() / 2.0f + (verBelowMargin),
                        temp + textW.height() + (verBelowMargin));

                isRule = checkTextAndPoint(ens, floatR, i, TextW, verRootMargin);
                if (isRule) {
                    isRule = checkTextAndText(textPointFS, floatR, textPaint, verBelowMargin);
                }
                if (isRule) {
                    textPointFS.add(new PointF(textLeft, (float) (temp + textW.height())));
                    break;
                }
            }
            // Second choice is below the dot. The label top is fixed at the square's bottom plus
            // the margin, and the centre slides from right to left.
            if (!isRule) {
                // 在下方 从右往左
                textBot = curR.bottom + verRootMargin;
                isRule = true;

                for (int temp = (int) curR.right + textW.width() / 2 + verRootMargin; temp >= curR.left - textW.width() / 2.0f - verRootMargin; temp--) {
                    floatR.set(temp - textW.width() / 2.0f - (verBelowMargin),
                            textBot - (verBelowMargin),
                            temp + textW.width() / 2.0f + (verBelowMargin),
                            textBot + textW.height() + (verBelowMargin));

                    isRule = checkTextAndPoint(ens, floatR, i, TextW, verRootMargin);
                    if (isRule) {
                        isRule = checkTextAndText(textPointFS, floatR, textPaint, verBelowMargin);
                    }
                    if (isRule) {
                        textPointFS.add(new PointF(temp, (float) (textBot + textW.height())));
                        break;
                    }
                }
                // Third choice is left of the dot, with the label top sliding from bottom to top.
                if (!isRule) {
                    // 在左侧 从下往上
                    textLeft = curR.left - verRootMargin - textW.width() / 2.0f;
                    isRule = true;

                    for (int temp = (int) curR.bottom + verRootMargin; temp >= curR.top - verRootMargin - textW.height(); temp--) {
                        floatR.set(textLeft - textW.width() / 2.0f - (verBelowMargin),
                                temp - (verBelowMargin),
                                textLeft + textW.width() / 2.0f + (verBelowMargin),
                                temp + textW.height() + (verBelowMargin));

                        isRule = checkTextAndPoint(ens, floatR, i, TextW, verRootMargin);
                        if (isRule) {
                            isRule = checkTextAndText(textPointFS, floatR, textPaint, verBelowMargin);
                        }
                        if (isRule) {
                            textPointFS.add(new PointF(textLeft, (float) (temp + textW.height())));
                            break;
                        }
                    }
                    // Last choice is above the dot, with the label centre sliding from left to
                    // right.
                    if (!isRule) {
                        // 在上方 从左往右
                        textBot = curR.top - verRootMargin - textW.height();
                        isRule = true;

                        for (int temp = (int) curR.left - textW.width() / 2 - verRootMargin; temp <= curR.right + textW.width() / 2.0f + verRootMargin; temp++) {
                            floatR.set(temp - textW.width() / 2.0f - (verBelowMargin),
                                    textBot - (verBelowMargin),
                                    temp + textW.width() / 2.0f + (verBelowMargin),
                                    textBot + textW.height() + (verBelowMargin));

                            isRule = checkTextAndPoint(ens, floatR, i, TextW, verRootMargin);
                            if (isRule) {
                                isRule = checkTextAndText(textPointFS, floatR, textPaint, verBelowMargin);
                            }
                            if (isRule) {
                                textPointFS.add(new PointF(temp, (float) (textBot + textW.height())));
                                break;
                            }
                        }
                        // When all four sides fail, preview mode stores a Float.MIN_VALUE
                        // placeholder so indexes still line up with the dots. Otherwise nothing is
                        // stored and the miss is logged.
                        if (!isRule) {
                            if (isPreview) {
                                textPointFS.add(new PointF(Float.MIN_VALUE, Float.MIN_VALUE));

                            } else {
                                LogUtils.err("getDotTextPosition  NO  isRule ", ens.size(), i);
                            }
                            isRule = true;
                        }
                    }
                }
            }
        }
        // The placed label points are flattened and mapped back to SVG coordinates with the
        // inverse of the screen matrix.
        float[] textPoints = new float[textPointFS.size() * 2];

        for (int i = 0; i < textPointFS.size(); i++) {

            textPoints[i * 2] = textPointFS.get(i).x;
            textPoints[i * 2 + 1] = textPointFS.get(i).y;
        }

        Matrix inverse = new Matrix();
        matrix.invert(inverse);

        inverse.mapPoints(textPoints);

        List<PointF> retPointFS = new ArrayList<>();

        // Placeholders were mapped along with the rest. They are therefore restored to
        // Float.MIN_VALUE here instead of keeping their mapped values.
        for (int i = 0; i < textPointFS.size(); i++) {
            if (isPreview) {
                if (textPointFS.get(i).x == Float.MIN_VALUE && textPointFS.get(i).y == Float.MIN_VALUE) {
                    retPointFS.add(new PointF(Float.MIN_VALUE, Float.MIN_VALUE));
                    continue;
                }
            }
            retPointFS.add(new PointF(textPoints[i * 2], textPoints[i * 2 + 1]));
        }

        return retPointFS;
    }

    /**
     * True when the two boxes overlap. RectF.intersect also shrinks sr to the overlap when it
     * returns true; the callers reset that box with set before its next use.
     */
    private static boolean isRelatedRectF(RectF sr, RectF tr) {
        return sr.intersect(tr) || sr.contains(tr) || sr.contains(tr);
    }


    /**
     * @param inputStream
     * @return
     * @throws Exception
     */
    public static List<SvgBaseBean> parserSvg(InputStream inputStream) throws Exception {
        // Float.MIN_VALUE for both sizes means no fitting: the parse then keeps the identity
        // matrix.
        return parserSvg(inputStream, Float.MIN_VALUE, Float.MIN_VALUE);
    }

    public static List<SvgBaseBean> parserSvg(InputStream inputStream, float width, float height) throws Exception {
        // With a null loseList, shapes rejected for lack of text room are dropped without any
        // record.
        return parserSvg(inputStream, width, height, null);
    }

    /**
     * 解析 svg，并计算 每个图形中 文字的位置，无法计算的图形 记录到 loseList 中
     *
     * @param inputStream
     * @return
     * @throws Exception
     */
    public static List<SvgBaseBean> parserSvg(InputStream inputStream, float width, float height, List<String> loseList) throws Exception {
        // Results keep document order. position counts only the shapes that are kept, so kept
        // shapes are numbered 0, 1, 2 without gaps.
        List<SvgBaseBean> list = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int type = parser.getEventType();
            // Stays null until a style element is read. Until then getGradient falls back to the
            // stroke and fill attributes.
            Map<String, SvgStyle> mapStyle = null;
            Map<String, BaseGradient> mapGradient = new Hashtable<>();
            // Starts as the identity and is set from the svg element's box. It maps polygon points
            // and gradient coordinates only; paths, circles, ellipses and rects stay in SVG units
            // in this method.
            Matrix matrix = new Matrix();
            int position = 0;

            // The bitmap is created at the svg element from its box size and reused for every
            // shape's text search. setPolyTextValue draws on it, so an svg element with a readable
            // size must come before the first shape.
            Bitmap bitmap = null;
            Canvas mCanvas = null;

            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        // The style body is read from the next event. parserStyleText turns it
                        // into the class map, or an empty map is used when the text is empty.
                        if (XML_STYLE.equals(parser.getName().toLowerCase())) {
                            type = parser.next();
                            if (type == XmlPullParser.TEXT) {
                                String text = parser.getText();
                                mapStyle = TextUtils.isEmpty(text) ? new Hashtable<String, SvgStyle>() : parserStyleText(text);
                            }
                        } else if (XML_POLYGON.equals(parser.getName().toLowerCase())) {
                            String points = parser.getAttributeValue(null, XML_POINTS);
                            // parserPoint returns null only for a missing or empty points
                            // attribute. In that case nothing is created.
                            float[] floats = parserPoint(matrix, points);
                            if (floats != null) {
                                SvgPolygonBean polygon = SvgParser.createSvgPolygonBean(position, getGradient(mapStyle, mapGradient, parser), floats);

                                // A shape is kept only when a text centre is found. A rejected
                                // shape is described in loseList and does not use up a position.
                                if (setPolyTextValue(polygon, mCanvas, bitmap)) {
                                    list.add(polygon);
                                    position++;
                                } else {
                                    addErrorMessage(XML_POLYGON, parser.getAttributeValue(null, "class"), polygon, loseList);
                                }
                            }

                        } else if (XML_POLYLINE.equals(parser.getName().toLowerCase())) {
                            String points = parser.getAttributeValue(null, XML_POINTS);
                            float[] floats = parserPoint(matrix, points);
                            if (floats != null) {
                                SvgPolyLineBean lineBean = SvgParser.createSvgPolyLineBean(position, getGradient(mapStyle, mapGradient, parser), floats);
                            }
                        } else if (XML_LINE.equals(parser.getName().toLowerCase())) {
                            String x1 = parser.getAttributeValue(null, LINE_X1);
                            String y1 = parser.getAttributeValue(null, LINE_Y1);
                            String x2 = parser.getAttributeValue(null, LINE_X2);
                            String y2 = parser.getAttributeValue(null, LINE_Y2);
                            if (TextUtils.isEmpty(x1) || TextUtils.isEmpty(y1) || TextUtils.isEmpty(x2) || TextUtils.isEmpty(y2)) {
                                break;
                            }
                            createSvgLineBean(position, x1, y1, x2, y2, getGradient(mapStyle, mapGradient, parser));
                        } else if (XML_PATH.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String d = parser.getAttributeValue(null, XML_D);
                            if (TextUtils.isEmpty(d)) {
                                break;
                            }
                            List<PathBean> mPathList = parserPath(d);
                            SvgPathBean path = SvgParser.createPath(position, getGradient(mapStyle, mapGradient, parser), mPathList);

                            if (setPolyTextValue(path, mCanvas, bitmap)) {
                                list.add(path);
                                position++;
                            } else {
                                addErrorMessage(XML_PATH, parser.getAttributeValue(null, XML_CLASS), path, loseList);
                            }

                        } else if (XML_CIRCLE.equals(parser.getName().toLowerCase())) {
                            String cx = parser.getAttributeValue(null, CIRCLE_CX);
                            String cy = parser.getAttributeValue(null, CIRCLE_CY);
                            String r = parser.getAttributeValue(null, CIRCLE_R);
                            if (TextUtils.isEmpty(cx) || TextUtils.isEmpty(cy) || TextUtils.isEmpty(r) || r.equals("0")) {
                                break;
                            }
                            SvgCircleBean circle = SvgParser.createCircle(position, cx, cy, r, getGradient(mapStyle, mapGradient, parser));
                            if (setPolyTextValue(circle, mCanvas, bitmap)) {
                                list.add(circle);
                                position++;
                            } else {
                                addErrorMessage(XML_CIRCLE, parser.getAttributeValue(null, XML_CLASS), circle, loseList);
                            }

                        } else if (XML_ELLIPSE.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String cx = parser.getAttributeValue(null, ELLIPSE_CX);
                            String cy = parser.getAttributeValue(null, ELLIPSE_CY);
                            String rx = parser.getAttributeValue(null, ELLIPSE_RX);
                            String ry = parser.getAttributeValue(null, ELLIPSE_RY);
                            if (TextUtils.isEmpty(cx) || TextUtils.isEmpty(cy) || TextUtils.isEmpty(rx) || TextUtils.isEmpty(ry)) {
                                break;
                            }
                            BaseGradient baseGradient = SvgParser.getGradient(mapStyle, mapGradient, parser);
                            SvgEllipseBean ellipse = SvgParser.createEllipseBean(position, cx, cy, rx, ry, baseGradient);
                            // Without a transform, the ellipse bean itself is used. With one, the
                            // ellipse becomes a transformed Bezier path, and that path bean
                            // replaces it.
                            SvgBaseBean path = ellipse;

                            String transform = parser.getAttributeValue(null, SvgParser.TRANSFORM);
                            if (transform != null) {
                                List<PathBean> mPathList = SvgParser.ellipseToPath(SvgParser.getMatrix(transform), ellipse);
                                path = SvgParser.createPath(position, baseGradient, mPathList);
                            }

                            if (setPolyTextValue(path, mCanvas, bitmap)) {
                                list.add(path);
                                position++;
                            } else {
                                addErrorMessage(XML_ELLIPSE, parser.getAttributeValue(null, XML_CLASS), path, loseList);
                            }
                        } else if (XML_RECT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String x = parser.getAttributeValue(null, RECT_CX);
                            String y = parser.getAttributeValue(null, RECT_CY);
                            String width_s = parser.getAttributeValue(null, RECT_WIDTH);
                            String height_s = parser.getAttributeValue(null, RECT_HEIGHT);
                            // Rects without both width and height are skipped; a missing x or y
                            // defaults to 0.
                            if (!TextUtils.isEmpty(width_s) && !TextUtils.isEmpty(height_s)) {
                                float w = 0;
                                if (!TextUtils.isEmpty(x)) {
                                    w = Float.valueOf(x);
                                }

                                float h = 0;
                                if (!TextUtils.isEmpty(y)) {
                                    h = Float.valueOf(y);
                                }

                                float mW = Float.valueOf(width_s);
                                float mH = Float.valueOf(height_s);

                                // Corners run clockwise from the top-left. Example: x 10, y 20,
                                // width 30 and height 40 give (10,20), (40,20), (40,60) and
                                // (10,60).
                                float[] floats = {w, h, mW + w, h, mW + w, mH + h, w, mH + h};

                                BaseGradient gradient = getGradient(mapStyle, mapGradient, parser);
                                String transform = parser.getAttributeValue(null, SvgParser.TRANSFORM);
                                // The rect's own transform moves the corners before the polygon is
                                // built, so a rotated or skewed rectangle becomes a general
                                // quadrilateral.
                                if (!TextUtils.isEmpty(transform)) {
                                    Matrix m_t = getMatrix(transform);

                                    m_t.mapPoints(floats);
                                }

                                SvgPolygonBean path = SvgParser.createSvgPolygonBean(position, gradient, floats);
                                if (setPolyTextValue(path, mCanvas, bitmap)) {
                                    list.add(path);
                                    position++;
                                } else {
                                    addErrorMessage(XML_RECT, parser.getAttributeValue(null, XML_CLASS), path, loseList);
                                }
                            }
                        } else if (XML_LINEAR_GRADIENT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            // Without an id the gradient is not built. Its stop elements then
                            // reach the main loop, where no branch matches them.
                            String id = parser.getAttributeValue(null, XML_ID);
                            if (!TextUtils.isEmpty(id)) {
                                // createLinearGradient consumes the stops up to the gradient's end
                                // tag. It maps the coordinates through the current matrix, so a
                                // gradient is fitted only if the svg element came before it.
                                mapGradient.put(id, createLinearGradient(parser, matrix));
                            }
                        } else if (XML_RADIAL_GRADIENT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String id = parser.getAttributeValue(null, XML_ID);
                            if (!TextUtils.isEmpty(id)) {
                                mapGradient.put(id, createRadialGradient(parser, matrix));
                            }
                        } else if (XML_SVG.equals(parser.getName().toLowerCase())) {
                            // The bitmap is RGB_565, at the box size truncated to int. The matrix
                            // is fitted only when both target sizes were given.
                            float[] boxSize = SvgParser.parserSvgBoxSize(parser);
                            if (boxSize != null) {
                                bitmap = Bitmap.createBitmap((int) boxSize[0], (int) boxSize[1], Bitmap.Config.RGB_565);
                                mCanvas = new Canvas(bitmap);
                                if (width != Float.MIN_VALUE && height != Float.MIN_VALUE) {
                                    MatrixUtils.setAdapterMatrix(matrix, boxSize, width, height);
                                }
                            }

                        }
                        break;
                    default:
                        break;
                }
                type = parser.next();
            }

            // Recycles the measuring bitmap once the whole document has been walked.
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

        } finally {
            // The stream is closed here whether parsing succeeds or throws.
            inputStream.close();
        }

        return list;
    }


    /**
     * Each loseList line gives the class, the tag name and the shape's parser points, enough to
     * find the rejected element in the source.
     */
    private static void addErrorMessage(String type, String class_name, SvgBaseBean bean, List<String> loseList) {
        if (loseList != null) {
            loseList.add(class_name + "  " + type + "  " + Arrays.toString(bean.getSvgParserPoints()) + "  ");
        }
    }

    /**
     * Same element handling as parserSvg but with no bitmap and no text search, so no shape is
     * rejected for lack of room.
     */
    public static List<SvgBaseBean> parserSvgNoText(InputStream inputStream, float width, float height, @Nullable List<String> loseList) throws Exception {
        List<SvgBaseBean> list = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int type = parser.getEventType();
            Map<String, SvgStyle> mapStyle = null;
            Map<String, BaseGradient> mapGradient = new Hashtable<>();
            Matrix matrix = new Matrix();
            int position = 0;
            // position advances for every kept shape and also for every path, which is built but
            // not kept. Positions in the result can therefore have gaps where paths stood.
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if (XML_STYLE.equals(parser.getName().toLowerCase())) {
                            type = parser.next();
                            if (type == XmlPullParser.TEXT) {
                                String text = parser.getText();
                                mapStyle = TextUtils.isEmpty(text) ? new Hashtable<String, SvgStyle>() : parserStyleText(text);
                            }
                        } else if (XML_POLYGON.equals(parser.getName().toLowerCase())) {
                            String points = parser.getAttributeValue(null, XML_POINTS);
                            float[] floats = parserPoint(matrix, points);
                            if (floats != null) {
                                SvgPolygonBean polygon = SvgParser.createSvgPolygonBean(position, getGradient(mapStyle, mapGradient, parser), floats);

                                list.add(polygon);
                                position++;
                            }

                        } else if (XML_POLYLINE.equals(parser.getName().toLowerCase())) {
                            String points = parser.getAttributeValue(null, XML_POINTS);
                            float[] floats = parserPoint(matrix, points);
                            if (floats != null) {
                                SvgPolyLineBean lineBean = SvgParser.createSvgPolyLineBean(position, getGradient(mapStyle, mapGradient, parser), floats);
                            }
                        } else if (XML_LINE.equals(parser.getName().toLowerCase())) {
                            String x1 = parser.getAttributeValue(null, LINE_X1);
                            String y1 = parser.getAttributeValue(null, LINE_Y1);
                            String x2 = parser.getAttributeValue(null, LINE_X2);
                            String y2 = parser.getAttributeValue(null, LINE_Y2);
                            if (TextUtils.isEmpty(x1) || TextUtils.isEmpty(y1) || TextUtils.isEmpty(x2) || TextUtils.isEmpty(y2)) {
                                break;
                            }
                            createSvgLineBean(position, x1, y1, x2, y2, getGradient(mapStyle, mapGradient, parser));
                        } else if (XML_PATH.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String d = parser.getAttributeValue(null, XML_D);
                            if (TextUtils.isEmpty(d)) {
                                break;
                            }
                            List<PathBean> mPathList = parserPath(d);
                            SvgPathBean path = SvgParser.createPath(position, getGradient(mapStyle, mapGradient, parser), mPathList);
                            // path 不加入结果，但占用一个位置
                            position++;
                        } else if (XML_CIRCLE.equals(parser.getName().toLowerCase())) {
                            String cx = parser.getAttributeValue(null, CIRCLE_CX);
                            String cy = parser.getAttributeValue(null, CIRCLE_CY);
                            String r = parser.getAttributeValue(null, CIRCLE_R);
                            if (TextUtils.isEmpty(cx) || TextUtils.isEmpty(cy) || TextUtils.isEmpty(r) || r.equals("0")) {
                                break;
                            }
                            SvgCircleBean circle = SvgParser.createCircle(position, cx, cy, r, getGradient(mapStyle, mapGradient, parser));
                            list.add(circle);
                            position++;

                        } else if (XML_ELLIPSE.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String cx = parser.getAttributeValue(null, ELLIPSE_CX);
                            String cy = parser.getAttributeValue(null, ELLIPSE_CY);
                            String rx = parser.getAttributeValue(null, ELLIPSE_RX);
                            String ry = parser.getAttributeValue(null, ELLIPSE_RY);
                            if (TextUtils.isEmpty(cx) || TextUtils.isEmpty(cy) || TextUtils.isEmpty(rx) || TextUtils.isEmpty(ry)) {
                                break;
                            }
                            BaseGradient baseGradient = SvgParser.getGradient(mapStyle, mapGradient, parser);
                            SvgEllipseBean ellipse = SvgParser.createEllipseBean(position, cx, cy, rx, ry, baseGradient);
                            SvgBaseBean path = ellipse;

                            String transform = parser.getAttributeValue(null, SvgParser.TRANSFORM);
                            if (transform != null) {
                                List<PathBean> mPathList = SvgParser.ellipseToPath(SvgParser.getMatrix(transform), ellipse);
                                path = SvgParser.createPath(position, baseGradient, mPathList);
                            }
                            list.add(path);
                            position++;
                        } else if (XML_RECT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String x = parser.getAttributeValue(null, RECT_CX);
                            String y = parser.getAttributeValue(null, RECT_CY);
                            String width_s = parser.getAttributeValue(null, RECT_WIDTH);
                            String height_s = parser.getAttributeValue(null, RECT_HEIGHT);
                            if (!TextUtils.isEmpty(width_s) && !TextUtils.isEmpty(height_s)) {
                                float w = 0;
                                if (!TextUtils.isEmpty(x)) {
                                    w = Float.valueOf(x);
                                }

                                float h = 0;
                                if (!TextUtils.isEmpty(y)) {
                                    h = Float.valueOf(y);
                                }

                                float mW = Float.valueOf(width_s);
                                float mH = Float.valueOf(height_s);

                                float[] floats = {w, h, mW + w, h, mW + w, mH + h, w, mH + h};

                                BaseGradient gradient = getGradient(mapStyle, mapGradient, parser);
                                String transform = parser.getAttributeValue(null, SvgParser.TRANSFORM);
                                if (!TextUtils.isEmpty(transform)) {
                                    Matrix m_t = getMatrix(transform);

                                    m_t.mapPoints(floats);
                                }

                                SvgPolygonBean path = SvgParser.createSvgPolygonBean(position, gradient, floats);
                                list.add(path);
                                position++;
                            }
                        } else if (XML_LINEAR_GRADIENT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String id = parser.getAttributeValue(null, XML_ID);
                            if (!TextUtils.isEmpty(id)) {
                                mapGradient.put(id, createLinearGradient(parser, matrix));
                            }
                        } else if (XML_RADIAL_GRADIENT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String id = parser.getAttributeValue(null, XML_ID);
                            if (!TextUtils.isEmpty(id)) {
                                mapGradient.put(id, createRadialGradient(parser, matrix));
                            }
                        } else if (XML_SVG.equals(parser.getName().toLowerCase())) {
                            // No bitmap is made here; the svg element only sets the fitting
                            // matrix.
                            float[] boxSize = SvgParser.parserSvgBoxSize(parser);
                            if (boxSize != null) {
                                if (width != Float.MIN_VALUE && height != Float.MIN_VALUE) {
                                    MatrixUtils.setAdapterMatrix(matrix, boxSize, width, height);
                                }
                            }

                        }
                        break;
                    default:
                        break;
                }
                type = parser.next();
            }
        } finally {
            inputStream.close();
        }

        return list;
    }


    /**
     * 获取 svg 宽和高
     *
     * @param filePath
     * @return
     * @throws Exception
     */
    public static float[] getSvgBoxSize(String filePath) throws Exception {
        // Reads only until the first svg element whose size can be read, and returns null when
        // none has one. The file is closed by try-with-resources.
        try (InputStream inputStream = new FileInputStream(new File(filePath))) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if (XML_SVG.equals(parser.getName().toLowerCase())) {
                            float[] ret = parserSvgBoxSize(parser);
                            if (ret != null) {
                                return ret;
                            }
                        }
                        break;
                    default:
                        break;
                }
                type = parser.next();
            }
        }
        return null;
    }

    /**
     * 从 assets 中 获取 svg 宽和高
     *
     * @param mContext
     * @param pathname
     * @return
     * @throws Exception
     */
    public static float[] getSvgBoxSizeAsset(Context mContext, String pathname) throws Exception {

        // Same as getSvgBoxSize, but opens the file through the context's AssetManager.
        try (InputStream inputStream = mContext.getAssets().open(pathname)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if (XML_SVG.equals(parser.getName().toLowerCase())) {
                            float[] ret = parserSvgBoxSize(parser);
                            if (ret != null) {
                                return ret;
                            }
                        }
                        break;
                    default:
                        break;
                }
                type = parser.next();
            }
        }
        return null;
    }

    public static SvgLayerBean parserSvgLayerKind(InputStream inputStream, @Nullable Matrix mbMatrix) throws Exception {
        // Shapes are grouped by g element, and shapes outside any g are skipped. Every <g> start
        // and </g> emits the open list if non-empty as SvgGBean(index in result, count of top-level
        // groups so far, shapes) and begins a new one while still inside a g, so a parent's shapes
        // before and after a child group come out in order as groups of their own.
        // mbMatrix is used as given, not copied, for every shape path and gradient.
        try {
            // Styles and gradients are read wherever they appear, including outside any g, and
            // they stay available to every later group.
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int type = parser.getEventType();
            Map<String, SvgStyle> mapStyle = null;
            Map<String, BaseGradient> mapGradient = new Hashtable<>();
            // When mbMatrix is given, every shape path and gradient point is transformed by it
            // after parsing. Without it, the identity keeps SVG units.
            Matrix matrix;
            if (mbMatrix == null) {
                matrix = new Matrix();
            }else {
                matrix = mbMatrix;
            }
            List<SvgGBean> list = new ArrayList<>();

            List<SvgBaseBean> gList = null;
            // gMatrix is never changed, so parserPoint leaves polygon and polyline points in SVG
            // units; the fitting happens later, on the path.
            Matrix gMatrix = new Matrix();

            // 判断是否位于 g 之内
            int inG = 0;
            int gPosition = 0;
            boolean isOnlyG = false;

            int width = 0;
            int height = 0;
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        // Opening a g closes off the shapes collected so far in the enclosing
                        // group.
                        if (XML_G.equals(parser.getName().toLowerCase())) {
                            inG++;
                            if (gList != null && gList.size() > 0) {
                                list.add(new SvgGBean(list.size(), gPosition, gList));
                            }
                            gList = new ArrayList<>();
                            // Only depth 1 bumps gPosition, so every group produced inside the
                            // same top-level g shares one gPosition number.
                            if (inG == 1) {
                                gPosition++;
                                isOnlyG = false;
                            } else if (inG == 2) {
                                isOnlyG = true;
                            } else {
                                isOnlyG = false;
                            }

                        } else if (XML_STYLE.equals(parser.getName().toLowerCase())) {
                            type = parser.next();
                            if (type == XmlPullParser.TEXT) {
                                String text = parser.getText();
                                mapStyle = TextUtils.isEmpty(text) ? new Hashtable<String, SvgStyle>() : parserStyleText(text);
                            }
                        } else if (XML_POLYGON.equals(parser.getName().toLowerCase())) {

                            // 若当前不在 g 标签中,则不解析
                            if (inG == 0) {
                                break;
                            }

                            String points = parser.getAttributeValue(null, XML_POINTS);
                            float[] floats = parserPoint(gMatrix, points);
                            if (floats != null) {
                                // Every shape gets position 0 and a transparent default colour. A
                                // shape with no class, stroke or fill therefore gets "#00000000".
                                SvgPolygonBean polygon = SvgParser.createSvgPolygonBean(0, getGradient(mapStyle, mapGradient, parser, "#00000000"), floats);
                                // The transform is applied to the path object the bean returns,
                                // after the bean is built from untransformed points.
                                polygon.getPath().transform(matrix);

                                if (isOnlyG) {
                                    gList.add(polygon);
                                } else {
                                    gList.add(polygon);
                                }

                            }

                        } else if (XML_POLYLINE.equals(parser.getName().toLowerCase())) {
                            // 若当前不在 g 标签中,则不解析
                            if (inG == 0) {
                                break;
                            }

                            String points = parser.getAttributeValue(null, XML_POINTS);
                            float[] floats = parserPoint(gMatrix, points);
                            if (floats != null) {
                                SvgPolyLineBean lineBean = SvgParser.createSvgPolyLineBean(0, getGradient(mapStyle, mapGradient, parser, "#00000000"), floats);
                                lineBean.getPath().transform(matrix);

                                if (isOnlyG) {
                                    gList.add(lineBean);
                                } else {
                                    gList.add(lineBean);
                                }
                            }
                        } else if (XML_LINE.equals(parser.getName().toLowerCase())) {
                            // 若当前不在 g 标签中,则不解析
                            if (inG == 0) {
                                break;
                            }

                            String x1 = parser.getAttributeValue(null, LINE_X1);
                            String y1 = parser.getAttributeValue(null, LINE_Y1);
                            String x2 = parser.getAttributeValue(null, LINE_X2);
                            String y2 = parser.getAttributeValue(null, LINE_Y2);
                            if (TextUtils.isEmpty(x1) || TextUtils.isEmpty(y1) || TextUtils.isEmpty(x2) || TextUtils.isEmpty(y2)) {
                                break;
                            }
                            SvgBaseBean lineBean = createSvgLineBean(0, x1, y1, x2, y2, getGradient(mapStyle, mapGradient, parser, "#00000000"));
                            lineBean.getPath().transform(matrix);

                            if (isOnlyG) {
                                gList.add(lineBean);
                            } else {
                                gList.add(lineBean);
                            }

                        } else if (XML_PATH.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            // 若当前不在 g 标签中,则不解析
                            if (inG == 0) {
                                break;
                            }

                            String d = parser.getAttributeValue(null, XML_D);
                            if (TextUtils.isEmpty(d)) {
                                break;
                            }
                            List<PathBean> mPathList = parserPath(d);
                            // Paths, circles, ellipses and rects are likewise built in SVG units,
                            // apart from their own transform attribute, and only their path is
                            // then transformed by matrix.
                            SvgBaseBean path = SvgParser.createPath(0, getGradient(mapStyle, mapGradient, parser, "#00000000"), mPathList);
                            path.getPath().transform(matrix);

                            if (isOnlyG) {
                                gList.add(path);
                            } else {
                                gList.add(path);
                            }


                        } else if (XML_CIRCLE.equals(parser.getName().toLowerCase())) {
                            // 若当前不在 g 标签中,则不解析
                            if (inG == 0) {
                                break;
                            }

                            String cx = parser.getAttributeValue(null, CIRCLE_CX);
                            String cy = parser.getAttributeValue(null, CIRCLE_CY);
                            String r = parser.getAttributeValue(null, CIRCLE_R);
                            if (TextUtils.isEmpty(cx) || TextUtils.isEmpty(cy) || TextUtils.isEmpty(r) || r.equals("0")) {
                                break;
                            }
                            SvgBaseBean circle = SvgParser.createCircle(0, cx, cy, r, getGradient(mapStyle, mapGradient, parser, "#00000000"));
                            circle.getPath().transform(matrix);

                            if (isOnlyG) {
                                gList.add(circle);
                            } else {
                                gList.add(circle);
                            }

                        } else if (XML_ELLIPSE.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            // 若当前不在 g 标签中,则不解析
                            if (inG == 0) {
                                break;
                            }

                            String cx = parser.getAttributeValue(null, ELLIPSE_CX);
                            String cy = parser.getAttributeValue(null, ELLIPSE_CY);
                            String rx = parser.getAttributeValue(null, ELLIPSE_RX);
                            String ry = parser.getAttributeValue(null, ELLIPSE_RY);
                            if (TextUtils.isEmpty(cx) || TextUtils.isEmpty(cy) || TextUtils.isEmpty(rx) || TextUtils.isEmpty(ry)) {
                                break;
                            }
                            BaseGradient baseGradient = SvgParser.getGradient(mapStyle, mapGradient, parser, "#00000000");
                            SvgEllipseBean ellipse = SvgParser.createEllipseBean(0, cx, cy, rx, ry, baseGradient);
                            SvgBaseBean path = ellipse;

                            String transform = parser.getAttributeValue(null, SvgParser.TRANSFORM);
                            if (transform != null) {
                                List<PathBean> mPathList = SvgParser.ellipseToPath(SvgParser.getMatrix(transform), ellipse);
                                path = SvgParser.createPath(0, baseGradient, mPathList);
                            }

                            path.getPath().transform(matrix);
                            if (isOnlyG) {
                                gList.add(path);
                            } else {
                                gList.add(path);
                            }

                        } else if (XML_RECT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            // 若当前不在 g 标签中,则不解析
                            if (inG == 0) {
                                break;
                            }

                            String x = parser.getAttributeValue(null, RECT_CX);
                            String y = parser.getAttributeValue(null, RECT_CY);
                            String width_s = parser.getAttributeValue(null, RECT_WIDTH);
                            String height_s = parser.getAttributeValue(null, RECT_HEIGHT);
                            if (!TextUtils.isEmpty(width_s) && !TextUtils.isEmpty(height_s)) {
                                float w = 0;
                                if (!TextUtils.isEmpty(x)) {
                                    w = Float.valueOf(x);
                                }

                                float h = 0;
                                if (!TextUtils.isEmpty(y)) {
                                    h = Float.valueOf(y);
                                }

                                float mW = Float.valueOf(width_s);
                                float mH = Float.valueOf(height_s);

                                float[] floats = {w, h, mW + w, h, mW + w, mH + h, w, mH + h};

                                BaseGradient gradient = getGradient(mapStyle, mapGradient, parser, "#00000000");
                                String transform = parser.getAttributeValue(null, SvgParser.TRANSFORM);
                                if (!TextUtils.isEmpty(transform)) {
                                    Matrix m_t = getMatrix(transform);

                                    m_t.mapPoints(floats);
                                }

                                SvgPolygonBean path = SvgParser.createSvgPolygonBean(0, gradient, floats);
                                path.getPath().transform(matrix);
                                if (isOnlyG) {
                                    gList.add(path);
                                } else {
                                    gList.add(path);
                                }
                            }
                        } else if (XML_LINEAR_GRADIENT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String id = parser.getAttributeValue(null, XML_ID);
                            if (!TextUtils.isEmpty(id)) {
                                mapGradient.put(id, createLinearGradient(parser, matrix));
                            }
                        } else if (XML_RADIAL_GRADIENT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String id = parser.getAttributeValue(null, XML_ID);
                            if (!TextUtils.isEmpty(id)) {
                                mapGradient.put(id, createRadialGradient(parser, matrix));
                            }
                        } else if (XML_SVG.equals(parser.getName().toLowerCase())) {
                            // Only the box size is recorded here, truncated to int; no fitting
                            // matrix is derived in this method.
                            float[] boxSize = SvgParser.parserSvgBoxSize(parser);
                            if (boxSize != null) {
                                width = (int) boxSize[0];
                                height = (int) boxSize[1];
                            }

                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (XML_G.equals(parser.getName().toLowerCase())) {
                            inG--;
                            if (gList != null && gList.size() > 0) {
                                SvgGBean gBean = new SvgGBean(list.size(), gPosition, gList);
                                list.add(gBean);
                            }
                            gList = inG > 0 ? new ArrayList<>() : null;
                            isOnlyG = false;
                        }
                        break;
                    default:
                        break;
                }
                type = parser.next();
            }
            // width and height stay 0 when no svg element gives a readable size.
            return new SvgLayerBean(width, height, list);
        } finally {
            inputStream.close();
        }
    }

    /**
     * viewBox wins whenever it is non-empty. Its values are split on single spaces, skipping empty
     * pieces, so commas are not separators and would make Float.valueOf throw.
     */
    public static float[] parserSvgBoxSize(XmlPullParser parser) {
        String w = parser.getAttributeValue(null, XML_VIEW_BOX);
        if (!TextUtils.isEmpty(w)) {
            String[] split = w.split(" ");
            List<Float> lists = new ArrayList<>(split.length);
            for (String ws : split) {
                if (!TextUtils.isEmpty(ws)) {
                    float f = Float.valueOf(ws.trim());
                    lists.add(f);
                }
            }
            // Width is the third value minus the first, and height the fourth minus the second.
            // Example: "0 0 800 600" gives 800 by 600, and so does "10 20 810 620". Fewer than
            // four values returns null without trying width and height.
            if (lists.size() > 3) {
                float logo_w = lists.get(2) - lists.get(0);
                float logo_h = lists.get(3) - lists.get(1);

                return new float[]{logo_w, logo_h};
            }
        } else {
            // Without a viewBox, width and height are parsed directly, so a unit suffix such as px
            // would make Float.valueOf throw.
            String _w = parser.getAttributeValue(null, XML_VIEW_WIDTH);
            String _h = parser.getAttributeValue(null, XML_VIEW_HEIGHT);
            if (!TextUtils.isEmpty(_w) && !TextUtils.isEmpty(_h)) {
                float logo_w = Float.valueOf(_w);
                float logo_h = Float.valueOf(_h);

                return new float[]{logo_w, logo_h};
            }
        }
        return null;
    }

    /**
     * 解析 所有图形，并适配到 w 和 h
     *
     * @param inputStream
     * @param w
     * @param h
     * @return
     * @throws Exception
     */
    public static List<SvgBaseBean> parserAllSvg(InputStream inputStream, float w, float h) throws Exception {
        // Keeps every supported shape, polylines and lines included, and fits them all. Point
        // lists go through parserPoint with the matrix, line endpoints are mapped before the bean
        // is built, and the other shapes transform their paths.
        List<SvgBaseBean> list = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int type = parser.getEventType();
            Map<String, SvgStyle> mapStyle = null;
            Map<String, BaseGradient> mapGradient = new Hashtable<>();
            // Shapes and gradients seen before the svg element are not fitted, since the matrix
            // stays the identity until then.
            Matrix matrix = new Matrix();
            int position = 0;
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if (XML_STYLE.equals(parser.getName().toLowerCase())) {
                            type = parser.next();
                            if (type == XmlPullParser.TEXT) {
                                String text = parser.getText();
                                mapStyle = TextUtils.isEmpty(text) ? new Hashtable<String, SvgStyle>() : parserStyleText(text);
                            }
                        } else if (XML_POLYGON.equals(parser.getName().toLowerCase())) {
                            String points = parser.getAttributeValue(null, XML_POINTS);
                            float[] floats = parserPoint(matrix, points);
                            if (floats != null) {
                                SvgPolygonBean polygon = SvgParser.createSvgPolygonBean(position, getGradient(mapStyle, mapGradient, parser), floats);

                                list.add(polygon);
                                position++;
                            }

                        } else if (XML_POLYLINE.equals(parser.getName().toLowerCase())) {
                            String points = parser.getAttributeValue(null, XML_POINTS);
                            float[] floats = parserPoint(matrix, points);
                            if (floats != null) {
                                SvgPolyLineBean lineBean = SvgParser.createSvgPolyLineBean(position, getGradient(mapStyle, mapGradient, parser), floats);
                                list.add(lineBean);
                                position++;
                            }
                        } else if (XML_LINE.equals(parser.getName().toLowerCase())) {
                            String x1 = parser.getAttributeValue(null, LINE_X1);
                            String y1 = parser.getAttributeValue(null, LINE_Y1);
                            String x2 = parser.getAttributeValue(null, LINE_X2);
                            String y2 = parser.getAttributeValue(null, LINE_Y2);
                            if (TextUtils.isEmpty(x1) || TextUtils.isEmpty(y1) || TextUtils.isEmpty(x2) || TextUtils.isEmpty(y2)) {
                                break;
                            }
                            BaseGradient gradient = getGradient(mapStyle, mapGradient, parser);
                            // The endpoints are mapped as floats and turned back into strings,
                            // because createSvgLineBean parses strings.
                            float[] start = {Float.valueOf(x1), Float.valueOf(y1)};
                            float[] end = {Float.valueOf(x2), Float.valueOf(y2)};
                            matrix.mapPoints(start);
                            matrix.mapPoints(end);
                            SvgLineBean lineBean = createSvgLineBean(position, String.valueOf(start[0]), String.valueOf(start[1]),
                                    String.valueOf(end[0]), String.valueOf(end[1]), gradient);

                            list.add(lineBean);
                            position++;
                        } else if (XML_PATH.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String d = parser.getAttributeValue(null, XML_D);
                            if (TextUtils.isEmpty(d)) {
                                break;
                            }
                            List<PathBean> mPathList = parserPath(d);
                            SvgPathBean path = SvgParser.createPath(position, getGradient(mapStyle, mapGradient, parser), mPathList);
                            path.getPath().transform(matrix);

                            list.add(path);
                            position++;
                        } else if (XML_CIRCLE.equals(parser.getName().toLowerCase())) {
                            String cx = parser.getAttributeValue(null, CIRCLE_CX);
                            String cy = parser.getAttributeValue(null, CIRCLE_CY);
                            String r = parser.getAttributeValue(null, CIRCLE_R);
                            if (TextUtils.isEmpty(cx) || TextUtils.isEmpty(cy) || TextUtils.isEmpty(r) || r.equals("0")) {
                                break;
                            }
                            SvgCircleBean circleBean = createCircle(position, cx, cy, r, getGradient(mapStyle, mapGradient, parser));
                            circleBean.getPath().transform(matrix);

                            list.add(circleBean);
                            position++;
                        } else if (XML_ELLIPSE.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String cx = parser.getAttributeValue(null, ELLIPSE_CX);
                            String cy = parser.getAttributeValue(null, ELLIPSE_CY);
                            String rx = parser.getAttributeValue(null, ELLIPSE_RX);
                            String ry = parser.getAttributeValue(null, ELLIPSE_RY);
                            if (TextUtils.isEmpty(cx) || TextUtils.isEmpty(cy) || TextUtils.isEmpty(rx) || TextUtils.isEmpty(ry)) {
                                break;
                            }
                            BaseGradient baseGradient = getGradient(mapStyle, mapGradient, parser);
                            SvgEllipseBean ellipse = createEllipseBean(position, cx, cy, rx, ry, baseGradient);
                            SvgBaseBean path = ellipse;

                            String transform = parser.getAttributeValue(null, TRANSFORM);
                            if (transform != null) {
                                List<PathBean> mPathList = SvgParser.ellipseToPath(getMatrix(transform), ellipse);
                                path = SvgParser.createPath(position, baseGradient, mPathList);
                            }
                            // The element's own transform is already inside the ellipse path, so
                            // the shape is transformed in SVG units first and fitted afterwards.
                            path.getPath().transform(matrix);
                            list.add(path);
                            position++;
                        } else if (XML_RECT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String x = parser.getAttributeValue(null, RECT_CX);
                            String y = parser.getAttributeValue(null, RECT_CY);
                            String width = parser.getAttributeValue(null, RECT_WIDTH);
                            String height = parser.getAttributeValue(null, RECT_HEIGHT);
                            if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                                float x_ = !TextUtils.isEmpty(x) ? Float.valueOf(x) : 0;
                                float y_ = !TextUtils.isEmpty(y) ? Float.valueOf(y) : 0;

                                float width_ = Float.valueOf(width);
                                float height_ = Float.valueOf(height);

                                // The corners take the element transform first. The built
                                // polygon's path then gets the fit, while its stored points keep
                                // SVG units.
                                float[] floats = {x_, y_, width_ + x_, y_, width_ + x_, height_ + y_, x_, height_ + y_};

                                BaseGradient gradient = getGradient(mapStyle, mapGradient, parser);
                                String transform = parser.getAttributeValue(null, TRANSFORM);
                                if (!TextUtils.isEmpty(transform)) {
                                    Matrix m_t = getMatrix(transform);

                                    m_t.mapPoints(floats);
                                }

                                SvgPolygonBean path = createSvgPolygonBean(position, gradient, floats);
                                path.getPath().transform(matrix);
                                list.add(path);
                                position++;
                            }
                        } else if (XML_LINEAR_GRADIENT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String id = parser.getAttributeValue(null, XML_ID);
                            if (!TextUtils.isEmpty(id)) {
                                mapGradient.put(id, createLinearGradient(parser, matrix));
                            }
                        } else if (XML_RADIAL_GRADIENT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String id = parser.getAttributeValue(null, XML_ID);
                            if (!TextUtils.isEmpty(id)) {
                                mapGradient.put(id, createRadialGradient(parser, matrix));
                            }
                        } else if (XML_SVG.equals(parser.getName().toLowerCase())) {
                            float[] boxSize = SvgParser.parserSvgBoxSize(parser);
                            if (boxSize != null) {
                                MatrixUtils.setAdapterMatrix(matrix, boxSize, w, h);
                            }

                        }
                        break;
                    default:
                        break;
                }
                type = parser.next();
            }
        } finally {
            inputStream.close();
        }

        return list;
    }

    /**
     * 解析 所有图形，不做 适配
     *
     * @param inputStream
     * @return
     * @throws Exception
     */
    public static List<SvgBaseBean> parserAllSvg(InputStream inputStream) throws Exception {
        // Unfitted variant. A fresh identity Matrix is passed wherever a matrix is needed, and the
        // svg element is not examined. All coordinates stay in SVG units apart from each element's
        // own transform.
        List<SvgBaseBean> list = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int type = parser.getEventType();
            Map<String, SvgStyle> mapStyle = null;
            Map<String, BaseGradient> mapGradient = new Hashtable<>();
            int position = 0;
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if (XML_STYLE.equals(parser.getName().toLowerCase())) {
                            type = parser.next();
                            if (type == XmlPullParser.TEXT) {
                                String text = parser.getText();
                                mapStyle = TextUtils.isEmpty(text) ? new Hashtable<String, SvgStyle>() : parserStyleText(text);
                            }
                        } else if (XML_POLYGON.equals(parser.getName().toLowerCase())) {
                            String points = parser.getAttributeValue(null, XML_POINTS);
                            float[] floats = parserPoint(new Matrix(), points);
                            if (floats != null) {
                                SvgPolygonBean polygon = SvgParser.createSvgPolygonBean(position, getGradient(mapStyle, mapGradient, parser), floats);

                                list.add(polygon);
                                position++;
                            }

                        } else if (XML_POLYLINE.equals(parser.getName().toLowerCase())) {
                            String points = parser.getAttributeValue(null, XML_POINTS);
                            float[] floats = parserPoint(new Matrix(), points);
                            if (floats != null) {
                                SvgPolyLineBean lineBean = SvgParser.createSvgPolyLineBean(position, getGradient(mapStyle, mapGradient, parser), floats);
                                list.add(lineBean);
                                position++;
                            }
                        } else if (XML_LINE.equals(parser.getName().toLowerCase())) {
                            String x1 = parser.getAttributeValue(null, LINE_X1);
                            String y1 = parser.getAttributeValue(null, LINE_Y1);
                            String x2 = parser.getAttributeValue(null, LINE_X2);
                            String y2 = parser.getAttributeValue(null, LINE_Y2);
                            if (TextUtils.isEmpty(x1) || TextUtils.isEmpty(y1) || TextUtils.isEmpty(x2) || TextUtils.isEmpty(y2)) {
                                break;
                            }
                            SvgLineBean lineBean = createSvgLineBean(position, x1, y1, x2, y2, getGradient(mapStyle, mapGradient, parser));

                            list.add(lineBean);
                            position++;
                        } else if (XML_PATH.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String d = parser.getAttributeValue(null, XML_D);
                            if (TextUtils.isEmpty(d)) {
                                break;
                            }
                            List<PathBean> mPathList = parserPath(d);
                            SvgPathBean path = SvgParser.createPath(position, getGradient(mapStyle, mapGradient, parser), mPathList);

                            list.add(path);
                            position++;
                        } else if (XML_CIRCLE.equals(parser.getName().toLowerCase())) {
                            String cx = parser.getAttributeValue(null, CIRCLE_CX);
                            String cy = parser.getAttributeValue(null, CIRCLE_CY);
                            String r = parser.getAttributeValue(null, CIRCLE_R);
                            if (TextUtils.isEmpty(cx) || TextUtils.isEmpty(cy) || TextUtils.isEmpty(r) || r.equals("0")) {
                                break;
                            }
                            SvgCircleBean circleBean = createCircle(position, cx, cy, r, getGradient(mapStyle, mapGradient, parser));

                            list.add(circleBean);
                            position++;
                        } else if (XML_ELLIPSE.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String cx = parser.getAttributeValue(null, ELLIPSE_CX);
                            String cy = parser.getAttributeValue(null, ELLIPSE_CY);
                            String rx = parser.getAttributeValue(null, ELLIPSE_RX);
                            String ry = parser.getAttributeValue(null, ELLIPSE_RY);
                            if (TextUtils.isEmpty(cx) || TextUtils.isEmpty(cy) || TextUtils.isEmpty(rx) || TextUtils.isEmpty(ry)) {
                                break;
                            }
                            BaseGradient baseGradient = getGradient(mapStyle, mapGradient, parser);
                            SvgEllipseBean ellipse = createEllipseBean(position, cx, cy, rx, ry, baseGradient);
                            SvgBaseBean path = ellipse;

                            String transform = parser.getAttributeValue(null, TRANSFORM);
                            if (transform != null) {
                                List<PathBean> mPathList = SvgParser.ellipseToPath(getMatrix(transform), ellipse);
                                path = SvgParser.createPath(position, baseGradient, mPathList);
                            }
                            list.add(path);
                            position++;
                        } else if (XML_RECT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String x = parser.getAttributeValue(null, RECT_CX);
                            String y = parser.getAttributeValue(null, RECT_CY);
                            String width = parser.getAttributeValue(null, RECT_WIDTH);
                            String height = parser.getAttributeValue(null, RECT_HEIGHT);
                            if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                                float x_ = !TextUtils.isEmpty(x) ? Float.valueOf(x) : 0;
                                float y_ = !TextUtils.isEmpty(y) ? Float.valueOf(y) : 0;

                                float width_ = Float.valueOf(width);
                                float height_ = Float.valueOf(height);

                                float[] floats = {x_, y_, width_ + x_, y_, width_ + x_, height_ + y_, x_, height_ + y_};

                                BaseGradient gradient = getGradient(mapStyle, mapGradient, parser);
                                String transform = parser.getAttributeValue(null, TRANSFORM);
                                if (!TextUtils.isEmpty(transform)) {
                                    Matrix m_t = getMatrix(transform);

                                    m_t.mapPoints(floats);
                                }

                                SvgPolygonBean path = createSvgPolygonBean(position, gradient, floats);
                                list.add(path);
                                position++;
                            }
                        } else if (XML_LINEAR_GRADIENT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String id = parser.getAttributeValue(null, XML_ID);
                            if (!TextUtils.isEmpty(id)) {
                                mapGradient.put(id, createLinearGradient(parser, new Matrix()));
                            }
                        } else if (XML_RADIAL_GRADIENT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String id = parser.getAttributeValue(null, XML_ID);
                            if (!TextUtils.isEmpty(id)) {
                                mapGradient.put(id, createRadialGradient(parser, new Matrix()));
                            }
                        }
                        break;
                    default:
                        break;
                }
                type = parser.next();
            }
        } finally {
            inputStream.close();
        }

        return list;
    }

    /**
     * rotate(a) turns about the origin, and rotate(a cx cy) turns about (cx, cy), with angles in
     * degrees. Pre-rotation makes it act on points before the functions added so far.
     */
    private final static void setRotateValue(Matrix _matrix, String[] values) {
        if (values.length == 1) {
            _matrix.preRotate(Float.valueOf(values[0].trim()));
        } else {
            if (values.length == 2) {
                LogUtils.err("Invalid transform list: ", Arrays.toString(values));
            }
            // With three or more values, the first three are read as the angle, cx and cy.
            _matrix.preRotate(Float.valueOf(values[0].trim()), Float.valueOf(values[1].trim()), Float.valueOf(values[2].trim()));
        }
    }

    private final static void setMatrixValue(Matrix _matrix, String[] values) {
        // matrix(a b c d e f) needs six values and is ignored with fewer. SVG lists the values
        // column by column, so a, c, e become the first row and b, d, f the second row of
        // Android's row-major 3x3 matrix.
        if (values.length > 5) {
            float[] valse = new float[9];
            // valse is laid out for Matrix.setValues: indices 0 to 2 are the first row, 3 to 5 the
            // second, and 6 to 8 the perspective row 0 0 1.
            valse[0] = Float.valueOf(values[0].trim());
            valse[1] = Float.valueOf(values[2].trim());
            valse[2] = Float.valueOf(values[4].trim());

            valse[3] = Float.valueOf(values[1].trim());
            valse[4] = Float.valueOf(values[3].trim());
            valse[5] = Float.valueOf(values[5].trim());

            valse[6] = 0;
            valse[7] = 0;
            valse[8] = 1;

            // Pre-concatenated like the other functions, so those listed before matrix(...) in
            // the same attribute are kept.
            Matrix m = new Matrix();
            m.setValues(valse);
            _matrix.preConcat(m);
        }
    }

    /**
     * translate(tx) means a y shift of 0. With two or more values, only the first two are used.
     */
    private final static void setTranslateValue(Matrix _matrix, String[] values) {
        if (values.length == 1) {
            _matrix.preTranslate(Float.valueOf(values[0].trim()), 0);
        } else {
            _matrix.preTranslate(Float.valueOf(values[0].trim()), Float.valueOf(values[1].trim()));
        }
    }

    /**
     * scale(s) scales both axes by s; scale(sx sy) scales each axis separately.
     */
    private final static void setScaleValue(Matrix _matrix, String[] values) {
        if (values.length == 1) {
            _matrix.preScale(Float.valueOf(values[0].trim()), Float.valueOf(values[0].trim()));
        } else {
            _matrix.preScale(Float.valueOf(values[0].trim()), Float.valueOf(values[1].trim()));
        }
    }

    /**
     * Skew angles are in degrees and become a tangent factor. skewY(45) gives a y shear of 1, so y
     * grows by x.
     */
    private final static void setSkewYValue(Matrix _matrix, String[] values) {
        _matrix.preSkew(0, (float) Math.tan(Math.toRadians(Float.valueOf(values[0].trim()))));
    }

    /**
     * skewX(45) gives an x shear of 1, so x grows by y.
     */
    private final static void setSkewXValue(Matrix _matrix, String[] values) {
        _matrix.preSkew((float) Math.tan(Math.toRadians(Float.valueOf(values[0].trim()))), 0);
    }

    /**
     * Polygon-only parse without fitting: both sizes are the Float.MIN_VALUE sentinel.
     */
    public static List<SvgBaseBean> parserSvg_A(InputStream inputStream) throws Exception {
        return parserSvg_A(inputStream, Float.MIN_VALUE, Float.MIN_VALUE);
    }

    /**
     * Stores the centre, and the square side as the text's maximum width, on the bean. It returns
     * false when no square was found so callers can reject the shape.
     */
    private static boolean setPolyTextValue(SvgBaseBean polygon, Canvas canvas, Bitmap bitmap) {
        float[] textCenter = getPolyTextCenter(canvas, bitmap, polygon);
        if (textCenter != null) {
            polygon.createGCenterPoint(new PointF(textCenter[0], textCenter[1]));
            polygon.setTextMaxWidth(textCenter[2]);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Public entry to calPolyTextCenter. The canvas must draw into the given bitmap for the pixel
     * search to see the shape.
     */
    public static float[] getPolyTextCenter(Canvas canvas, Bitmap bitmap, SvgBaseBean polygon) {
        return calPolyTextCenter(canvas, bitmap, polygon);
    }

    /**
     * 与 calPolyTextCenter 相同，但 最小尺寸 为 1
     *
     * @return float[0] centerX float[1] centerY float[2] 文字最大宽度
     */
    public static float[] getPaintTextCenter(Canvas canvas, Bitmap bitmap, SvgBaseBean bean) {
        // Same draw-and-search steps as calPolyTextCenter, reusing matrix for the inverse mapping.
        // It accepts squares down to 1 unit instead of TEXT_MIN_SIZE, and tests that the centre
        // lies inside the path before checking the size.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        Matrix matrix = new Matrix();
        RectF pathRect = new RectF();
        Path path = new Path();
        float bitW = bitmap.getWidth() / 2f;
        float bitH = bitmap.getHeight() / 2f;

        bean.getPath().computeBounds(pathRect, false);

        // Fits the path's bounds into half the bitmap in the tighter dimension, as in
        // calPolyTextCenter.
        float scale = Math.min(bitmap.getWidth() / pathRect.width(), bitmap.getHeight() / pathRect.height()) * 0.5f;

        matrix.setTranslate(-pathRect.centerX() + bitW, -pathRect.centerY() + bitH);
        matrix.postScale(scale, scale, bitW, bitH);

        bean.getPath().transform(matrix, path);

        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawPath(path, paint);

        float[] ret = getTextCenter(path, bitmap, Color.RED);
        if (ret == null) {
            return null;
        }
        // 缩放前的逆 matrix
        float invertScale = 1 / scale;
        // setScale overwrites the whole matrix, so from here on it holds only the inverse map.
        matrix.setScale(invertScale, invertScale, bitW, bitH);
        matrix.postTranslate(pathRect.centerX() - bitW, pathRect.centerY() - bitH);

        float[] point = new float[2];
        matrix.mapPoints(point, new float[]{ret[0], ret[1]});
        ret[2] = ret[2] / scale;
        if (!CalculationUtils.pointInPath(bean.getPath(), point[0], point[1])) {
            return null;
        }
        if (ret[2] < 1f) {
            return null;
        }
        return new float[]{point[0], point[1], ret[2]};
    }

    /**
     * 在 bitmap 中查找 指定颜色区域内 最大的正方形（整数坐标）
     *
     * @return int[0] centerX int[1] centerY int[2] 正方形边长，未找到返回 null
     */
    private static int[] getPaintTextCenter(Path path, Bitmap bitmap, int color) {
        // Integer form of getTextCenter, using Rect and secondaryCheckPaint.
        RectF bounds = new RectF();
        int centerX = 0;
        path.computeBounds(bounds, false);
        int left = (int) bounds.left;
        if (left < 0) {
            left = 0;
        }
        int top = (int) bounds.top;
        if (top < 0) {
            top = 0;
        }
        int right = (int) bounds.right;
        if (right > bitmap.getWidth()) {
            right = bitmap.getWidth();
        }
        int bottom = (int) bounds.bottom;
        if (bottom > bitmap.getHeight()) {
            bottom = bitmap.getHeight();
        }
        Rect maxRect = new Rect();
        Rect curRect = new Rect();
        int centerY = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (inside(bitmap, x, y, color)) {
                    // Sizes step by 2, starting from the best width plus 2, so half is always a
                    // whole number and tested squares have even sides. For example, side 2 at (5,
                    // 5) gives Rect(4, 4, 6, 6).
                    int rectSize = maxRect.width() + 2;
                    while (true) {
                        int half = rectSize / 2;
                        int rectLeft = x - half;
                        if (rectLeft < 0) {
                            break;
                        }
                        int rectTop = y - half;
                        if (rectTop < 0) {
                            break;
                        }
                        int rectRight = x + half;
                        if (rectRight > bitmap.getWidth()) {
                            break;
                        }
                        int rectBottom = half + y;
                        if (rectBottom >= bitmap.getHeight()) {
                            break;
                        }
                        curRect.set(rectLeft, rectTop, rectRight, rectBottom);
                        // 先检查 四条边
                        boolean isInside = true;
                        for (int i = curRect.left; i < curRect.right; i++) {
                            isInside = inside(bitmap, i, curRect.top, color);
                            if (isInside) {
                                isInside = inside(bitmap, i, curRect.bottom, color);
                            }
                            if (!isInside) {
                                break;
                            }
                        }
                        if (isInside) {
                            for (int j = curRect.top; j < curRect.bottom; j++) {
                                isInside = inside(bitmap, curRect.left, j, color);
                                if (isInside) {
                                    isInside = inside(bitmap, curRect.right, j, color);
                                }
                                if (!isInside) {
                                    break;
                                }
                            }
                        }
                        if (!isInside || !secondaryCheckPaint(bitmap, color, curRect)) {
                            break;
                        }
                        maxRect.set(curRect);
                        rectSize += 2;
                        centerX = x;
                        centerY = y;
                    }
                }
            }
        }
        // A zero centre means nothing was found, as in getTextCenter.
        if (centerX != 0 && centerY != 0 && maxRect.width() != 0) {
            return new int[]{centerX, centerY, maxRect.width()};
        }
        return null;
    }


    /**
     * Defaults to COLOR_BLACK for a shape with no colour of its own.
     */
    public static BaseGradient getGradient(Map<String, SvgStyle> mapStyle, Map<String, BaseGradient> mapGradient, XmlPullParser parser) {
        return getGradient(mapStyle, mapGradient, parser, COLOR_BLACK);
    }

    /**
     * @param parser
     * @param defaultColor 未指定颜色时 使用的颜色
     * @return 获取 class="str_02" 中 色号
     */
    public static BaseGradient getGradient(Map<String, SvgStyle> mapStyle, Map<String, BaseGradient> mapGradient, XmlPullParser parser, String defaultColor) {
        // Resolution order: a class found in the style map gives its gradient id, or else its
        // colour. With no class, an unknown class, or a style with neither, it uses a non-empty
        // stroke, then a fill other than none, then defaultColor.
        BaseGradient value;
        String classStr = parser.getAttributeValue(null, XML_CLASS);
        SvgStyle style = null;
        // Without a style block, mapStyle is null and every shape takes the attribute path.
        if (mapStyle != null) {
            style = mapStyle.get(classStr);
        }

        if (TextUtils.isEmpty(classStr) || style == null) {
            String fill = parser.getAttributeValue(null, XML_STROKE);
            if (TextUtils.isEmpty(fill)) {
                fill = parser.getAttributeValue(null, XML_FILL);
                if (!TextUtils.isEmpty(fill) && !COLOR_NONE.equalsIgnoreCase(fill)) {
                    defaultColor = fill;
                }
            } else {
                defaultColor = fill;
            }
            value = new BaseGradient(defaultColor);
        } else {
            if (!TextUtils.isEmpty(style.id)) {
                String fillId = style.id;
                // The gradient is looked up by id at this moment, so a class that refers to a
                // gradient defined later in the document gets null.
                value = mapGradient.get(fillId);
            } else if (!TextUtils.isEmpty(style.color)) {
                defaultColor = style.color;
                value = new BaseGradient(defaultColor);
            } else {
                String fill = parser.getAttributeValue(null, XML_STROKE);
                if (TextUtils.isEmpty(fill)) {
                    fill = parser.getAttributeValue(null, XML_FILL);
                    if (!TextUtils.isEmpty(fill) && !COLOR_NONE.equalsIgnoreCase(fill)) {
                        defaultColor = fill;
                    }
                } else {
                    defaultColor = fill;
                }
                value = new BaseGradient(defaultColor);
            }
        }
        return value;
    }

    /**
     * 解析线性渐变色
     */
    public static BaseGradient createLinearGradient(XmlPullParser parser, Matrix mbMatrix) throws IOException, XmlPullParserException {
        // x1, y1, x2 and y2 must all be present, since they are parsed without a check. The parser
        // must be positioned on the linearGradient start tag.
        String x1 = parser.getAttributeValue(null, LINEAR_GRADIENT_X1);
        String x2 = parser.getAttributeValue(null, LINEAR_GRADIENT_X2);
        String y1 = parser.getAttributeValue(null, LINEAR_GRADIENT_Y1);
        String y2 = parser.getAttributeValue(null, LINEAR_GRADIENT_Y2);

        String transform = parser.getAttributeValue(null, XML_GRADIENT_TRANSFORM);
        // A missing gradientTransform gives the identity matrix.
        Matrix matrix = getMatrix(transform);

        List<Float> listPos = new LinkedList<>();
        List<Integer> listColor = new LinkedList<>();

        // nextTag moves tag by tag, skipping whitespace text. Every start tag up to the gradient's
        // end tag is read as a stop, so stops are collected in document order and the main loop
        // never sees them.
        int type = parser.nextTag();
        while (type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                GradientStopBean stopBean = getGradientColor(parser);
                listPos.add(stopBean.offset);
                listColor.add(stopBean.color);
            }

            // Stop end tags are passed over; only the closing linearGradient ends the loop. The
            // parser is left on that tag for the caller's next().
            if (type == XmlPullParser.END_TAG && XML_LINEAR_GRADIENT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                break;
            } else {
                type = parser.nextTag();
            }

        }

        // The endpoints go through the gradientTransform first, then through the caller's fitting
        // matrix.
        float[] floats = new float[]{Float.valueOf(x1), Float.valueOf(y1)};
        float[] floats1 = new float[]{Float.valueOf(x2), Float.valueOf(y2)};

        matrix.mapPoints(floats);
        matrix.mapPoints(floats1);

        // 动过后 gradient
        mbMatrix.mapPoints(floats);
        mbMatrix.mapPoints(floats1);

        // Offsets and colours are copied pairwise into arrays, with index j describing the j-th
        // stop.
        float[] pos = new float[listPos.size()];
        int[] color = new int[listColor.size()];
        for (int j = 0; j < listPos.size(); j++) {
            pos[j] = listPos.get(j);
            color[j] = listColor.get(j);
        }

        return new LinearColor(new PointF(floats[0], floats[1]), new PointF(floats1[0], floats1[1]), pos, color);
    }

    private static GradientStopBean getGradientColor(XmlPullParser parser) {
        // Only a stop element fills in the bean. Any other tag returns it with its fields as the
        // bean initialises them, and the callers still add it as a stop.
        GradientStopBean stopBean = new GradientStopBean();
        if (LINEAR_GRADIENT_STOP.equalsIgnoreCase(parser.getName().toLowerCase())) {
            // offset must be a plain number; a percent value such as 50% would make Float.valueOf
            // throw.
            stopBean.offset = Float.valueOf(parser.getAttributeValue(null, LINEAR_GRADIENT_OFFSET));
            String color = parser.getAttributeValue(null, LINEAR_GRADIENT_STYLE);
            if (TextUtils.isEmpty(color)) {
                color = parser.getAttributeValue(null, LINEAR_GRADIENT_STOP_COLOR);
            }
            if (!TextUtils.isEmpty(color)) {
                // The first hex run of 3 to 8 digits is taken, so style="stop-color:#f80" yields
                // #f80. Named colours find no match and leave the colour unset.
                Pattern pattern = Pattern.compile("#[0-9a-fA-F]{3,8}");
                Matcher matcher = pattern.matcher(color);
                boolean isTrue = matcher.find();
                if (isTrue) {
                    color = matcher.group(0).trim();
                    // A 3-digit colour is doubled out, so #f80 becomes #ff8800, a form
                    // Color.parseColor accepts.
                    if (color.length() == 4) {
                        // #rgb 展开为 #rrggbb
                        color = "#" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2)
                                + color.charAt(3) + color.charAt(3);
                    }

                    stopBean.color = Color.parseColor(color);
                }
            }
        }

        return stopBean;
    }

    public static BaseGradient createRadialGradient(XmlPullParser parser, Matrix mbMatrix) throws IOException, XmlPullParserException {
        String cx = parser.getAttributeValue(null, RADIAL_CX);
        String cy = parser.getAttributeValue(null, RADIAL_CY);
        String fx = parser.getAttributeValue(null, RADIAL_FX);
        String fy = parser.getAttributeValue(null, RADIAL_FY);
        String r = parser.getAttributeValue(null, RADIAL_R);

        String transform = parser.getAttributeValue(null, XML_GRADIENT_TRANSFORM);
        Matrix matrix = getMatrix(transform);

        List<Float> listPos = new LinkedList<>();
        List<Integer> listColor = new LinkedList<>();

        // Stops are gathered exactly as in createLinearGradient, ending at the radialGradient end
        // tag.
        int type = parser.nextTag();
        while (type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                GradientStopBean stopBean = getGradientColor(parser);
                listPos.add(stopBean.offset);
                listColor.add(stopBean.color);
            }
            if (type == XmlPullParser.END_TAG && XML_RADIAL_GRADIENT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                break;
            } else {
                type = parser.nextTag();
            }
        }

        // cx, cy and r are required. The centre goes through gradientTransform and then the
        // fitting matrix, while r is used unscaled.
        float[] floats = new float[]{Float.valueOf(cx), Float.valueOf(cy)};

        matrix.mapPoints(floats);
        // 动过后 gradient
        mbMatrix.mapPoints(floats);

        PointF point_2 = null;
        float[] floats_2 = null;
        // The focal point is optional. If fx or fy is missing, point_2 stays null.
        if (!TextUtils.isEmpty(fx) && !TextUtils.isEmpty(fy)) {
            floats_2 = new float[]{Float.valueOf(fx), Float.valueOf(fy)};

            matrix.mapPoints(floats_2);
            // 动过后 gradient
            mbMatrix.mapPoints(floats_2);

            point_2 = new PointF(floats_2[0], floats_2[1]);
        }

        float[] pos = new float[listPos.size()];
        int[] color = new int[listColor.size()];
        for (int j = 0; j < listPos.size(); j++) {
            pos[j] = listPos.get(j);
            color[j] = listColor.get(j);
        }

        return new RadialColor(new PointF(floats[0], floats[1]), point_2, Float.valueOf(r), pos, color);
    }

    public static float[] parserPoint(Matrix matrix, String points) {
        // Commas become spaces and the text is split on single spaces, skipping empty pieces, so
        // any mix of comma and space separators works.
        if (!TextUtils.isEmpty(points)) {
            points = points.replace(",", " ");
            List<Float> lists = new ArrayList<>();
            String[] split = points.split(" ");

            // point holds one x, y pair, and i toggles between 0 and 1. Each completed pair is
            // mapped in place and copied into the list; a trailing lone x is dropped.
            float[] point = new float[2];
            int i = 0;
            for (String s : split) {
                if (!TextUtils.isEmpty(s.trim())) {
                    point[i] = Float.valueOf(s.trim());
                    if (i == 0) {
                        i++;
                    } else if (i == 1) {
                        i = 0;
                        matrix.mapPoints(point);
                        lists.add(point[0]);
                        lists.add(point[1]);
                    }
                }
            }
            // Example: "0,0 10,5" with a scale-2 matrix gives [0, 0, 20, 10]. A missing or empty
            // attribute gives null.
            float[] floats = new float[lists.size()];
            for (int j = 0; j < floats.length; j++) {
                floats[j] = lists.get(j);
            }

            return floats;
        }

        return null;
    }

    public static Matrix getMatrix(String gradientTransform) {
        // Builds one matrix from a transform list such as "translate(10,0) scale(2)". Because each
        // function is pre-concatenated, the rightmost acts on points first: x = 1 is scaled to 2
        // and then shifted to 12, as SVG specifies.
        Matrix matrix = new Matrix();
        if (!TextUtils.isEmpty(gradientTransform)) {
            // Splitting on ')' leaves one "name(args" piece per function. The ')' is re-added so
            // the arguments can be cut between the brackets.
            String[] split = gradientTransform.split("\\)");
            if (split.length > 0) {
                for (String s : split) {
                    if (!TextUtils.isEmpty(s.trim())) {
                        s = s + ")";
                        int index = s.indexOf("(");

                        // The function name is the trimmed text before '('. Pieces with an empty
                        // name or empty arguments are skipped.
                        String _value = s.substring(0, index).trim();
                        if (TextUtils.isEmpty(_value)) {
                            continue;
                        }
                        String _v = s.substring(s.indexOf("(") + 1, s.indexOf(")"));

                        if (TextUtils.isEmpty(_v)) {
                            continue;
                        }
                        // Arguments are split on commas and runs of whitespace.
                        String[] values = _v.trim().split("[\\s,]+");
                        if (values.length <= 0) {
                            continue;
                        }

                        // Names are matched exactly, and an unknown function adds nothing. Every
                        // branch except matrix also logs a message each time it runs.
                        switch (_value) {
                            case XML_GRADIENT_TRANSFORM_MATRIX:
                                setMatrixValue(matrix, values);
                                break;

                            case XML_GRADIENT_TRANSFORM_SKEWY:
                                LogUtils.err("skewY", "需要验证");
                                setSkewYValue(matrix, values);
                                break;
                            case XML_GRADIENT_TRANSFORM_SKEWX:
                                LogUtils.err("skewX", "需要验证");
                                setSkewXValue(matrix, values);
                                break;
                            case XML_GRADIENT_TRANSFORM_SCALE:
                                LogUtils.err("scale", "需要验证");
                                setScaleValue(matrix, values);
                                break;
                            case XML_GRADIENT_TRANSFORM_ROTATE:
                                LogUtils.err("rotate", "需要验证");
                                setRotateValue(matrix, values);
                                break;
                            case XML_GRADIENT_TRANSFORM_TRANSLATE:
                                LogUtils.err("translate", "需要验证");
                                setTranslateValue(matrix, values);
                                break;
                        }
                    }
                }
            }
        }
        return matrix;
    }

    /**
     * 解析 path 的 d 属性.
     */
    public static List<PathBean> parserPath(@NonNull String mPathStr) {
        // Walks the d string one character at a time, collecting number text for the current
        // command. A PathBean is emitted when the next command letter, or the end of the string,
        // is reached. Example: "M10,20L30-5Z" gives M (10,20), L (30,-5) and Z with no points.
        int mPathLength = mPathStr.length();
        List<PathBean> mPointFS = new LinkedList<>();

        String markType = null;
        List<PointF> mPathPointFS = null;
        StringBuilder mPointStr = new StringBuilder();
        for (int i = 0; i < mPathLength; i++) {
            String substring = mPathStr.substring(i, i + 1);

            // A command letter ends the previous command, if any, before the new one starts.
            if (isPathFlag(substring)) {
                if (!TextUtils.isEmpty(markType)) {
                    // H has one value, so ",0" is appended to make an (x, 0) point. A has seven
                    // values, and the extra 0 makes eight, that is four points. V gets "0," in
                    // front, giving a (0, y) point.
                    if (SVG_PATH_H.equalsIgnoreCase(markType) || SVG_PATH_A.equalsIgnoreCase(markType)) {
                        if (!",".equals(mPointStr.substring(mPointStr.length() - 1, mPointStr.length()))) {
                            mPointStr.append(",");
                        }
                        mPointStr.append("0");

                    } else if (SVG_PATH_V.equalsIgnoreCase(markType)) {
                        mPointStr.insert(0, "0,");
                    }

                    // addPoint empties the builder, so number text never carries over into the
                    // next command.
                    addPoint(mPathPointFS, mPointStr);
                    PathBean pathBean = new PathBean();
                    pathBean.flag = markType;
                    pathBean.pointFs = mPathPointFS;
                    mPointFS.add(pathBean);
                }

                mPathPointFS = new LinkedList<>();

                // Z is emitted at once with no points. markType is cleared, so text after it is
                // ignored until the next command letter.
                if (SvgParser.SVG_PATH_Z.equalsIgnoreCase(substring)) {
                    PathBean pathBean = new PathBean();
                    pathBean.flag = substring;
                    pathBean.pointFs = new ArrayList<>(0);
                    mPointFS.add(pathBean);

                    markType = null;
                } else {
                    markType = substring;
                }

            } else {
                if (!TextUtils.isEmpty(markType)) {
                    // Comma, whitespace and minus all separate numbers. A comma is added unless
                    // the text so far is blank or already ends with one. A minus also starts the
                    // next number, so "30-5" becomes "30,-5".
                    if (",".equals(substring) || "".equals(substring.trim()) || "-".equals(substring)) {
                        if (mPointStr.toString().trim().length() > 0) {
                            if (!",".equals(mPointStr.substring(mPointStr.length() - 1, mPointStr.length()))) {
                                mPointStr.append(",");
                            }
                        }
                        if ("-".equals(substring)) {
                            mPointStr.append(substring);
                        }

                    } else {
                        mPointStr.append(substring);
                    }

                    // If the string ends without a command letter, the last command is flushed
                    // here, with the same H, A and V padding as above.
                    if (i == mPathLength - 1) {

                        if (SVG_PATH_H.equalsIgnoreCase(markType) || SVG_PATH_A.equalsIgnoreCase(markType)) {
                            if (!",".equals(mPointStr.substring(mPointStr.length() - 1, mPointStr.length()))) {
                                mPointStr.append(",");
                            }
                            mPointStr.append("0");

                        } else if (SVG_PATH_V.equalsIgnoreCase(markType)) {
                            mPointStr.insert(0, "0,");
                        }

                        addPoint(mPathPointFS, mPointStr);
                        PathBean pathBean = new PathBean();
                        pathBean.flag = markType;
                        pathBean.pointFs = mPathPointFS;
                        mPointFS.add(pathBean);
                    }
                }
            }
        }


        return mPointFS;
    }

    /**
     * 是否为 path 的命令字符.
     */
    private static boolean isPathFlag(String path) {
        // Both cases of each letter count, so relative commands are split the same way as absolute
        // ones.
        return "M".equalsIgnoreCase(path) ||
                "L".equalsIgnoreCase(path) ||
                "H".equalsIgnoreCase(path) ||
                "V".equalsIgnoreCase(path) ||
                "C".equalsIgnoreCase(path) ||
                "S".equalsIgnoreCase(path) ||
                "Q".equalsIgnoreCase(path) ||
                "T".equalsIgnoreCase(path) ||
                "A".equalsIgnoreCase(path) ||
                "Z".equalsIgnoreCase(path);
    }

    public static Map<String, SvgStyle> parserStyleText(String text) {
        // Expects each rule on its own line or closed by "}" before the next one on the same line;
        // each non-blank piece must contain "{" and "}".
        // ".st0{fill:url(#g1);}" gives key "st0" with id "g1"; ".st1{fill:#f80;}" gives colour
        // "#f80". The key is everything from the second character up to "{", unchanged. The first
        // fill or stroke hex colour is kept and later ones are ignored. A later line with the same
        // key replaces the earlier entry.
        Map<String, SvgStyle> map = new HashMap<>();

        String[] styleArr = text.split("\n|(?<=\\})");
        for (String style : styleArr) {
            if (!TextUtils.isEmpty(style.trim())) {
                SvgStyle colorHex = new SvgStyle();

                style = style.trim();

                int startIndex = style.indexOf("{");
                // The key drops only the first character and keeps any space before '{', so ".st0
                // {" gives the key "st0 ", which would not match class="st0".
                colorHex.key = style.substring(1, startIndex);

                startIndex = style.indexOf("{");
                int endIndex = style.indexOf("}");
                // Only the text between the first '{' and the first '}' is read as declarations,
                // split on ';'.
                style = style.substring(startIndex + 1, endIndex);

                String[] cssArr = style.split(";");
                for (String css : cssArr) {
                    if (!TextUtils.isEmpty(css.trim())) {
                        if (TextUtils.isEmpty(colorHex.color)) {
                            if (Pattern.compile("fill:#[0-9a-fA-F]{3,8}").matcher(css).find()) {
                                Pattern pattern = Pattern.compile("#[0-9a-fA-F]{3,8}");
                                Matcher matcher = pattern.matcher(css);
                                if (matcher.find()) {
                                    String color = matcher.group(0).trim();
                                    colorHex.color = color;
                                }
                                continue;

                            } else if (Pattern.compile("stroke:#[0-9a-fA-F]{3,8}").matcher(css).find()) {
                                Pattern pattern = Pattern.compile("#[0-9a-fA-F]{3,8}");
                                Matcher matcher = pattern.matcher(css);
                                if (matcher.find()) {
                                    String color = matcher.group(0).trim();
                                    colorHex.color = color;
                                }
                                continue;

                            }
                        }
                        if (TextUtils.isEmpty(colorHex.id)) {
                            // fill:url(#linear_gradient_02)
                            if (css.startsWith("fill:url")) {
                                // A declaration must begin exactly with fill:url, with no space
                                // after the semicolon. The id is the text between '#' and the last
                                // ')', and only the first such declaration is kept.
                                int leftIndex = css.indexOf("#");
                                int rightIndex = css.lastIndexOf(")");
                                String fillId = css.substring(leftIndex + 1, rightIndex);
                                colorHex.id = fillId;
                                continue;
                            }
                        }
                    }
                }
                map.put(colorHex.key, colorHex);
            }
        }
        return map;
    }

    /**
     * @param colorStr style 文本
     * @return class 对应的色号
     */
    @Deprecated
    private static Map<String, Integer> parserColor_A(String colorStr) {
        Map<String, Integer> colorMap = new HashMap<>();
        // Splits the style text on '.', so each piece should start with a class name. A piece
        // without '{' is skipped.
        String[] styleArr = colorStr.split("\\.");
        for (String style : styleArr) {
            try {
                style = style.trim();

                if (TextUtils.isEmpty(style)) {
                    continue;
                }

                int index = style.indexOf("{");

                if (index < 0) {
                    continue;
                }

                String className = style.substring(0, index);

                Pattern pattern = Pattern.compile("#[0-9a-fA-F]{3,8}");
                Matcher matcher = pattern.matcher(style);
                boolean isTrue = matcher.find();
                // Only the first hex colour in the piece is kept. If Color.parseColor rejects it,
                // as it does a 3-digit colour, the error is logged and that class is left out.
                if (isTrue) {
                    String color = matcher.group(0).trim();
                    colorMap.put(className, Color.parseColor(color));
                }
            } catch (Exception e) {
                LogUtils.err("colorStr", style, e.getMessage());
            }

        }

        return colorMap;
    }

    private static SvgPolygonBean createSvgPoint_A(int color, float[] points) {
        // Builds a polygon bean from a plain colour int and points. Only the colour, the points
        // and createReactLine are set, with no type code, position or gradient.
        SvgPolygonBean mPath = new SvgPolygonBean();
        mPath.setColor(color);
        mPath.setSvgPoints(points);
        mPath.createReactLine(points);
        return mPath;
    }

    /**
     * 只解析 polygon，颜色来自 style 中的 class
     *
     * @param inputStream
     * @param width
     * @param height
     * @return
     * @throws Exception
     */
    public static List<SvgBaseBean> parserSvg_A(InputStream inputStream, float width, float height) throws Exception {
        // Keeps only polygons, coloured from parserColor_A's class map.
        List<SvgBaseBean> list = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int type = parser.getEventType();
            Map<String, Integer> mapColor = null;
            Matrix matrix = new Matrix();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {

                    case XmlPullParser.START_TAG:
                        if (XML_STYLE.equals(parser.getName().toLowerCase())) {
                            type = parser.next();
                            if (type == XmlPullParser.TEXT) {
                                String text = parser.getText();
                                mapColor = parserColor_A(text);
                            }
                        } else if (XML_POLYGON.equals(parser.getName().toLowerCase())) {
                            // Polygons before the style element are skipped, since mapColor is
                            // still null for them.
                            if (mapColor == null) {
                                break;
                            }

                            String points = parser.getAttributeValue(null, XML_POINTS);
                            float[] floats = parserPoint(matrix, points);

                            if (floats == null) {
                                break;
                            }

                            // A missing class, or one not in the map, gives black.
                            int fillColor = Color.BLACK;
                            String colorKey = parser.getAttributeValue(null, XML_CLASS);
                            if (!TextUtils.isEmpty(colorKey)) {
                                if (mapColor.get(colorKey) != null) {
                                    fillColor = mapColor.get(colorKey);
                                }
                            }

                            SvgBaseBean pointBean = SvgParser.createSvgPoint_A(fillColor, floats);
                            list.add(pointBean);

                        } else if (width != Float.MIN_VALUE && height != Float.MIN_VALUE) {
                            if (XML_SVG.equals(parser.getName().toLowerCase())) {
                                float[] boxSize = SvgParser.parserSvgBoxSize(parser);
                                if (boxSize != null) {
                                    MatrixUtils.setAdapterMatrix(matrix, boxSize, width, height);
                                }
                            }

                        }
                        break;

                    default:
                        break;
                }
                type = parser.next();
            }
        } finally {
            inputStream.close();
        }

        return list;
    }

    /**
     * Keeps every supported shape with consecutive positions and no text search. The matrix stays
     * the identity in this method, so polygon points and gradients keep their SVG coordinates, and
     * the svg element is not examined.
     */
    public static List<SvgBaseBean> parserDotSvg(InputStream inputStream, float width, float height, List<String> loseList) throws Exception {
        List<SvgBaseBean> list = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int type = parser.getEventType();
            Map<String, SvgStyle> mapStyle = null;
            Map<String, BaseGradient> mapGradient = new Hashtable<>();
            Matrix matrix = new Matrix();
            int position = 0;
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if (XML_STYLE.equals(parser.getName().toLowerCase())) {
                            type = parser.next();
                            if (type == XmlPullParser.TEXT) {
                                String text = parser.getText();
                                mapStyle = TextUtils.isEmpty(text) ? new Hashtable<String, SvgStyle>() : parserStyleText(text);
                            }
                        } else if (XML_POLYGON.equals(parser.getName().toLowerCase())) {
                            String points = parser.getAttributeValue(null, XML_POINTS);
                            float[] floats = parserPoint(matrix, points);
                            if (floats != null) {
                                SvgPolygonBean polygon = SvgParser.createSvgPolygonBean(position, getGradient(mapStyle, mapGradient, parser), floats);

                                list.add(polygon);
                                position++;
                            }

                        } else if (XML_POLYLINE.equals(parser.getName().toLowerCase())) {
                            String points = parser.getAttributeValue(null, XML_POINTS);
                            float[] floats = parserPoint(matrix, points);
                            if (floats != null) {
                                SvgPolyLineBean lineBean = SvgParser.createSvgPolyLineBean(position, getGradient(mapStyle, mapGradient, parser), floats);
                                list.add(lineBean);
                                position++;
                            }
                        } else if (XML_LINE.equals(parser.getName().toLowerCase())) {
                            String x1 = parser.getAttributeValue(null, LINE_X1);
                            String y1 = parser.getAttributeValue(null, LINE_Y1);
                            String x2 = parser.getAttributeValue(null, LINE_X2);
                            String y2 = parser.getAttributeValue(null, LINE_Y2);
                            if (TextUtils.isEmpty(x1) || TextUtils.isEmpty(y1) || TextUtils.isEmpty(x2) || TextUtils.isEmpty(y2)) {
                                break;
                            }
                            SvgLineBean lineBean = createSvgLineBean(position, x1, y1, x2, y2, getGradient(mapStyle, mapGradient, parser));
                            list.add(lineBean);
                            position++;
                        } else if (XML_PATH.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String d = parser.getAttributeValue(null, XML_D);
                            if (TextUtils.isEmpty(d)) {
                                break;
                            }
                            List<PathBean> mPathList = parserPath(d);
                            SvgPathBean path = SvgParser.createPath(position, getGradient(mapStyle, mapGradient, parser), mPathList);
                            list.add(path);
                            position++;
                        } else if (XML_CIRCLE.equals(parser.getName().toLowerCase())) {
                            String cx = parser.getAttributeValue(null, CIRCLE_CX);
                            String cy = parser.getAttributeValue(null, CIRCLE_CY);
                            String r = parser.getAttributeValue(null, CIRCLE_R);
                            if (TextUtils.isEmpty(cx) || TextUtils.isEmpty(cy) || TextUtils.isEmpty(r) || r.equals("0")) {
                                break;
                            }
                            SvgCircleBean circle = SvgParser.createCircle(position, cx, cy, r, getGradient(mapStyle, mapGradient, parser));
                            list.add(circle);
                            position++;
                        } else if (XML_ELLIPSE.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String cx = parser.getAttributeValue(null, ELLIPSE_CX);
                            String cy = parser.getAttributeValue(null, ELLIPSE_CY);
                            String rx = parser.getAttributeValue(null, ELLIPSE_RX);
                            String ry = parser.getAttributeValue(null, ELLIPSE_RY);
                            if (TextUtils.isEmpty(cx) || TextUtils.isEmpty(cy) || TextUtils.isEmpty(rx) || TextUtils.isEmpty(ry)) {
                                break;
                            }
                            BaseGradient baseGradient = SvgParser.getGradient(mapStyle, mapGradient, parser);
                            SvgEllipseBean ellipse = SvgParser.createEllipseBean(position, cx, cy, rx, ry, baseGradient);
                            SvgBaseBean path = ellipse;

                            String transform = parser.getAttributeValue(null, SvgParser.TRANSFORM);
                            if (transform != null) {
                                List<PathBean> mPathList = SvgParser.ellipseToPath(SvgParser.getMatrix(transform), ellipse);
                                path = SvgParser.createPath(position, baseGradient, mPathList);
                            }
                            list.add(path);
                            position++;

                        } else if (XML_RECT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String x = parser.getAttributeValue(null, RECT_CX);
                            String y = parser.getAttributeValue(null, RECT_CY);
                            String width_s = parser.getAttributeValue(null, RECT_WIDTH);
                            String height_s = parser.getAttributeValue(null, RECT_HEIGHT);
                            if (!TextUtils.isEmpty(width_s) && !TextUtils.isEmpty(height_s)) {
                                float w = 0;
                                if (!TextUtils.isEmpty(x)) {
                                    w = Float.valueOf(x);
                                }

                                float h = 0;
                                if (!TextUtils.isEmpty(y)) {
                                    h = Float.valueOf(y);
                                }

                                float mW = Float.valueOf(width_s);
                                float mH = Float.valueOf(height_s);

                                float[] floats = {w, h, mW + w, h, mW + w, mH + h, w, mH + h};

                                BaseGradient gradient = getGradient(mapStyle, mapGradient, parser);
                                String transform = parser.getAttributeValue(null, SvgParser.TRANSFORM);
                                if (!TextUtils.isEmpty(transform)) {
                                    Matrix m_t = getMatrix(transform);

                                    m_t.mapPoints(floats);
                                }

                                SvgPolygonBean path = SvgParser.createSvgPolygonBean(position, gradient, floats);
                                list.add(path);
                                position++;
                            }
                        } else if (XML_LINEAR_GRADIENT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String id = parser.getAttributeValue(null, XML_ID);
                            if (!TextUtils.isEmpty(id)) {
                                mapGradient.put(id, createLinearGradient(parser, matrix));
                            }
                        } else if (XML_RADIAL_GRADIENT.equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String id = parser.getAttributeValue(null, XML_ID);
                            if (!TextUtils.isEmpty(id)) {
                                mapGradient.put(id, createRadialGradient(parser, matrix));
                            }
                        }
                        break;
                    default:
                        break;
                }
                type = parser.next();
            }
        } finally {
            inputStream.close();
        }

        return list;
    }
}
