/*
 * Turns SVG XML read from a stream into shape objects, and can also find an interior marker point
 * for each shape and a non-overlapping number label for each vertex. Each parse method walks the
 * pull-parser events in one pass and keeps local state across tags: a root matrix set from the svg
 * element's size, CSS class rules from a style element, gradients stored by id, and a running
 * command index. Because of that, a style, gradient or svg element only affects shapes that come
 * after it in the document. Attribute strings go through the point, path, transform and style
 * helpers, then into the create methods that fill the shape objects. Marker points come from
 * drawing a shape into a bitmap and searching its pixels for the largest filled square. Label
 * positions come from a pixel-step search around each point in screen space, and are then mapped
 * back to SVG coordinates.
 */
package app.svg.parser;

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

import app.graphics.CurveData;
import app.graphics.Measure;
import app.graphics.RadialData;
import app.graphics.ShaderStyle;

import app.svg.shape.CircleShape;
import app.svg.shape.CurveShape;
import app.svg.shape.LineShape;
import app.svg.shape.PathSegment;
import app.svg.shape.PathShape;
import app.svg.shape.PolygonShape;
import app.svg.shape.PolylineShape;
import app.svg.shape.SvgPathShape;

import app.util.GeometryUtil;
import app.util.LogUtils;
import app.util.MatrixUtils;
import app.util.ScreenUtils;

import com.zaldelia.svg.factory.constant.GameConstants;
import app.svg.css.CssRule;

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
 * Holds only static methods, and no state survives between calls, so every parse starts with a
 * fresh matrix, rule map and gradient map.
 */
public abstract class SvgParser2 {


    /**
     * 获取起始点 用以布局绘制点标
     */
    private static boolean placeMarker(PathShape shape ,Canvas canvas,Bitmap spikMap){
        // The result is {x, y, side} in the shape's own coordinates, or null when no square at
        // least two units wide fits inside the path; on null the shape's origin and offset are
        // left as they were.
        float[] data = getInteriorPoint(canvas, spikMap, shape);
        if (data != null) {
            // The centre of the square becomes the origin and its side length becomes the offset;
            // both are in the coordinates of shape.getPath() at the time of the call.
            shape.setOrigin(new PointF(data[0],data[1]));
            shape.setOffset(data[2]);
            return true;
        }else {
            return false;
        }
    }
    /**
     * 指定区域内会不会出现别的点标
     * @param pointFS   点标列表
     * @param r  指定区域
     * @param index  该区域上点标的索引
     * @param bias 点标边长的偏移值
     * @param size 点标边长
     * @return
     */
    private static boolean isPointFree (List<PointF> pointFS, RectF r, int index,float size,float bias){
        // One rectangle is reused for every other point. Each is a square of side size + bias
        // centred on that point; for example, size 24 and bias 3 give a box 27 wide, from x - 13.5
        // to x + 13.5.
        RectF ps = new RectF();
        float v = size + bias;
        for (int i = 0; i < pointFS.size(); i++) {
            // The point whose label is being placed is skipped, so a label may sit next to its own
            // dot but may not overlap any other dot.
            if (index == i){
                continue;
            }
            ps.set(pointFS.get(i).x - v / 2
                    , pointFS.get(i).y - v / 2
                    , pointFS.get(i).x + v / 2
                    , pointFS.get(i).y + v / 2);
            if (intersectsOrContains(r,ps)){
                return false;
            }
        }
        return true;
    }

    /**
     * 指定区域内会不会出现别的字符
     * @param pointFS 字符标列表
     * @param r 指定区域
     * @param paint  检测字符大小范围
     * @param bias 字符边长的偏移值
     * @return
     */
    private static boolean isLabelSpaceFree(List<PointF> pointFS, RectF r, TextPaint paint , float bias){
        // Each stored point is the horizontal centre and bottom edge of a placed label, the form
        // positionLabels stores. The box therefore spans the text height upward from y and half
        // the text width to each side, and is widened by bias on all four sides.
        RectF ps = new RectF();
        Rect rect = new Rect();
        for (int i = 0; i < pointFS.size(); i++) {
            // The text measured is the 1-based list position, so entry i is taken to show the
            // number i + 1. That matches the real label numbers while every earlier point got
            // exactly one entry.
            String text = String.valueOf((i + 1));
            paint.getTextBounds(text, 0, text.length(), rect);
            ps.set(pointFS.get(i).x - rect.width() / 2.0f - bias
                    , pointFS.get(i).y - rect.height() - bias
                    , pointFS.get(i).x + rect.width() / 2.0f + bias
                    , pointFS.get(i).y + bias);
            if (intersectsOrContains(r,ps)){
                return false;
            }
        }
        return true;
    }
    /**
     * 两个区域有没有重叠或者包含
     * @param r1
     * @param r2
     * @return
     */
    private static   boolean intersectsOrContains(RectF r1,RectF r2){
        // RectF.intersect returns true only for an overlap of positive area, so rectangles that
        // just share an edge do not count. On true it also replaces r1 with the overlap. Both
        // callers stop checking at the first true and set the candidate rectangle again before the
        // next test.
        if (r1.intersect(r2)){ return true;}
        if (r1.contains(r2)){ return true;}
        if (r1.contains(r2)){ return true;}
        return  false;
    }

    /**
     * Records the class, shape kind and point array of a shape that got no marker point. A null
     * list turns logging off.
     */
    private static void logShape(String shapeName, String cssClass, PathShape shape, List list) {
        if (list != null) {
            list.add(cssClass + "  " + shapeName + "  " + Arrays.toString(shape.getPoints()) + "  " );
        }
    }

    /**
     * 给指定区域的内心位置
     * @param canvas
     * @param spikMap
     * @param shape
     * @return
     */
    public static  float[]  getInteriorPoint(Canvas canvas, Bitmap spikMap , PathShape shape){
        // The canvas must draw into spikMap, because the pixels are read back from that bitmap
        // right after drawing.
        return findInteriorPoint(canvas,spikMap,shape);
    }

    private static float[] findInteriorPoint(Canvas canvas, Bitmap spikMap , PathShape shape){
        // The fill is opaque red, and findInscribedSquare searches for that exact ARGB value, so
        // the two colours must stay the same.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffff0000);
        paint.setStyle(Paint.Style.FILL);
        Matrix matrix = new Matrix();
        RectF controlBounds = new  RectF();
        Path transformedPath = new Path();
        // The path is centred on the middle of the bitmap and scaled to half the size that would
        // just fit. The drawn shape therefore stays well inside the bitmap on every side.
        float centerX = spikMap.getWidth() / 2f;
        float centerY = spikMap.getHeight() / 2f;
        shape.getPath().computeBounds(controlBounds,false);

        // For a 200x100 bitmap and path bounds of 50x50, fx = 4 and fy = 2, so s = 2 * 0.5 = 1.
        // For bounds of 400x100, fx = 0.5 and fy = 1, so s = 0.25.
        float fx =  spikMap.getWidth() /controlBounds.width();
        float fy =  spikMap.getHeight() /controlBounds.height();
        float s = Math.min(fx,fy);
        s *= 0.5f;


        // setTranslate followed by postScale: a point first moves so that the bounds centre lands
        // on the bitmap centre, and is then scaled by s around that centre.
        matrix.setTranslate(- controlBounds.centerX()   + centerX,- controlBounds.centerY()   + centerY);
        matrix.postScale(s,s,centerX,centerY);

        shape.getPath().transform(matrix,transformedPath);
        float[] point = new float[2];
        //必须画在bitmap上
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The path is drawn over a bitmap that was cleared just above. Clearing removes the
        // previous shape's pixels, because parseVisibleShapes passes the same bitmap for every
        // shape.
        canvas.drawPath(transformedPath,paint);

        // Returns {centreX, centreY, side} in bitmap pixels, or null when no red pixel of the
        // drawn path could hold a square.
        float[] pos = findInscribedSquare( transformedPath, spikMap, 0xffff0000) ;
        float inverseScale = 1/ s;
        if (pos == null){
            return pos;
        }
        // This is the forward mapping undone in reverse order: scale by 1/s about the bitmap
        // centre, then move the bitmap centre back to the bounds centre. With s = 1, bounds centre
        // (30, 40) and a 200x100 bitmap, the bitmap point (100, 50) maps back to (30, 40).
        matrix.setScale(inverseScale,inverseScale,centerX,centerY);
        matrix.postTranslate( controlBounds.centerX()   - centerX, controlBounds.centerY()   - centerY);
        matrix.mapPoints(point,new float[]{pos[0],pos[1]});
        // Only a scale applies to a length, so the side is divided by s. A 20-pixel square found
        // at s = 0.25 is 80 units wide in shape coordinates.
        float i = pos[2]  /s;
        pos[2] = i;

        // The mapped centre is tested against the untransformed path, so a square centre that
        // lands outside the path in shape coordinates is rejected.
        if (GeometryUtil.pathContains(shape.getPath(),point[0],point[1])){
        }else {
            return null;
        }

        // A square less than two shape units wide counts as no room for a marker.
        if (i  < 2){
            return null;
        }
        return new float[]{point[0],point[1],i};
    }

    /**
     * 是否是指定颜色的矩形填充
     * @param spikMap
     * @param color
     * @param rect
     * @return
     */
    private static boolean filterInsidePoint(Bitmap spikMap, int color, RectF rect){
        // Every pixel of the rectangle is tested, stepping one pixel from the left and top edges,
        // and one pixel of another colour fails the whole rectangle. Coordinates are truncated, so
        // a square from 9.5 to 12.5 tests columns 9, 10 and 11.
        for (float x = rect.left; x < rect.right; x += 1) {
            for (float y = rect.top; y < rect.bottom; y += 1) {
                if (!isPixelColor(spikMap, (int) x, (int) y, color)){
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * 寻找内心点
     * @param spikMap 载图纸
     * @param color  指定颜色
     * @param transformedPath 指定区域
     * @return
     */
    private static float[] findInscribedSquare(Path transformedPath, Bitmap spikMap, int color) {
        // Finds the widest square whose pixels all have the given colour by trying every matching
        // pixel as a centre and growing a square around it one pixel at a time. The result is that
        // square's centre and side in bitmap pixels.
        RectF globalRectF = new RectF();
        transformedPath.computeBounds(globalRectF, false);

        // The scan window is the path bounds clipped to the bitmap, so every pixel scanned is a
        // valid getPixel coordinate.
        int minX = (int) (globalRectF.left < 0 ? 0 : globalRectF.left);
        int minY = (int) (globalRectF.top < 0 ? 0 : globalRectF.top);
        int maxX = (int) (globalRectF.right > spikMap.getWidth() ? spikMap.getWidth() : globalRectF.right);
        int maxY = (int) (globalRectF.bottom > spikMap.getHeight() ? spikMap.getHeight() : globalRectF.bottom);
        float w   = 0  ;
        float h   = 0  ;
        // rectOld keeps the largest square found so far across all centres; rectF is the candidate
        // currently being tested.
        RectF rectF = new RectF();
        RectF rectOld = new RectF();
        // Every pixel of the window is tried as a centre, with columns in the outer loop and rows
        // in the inner loop. The cost grows with the window area times the area of each tested
        // square.
        for (int i = minX; i < maxX; i++) {
            for (int j = minY; j < maxY; j++) {
                if (isPixelColor(spikMap, i, j, color)){
                    // A candidate starts one pixel wider than the best square so far, so a later
                    // centre can only replace the result with a strictly larger square. After a
                    // 6-wide square, for example, the next centre starts testing at width 7.
                    float v = rectOld.width() + 1  ;
                    while (true){
                        // The candidate square must stay inside the bitmap; otherwise growing
                        // stops for this centre.
                        if (i - v/2 >= 0 && j - v/2 >= 0 && i + v/2 <= spikMap.getWidth() && j + v/2 < spikMap.getHeight()){
                        }else {
                            break;
                        }
                        rectF.set(i - v/2 , j - v/2  , i + v/2  , j + v/2   );
                        boolean flag = true;
                        // The top and bottom edges are checked first, as a quick way to reject a
                        // candidate before the full interior scan.
                        for (int i1 = (int)rectF.left; i1 < (int)rectF.right; i1++) {
                            flag =  isPixelColor(spikMap,i1  , (int)rectF.top, color);
                            if (flag){
                            }else {
                                break;
                            }
                            flag =  isPixelColor(spikMap,i1  , (int)rectF.bottom, color);
                            if (flag){
                            }else {
                                break;
                            }
                        }
                        if (flag){
                        }else {
                            break;
                        }
                        // The left and right edges are checked the same way; any pixel of another
                        // colour ends growth at this centre.
                        for (int j1 = (int)rectF.top; j1 < (int)rectF.bottom; j1++) {
                            flag =  isPixelColor(spikMap,(int)rectF.left  , j1, color);
                            if (flag){
                            }else {
                                break;
                            }
                            flag =  isPixelColor(spikMap,(int)rectF.right  , j1, color);
                            if (flag){
                            }else {
                                break;
                            }
                        }
                        if (flag){
                        }else {
                            break;
                        }
                        // The full scan catches holes that the edge checks miss, for example a
                        // ring-shaped path whose hole lies under the middle of the square.
                        if (flag && filterInsidePoint(spikMap,color,rectF)){
                        }else {
                            break;
                        }
                        // Each success records the square and its centre and tries one pixel
                        // wider, so the loop ends at the first size that fails.
                        rectOld.set(rectF);
                        v = v + 1 ;

                        w = i;
                        h  = j;
                    }
                }
            }
        }


        // w and h hold the centre column and row of the largest square; null means no square was
        // recorded.
        if (w == 0  || h == 0  || rectOld.width() == 0  ){
            return null;
        }
        return new float[]{
                w,
                h,
                rectOld.width()
        };
    }
    /**
     * 判断该像素点是何种颜色
     * @param spikMap
     * @param x
     * @param y
     * @return
     */
    private static boolean isPixelColor(Bitmap spikMap, int x, int y, int color) {
        // The full ARGB value is compared exactly. With anti-aliasing, edge pixels blend with the
        // cleared background and no longer equal the fill, so in effect only fully covered pixels
        // count. getPixel throws for coordinates outside the bitmap.
        int red =  spikMap.getPixel(x,y);
        if (red == color){
            return true;
        }
        return false;
    }


    /**
     * 解析数据，均转化为contour
     *
     * @param inputStream SVG 文件输入流，使用完后会被关闭
     * @param wPixels     view的宽度
     * @param hPixels     view的高度
     * @return shape列表
     * @throws IOException            an IOException.
     * @throws XmlPullParserException an XmlPullParserException.
     */
    public static List parseFillColors(InputStream inputStream, float wPixels, float hPixels) throws IOException, XmlPullParserException {
        // Collects only polygon elements, each coloured from the class selectors in the style
        // text; every other shape tag is ignored.
        List shapeList = new ArrayList();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int evtType = parser.getEventType();
            // Stays null until a style element is read, and polygons seen before that are skipped
            // by the break below.
            Map<String, Integer> classColors = null;

            Matrix transform = new Matrix();

            while (evtType != XmlPullParser.END_DOCUMENT) {
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        if ("style".equals(parser.getName().toLowerCase())) {//css style
                            int eventType = parser.next();
                            if (eventType == XmlPullParser.TEXT) {
                                classColors = parseStyleColors(parser.getText());
                            }
                        } else if ("polygon".equals(parser.getName().toLowerCase())) {
                            if (classColors != null) {
                                // Points are mapped through transform, which stays identity until
                                // an svg element sets it, so the fit only reaches polygons that
                                // come after that element.
                                float[] points = parsePoints(transform, parser.getAttributeValue(null, "points"));
                                if (points == null) {//不符合规定
                                    break;
                                }
                                String clsName = parser.getAttributeValue(null, "class");
                                // Black is used when the class attribute is missing or names a
                                // class that has no parsed colour.
                                int color = Color.BLACK;
                                if (!TextUtils.isEmpty(clsName)) {
                                    if (classColors.get(clsName) != null) {
                                        color =  classColors.get(clsName);
                                    }
                                }
                                shapeList.add(buildPolygon(color,points));
                            } else {
                                break;
                            }
                        } else if (wPixels != Float.MIN_VALUE && hPixels != Float.MIN_VALUE && "svg".equals(parser.getName().toLowerCase())) {
                            //计算缩放比例
                            float[] viewBox = parseViewBoxSize(parser);
                            // Passing Float.MIN_VALUE for either view size, or giving the svg
                            // element no size, keeps transform as identity and leaves the
                            // coordinates in SVG units.
                            if (viewBox != null) {
                                MatrixUtils.fitCenter(transform, viewBox, wPixels, hPixels);
                            }
                        }
                        break;

                }
                // Advancing after the switch also moves past the text event that the style branch
                // already read with parser.next().
                evtType = parser.next();
            }
        } finally {
            // The stream is closed on every exit, including when parsing throws.
            inputStream.close();
        }
        return shapeList;
    }


    /**
     * 解析数据，均转化为contour
     * @param inputStream SVG 文件输入流，使用完后会被关闭
     * @param wPixels     view的宽度
     * @param hPixels     view的高度
     * @return shape列表
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static List parseShapesSimple(InputStream inputStream, float wPixels, float hPixels, List logList) throws IOException, XmlPullParserException {
        // Output coordinates are in view pixels: the root matrix from the svg element is applied
        // to each kept shape, either inside parsePoints or by transforming the built path or
        // corner points.
        List shapeList = new ArrayList();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int evtType = parser.getEventType();
            // Null until a style element is read, in which case resolvePaint falls back to the
            // stroke and fill attributes. Empty style text gives an empty map, which has the same
            // effect.
            Map<String, CssRule> classRules = null;
            // Gradients are stored by element id as they are read, so a class that names a
            // gradient defined further down resolves to null.
            Map<String, ShaderStyle> gradient = new Hashtable<>();
            // cmdId goes up only when a shape is added to shapeList, so the command index of each
            // added shape equals its position in the list.
            int cmdId = 0;
            Matrix transform = new Matrix();

            while (evtType != XmlPullParser.END_DOCUMENT) {
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        if ("style".equals(parser.getName().toLowerCase())) {//css style
                            int eventType = parser.next();
                            if (eventType == XmlPullParser.TEXT) {
                                String classStr = parser.getText();
                                if (!TextUtils.isEmpty(classStr)) {
                                    classRules = parseCssClasses(classStr);
                                } else {
                                    classRules = new Hashtable<>();
                                }
                            }
                        } else if ("polygon".equals(parser.getName().toLowerCase())) {
                            float[] points = parsePoints(transform, parser.getAttributeValue(null, "points"));
                            if (points == null) {//不符合规定
                                break;
                            }
                            // #000000 is the fallback colour when neither a class rule nor a
                            // stroke or fill attribute gives one.
                            ShaderStyle style = resolvePaint(classRules, gradient, parser, "#000000");
                            shapeList.add(createPolygon(cmdId, style, points));
                            cmdId++;
                        } else if ("polyline".equals(parser.getName().toLowerCase())) {
                            float[] points = parsePoints(transform, parser.getAttributeValue(null, "points"));
                            if (points == null) {//不符合规定
                                break;
                            }
                            ShaderStyle style = resolvePaint(classRules, gradient, parser, "#000000");
                            createPolyline(cmdId, style, points);
                        } else if ("line".equals(parser.getName().toLowerCase())) {
                            String x1 = parser.getAttributeValue(null, "x1");
                            String y1 = parser.getAttributeValue(null, "y1");
                            String x2 = parser.getAttributeValue(null, "x2");
                            String y2 = parser.getAttributeValue(null, "y2");
                            if (TextUtils.isEmpty(x1)
                                    || TextUtils.isEmpty(y1)
                                    || TextUtils.isEmpty(x2)
                                    || TextUtils.isEmpty(y2)) {
                            } else {
                                createLine(cmdId, x1, y1, x2, y2
                                        , resolvePaint(classRules, gradient, parser, "#000000"));
                            }
                        } else if ("path".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String d = parser.getAttributeValue(null, "d");
                            if (TextUtils.isEmpty(d)) {
                                break;
                            }

                            // The path data is parsed in SVG units; the root matrix is applied
                            // afterwards to the shape's Path object.
                            List segments = parsePathData(d);

                            ShaderStyle style = resolvePaint(classRules, gradient, parser, "#000000");
                            SvgPathShape shape = createPath(cmdId,style,segments);
                            shape.getPath().transform(transform);
                            shapeList.add(shape);
                            cmdId++;
                        } else if ("circle".equals(parser.getName().toLowerCase())) {
                            String cx = parser.getAttributeValue(null, "cx");
                            String cy = parser.getAttributeValue(null, "cy");
                            String r = parser.getAttributeValue(null, "r");
                            // Only the literal string "0" is rejected, so "0.0" still builds a
                            // circle of radius zero.
                            if (TextUtils.isEmpty(cx) || TextUtils.isEmpty(cy) || TextUtils.isEmpty(r)
                                    || r.equals("0")) {
                                break;
                            }
                            ShaderStyle style = resolvePaint(classRules, gradient, parser, "#000000");
                            CircleShape shape = createCircle(cmdId, cx, cy, r, style);
                            shape.getPath().transform(transform);
                            shapeList.add(shape);
                            cmdId++;
                        } else if ("ellipse".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String cx = parser.getAttributeValue(null, "cx");
                            String cy = parser.getAttributeValue(null, "cy");
                            String rx = parser.getAttributeValue(null, "rx");
                            String ry = parser.getAttributeValue(null, "ry");
                            if (TextUtils.isEmpty(cx) || TextUtils.isEmpty(cy) || TextUtils.isEmpty(rx) || TextUtils.isEmpty(ry)) {
                                break;
                            }
                            ShaderStyle style = resolvePaint(classRules, gradient, parser, "#000000");
                            CurveShape ellipse = createEllipse(cmdId, cx, cy, rx, ry,style);
                            PathShape shape = ellipse;
                            // With a transform attribute the ellipse is rebuilt as four cubic
                            // curves whose points have gone through that transform, because a
                            // transformed ellipse may be rotated or skewed. Without one, the
                            // CurveShape from createEllipse is kept.
                            String transformStr = parser.getAttributeValue(null, "transform");
                            if (transformStr != null) {
                                Matrix ellipseTransform = parseTransform(transformStr);
                                shape = createPath(cmdId,style,ellipseToBezier(ellipseTransform,ellipse));
                            }
                            shape.getPath().transform(transform);
                            shapeList.add(shape);
                            cmdId++;
                        } else if ("rect".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String xStr = parser.getAttributeValue(null, "x");
                            String yStr = parser.getAttributeValue(null, "y");
                            String wStr = parser.getAttributeValue(null, "width");
                            String hStr = parser.getAttributeValue(null, "height");
                            if (TextUtils.isEmpty(wStr) || TextUtils.isEmpty(hStr)) {
                                break;
                            }
                            float x, y, width, height;
                            // A missing x or y defaults to 0. width and height then hold the right
                            // and bottom edges; for example, x = 10 and width = 20 give a right
                            // edge of 30.
                            x = Float.valueOf(TextUtils.isEmpty(xStr) ? "0" : xStr);
                            y = Float.valueOf(TextUtils.isEmpty(yStr) ? "0" : yStr);
                            width = Float.valueOf(wStr) + x;
                            height = Float.valueOf(hStr) + y;
                            float[] points = new float[]{
                                    x, y,
                                    width, y,
                                    width, height,
                                    x, height
                            };
                            ShaderStyle style  = resolvePaint(classRules, gradient, parser, "#000000");

                            // The element's own transform is applied before the root matrix, inner
                            // first and outer second, as SVG nests them.
                            String transformStr = parser.getAttributeValue(null, "transform");
                            if (!TextUtils.isEmpty(transformStr)) {
                                Matrix rectTransform = parseTransform(transformStr);
                                rectTransform.mapPoints(points);
                            }
                            transform.mapPoints(points);
                            shapeList.add(createPolygon(cmdId,style,points));

                            cmdId++;
                        }else if ("linearGradient".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String gradientId = parser.getAttributeValue(null, "id");
                            if (!TextUtils.isEmpty(gradientId)) {
                                ShaderStyle data = parseLinearGradient(parser, transform);
                                gradient.put(gradientId, data);
                            }
                        } else if ("radialGradient".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String gradientId = parser.getAttributeValue(null, "id");
                            if (!TextUtils.isEmpty(gradientId)) {
                                ShaderStyle data = parseRadialGradient(parser, transform);
                                gradient.put(gradientId, data);
                            }
                        } else if ("svg".equals(parser.getName().toLowerCase())) {
                            //计算缩放比例
                            float[] viewBox = parseViewBoxSize(parser);
                            // The viewBox is read in any case, but the fit only happens when both
                            // view sizes differ from Float.MIN_VALUE.
                            if (viewBox != null && wPixels != Float.MIN_VALUE && hPixels != Float.MIN_VALUE) {
                                MatrixUtils.fitCenter(transform, viewBox, wPixels, hPixels);
                            }
                        }
                        break;

                }
                evtType = parser.next();
            }
        } finally {
            inputStream.close();
        }
        return shapeList;
    }


    /**
     * 解析数据，均转化为contour
     *
     * @param inputStream SVG 文件输入流，使用完后会被关闭
     * @param wPixels     view的宽度
     * @param hPixels     view的高度
     * @return shape列表
     * @throws IOException            an IOException.
     * @throws XmlPullParserException an XmlPullParserException.
     */
    public static List parseShapes(InputStream inputStream, float wPixels, float hPixels, List logList) throws IOException, XmlPullParserException {
        // Same dispatch as parseShapesSimple, except that the svg element is ignored. transform
        // therefore stays identity: every shape and every gradient point keeps SVG coordinates,
        // and wPixels and hPixels are not read.
        List shapeList = new ArrayList();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int evtType = parser.getEventType();
            Map<String, CssRule> classRules = null;
            Map<String, ShaderStyle> gradient = new Hashtable<>();
            int cmdId = 0;
            Matrix transform = new Matrix();

            while (evtType != XmlPullParser.END_DOCUMENT) {
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        if ("style".equals(parser.getName().toLowerCase())) {//css style
                            int eventType = parser.next();
                            if (eventType == XmlPullParser.TEXT) {
                                String classStr = parser.getText();
                                if (!TextUtils.isEmpty(classStr)) {
                                    classRules = parseCssClasses(classStr);
                                } else {
                                    classRules = new Hashtable<>();
                                }
                            }
                        } else if ("polygon".equals(parser.getName().toLowerCase())) {
                            float[] points = parsePoints(transform, parser.getAttributeValue(null, "points"));
                            if (points == null) {//不符合规定
                                break;
                            }
                            ShaderStyle color = resolvePaint(classRules, gradient, parser, "#000000");
                            PolygonShape shape = createPolygon(cmdId, color, points);
                            shapeList.add(shape);
                            // Each added shape advances cmdId, polylines and lines included, so
                            // the command index equals the list position here too.
                            cmdId++;
                        } else if ("polyline".equals(parser.getName().toLowerCase())) {
                            float[] points = parsePoints(transform, parser.getAttributeValue(null, "points"));
                            if (points == null) {//不符合规定
                                break;
                            }
                            ShaderStyle color= resolvePaint(classRules, gradient, parser, "#000000");
                            PolylineShape shape = createPolyline(cmdId, color, points);
                            shapeList.add(shape);
                            cmdId++;
                        } else if ("line".equals(parser.getName().toLowerCase())) {
                            String x1 = parser.getAttributeValue(null, "x1");
                            String y1 = parser.getAttributeValue(null, "y1");
                            String x2 = parser.getAttributeValue(null, "x2");
                            String y2 = parser.getAttributeValue(null, "y2");
                            if (TextUtils.isEmpty(x1)
                                    || TextUtils.isEmpty(y1)
                                    || TextUtils.isEmpty(x2)
                                    || TextUtils.isEmpty(y2)) {
                            } else {
                                ShaderStyle color = resolvePaint(classRules, gradient, parser, "#000000");
                                LineShape line = createLine(cmdId, x1, y1, x2, y2
                                        , color);
                                shapeList.add(line);
                                cmdId++;
                            }
                        } else if ("path".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String d = parser.getAttributeValue(null, "d");
                            if (TextUtils.isEmpty(d)) {
                                break;
                            }
                            // The path stays in SVG units, because no root matrix is applied in
                            // this method.
                            List segments = parsePathData(d);

                            ShaderStyle color = resolvePaint(classRules, gradient, parser, "#000000");
                            SvgPathShape shape = createPath(cmdId,color,segments);
                            shapeList.add(shape);
                            cmdId++;
                        } else if ("circle".equals(parser.getName().toLowerCase())) {
                            String cx = parser.getAttributeValue(null, "cx");
                            String cy = parser.getAttributeValue(null, "cy");
                            String r = parser.getAttributeValue(null, "r");
                            if (TextUtils.isEmpty(cx) || TextUtils.isEmpty(cy) || TextUtils.isEmpty(r)
                                    || r.equals("0")) {
                                break;
                            }
                            ShaderStyle color = resolvePaint(classRules, gradient, parser, "#000000");
                            CircleShape shape = createCircle(cmdId, cx, cy, r, color);
                            shapeList.add(shape);
                            cmdId++;
                        } else if ("ellipse".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String cx = parser.getAttributeValue(null, "cx");
                            String cy = parser.getAttributeValue(null, "cy");
                            String rx = parser.getAttributeValue(null, "rx");
                            String ry = parser.getAttributeValue(null, "ry");
                            if (TextUtils.isEmpty(cx) || TextUtils.isEmpty(cy) || TextUtils.isEmpty(rx) || TextUtils.isEmpty(ry)) {
                                break;
                            }
                            ShaderStyle color = resolvePaint(classRules, gradient, parser, "#000000");
                            CurveShape ellipse = createEllipse(cmdId, cx, cy, rx, ry,color);
                            PathShape shape = ellipse;
                            String transformStr = parser.getAttributeValue(null, "transform");
                            if (transformStr != null) {
                                Matrix ellipseTransform = parseTransform(transformStr);
                                // The ellipse's own transform goes into the curve points, and
                                // nothing else is applied after it.
                                shape = createPath(cmdId,color,ellipseToBezier(ellipseTransform,ellipse));
                            }
                            shapeList.add(shape);
                            cmdId++;
                        } else if ("rect".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String xStr = parser.getAttributeValue(null, "x");
                            String yStr = parser.getAttributeValue(null, "y");
                            String wStr = parser.getAttributeValue(null, "width");
                            String hStr = parser.getAttributeValue(null, "height");
                            if (TextUtils.isEmpty(wStr) || TextUtils.isEmpty(hStr)) {
                                break;
                            }
                            float x, y, width, height;
                            x = Float.valueOf(TextUtils.isEmpty(xStr) ? "0" : xStr);
                            y = Float.valueOf(TextUtils.isEmpty(yStr) ? "0" : yStr);
                            width = Float.valueOf(wStr) + x;
                            height = Float.valueOf(hStr) + y;
                            float[] points = new float[]{
                                    x, y,
                                    width, y,
                                    width, height,
                                    x, height
                            };
                            ShaderStyle color = resolvePaint(classRules, gradient, parser, "#000000");

                            String transformStr = parser.getAttributeValue(null, "transform");
                            if (!TextUtils.isEmpty(transformStr)) {
                                // Only the element's transform is applied; this method has no root
                                // matrix step.
                                Matrix rectTransform = parseTransform(transformStr);
                                rectTransform.mapPoints(points);
                            }
                            PolygonShape shape = createPolygon(cmdId,color,points);
                            shapeList.add(shape);
                            cmdId++;
                        }else if ("linearGradient".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String gradientId = parser.getAttributeValue(null, "id");
                            if (!TextUtils.isEmpty(gradientId)) {
                                ShaderStyle data = parseLinearGradient(parser, transform);
                                gradient.put(gradientId, data);
                            }
                        } else if ("radialGradient".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String gradientId = parser.getAttributeValue(null, "id");
                            if (!TextUtils.isEmpty(gradientId)) {
                                ShaderStyle data = parseRadialGradient(parser, transform);
                                gradient.put(gradientId, data);
                            }
                        } else if ("svg".equals(parser.getName().toLowerCase())) {
                            //此处不计算缩放比例
                        }
                        break;

                }
                evtType = parser.next();
            }
        } finally {
            inputStream.close();
        }
        return shapeList;
    }




    /**
     * 解析数据，均转化为contour
     *
     * @param inputStream SVG 文件输入流，使用完后会被关闭
     * @param wPixels     view的宽度
     * @param hPixels     view的高度
     * @return shape列表
     * @throws IOException            an IOException.
     * @throws XmlPullParserException an XmlPullParserException.
     */
    public static List parseVisibleShapes(InputStream inputStream, float wPixels, float hPixels, List logList) throws IOException, XmlPullParserException {
        // Works like parseShapesSimple, but keeps a polygon, path, circle, ellipse or rect only
        // when placeMarker finds an interior square for it, and passes each rejected one to
        // logShape.
        List shapeList = new ArrayList();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "utf-8");
            int evtType = parser.getEventType();
            Map<String, CssRule> classRules = null;
            Map<String, ShaderStyle> gradient = new Hashtable<>();
            int cmdId = 0;
            // Set only when an svg element with a usable size is read; placeMarker then draws
            // every later shape into this one bitmap.
            Bitmap spikMap = null;
            Canvas canvas = null;

            Matrix transform = new Matrix();

            while (evtType != XmlPullParser.END_DOCUMENT) {
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        if ("style".equals(parser.getName().toLowerCase())) {//css style
                            int eventType = parser.next();
                            if (eventType == XmlPullParser.TEXT) {
                                String classStr = parser.getText();
                                if (!TextUtils.isEmpty(classStr)) {
                                    classRules = parseCssClasses(classStr);
                                } else {
                                    classRules = new Hashtable<>();
                                }
                            }
                        } else if ("polygon".equals(parser.getName().toLowerCase())) {
                            float[] points = parsePoints(transform, parser.getAttributeValue(null, "points"));
                            if (points == null) {//不符合规定
                                break;
                            }
                            ShaderStyle color = resolvePaint(classRules, gradient, parser, "#000000");

                            PolygonShape shape = createPolygon(cmdId, color, points);
                            // A rejected shape is not added and does not use up a command index,
                            // so indices stay consecutive over the kept shapes.
                            if (placeMarker(shape, canvas, spikMap)){
                                shapeList.add(shape);
                                cmdId++;
                            }else {
                                logShape("polygon",parser.getAttributeValue(null, "class"),shape,logList);
                            }
                        } else if ("polyline".equals(parser.getName().toLowerCase())) {
                            float[] points = parsePoints(transform, parser.getAttributeValue(null, "points"));
                            if (points == null) {//不符合规定
                                break;
                            }
                            ShaderStyle color = resolvePaint(classRules, gradient, parser, "#000000");

                            createPolyline(cmdId, color, points);
                        } else if ("line".equals(parser.getName().toLowerCase())) {
                            String x1 = parser.getAttributeValue(null, "x1");
                            String y1 = parser.getAttributeValue(null, "y1");
                            String x2 = parser.getAttributeValue(null, "x2");
                            String y2 = parser.getAttributeValue(null, "y2");
                            if (TextUtils.isEmpty(x1)
                                    || TextUtils.isEmpty(y1)
                                    || TextUtils.isEmpty(x2)
                                    || TextUtils.isEmpty(y2)) {
                            } else {
                                ShaderStyle color = resolvePaint(classRules, gradient, parser, "#000000");
                                createLine(cmdId, x1, y1, x2, y2
                                        , color);
                            }
                        } else if ("path".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String d = parser.getAttributeValue(null, "d");
                            if (TextUtils.isEmpty(d)) {
                                break;
                            }
                            List segments = parsePathData(d);

                            ShaderStyle color = resolvePaint(classRules, gradient, parser, "#000000");
                            SvgPathShape shape = createPath(cmdId,color,segments);
                            // The marker search runs on the path after the root matrix, so the
                            // origin and offset come out in view pixels.
                            shape.getPath().transform(transform);
                            if (placeMarker(shape, canvas, spikMap)){
                                shapeList.add(shape);
                                cmdId++;
                            }else {
                                logShape("path",parser.getAttributeValue(null, "class"),shape,logList);
                            }
                        } else if ("circle".equals(parser.getName().toLowerCase())) {
                            String cx = parser.getAttributeValue(null, "cx");
                            String cy = parser.getAttributeValue(null, "cy");
                            String r = parser.getAttributeValue(null, "r");
                            if (TextUtils.isEmpty(cx) || TextUtils.isEmpty(cy) || TextUtils.isEmpty(r)
                                    || r.equals("0")) {
                                break;
                            }
                            ShaderStyle color = resolvePaint(classRules, gradient, parser, "#000000");
                            CircleShape shape = createCircle(cmdId, cx, cy, r, color);
                            // The circle is transformed before the search for the same reason, so
                            // its marker lands in view pixels.
                            shape.getPath().transform(transform);
                            if (placeMarker(shape, canvas, spikMap)){
                            }else {
                                logShape("circle",parser.getAttributeValue(null, "class"),shape,logList);
                                break;
                            }
                            shapeList.add(shape);
                            cmdId++;
                        } else if ("ellipse".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String cx = parser.getAttributeValue(null, "cx");
                            String cy = parser.getAttributeValue(null, "cy");
                            String rx = parser.getAttributeValue(null, "rx");
                            String ry = parser.getAttributeValue(null, "ry");
                            if (TextUtils.isEmpty(cx) || TextUtils.isEmpty(cy) || TextUtils.isEmpty(rx) || TextUtils.isEmpty(ry)) {
                                break;
                            }
                            ShaderStyle color = resolvePaint(classRules, gradient, parser, "#000000");
                            CurveShape ellipse = createEllipse(cmdId, cx, cy, rx, ry,color);
                            PathShape shape = ellipse;
                            String transformStr = parser.getAttributeValue(null, "transform");
                            if (transformStr != null) {
                                Matrix ellipseTransform = parseTransform(transformStr);
                                shape = createPath(cmdId,color,ellipseToBezier(ellipseTransform,ellipse));
                            }
                            shape.getPath().transform(transform);
                            if (placeMarker(shape, canvas, spikMap)){
                            }else {
                                logShape("ellipse",parser.getAttributeValue(null, "class"),shape,logList);
                                break;
                            }
                            shapeList.add(shape);
                            cmdId++;
                        } else if ("rect".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String xStr = parser.getAttributeValue(null, "x");
                            String yStr = parser.getAttributeValue(null, "y");
                            String wStr = parser.getAttributeValue(null, "width");
                            String hStr = parser.getAttributeValue(null, "height");
                            if (TextUtils.isEmpty(wStr) || TextUtils.isEmpty(hStr)) {
                                break;
                            }

                            float x, y, width, height;
                            x = Float.valueOf(TextUtils.isEmpty(xStr) ? "0" : xStr);
                            y = Float.valueOf(TextUtils.isEmpty(yStr) ? "0" : yStr);
                            width = Float.valueOf(wStr) + x;
                            height = Float.valueOf(hStr) + y;
                            float[] points = new float[]{
                                    x, y,
                                    width, y,
                                    width, height,
                                    x, height
                            };
                            ShaderStyle color = resolvePaint(classRules, gradient, parser, "#000000");

                            String transformStr = parser.getAttributeValue(null, "transform");
                            if (!TextUtils.isEmpty(transformStr)) {
                                Matrix rectTransform = parseTransform(transformStr);
                                rectTransform.mapPoints(points);
                            }
                            // The rect's corners go through its own transform first and then the
                            // root matrix, before the polygon is built and searched.
                            transform.mapPoints(points);
                            PolygonShape shape = createPolygon(cmdId,color,points);
                            if (placeMarker(shape, canvas, spikMap)){
                                shapeList.add(shape);
                                cmdId++;
                            }else {
                                logShape("rect",parser.getAttributeValue(null, "class"),shape,logList);
                            }
                        }else if ("linearGradient".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String gradientId = parser.getAttributeValue(null, "id");
                            if (!TextUtils.isEmpty(gradientId)) {
                                ShaderStyle data = parseLinearGradient(parser, transform);
                                gradient.put(gradientId, data);
                            }
                        } else if ("radialGradient".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            String gradientId = parser.getAttributeValue(null, "id");
                            if (!TextUtils.isEmpty(gradientId)) {
                                ShaderStyle data = parseRadialGradient(parser, transform);
                                gradient.put(gradientId, data);


                            }
                        } else if ("svg".equals(parser.getName().toLowerCase())) {
                            //计算缩放比例
                            float[] viewBox = parseViewBoxSize(parser);
                            if (viewBox != null) {
                                // The bitmap is the viewBox size in SVG units, truncated to int.
                                // RGB_565 has no alpha channel, so clearing to transparent leaves
                                // black pixels, which never equal the red fill.
                                spikMap = Bitmap.createBitmap((int) viewBox[0],(int) viewBox[1], Bitmap.Config.RGB_565);
                                canvas = new Canvas(spikMap);
                                if (wPixels != Float.MIN_VALUE && hPixels != Float.MIN_VALUE ){
                                    MatrixUtils.fitCenter(transform, viewBox, wPixels, hPixels);
                                }
                            }
                        }
                        break;

                }
                evtType = parser.next();
            }
            // The bitmap is released once the loop ends, since only the marker search uses it.
            if (spikMap != null && !spikMap.isRecycled()){ spikMap.recycle();}
        } finally {
            inputStream.close();
        }
        return shapeList;
    }

    /**
     * The angle is in degrees, and its tangent is the shear factor: skewX(45) moves x by 1 for
     * each unit of y.
     */
    private static void applySkewX(Matrix matrix, String[] value) {
        matrix.preSkew((float) Math.tan(Math.toRadians(Float.valueOf(value[0].trim()))), 0);
    }

    /**
     * Same as skewX, but y is moved in proportion to x.
     */
    private static void applySkewY(Matrix matrix, String[] value) {
        matrix.preSkew(0, (float) Math.tan(Math.toRadians(Float.valueOf(value[0].trim()))));
    }
    /**
     * A single value rotates about the origin. Otherwise the angle is value[0] and the pivot is
     * (value[1], value[2]), as in rotate(90 50 50).
     */
    private static void applyRotate(Matrix matrix, String[] value) {
        if (value.length == 1) {
            matrix.preRotate(Float.valueOf(value[0].trim()));
        } else {
            if (value.length == 2) {
                LogUtils.logError("Invalid transform list: ",Arrays.toString(value));
            }
            matrix.preRotate(Float.valueOf(value[0].trim()),
                    Float.valueOf(value[1].trim()),
                    Float.valueOf(value[2].trim()));
        }
    }

    /**
     * scale(2) scales both axes by 2; scale(2 3) scales x by 2 and y by 3.
     */
    private static void applyScale(Matrix matrix, String[] value) {
        if (value.length == 1) {
            matrix.preScale(Float.valueOf(value[0].trim()), Float.valueOf(value[0].trim()));
        } else {
            matrix.preScale(Float.valueOf(value[0].trim()), Float.valueOf(value[1].trim()));
        }
    }

    /**
     * translate(5) moves 5 along x and 0 along y.
     */
    private static void applyTranslate(Matrix matrix, String[] value) {
        if (value.length == 1) {
            matrix.preTranslate(Float.valueOf(value[0].trim()), 0.0f);
        } else {
            matrix.preTranslate(Float.valueOf(value[0].trim()), Float.valueOf(value[1].trim()));
        }
    }

    /**
     * Fewer than six numbers leave the matrix unchanged.
     */
    private static void applyMatrix(Matrix matrix, String[] value) {
        if (value.length > 5) {
            //SVG matrix(a b c d e f) 转为 3x3 矩阵 [a c e, b d f, 0 0 1]
            // Pre-concatenated like the other operations, so those listed before it are kept.
            Matrix values = new Matrix();
            // For example, matrix(1 0 0 1 10 20) becomes a pure translation by (10, 20).
            values.setValues(new float[]{
                    Float.valueOf(value[0].trim()),
                    Float.valueOf(value[2].trim()),
                    Float.valueOf(value[4].trim()),
                    Float.valueOf(value[1].trim()),
                    Float.valueOf(value[3].trim()),
                    Float.valueOf(value[5].trim()),
                    0, 0, 1
            });
            matrix.preConcat(values);
        }
    }


    /**
     * 一个path字符串可以拆分，以各种字母开头的组，字母后面均为组内的坐标数据
     *
     * @param path SVG中的path属性值
     * @return 一个 Shape 列表
     */
    public static List parsePathData(String path) {
        // Reads the path one character at a time. Letters start segments, other characters build a
        // comma-separated number string, and each finished segment is turned into a PathSegment
        // holding the letter and its points.
        int length = path.length();
        List contourList = new LinkedList();
        // Holds the letter of the segment being read, in its original case, so lowercase relative
        // commands stay apart from uppercase ones. It is null after Z until the next letter
        // arrives.
        String command = null;
        // Collects the numbers of the current segment as comma-separated text; appendPoints turns
        // it into points and then empties it.
        StringBuilder currStr = new StringBuilder();
        LinkedList pathPoints = null;
        for (int i = 0; i < length; i++) {
            String str = path.substring(i, i + 1);
            if (isPathCommand(str)) {
                if (!TextUtils.isEmpty(command)) {
                    // When a new letter arrives, the finished segment is flushed. H and A get a
                    // trailing 0 and V gets a leading 0 so that the values pair up: H 30 becomes
                    // the point (30, 0), V 40 becomes (0, 40), and the seven numbers of an arc
                    // become eight, giving four points.
                    if ("H".equalsIgnoreCase(command)
                            || "A".equalsIgnoreCase(command)) {
                        String s = currStr.substring(currStr.length() - 1, currStr.length());
                        if (!",".equals(s)) {
                            currStr.append(",");
                        }
                        currStr.append("0");
                    } else if ("V".equalsIgnoreCase(command)) {
                        currStr.insert(0, "0,");
                    }
                    appendPoints(pathPoints, currStr);

                    PathSegment contour = new PathSegment();
                    contour.command = command;
                    contour.points = pathPoints;
                    contourList.add(contour);
                }
                pathPoints = new LinkedList();
                // Z carries no numbers, so it is stored at once with an empty point list. command
                // is then cleared, and characters up to the next letter are dropped.
                if ("Z".equalsIgnoreCase(str)) {
                    PathSegment contour = new PathSegment();
                    contour.command = str;
                    contour.points = new ArrayList(0);
                    contourList.add(contour);
                    command = null;
                } else {
                    command = str;
                }
            } else if (!TextUtils.isEmpty(command)) {
                // Commas and whitespace end a number. A minus sign also ends the previous number
                // and starts the next, so "30-5" is read as 30 and -5. A comma is only added when
                // text is pending and does not already end with one, so "10, 20" becomes "10,20".
                if (",".equals(str) || "".equals(str.trim()) || "-".equals(str
                )) {
                    if (currStr.toString().trim().length() > 0) {
                        String s = currStr.substring(currStr.length() - 1, currStr.length());
                        if (!",".equals(s)) {
                            currStr.append(",");
                        }
                    }
                    if ("-".equals(str)) {
                        currStr.append(str);
                    }
                } else {
                    currStr.append(str);
                }
                // The last character flushes the open segment as well, since no later letter will.
                // A path that ends in Z has no open segment at that point.
                if (i == length - 1) {
                    if ("H".equalsIgnoreCase(command)
                            || "A".equalsIgnoreCase(command)) {
                        String s = currStr.substring(currStr.length() - 1, currStr.length());
                        if (!",".equals(s)) {
                            currStr.append(",");
                        }
                        currStr.append("0");
                    } else if ("V".equalsIgnoreCase(command)) {
                        currStr.insert(0, "0,");
                    }
                    appendPoints(pathPoints, currStr);

                    PathSegment contour = new PathSegment();
                    contour.command = command;
                    contour.points = pathPoints;
                    contourList.add(contour);
                }
            }
        }
        // For example, "M10 20L30-5Z" gives an M segment with (10, 20), an L segment with (30, -5)
        // and a Z segment with no points.
        return contourList;
    }


    /**
     * 判断字符串是否 路径单独指令
     *
     * @param str 字母M 或者其他指令
     * @return true or false.
     */
    private static boolean isPathCommand(String str) {
        // The test ignores case, so m, l and the other relative forms also start segments. Any
        // other letter, such as the exponent e, is kept as part of a number.
        return "M".equalsIgnoreCase(str)
                || "L".equalsIgnoreCase(str)
                || "H".equalsIgnoreCase(str)
                || "V".equalsIgnoreCase(str)
                || "C".equalsIgnoreCase(str)
                || "S".equalsIgnoreCase(str)
                || "Q".equalsIgnoreCase(str)
                || "T".equalsIgnoreCase(str)
                || "A".equalsIgnoreCase(str)
                ||"Z".equalsIgnoreCase(str);
    }



    /**
     * Returns null for a null or empty string; a string made only of separators gives an empty
     * array. Commas and spaces both separate values, and each x,y pair is mapped through transform
     * before it is stored: "0,0 10,0" with identity gives {0, 0, 10, 0}. An unpaired last value is
     * dropped.
     */
    public static float[] parsePoints(Matrix transform, String pointsStr) {
        if (!TextUtils.isEmpty(pointsStr)) {
            List list = new ArrayList();
            String[] split = pointsStr.replace(",", " ").split(" ");


            // A buffer reused for one pair. mapPoints rewrites it in place, so both values are
            // copied into list before j goes back to 0.
            float[] floats = new float[2];
            int j = 0;


            for (String point : split) {
                if (TextUtils.isEmpty(point.trim())) {
                    continue;
                }
                floats[j] = Float.valueOf(point.trim());
                if (j == 0) {
                    j++;
                } else if (j == 1) {
                    //应用转换矩阵
                    transform.mapPoints(floats);
                    list.add(floats[0]);
                    list.add(floats[1]);
                    j = 0;
                }
            }
            float[] newPoints = new float[list.size()];
            for (int i = 0; i < newPoints.length; i++) {
                newPoints[i] = (float) list.get(i);
            }
            return newPoints;
        }
        return null;
    }

    /**
     * For a tag other than stop, the Measure is returned as constructed, with no fields set here.
     */
    private static Measure parseStop(XmlPullParser parser) {
        Measure stop = new Measure();
        if ("stop".equalsIgnoreCase(parser.getName().toLowerCase())) {
            String offset = parser.getAttributeValue(null, "offset");
            // A percent offset becomes a fraction, so "50%" gives 0.5, while "0.5" is kept as it
            // is. The offset attribute must be present.
            stop.offset = offset.endsWith("%") ? Float.valueOf(offset.substring(0, offset.length() - 1)) / 100 : Float.valueOf(offset);
            String stopStyle = parser.getAttributeValue(null, "style");
            if (TextUtils.isEmpty(stopStyle)) {
                stopStyle = parser.getAttributeValue(null, "stop-color");
            }
            if (!TextUtils.isEmpty(stopStyle)) {
                // The first # followed by three to eight hex digits is taken as the colour; other
                // properties such as stop-opacity are not read.
                Pattern pattern = Pattern.compile("#[0-9a-fA-F]{3,8}");
                Matcher matcher = pattern.matcher(stopStyle);
                if (matcher.find()) {
                    String colorStr = matcher.group(0).trim();
                    // ShaderStyle expands a three-digit colour such as "#abc" as it does for fills.
                    stop.color = new ShaderStyle(colorStr).getColor();
                }
            }
        }
        return stop;
    }


    /**
     * 解析线性渐变
     *
     * @param parser
     * @param transform
     * @return
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static ShaderStyle parseLinearGradient(XmlPullParser parser, Matrix transform) throws IOException, XmlPullParserException {
        // All four coordinates must be present, because Float.valueOf below throws on null;
        // percent values also throw there.
        String x1Str = parser.getAttributeValue(null, "x1");
        String x2Str = parser.getAttributeValue(null, "x2");
        String y1Str = parser.getAttributeValue(null, "y1");
        String y2Str = parser.getAttributeValue(null, "y2");
        String transformStr = parser.getAttributeValue(null, "gradientTransform");
        Matrix gradientTransform = parseTransform(transformStr);
        List offset = new LinkedList();
        List colorList = new LinkedList();
        // nextTag skips whitespace between stops but throws XmlPullParserException on other text.
        // The loop stops at the linearGradient end tag and leaves the parser there, so the
        // caller's next() moves past it.
        int event = parser.nextTag();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {//<stop offset="0%" style="stop-color:#34495B;stop-opacity:0.5" />
                // Any start tag inside the gradient adds one offset and one colour, so stops and
                // colors below always have the same length.
                Measure stop = parseStop(parser);
                offset.add(stop.offset);
                colorList.add(stop.color);
            }
            if ((event == XmlPullParser.END_TAG)//</linearGradient>
                    && "linearGradient".equalsIgnoreCase(parser.getName().toLowerCase())) {
                break;
            }
            event = parser.nextTag();
        }
        float[] data = new float[]{Float.valueOf(x1Str), Float.valueOf(y1Str)};
        float[] dataTo = new float[]{Float.valueOf(x2Str), Float.valueOf(y2Str)};
        // gradientTransform is applied before the root matrix, inner first and outer second, the
        // same order rect uses.
        gradientTransform.mapPoints(data);
        gradientTransform.mapPoints(dataTo);
        transform.mapPoints(data);
        transform.mapPoints(dataTo);
        float[] stops = new float[offset.size()];
        int[] colors = new int[colorList.size()];
        for (int i = 0; i < offset.size(); i++) {
            stops[i] = (float) offset.get(i);
            colors[i] = (int) colorList.get(i);
        }
        // Returns a CurveData built from the start point, end point, offsets and colours in
        // document order.
        return new CurveData(
                new PointF(data[0], data[1])
                , new PointF(dataTo[0], dataTo[1])
                , stops
                , colors);
    }

    /**
     * 解析放射渐变
     *
     * @param parser
     * @param transform
     * @return
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static ShaderStyle parseRadialGradient(XmlPullParser parser, Matrix transform) throws IOException, XmlPullParserException {
        String cxStr = parser.getAttributeValue(null, "cx");
        String cyStr = parser.getAttributeValue(null, "cy");
        String fxStr = parser.getAttributeValue(null, "fx");
        String fyStr = parser.getAttributeValue(null, "fy");
        String rStr = parser.getAttributeValue(null, "r");
        String transformStr = parser.getAttributeValue(null, "gradientTransform");
        Matrix gradientTransform = parseTransform(transformStr);
        List offset = new LinkedList();
        List colorList = new LinkedList();
        int event = parser.nextTag();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {//<stop offset="0%" style="stop-color:#34495B;stop-opacity:0.5" />
                Measure stop = parseStop(parser);
                offset.add(stop.offset);
                colorList.add(stop.color);
            }
            if ((event == XmlPullParser.END_TAG)//</radialGradient>
                    && "radialGradient".equalsIgnoreCase(parser.getName().toLowerCase())) {
                break;
            }
            event = parser.nextTag();
        }
        // outer stays null unless both fx and fy are given; the focus then goes through the same
        // two matrices as the centre.
        PointF outer = null;

        float[] data = new float[]{Float.valueOf(cxStr), Float.valueOf(cyStr)};
        gradientTransform.mapPoints(data);
        transform.mapPoints(data);
        if (!TextUtils.isEmpty(fxStr)) {
            if (!TextUtils.isEmpty(fyStr)) {
                float[] dataTo = new float[]{Float.valueOf(fxStr), Float.valueOf(fyStr)};
                gradientTransform.mapPoints(dataTo);
                transform.mapPoints(dataTo);
                outer = new PointF(dataTo[0], dataTo[1]);
            }
        }
        float[] stops = new float[offset.size()];
        int[] colors = new int[colorList.size()];
        for (int i = 0; i < offset.size(); i++) {
            stops[i] = (float) offset.get(i);
            colors[i] = (int) colorList.get(i);
        }
        // The radius is passed as written and goes through neither matrix.
        return new RadialData(
                new PointF(data[0], data[1])
                , outer
                , Float.valueOf(rStr)
                , stops
                , colors
        );
    }


    /**
     * 解析转换矩阵
     *
     * @param transform 转换矩阵字符串格式，参照SVG规范
     * @return 一个转换矩阵对象
     */
    public static Matrix parseTransform(String transform) {
        // A null or empty string returns the identity matrix.
        Matrix matrix = new Matrix();
        if (TextUtils.isEmpty(transform)) {
            return matrix;
        }
        // Splitting on ")" gives one "name(args" piece per operation. The ")" is added back so the
        // substring below has an end to find.
        String[] transforms = transform.split("\\)");
        if (transforms.length > 0) {
            for (String str : transforms) {
                if (TextUtils.isEmpty(str.trim())) {
                    continue;
                }
                str += ")";
                String flag = str.substring(0, str.indexOf("(")).trim();

                if (!TextUtils.isEmpty(flag)) {
                    String params = str.substring(str.indexOf("(") + 1
                            , str.indexOf(")"));
                    if (TextUtils.isEmpty(params)) {
                        continue;
                    }
                    // Arguments may be separated by spaces, commas or both.
                    String[] value = params.trim().split("[\\s,]+");
                    if (value.length > 0) {
                        // Names are matched with case, and unknown names are skipped. Each
                        // operation is pre-concatenated, so "translate(10,20) scale(2)" gives T·S:
                        // a point is scaled by 2 first and then moved by (10, 20), which is SVG's
                        // right-to-left order. The point (1, 1) ends at (12, 22).
                        switch (flag) {
                            case "matrix":
                                applyMatrix(matrix, value);
                                break;
                            case "translate":
                                LogUtils.logError("translate", "需要验证");
                                applyTranslate(matrix, value);
                                break;
                            case "scale":
                                LogUtils.logError("scale", "需要验证");
                                applyScale(matrix, value);
                                break;
                            case "rotate":
                                LogUtils.logError("rotate", "需要验证");
                                applyRotate(matrix, value);
                                break;
                            case "skewX":
                                LogUtils.logError("skewX", "需要验证");
                                applySkewX(matrix, value);
                                break;
                            case "skewY":
                                LogUtils.logError("skewY", "需要验证");
                                applySkewY(matrix, value);
                                break;
                        }
                    }
                }
            }
        }
        return matrix;
    }

    /**
     * 以默认颜色 #000000 解析图元的绘制样式
     */
    public static ShaderStyle resolveDefaultPaint(Map<String, CssRule> classRules, Map<String, ShaderStyle> gradientStyles, XmlPullParser parser) {
        // Same as resolvePaint with black as the fallback colour.
        return resolvePaint(classRules, gradientStyles, parser, "#000000");
    }

    /**
     * style="fill:url(#linear_yellow); opacity:.5"
     * style="fill:#dddddd; opacity:.5;"
     * fill="#ffae12;stroke:red;stroke-width:5"
     *
     * @param parser
     * @return
     */
    public static ShaderStyle resolvePaint(Map<String, CssRule> classRules, Map<String, ShaderStyle> gradientStyles, XmlPullParser parser, String defaultColor) {
        // Order of precedence: with no matching class rule, the stroke attribute, then a fill
        // other than none, then defaultColor. With a rule, its gradient id comes first, then its
        // colour, then the same attributes. For example, fill="#ff0000" alone gives red, but a
        // stroke attribute next to it wins.
        final String parent = parser.getAttributeValue(null, "class");

        CssRule cls = null;
        if (classRules != null) {
            cls = classRules.get(parent);
        }
        if (TextUtils.isEmpty(parent) || cls == null) {
            String s = parser.getAttributeValue(null, "stroke");
            if (TextUtils.isEmpty(s)) {
                s = parser.getAttributeValue(null, "fill");
                if (!TextUtils.isEmpty(s) && !"none".equalsIgnoreCase(s)) {
                    defaultColor = s;
                }
            } else {
                defaultColor = s;
            }
            return new ShaderStyle(defaultColor);
        } else {
            if (!TextUtils.isEmpty(cls.gradientId)) {
                // Returns the stored gradient object itself, so all shapes of this class share one
                // instance; an id not read yet gives null.
                return gradientStyles.get(cls.gradientId);
            } else {
                if (!TextUtils.isEmpty(cls.color)) {
                    defaultColor = cls.color;
                } else {
                    String s = parser.getAttributeValue(null, "stroke");
                    if (TextUtils.isEmpty(s)) {
                        s = parser.getAttributeValue(null, "fill");
                        if (!TextUtils.isEmpty(s) && !"none".equalsIgnoreCase(s)) {
                            defaultColor = s;
                        }
                    } else {
                        defaultColor = s;
                    }
                }
                return new ShaderStyle(defaultColor);
            }
        }

    }


    /**
     * Drops one trailing comma, empties sb for the next segment, then pairs the values; an odd
     * last value is dropped. "10,20,30," gives the single point (10, 20).
     */
    private static void appendPoints(List pointFList, StringBuilder sb) {
        String s = sb.substring(sb.length() - 1, sb.length());
        if (",".equals(s)) {
            sb.delete(sb.length() - 1, sb.length());
        }
        String pointsText = sb.toString().trim();
        sb.delete(0, sb.length());
        String[] split = pointsText.split(",");
        for (int i = 0; i < split.length >> 1; i++) {
            PointF pointF = new PointF();
            pointF.x = Float.valueOf(split[2 * i]);
            pointF.y = Float.valueOf(split[2 * i + 1]);
            pointFList.add(pointF);
        }
    }


    /**
     * 用四段三次贝塞尔曲线模拟椭圆数据
     * @param g
     * @param curveC
     * @return
     */
    public static List ellipseToBezier(Matrix g, CurveShape curveC) {
        // Reads the centre from getStart and the two radii from getEnd. x, y, r and b are the
        // left, top, right and bottom extremes.
        float cx = curveC.getStart().x;
        float cy = curveC.getStart().y;
        float rx = curveC.getEnd().x;
        float ry = curveC.getEnd().y;
        float x = cx - rx;
        float y = cy - ry;
        float r = cx + rx;
        float b = cy + ry;
        //贝塞尔近似系数
        final float K = 0.5522848f;
        // 0.5522848 is the well-known factor 4(√2 − 1)/3 for cubic handles on a quarter circle;
        // with rx = 10, the horizontal handle lies about 5.52 from its end point.
        float ox = rx * K;
        float oy = ry * K;
        List segments = new LinkedList();
        // The outline starts at the top point and runs to the right, bottom and left points and
        // back to the top, which is clockwise in y-down coordinates. Every point goes through g.
        segments.add(createPathCommand(g,"M",cx,y));//起点
        segments.add(createPathCommand(g,"C",cx+ox,y,r,cy-oy,r,cy));//右顶点
        segments.add(createPathCommand(g,"C",r,cy+oy,cx + ox,b,cx,b));//底顶点

        segments.add(createPathCommand(g,"C",cx - ox,b,x,cy+ oy,x,cy));//左顶点
        segments.add(createPathCommand(g,"C",x,cy - oy,cx - ox,y,cx,y));//上顶点
        segments.add(createPathCommand(g,"Z"));//闭合
        return segments;
    }

    /**
     * Float.valueOf throws NumberFormatException for values with units, such as "10px"; the same
     * holds in createLine and createEllipse.
     */
    public static CircleShape createCircle(int cmdId, String cx, String cy, String r,ShaderStyle style) {
        CircleShape shape = new CircleShape();
        shape.setName("xc");
        shape.setStyle(style);
        shape.setCommandIndex(cmdId);
        shape.setCircle(
                Float.valueOf(cx)
                , Float.valueOf(cy)
                , Float.valueOf(r)
        );
        return shape;
    }

    /**
     * Unlike the other create methods, the style is set after the geometry; the result is the
     * same.
     */
    public static LineShape createLine(int cmdId, String x1, String y1, String x2, String y2, ShaderStyle color) {
        LineShape shape = new LineShape();
        shape.setName("xl");
        shape.setLine(Float.valueOf(x1)
                , Float.valueOf(y1)
                , Float.valueOf(x2)
                , Float.valueOf(y2));
        shape.setStyle(color);
        shape.setCommandIndex(cmdId);
        return shape;
    }

    /**
     * Used only by parseFillColors. The colour int is passed to setCount, and no name, style or
     * command index is set.
     */
    private static PolygonShape buildPolygon(int clr, float[] points) {
        PolygonShape shape = new PolygonShape();
        shape.setCount(clr);
        shape.setPointsArray(points);
        shape.setEdgesList(points);
        return shape;
    }

    /**
     * setSegments and flattenToPoints both receive the same segment list.
     */
    public static SvgPathShape createPath(int cmdId, ShaderStyle style, List segments) {
        SvgPathShape shape = new SvgPathShape();
        shape.setName("xp");
        shape.setStyle(style);
        shape.setCommandIndex(cmdId);
        shape.setSegments(segments);
        shape.flattenToPoints(segments);
        return shape;
    }


    /**
     * The same array is handed to every setter.
     */
    public static PolylineShape createPolyline(int cmdId, ShaderStyle style, float[] points) {
        PolylineShape shape = new PolylineShape();
        shape.setName("xpl");
        shape.setStyle(style);
        shape.setPoints(points);
        shape.setEdges(points);
        shape.setCommandIndex(cmdId);
        shape.setPolyline(points);
        shape.setEdgePoints(points);
        return shape;
    }

    /**
     * The same array is handed to every setter here as well.
     */
    public static PolygonShape createPolygon(int cmdId, ShaderStyle style, float[] points) {
        PolygonShape shape = new PolygonShape();
        shape.setName("xpg");
        shape.setStyle(style);
        shape.setPointsArray(points);
        shape.setEdgesList(points);
        shape.setCommandIndex(cmdId);
        shape.setClosedPath(points);
        shape.setEdgePointsArray(points);
        return shape;
    }

    /**
     * ellipseToBezier reads getStart of the result as the centre and getEnd as the radii.
     */
    public static CurveShape createEllipse(int cmdId, String cx, String cy, String rx, String ry,ShaderStyle style) {
        CurveShape shape = new CurveShape();
        shape.setName("xe");
        shape.setEndpoints(
                Float.valueOf(cx)
                , Float.valueOf(cy)
                , Float.valueOf(rx)
                , Float.valueOf(ry));
        shape.setStyle(style);
        shape.setCommandIndex(cmdId);
        return shape;
    }

    /**
     * The mapping is done in place on the varargs array, which Java builds fresh for each call
     * like this, so the caller's values are not touched. Points are read in pairs, and "Z" with no
     * values gives an empty list.
     */
    private static PathSegment createPathCommand(Matrix g, String command, float... points) {
        PathSegment pathCommand = new PathSegment();
        List list = new LinkedList();
        pathCommand.command = command;
        pathCommand.points = list;
        g.mapPoints(points);
        for (int i = 0; i < (points.length >> 1); i++) {
            PointF p = new PointF();
            p.x = points[i << 1];
            p.y = points[(i << 1) + 1];
            list.add(p);
        }
        return pathCommand;
    }

    public static Map<String, CssRule> parseCssClasses(String style) {
        Map<String, CssRule> map = new HashMap<>();
        // One rule per piece: lines are split, and so is a line after each "}".
        String[] split = style.split("\n|(?<=\\})");
        // For example, ".a{fill:#111;}.b{fill:#222;}" on one line splits into two pieces, one per
        // rule.
        for (String str : split) {
            if (!TextUtils.isEmpty(str.trim())) {
                CssRule rule = new CssRule();
                // The selector runs from the second character to "{", which drops the leading dot.
                // Each non-blank piece must contain "{" and "}".
                String trim = str.trim();
                //.st0{
                rule.selector = trim.substring(1, trim.indexOf("{"));
                //fill:#808080;} fill:#808080; stroke:#ff8080; }.st2{fill:#808080;stroke:#c5c5c5;stroke-width:1;stroke-miterlimit:10;}.st3{fill:#808080;stroke:#ff8080;stroke-width:0.7134;stroke-miterlimit:10;}.st4{fill:#808080;stroke:#ccc6e5;stroke-width:1;stroke-miterlimit:10;}
                String substring = trim.substring(trim.indexOf("{") + 1, trim.indexOf("}"));
                //.st1{ fill:#ab4c0d7a;}  .st0{fill:none;stroke:#000000;stroke-width:2.213;stroke-miterlimit:10;}
                String[] values = substring.split(";");
                // For each declaration, as long as no colour is set, fill:#hex is tried first and
                // stroke:#hex otherwise, so whichever of the two comes first in the rule sets the
                // colour. fill:none matches neither: {fill:none;stroke:#000000;} gives #000000.
                for (String value : values) {
                    if (TextUtils.isEmpty(value.trim())) {
                        continue;
                    }
                    if (TextUtils.isEmpty(rule.color)) {
                        Pattern pattern = Pattern.compile("fill:#[0-9a-fA-F]{3,8}");//  .st1{ fill:#ab4c0d7a;}
                        Matcher fill = pattern.matcher(value);
                        if (fill.find()) {
                            pattern = Pattern.compile("#[0-9a-fA-F]{3,8}");//  #000000
                            Matcher matcher = pattern.matcher(value);
                            if (matcher.find()) {
                                String colorStr = matcher.group(0).trim();
                                rule.color = colorStr;
                                continue;
                            }
                        } else {
                            pattern = Pattern.compile("stroke:#[0-9a-fA-F]{3,8}");//  stroke:#ff8080;
                            Matcher matcher = pattern.matcher(value);
                            if (matcher.find()) {
                                pattern = Pattern.compile("#[0-9a-fA-F]{3,8}");//  #000000
                                matcher = pattern.matcher(value);
                                if (matcher.find()) {
                                    String colorStr = matcher.group(0).trim();
                                    rule.color = colorStr;
                                    continue;
                                }
                            }
                        }
                    }
                    // fill:url(#grad1) stores grad1, the text between "#" and the last ")". The
                    // declaration must start with fill:url, with no leading space.
                    if (TextUtils.isEmpty(rule.gradientId) && value.startsWith("fill:url")) {
                        rule.gradientId = value.substring(value.indexOf("#") + 1, value.lastIndexOf(")"));
                    }
                }
                // A later rule with the same selector replaces the earlier one.
                map.put(rule.selector, rule);
            }
        }
        return map;
    }

    /**
     * Splitting on "." turns ".st0{fill:#808080;}" into "st0{fill:#808080;}", so the key is st0
     * and the value is the first hex colour, parsed by Color.parseColor. Pieces without "{" are
     * skipped.
     */
    private static Map<String, Integer> parseStyleColors(String style) {
        Map<String, Integer> map = new HashMap<>();
        String[] split = style.split("\\.");
        for (String str : split) {
            try {
                str = str.trim();
                if (TextUtils.isEmpty(str)) {
                    continue;
                }
                if (str.contains("{")) {
                    String substring = str.substring(0, str.indexOf("{"));
                    Pattern pattern = Pattern.compile("#[0-9a-fA-F]{3,8}");
                    Matcher matcher = pattern.matcher(str);
                    if (matcher.find()) {
                        // Color.parseColor accepts six or eight hex digits. A three-digit colour
                        // throws, is caught below and only logged, and that class gets no entry.
                        map.put(substring, Color.parseColor(matcher.group(0).trim()));
                    }
                }
            }catch (Exception e){
                LogUtils.logError("colorStr",str,e.getMessage());
            }

        }
        return map;
    }

    /**
     * With a viewBox, returns the third value minus the first and the fourth minus the second; for
     * "0 0 800 600" that is {800, 600}. Only single spaces separate the values, and fewer than
     * four values give null.
     */
    public static float[] parseViewBoxSize(XmlPullParser parser) {
        String viewBox = parser.getAttributeValue(null, "viewBox");
        if (!TextUtils.isEmpty(viewBox)) {
            String[] values = viewBox.split(" ");
            List list = new ArrayList(values.length);
            for (String value : values) {
                if (!TextUtils.isEmpty(value)) {
                    list.add(Float.valueOf(value.trim()));
                }
            }
            //minX minY width height
            //0    1    2     3
            if (list.size() > 3) {
                //width height
                return new float[]{(float) list.get(2) - (float) list.get(0), (float) list.get(3) - (float) list.get(1)};
            }
        } else {
            // Without a viewBox, width and height are used as plain numbers, and null is returned
            // if either is missing.
            String width = parser.getAttributeValue(null, "width");
            String height = parser.getAttributeValue(null, "height");
            if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                return new float[]{Float.valueOf(width), Float.valueOf(height)};
            }
        }
        return null;
    }

    /**
     * 为每个点标计算不与其他点标及字符重叠的字符位置
     * @param viewBox SVG 的宽高
     * @param pps 所有点标的点
     * @param ignoreOverlap 找不到位置时是否以 Float.MIN_VALUE 占位
     * @return
     */
    private static   List<PointF>   positionLabels(float[] viewBox, List<PointF> pps, boolean ignoreOverlap) {
        // The layout works in a square whose side is the shorter screen side, so spacing is judged
        // in pixels rather than SVG units. matrix maps SVG points into that square and is inverted
        // at the end.
        float wf = Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
        float hf = wf;
        Matrix matrix = new Matrix();
        MatrixUtils.fitCenter(matrix, viewBox, wf, hf);
        // The fitted scale, read before the count-based scaling, turns the base sizes 40 for text
        // and 24 for dots into screen pixels.
        float scale = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);

        // 按点数量放大或缩小
        float approximateScreenScale = GameConstants.INSTANCE.getSvgScale(pps.size());
        // The extra factor comes from the number of points and scales about the centre of the
        // square.
        matrix.postScale(approximateScreenScale,approximateScreenScale, wf/ 2, hf / 2);

        float toScreenTextSize;
        final float toScreenDotSize;
        // Both sizes shrink by a factor of 0.75 for each step of getSizeScale. With a step of 2
        // and both scales at 1, text is 0.5625 * 40 = 22.5 px and a dot is 0.5625 * 24 = 13.5 px.
        toScreenTextSize = (float) (Math.pow(0.75, GameConstants.INSTANCE.getSizeScale(pps.size())) * 40.0) * scale ;
        toScreenTextSize = toScreenTextSize * approximateScreenScale;

        toScreenDotSize = (float) (Math.pow(0.75, GameConstants.INSTANCE.getSizeScale(pps.size())) * 24.0) * scale * approximateScreenScale;
        //转换到指定范围
        float[] pointFArray = new float[pps.size() * 2];
        // The points are packed into one array so a single mapPoints call moves them all to screen
        // space.
        for (int i = 0; i < pps.size(); i++) {
            pointFArray[2 * i] = pps.get(i).x;
            pointFArray[2 * i + 1] = pps.get(i).y;

        }
        matrix.mapPoints(pointFArray);
        List<PointF> pointS  = new ArrayList<>();
        for (int i = 0; i < pps.size(); i++) {
            PointF pointF = new PointF();
            pointF.x = pointFArray[i * 2];
            pointF.y  = pointFArray[i * 2 + 1];
            pointS.add(pointF);
        }
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(toScreenTextSize);
        RectF r = new RectF();
        RectF r2 = new RectF();
        Rect bounds = new Rect();
        List<PointF> pointFOS = new ArrayList<>();
        // isRule carries the result of the latest candidate test and decides whether the next
        // fallback side is tried.
        boolean isRule = true;
//----------------------------计算每个字符的 区域 start----------------------------

        for (int i = 0; i < pointS.size(); i++) {
            // r is the dot's box on screen; every candidate label box is placed around it with a
            // gap of heightOffset.
            r.set(pointS.get(i).x - toScreenDotSize / 2
                    , pointS.get(i).y - toScreenDotSize / 2
                    , pointS.get(i).x + toScreenDotSize / 2
                    , pointS.get(i).y + toScreenDotSize / 2);
            String text = String.valueOf((i + 1));
            paint.getTextBounds(text, 0, text.length(), bounds);
            float x;
            float yy;
            float heightOffset = 3;
            {
                //右侧，自上而下
                x = r.right + heightOffset + bounds.width() / 2f;
                // Right side, moving down one pixel at a time. For a 24 px dot at (100, 100) and a
                // 10x14 label, r is (88, 88, 112, 112), x is 112 + 3 + 5 = 120, and yy runs from
                // 71 up to 115, at most 45 rows.
                yy = (int) r.top - bounds.height() - 3;
                while (yy <= r.bottom + heightOffset) {
                    r2.set(
                            x - bounds.width() / 2f
                            , yy
                            , x + bounds.width() / 2f
                            , yy + bounds.height());
                    isRule = isPointFree(pointS, r2, i, toScreenDotSize, heightOffset);
                    if (isRule) {
                        isRule = isLabelSpaceFree(pointFOS,r2,paint,0);
                    }
                    if (isRule) {
                        // A label is stored as its horizontal centre and bottom edge, which is the
                        // form isLabelSpaceFree reads back.
                        pointFOS.add(new PointF(x, yy + bounds.height()));
                        break;
                    }
                    yy += 1;
                }
            }
            if (!isRule){
                //下方，自右向左
                yy = r.bottom + heightOffset;
                // Below the dot, moving left one pixel at a time, from past its right edge to past
                // its left edge.
                x = (int) r.right + bounds.width() / 2 + 3;
                isRule = true;
                while (x >= r.left - bounds.width() / 2f - heightOffset) {
                    r2.set(
                            x - bounds.width() / 2f
                            , yy
                            , x + bounds.width() / 2f
                            , yy + bounds.height());
                    isRule = isPointFree(pointS, r2, i, toScreenDotSize, heightOffset);
                    if (isRule) {
                        isRule = isLabelSpaceFree(pointFOS,r2,paint,0);
                    }
                    if (isRule) {
                        pointFOS.add(new PointF(x, yy + bounds.height()));
                        break;
                    }
                    x -= 1;
                }
                if (!isRule){
                    //左侧，自下而上
                    x = r.left - heightOffset - bounds.width() / 2f;
                    // Left side, moving up one pixel at a time, from just below the dot to one
                    // label height above it.
                    yy = (int) r.bottom + 3;
                    isRule = true;
                    while (yy >= r.top - heightOffset - bounds.height()) {
                        r2.set(
                                x - bounds.width() / 2f
                                , yy
                                , x + bounds.width() / 2f
                                , yy + bounds.height());
                        isRule = isPointFree(pointS, r2, i, toScreenDotSize, heightOffset);
                        if (isRule) {
                            isRule = isLabelSpaceFree(pointFOS,r2,paint,0);
                        }
                        if (isRule) {
                            pointFOS.add(new PointF(x, yy + bounds.height()));
                            break;
                        }
                        yy -= 1;
                    }
                    if (isRule){
                        continue;
                    }
                    //上方，自左向右
                    yy = r.top - heightOffset - bounds.height();
                    // Above the dot, moving right one pixel at a time; this is the last side
                    // tried.
                    x = (int) r.left - bounds.width() / 2 - 3;
                    isRule = true;
                    while (x <= r.right + bounds.width() / 2f + heightOffset) {
                        r2.set(
                                x - bounds.width() / 2f
                                , yy
                                , x + bounds.width() / 2f
                                , yy + bounds.height());
                        isRule = isPointFree(pointS, r2, i, toScreenDotSize, heightOffset);
                        if (isRule) {
                            isRule = isLabelSpaceFree(pointFOS,r2,paint,0);
                        }
                        if (isRule) {
                            pointFOS.add(new PointF(x, yy + bounds.height()));
                            break;
                        }
                        x += 1;
                    }
                    if (isRule){
                        continue;
                    }
                    // With ignoreOverlap, a Float.MIN_VALUE pair keeps one entry per point.
                    // Otherwise nothing is added, and the list ends up shorter than the input.
                    if (ignoreOverlap){
                        pointFOS.add(new PointF(   Float.MIN_VALUE,  Float.MIN_VALUE));
                    }else {
                        LogUtils.logError("getDotTextPosition  NO  isRule ",pps.size(),i);
                    }
                    // Reset so that the next point's search starts from a passing state.
                    isRule = true;
                }
            }
        }
//----------------------------计算每个字符的 区域 end----------------------------





        //转换转换到原始范围
        pointFArray = new float[ pointFOS.size() * 2];
        // The inverse of matrix below maps screen label positions back to SVG coordinates.
        for (int i = 0; i < pointFOS.size(); i++) {
            pointFArray[2 * i] = pointFOS.get(i).x;
            pointFArray[2 * i + 1] = pointFOS.get(i).y;

        }
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapPoints(pointFArray);
        List<PointF> labelPoints = new ArrayList<>();

        for (int i = 0; i < pointFOS.size(); i++) {
            // Placeholders are added again as Float.MIN_VALUE rather than their inverse-mapped
            // values, so they keep their marker value through the mapping.
            if (pointFOS.get(i).x == Float.MIN_VALUE && pointFOS.get(i).y==  Float.MIN_VALUE&&ignoreOverlap){
                labelPoints.add(new PointF(   Float.MIN_VALUE,  Float.MIN_VALUE));
            }else {
                labelPoints.add(new PointF(pointFArray[2 * i], pointFArray[2 * i + 1]));
            }
        }
        return labelPoints;

    }

    /**
     * 获取布局过的标签列表
     * @param viewBox
     * @param manyPath
     * @return
     */
    public static List layoutLabels(float[] viewBox, List<PathShape> manyPath, boolean ignoreOverlap) {


        // The vertices of all eligible shapes go into one flat list, so labels are numbered 1, 2,
        // 3 ... across shapes in list order and then in vertex order.
        List<Float> allPointFS = new ArrayList<>();
        for (PathShape contour : manyPath) {
            // Shapes with at most one point, that is two coordinates, are skipped.
            if (contour.getPoints().length <= 2){
                continue;
            }
            // Shapes named xc, the name createCircle sets, are skipped.
            if ("xc".equals(contour.getName())){
                continue;
            }

            // Shapes whose style colour equals either of the two GameConstants colours are
            // skipped.
            if (contour.getStyle().getColor() == GameConstants.INSTANCE.getUN_POINT_NORMAL_COLOR()
                    || contour.getStyle().getColor() == GameConstants.INSTANCE.getUN_POINT_NORMAL_COLOR_2()){
                continue;
            }
            float[] data = contour.getPoints().clone();
            for (float c : data) {
                allPointFS.add(c);
            }
        }
        List<PointF> startPointFS = new ArrayList<>();
        for (int i = 0; i < allPointFS.size(); i += 2) {
            startPointFS.add(new PointF(allPointFS.get(i), allPointFS.get(i + 1)));
        }

        List<PointF> pointS = positionLabels(viewBox,startPointFS,ignoreOverlap);
        // Without ignoreOverlap, a point that got no label makes the two lists differ in size, and
        // the whole result becomes null.
        if (pointS.size() != startPointFS.size() && ! ignoreOverlap){
            LogUtils.logError("getDotTextPointF : textPointF and pointFS size diff",pointS.size(),startPointFS.size());
            pointS = null;
        }
        return  pointS;
    }

    /**
     *
     * @param string
     * @return {width, height}
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static float[] readSvgSize(String string) throws IOException, XmlPullParserException{
        // Opens the file at the given path and returns the size of the first svg element that has
        // one, or null. try-with-resources closes the stream on every exit, including the early
        // return.
        try (InputStream inputStream = new FileInputStream(new File(string))) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream ,"utf-8");
            int evtType = parser.getEventType();
            while( evtType != XmlPullParser.END_DOCUMENT ){
                switch( evtType ){
                    case XmlPullParser.START_TAG:
                        if ("svg".equals(parser.getName().toLowerCase())) {
                            float[] size = parseViewBoxSize(parser);
                            if (size != null) {
                                return size;
                            }
                        }
                        break;
                }
                evtType = parser.next();
            }
        }
        return null;
    }
}
