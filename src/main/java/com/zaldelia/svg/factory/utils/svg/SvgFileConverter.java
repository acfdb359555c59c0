/*
 * Converts SVG files into an annotated SVG copy or into JSON shape lists, and reads those JSON
 * lists back into shape objects. All methods are static and the class has no fields, so no state
 * is shared between calls. convertIosSvgFile streams one SVG into another and tags each accepted
 * shape with an interior point. The export methods parse shapes with SvgParser2 and write a name,
 * a version, a box size and one entry per shape. Each version-2 entry holds its type in "st", its
 * paint in "cr" (built by paintToJson) and its geometry in "ps", and parseShapesV2 with its
 * per-type helpers reads exactly these keys, so writer and reader must change together. The
 * readers map every coordinate through a caller-supplied Matrix, and exportDotSvgJson runs its own
 * output back through the reader with an identity matrix to place labels.
 */
package com.zaldelia.svg.factory.utils.svg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Xml;

import app.graphics.CurveData;
import app.graphics.RadialData;
import app.graphics.ShaderStyle;

import app.svg.parser.SvgParser2;

import app.svg.shape.CircleShape;
import app.svg.shape.CurveShape;
import app.svg.shape.LineShape;
import app.svg.shape.PathSegment;
import app.svg.shape.PathShape;
import app.svg.shape.PolygonShape;
import app.svg.shape.PolylineShape;
import app.svg.shape.ReversedCurveShape;
import app.svg.shape.SvgPathShape;

import app.util.FileUtils;
import app.util.GeometryUtil;
import app.util.LogUtils;
import app.util.MatrixUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The class is abstract and has only static members, so it is used through the class name and is
 * never instantiated.
 */
public abstract class SvgFileConverter {
    /**
     * Rewrites the SVG at svgPath into outPath, writing each accepted shape's interior point as ewt* attributes.
     * Returns false if any shape was rejected or its interior point was already covered by an earlier shape.
     */
    public static boolean convertIosSvgFile(int version, String svgPath, String outPath) {
        // These are declared before the try so that the finally block can close both streams and
        // recycle the bitmap on every exit, including after an exception.
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = new FileInputStream(new File(svgPath));
            File file = new File(outPath);
            fileOutputStream = new FileOutputStream(file);
            // The serializer writes a UTF-8 document that is declared standalone, and every tag
            // written below goes straight to fileOutputStream.
            XmlSerializer newSerializer = Xml.newSerializer();
            newSerializer.setOutput(fileOutputStream, "UTF-8");
            newSerializer.startDocument("UTF-8", Boolean.TRUE);
            XmlPullParser newPullParser = Xml.newPullParser();
            newPullParser.setInput(inputStream, "utf-8");
            // The loop compares against the XmlPullParser event constants: 1 is END_DOCUMENT, 2 is
            // START_TAG, 3 is END_TAG and 4 is TEXT.
            int eventType = newPullParser.getEventType();
            // Gradients are keyed by their id attribute. acceptedShapes grows in document order,
            // and containsPoint tests each new interior point against every shape in it.
            Hashtable gradients = new Hashtable();
            ArrayList acceptedShapes = new ArrayList();
            // The matrix is never changed, so polygon points are used exactly as written in the
            // points attribute, with no transform applied.
            Matrix matrix = new Matrix();
            // This flag only ever moves from true to false, so a single rejected shape makes the
            // whole call return false even though the output file is still written.
            boolean allAccepted = true;
            // bitmap and canvas stay null until an svg element with a viewBox size is read, so any
            // shape before it calls getInteriorPoint with null arguments. cssClasses stays null
            // until a style element is read in mode 1.
            bitmap = null;
            Map cssClasses = null;
            Canvas canvas = null;
            while (eventType != 1) {
                if (eventType == 2) {
                    if ("polyline".equals(newPullParser.getName().toLowerCase()) || "line".equals(newPullParser.getName().toLowerCase())) {
                        // next() here consumes the event after the start tag, and the loop's own
                        // next() consumes one more, so for an element with no content, such as a
                        // self-closing line, neither its start tag nor its end tag is written.
                        newPullParser.next();
                    } else if (version == 1 && ("path".equals(newPullParser.getName().toLowerCase()) || "circle".equals(newPullParser.getName().toLowerCase()) || "ellipse".equals(newPullParser.getName().toLowerCase()) || "rect".equals(newPullParser.getName().toLowerCase()))) {
                        // In mode 1, path, circle, ellipse and rect elements are dropped in the
                        // same way and also count as rejected. As a result, the path, circle,
                        // ellipse and rect branches further down run only when version is not 1.
                        newPullParser.next();
                        allAccepted = false;
                    } else {
                        // In mode 1, gradient elements are not copied. They are only collected
                        // into the gradients table below for resolveDefaultPaint.
                        if (version != 1 || (!"linearGradient".equalsIgnoreCase(newPullParser.getName()) && !"radialGradient".equalsIgnoreCase(newPullParser.getName()))) {
                            // Each written start tag is preceded by a newline, and each end tag is
                            // followed by one, so every element lands on its own line in the
                            // output.
                            newSerializer.text("\n");
                            newSerializer.startTag(null, newPullParser.getName());
                        }
                        if ("style".equals(newPullParser.getName().toLowerCase())) {
                            // Attributes are copied before next() is called, because a pull parser
                            // exposes attributes only while it is positioned on the start tag.
                            copyPassThroughAttributes(newSerializer, newPullParser);
                            // A TEXT event right after the style start tag holds the CSS. The text
                            // is copied unchanged, and the loop's next() then reaches the style
                            // end tag, which is written normally.
                            if (newPullParser.next() == 4) {
                                String text = newPullParser.getText();
                                newSerializer.text(text);
                                // Only mode 1 needs the CSS classes, because only mode 1 resolves
                                // polygon paint. Empty CSS gives an empty table rather than null,
                                // and a later style element replaces the earlier table.
                                if (version == 1) {
                                    if (!TextUtils.isEmpty(text)) {
                                        cssClasses = SvgParser2.parseCssClasses(text);
                                    } else {
                                        cssClasses = new Hashtable();
                                    }
                                }
                            }
                        } else if ("polygon".equals(newPullParser.getName().toLowerCase())) {
                            // When parsePoints returns null, nothing more happens for this
                            // polygon. Its start tag has already been written, so it stays in the
                            // output with no attributes.
                            float[] points = SvgParser2.parsePoints(matrix, newPullParser.getAttributeValue(null, "points"));
                            if (points != null) {
                                if (version == 1) {
                                    // Mode 1 accepts a polygon only when its resolved paint is
                                    // missing or of kind 0, the single-color kind that parsePaint
                                    // and paintToJson handle with one color, and when it has at
                                    // most 12 points. For example, 12 vertices (24 floats) pass,
                                    // while 13 vertices (26 floats) are rejected.
                                    ShaderStyle style = SvgParser2.resolveDefaultPaint(cssClasses, gradients, newPullParser);
                                    if ((style == null || style.getPaintKind() == 0) && !hasMinPoints(12, points)) {
                                        PolygonShape polygonShape = SvgParser2.createPolygon(0, null, points);
                                        float[] interiorPoint = SvgParser2.getInteriorPoint(canvas, bitmap, polygonShape);
                                        // A shape is rejected when no interior point is found, or
                                        // when that point already lies inside an earlier accepted
                                        // shape. Where two shapes overlap, the first one in
                                        // document order therefore wins.
                                        if (interiorPoint == null || containsPoint(acceptedShapes, interiorPoint[0], interiorPoint[1])) {
                                            allAccepted = false;
                                        } else {
                                            // The shape is added before its attributes are written
                                            // so that later shapes are tested against it.
                                            // Attributes must be written here, before any text or
                                            // child tag, because XmlSerializer attaches attributes
                                            // only to the start tag that is still open.
                                            acceptedShapes.add(polygonShape);
                                            copyPassThroughAttributes(newSerializer, newPullParser);
                                            writeEwtAttributes(newSerializer, interiorPoint);
                                        }
                                    } else {
                                        allAccepted = false;
                                    }
                                } else {
                                    // Outside mode 1, the same interior-point and overlap test
                                    // applies, but with no paint check and no limit on the number
                                    // of points.
                                    PolygonShape polygonShape = SvgParser2.createPolygon(0, null, points);
                                    float[] interiorPoint = SvgParser2.getInteriorPoint(canvas, bitmap, polygonShape);
                                    if (interiorPoint == null || containsPoint(acceptedShapes, interiorPoint[0], interiorPoint[1])) {
                                        allAccepted = false;
                                    } else {
                                        acceptedShapes.add(polygonShape);
                                        copyPassThroughAttributes(newSerializer, newPullParser);
                                        writeEwtAttributes(newSerializer, interiorPoint);
                                    }
                                }
                            }
                        } else if ("path".equalsIgnoreCase(newPullParser.getName().toLowerCase())) {
                            String d = newPullParser.getAttributeValue(null, "d");
                            // A path with a missing or empty d attribute is not tested, does not
                            // change allAccepted, and keeps its already written start tag with no
                            // attributes.
                            if (!TextUtils.isEmpty(d)) {
                                SvgPathShape svgPathShape = SvgParser2.createPath(0, null, SvgParser2.parsePathData(d));
                                float[] interiorPoint = SvgParser2.getInteriorPoint(canvas, bitmap, svgPathShape);
                                if (interiorPoint == null || containsPoint(acceptedShapes, interiorPoint[0], interiorPoint[1])) {
                                    allAccepted = false;
                                } else {
                                    acceptedShapes.add(svgPathShape);
                                    copyPassThroughAttributes(newSerializer, newPullParser);
                                    writeEwtAttributes(newSerializer, interiorPoint);
                                }
                            }
                        } else if ("circle".equals(newPullParser.getName().toLowerCase())) {
                            String cx = newPullParser.getAttributeValue(null, "cx");
                            String cy = newPullParser.getAttributeValue(null, "cy");
                            String r = newPullParser.getAttributeValue(null, "r");
                            // All three of cx, cy and r must be present. Unlike ellipse and rect,
                            // the circle's transform attribute is not read, so its interior point
                            // is taken in untransformed coordinates.
                            if (!TextUtils.isEmpty(cx) && !TextUtils.isEmpty(cy) && !TextUtils.isEmpty(r)) {
                                CircleShape circleShape = SvgParser2.createCircle(0, cx, cy, r, null);
                                float[] interiorPoint = SvgParser2.getInteriorPoint(canvas, bitmap, circleShape);
                                if (interiorPoint == null || containsPoint(acceptedShapes, interiorPoint[0], interiorPoint[1])) {
                                    allAccepted = false;
                                } else {
                                    acceptedShapes.add(circleShape);
                                    copyPassThroughAttributes(newSerializer, newPullParser);
                                    writeEwtAttributes(newSerializer, interiorPoint);
                                }
                            }
                        } else if ("ellipse".equalsIgnoreCase(newPullParser.getName().toLowerCase())) {
                            String cx = newPullParser.getAttributeValue(null, "cx");
                            String cy = newPullParser.getAttributeValue(null, "cy");
                            String rx = newPullParser.getAttributeValue(null, "rx");
                            String ry = newPullParser.getAttributeValue(null, "ry");
                            if (!TextUtils.isEmpty(cx) && !TextUtils.isEmpty(cy) && !TextUtils.isEmpty(rx) && !TextUtils.isEmpty(ry)) {
                                CurveShape ellipse = SvgParser2.createEllipse(0, cx, cy, rx, ry, null);
                                PathShape pathShape = ellipse;
                                String transform = newPullParser.getAttributeValue(null, "transform");
                                // With a transform, the ellipse is converted to a Bezier path
                                // under the parsed transform. That path, rather than the plain
                                // ellipse, is what gets tested and stored in acceptedShapes.
                                if (transform != null) {
                                    pathShape = SvgParser2.createPath(0, null, SvgParser2.ellipseToBezier(SvgParser2.parseTransform(transform), ellipse));
                                }
                                float[] interiorPoint = SvgParser2.getInteriorPoint(canvas, bitmap, pathShape);
                                if (interiorPoint == null || containsPoint(acceptedShapes, interiorPoint[0], interiorPoint[1])) {
                                    allAccepted = false;
                                } else {
                                    acceptedShapes.add(pathShape);
                                    copyPassThroughAttributes(newSerializer, newPullParser);
                                    writeEwtAttributes(newSerializer, interiorPoint);
                                }
                            }
                        } else if ("rect".equalsIgnoreCase(newPullParser.getName().toLowerCase())) {
                            String x = newPullParser.getAttributeValue(null, "x");
                            String y = newPullParser.getAttributeValue(null, "y");
                            String width = newPullParser.getAttributeValue(null, "width");
                            String height = newPullParser.getAttributeValue(null, "height");
                            // Width and height are required, while a missing x or y defaults to 0.
                            // Float.valueOf throws NumberFormatException on text that is not a
                            // number. That exception is not among the catch clauses, so it leaves
                            // the method after the finally block runs.
                            if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                                if (TextUtils.isEmpty(x)) {
                                    x = "0";
                                }
                                if (TextUtils.isEmpty(y)) {
                                    y = "0";
                                }
                                float left = Float.valueOf(x).floatValue();
                                float top = Float.valueOf(y).floatValue();
                                float rectWidth = Float.valueOf(width).floatValue();
                                float rectHeight = Float.valueOf(height).floatValue();
                                // The corners run from the top-left corner clockwise in screen
                                // coordinates. For example, x=10, y=20, width=30 and height=40
                                // give [10,20, 40,20, 40,60, 10,60].
                                float[] corners = {left, top, rectWidth + left, top, rectWidth + left, top + rectHeight, left, top + rectHeight};
                                String transform = newPullParser.getAttributeValue(null, "transform");
                                if (!TextUtils.isEmpty(transform)) {
                                    // The transform maps the corner array in place, so both the
                                    // overlap test and the interior point use transformed
                                    // coordinates.
                                    SvgParser2.parseTransform(transform).mapPoints(corners);
                                }
                                PolygonShape polygonShape = SvgParser2.createPolygon(0, null, corners);
                                float[] interiorPoint = SvgParser2.getInteriorPoint(canvas, bitmap, polygonShape);
                                if (interiorPoint == null || containsPoint(acceptedShapes, interiorPoint[0], interiorPoint[1])) {
                                    allAccepted = false;
                                } else {
                                    acceptedShapes.add(polygonShape);
                                    copyPassThroughAttributes(newSerializer, newPullParser);
                                    writeEwtAttributes(newSerializer, interiorPoint);
                                }
                            }
                        } else if ("linearGradient".equalsIgnoreCase(newPullParser.getName().toLowerCase())) {
                            if (version == 1) {
                                String id = newPullParser.getAttributeValue(null, "id");
                                if (!TextUtils.isEmpty(id)) {
                                    // Gradients are stored by id for resolveDefaultPaint. Those without an
                                    // id are ignored, and only gradients defined before a polygon
                                    // are visible to it.
                                    gradients.put(id, SvgParser2.parseLinearGradient(newPullParser, new Matrix()));
                                }
                            } else {
                                // Outside mode 1, a linear gradient is copied as an ordinary
                                // element, with its start tag and its attributes.
                                copyPassThroughAttributes(newSerializer, newPullParser);
                            }
                        } else if ("radialGradient".equalsIgnoreCase(newPullParser.getName().toLowerCase())) {
                            if (version == 1) {
                                String id = newPullParser.getAttributeValue(null, "id");
                                if (!TextUtils.isEmpty(id)) {
                                    gradients.put(id, SvgParser2.parseRadialGradient(newPullParser, new Matrix()));
                                }
                            } else {
                                // Outside mode 1, a radial gradient is copied in the same way as a
                                // linear one.
                                copyPassThroughAttributes(newSerializer, newPullParser);
                            }
                        } else if ("svg".equals(newPullParser.getName().toLowerCase())) {
                            // The namespace attributes are written first, and
                            // copyPassThroughAttributes skips xmlns and xlink, so the source
                            // values are not written a second time.
                            newSerializer.attribute(null, "xmlns", "http://www.w3.org/2000/svg");
                            newSerializer.attribute(null, "xlink", "http://www.w3.org/1999/xlink");
                            copyPassThroughAttributes(newSerializer, newPullParser);
                            float[] viewBoxSize = SvgParser2.parseViewBoxSize(newPullParser);
                            if (viewBoxSize != null) {
                                // The bitmap size truncates the viewBox size to whole pixels, so
                                // 300.7 by 200.2 gives 300 by 200. A later svg element with a
                                // viewBox replaces both bitmap and canvas.
                                bitmap = Bitmap.createBitmap((int) viewBoxSize[0], (int) viewBoxSize[1], Bitmap.Config.RGB_565);
                                canvas = new Canvas(bitmap);
                            }
                        } else {
                            copyPassThroughAttributes(newSerializer, newPullParser);
                        }
                    }
                } else if (eventType == 3) {
                    // Every END_TAG is echoed, including end tags whose start tags were skipped
                    // above, and it is followed by a newline.
                    newSerializer.endTag(null, newPullParser.getName());
                    newSerializer.text("\n");
                }
                eventType = newPullParser.next();
            }
            // On normal completion, endDocument closes any tags still open, and the serializer is
            // flushed before the stream so buffered text reaches the file. The finally block
            // closes both streams again, and closing an already closed file stream has no effect.
            inputStream.close();
            newSerializer.endDocument();
            newSerializer.flush();
            fileOutputStream.flush();
            fileOutputStream.close();
            // Recycling frees the bitmap's pixel memory now. The finally block checks isRecycled,
            // so the bitmap is not recycled twice.
            if (!(bitmap == null || bitmap.isRecycled())) {
                bitmap.recycle();
            }
            return allAccepted;
        } catch (XmlPullParserException e) {
            // These failures are logged with the source path, and the method then falls through to
            // return false. Runtime exceptions are not caught here and reach the caller after the
            // finally block runs.
            LogUtils.logError("XmlPullParserException createIosSvgToFile", svgPath, e.getMessage(), e.toString());
        } catch (FileNotFoundException e2) {
            LogUtils.logError("FileNotFoundException createIosSvgToFile", svgPath, e2.getMessage(), e2.toString());
        } catch (IOException e3) {
            LogUtils.logError("IOException createIosSvgToFile", svgPath, e3.getMessage(), e3.toString());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return false;
    }

    /**
     * Version 1 writes the index-style JSON, which ignores errorLogList. Version 2 writes object
     * entries with "tc" anchors. Any other version writes nothing and returns false.
     */
    public static boolean saveSvgByVersion(int version, String svgPath, String jsonPath, List errorLogList) {
        if (version == 1) {
            return exportSvgIndexJson(version, svgPath, jsonPath);
        }
        if (version == 2) {
            return exportSvgJsonWithTc(version, svgPath, jsonPath, errorLogList);
        }
        return false;
    }

    /**
     * errorLogList must be non-null. If it is non-empty after parsing, including when the caller passes it
     * non-empty, nothing is written and false is returned.
     */
    public static boolean exportSvgJson(int version, String svgPath, String jsonPath, List errorLogList) {
        InputStream inputStream = null;
        try {
            float[] readSvgSize = SvgParser2.readSvgSize(svgPath);
            // A missing box size is thrown as a NullPointerException on purpose, so that the catch
            // below logs it and returns false before any file is written.
            if (readSvgSize == null) {
                throw new NullPointerException("boxSize is null!!");
            }
            inputStream = new FileInputStream(new File(svgPath));
            List<PathShape> parseShapesSimple = SvgParser2.parseShapesSimple(inputStream, Float.MIN_VALUE, Float.MIN_VALUE, errorLogList);
            if (errorLogList.size() > 0) {
                return false;
            }
            JSONObject json = new JSONObject();
            JSONArray shapesJson = new JSONArray();
            // The name comes from jsonPath, not svgPath, and replace removes every ".svg" in it.
            // For example, a path ending in cat.svg gives "cat", while cat.json stays "cat.json".
            json.accumulate("name", new File(jsonPath).getName().replace(".svg", ""));
            json.accumulate("version", Integer.valueOf(version));
            // boxSize is stored as text such as "[100.0, 200.0]" rather than as a JSON array.
            // parseSizeOrDefault can parse that text back into two floats.
            json.accumulate("boxSize", Arrays.toString(readSvgSize));
            for (PathShape pathShape : parseShapesSimple) {
                JSONObject shapeJson = new JSONObject();
                shapeJson.accumulate("cr", paintToJson(pathShape.getStyle()));
                shapeJson.accumulate("st", pathShape.getName());
                // Geometry values are written as Arrays.toString text, and parseShapesV2 reads
                // "ps" with getString and parses it again with new JSONArray. A shape whose name
                // matches none of these branches gets no "ps" key.
                if ("xpg".equals(pathShape.getName())) {
                    shapeJson.accumulate("ps", Arrays.toString(pathShape.getPoints()));
                } else if ("xp".equals(pathShape.getName())) {
                    // Each path segment becomes one object whose only key is its command. For
                    // example, an L segment with points (1,2) and (3,4) becomes {"L":"[1.0, 2.0,
                    // 3.0, 4.0]"}, the layout that parsePathShape reads.
                    JSONArray segmentsJson = new JSONArray();
                    for (PathSegment pathSegment : (List<PathSegment>) ((SvgPathShape) pathShape).getSegments()) {
                        JSONObject segmentJson = new JSONObject();
                        // The array holds two floats per point, with x at index 2i and y at index
                        // 2i+1.
                        float[] points = new float[pathSegment.points.size() << 1];
                        Iterator it = pathSegment.points.iterator();
                        int i = 0;
                        while (it.hasNext()) {
                            PointF pointF = (PointF) it.next();
                            points[i << 1] = pointF.x;
                            points[(i << 1) + 1] = pointF.y;
                            i++;
                        }
                        segmentJson.accumulate(pathSegment.command, Arrays.toString(points));
                        segmentsJson.put(segmentJson);
                    }
                    shapeJson.accumulate("ps", segmentsJson);
                } else if ("xc".equals(pathShape.getName())) {
                    shapeJson.accumulate("ps", Arrays.toString(pathShape.getPoints()));
                } else if ("xe".equals(pathShape.getName())) {
                    shapeJson.accumulate("ps", Arrays.toString(pathShape.getPoints()));
                } else if ("xr".equals(pathShape.getName())) {
                    shapeJson.accumulate("ps", Arrays.toString(pathShape.getPoints()));
                }
                shapesJson.put(shapeJson);
            }
            json.put("svg", shapesJson);
            // The method returns whatever writeText reports. Any exception thrown while building
            // the JSON is logged and gives false instead.
            return FileUtils.writeText(true, jsonPath, json.toString());
        } catch (Exception e) {
            LogUtils.logError("createAndroidSvgToFile_B", e.getMessage());
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * The points hold [x, y, width, height]. For a matrix that scales by 2 and then translates by
     * (5,0), the values [1,2,3,4] give a top-left of (7,4) and a size of 6 by 8. The size uses
     * only the scale entries, so translation never changes it.
     */
    private static ReversedCurveShape parseRectShape(Matrix matrix, int commandIndex, JSONObject paintJson, JSONArray pointsJson, JSONArray anchorJson) throws JSONException {
        ReversedCurveShape reversedCurveShape = new ReversedCurveShape();
        reversedCurveShape.setName("xr");
        reversedCurveShape.setCommandIndex(commandIndex);
        reversedCurveShape.setStyle(parsePaint(matrix, paintJson));
        float[] values = new float[pointsJson.length()];
        for (int i = 0; i < pointsJson.length(); i++) {
            values[i] = (float) pointsJson.getDouble(i);
        }
        float[] topLeft = new float[2];
        matrix.mapPoints(topLeft, new float[]{values[0], values[1]});
        float scaleX = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
        float scaleY = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_Y);
        reversedCurveShape.setReversedEndpoints(topLeft[0], topLeft[1], values[2] * scaleX, values[3] * scaleY);
        // The anchor is applied after the geometry is set, and it is mapped through the same
        // matrix.
        applyShapeDots(reversedCurveShape, matrix, anchorJson);
        return reversedCurveShape;
    }

    /**
     * Points are a flat list [x0,y0,x1,y1,...], mapped in place and then handed to all four
     * setters as the same mapped array.
     */
    private static PolygonShape parsePolygonShape(Matrix matrix, int commandIndex, JSONObject paintJson, JSONArray pointsJson, JSONArray anchorJson) throws JSONException {
        PolygonShape polygonShape = new PolygonShape();
        polygonShape.setName("xpg");
        polygonShape.setCommandIndex(commandIndex);
        polygonShape.setStyle(parsePaint(matrix, paintJson));
        float[] points = new float[pointsJson.length()];
        for (int i = 0; i < pointsJson.length(); i++) {
            points[i] = (float) pointsJson.getDouble(i);
        }
        matrix.mapPoints(points);
        polygonShape.setPointsArray(points);
        polygonShape.setClosedPath(points);
        polygonShape.setEdgePointsArray(points);
        polygonShape.setEdgesList(points);
        applyShapeDots(polygonShape, matrix, anchorJson);
        return polygonShape;
    }

    /**
     * Version 1 reads the index format written by exportSvgIndexJson. Version 2 reads the object
     * format written by exportSvgJson, exportSvgJsonWithTc and exportDotSvgJson. Any other version
     * returns null. Map keys are the shape indices 0, 1, 2 and so on, in file order.
     */
    public static Map parseShapesByVersion(int version, String svgJson, Matrix matrix) {
        if (version == 1) {
            return parseLegacyShapes(svgJson, matrix);
        }
        if (version == 2) {
            return parseShapesV2(svgJson, matrix);
        }
        return null;
    }

    /** Writes the first three values (interior x, y and the third value) as ewtx, ewty and ewtw attributes. */
    private static void writeEwtAttributes(XmlSerializer xmlSerializer, float[] interiorPoint) throws IOException {
        // interiorPoint must hold at least three values. String.valueOf writes floats as text such
        // as "12.5".
        xmlSerializer.attribute(null, "ewtx", String.valueOf(interiorPoint[0]));
        xmlSerializer.attribute(null, "ewty", String.valueOf(interiorPoint[1]));
        xmlSerializer.attribute(null, "ewtw", String.valueOf(interiorPoint[2]));
    }

    private static boolean exportSvgIndexJson(int version, String svgPath, String jsonPath) {
        boolean written = false;
        InputStream inputStream = null;
        try {
            // Unlike the other exporters, this one does not null-check the size. A null size is
            // written by Arrays.toString as the text "null".
            float[] readSvgSize = SvgParser2.readSvgSize(svgPath);
            inputStream = new FileInputStream(new File(svgPath));
            List<PathShape> parseFillColors = SvgParser2.parseFillColors(inputStream, Float.MIN_VALUE, Float.MIN_VALUE);
            JSONObject json = new JSONObject();
            JSONArray shapesJson = new JSONArray();
            json.accumulate("name", new File(jsonPath).getName().replace(".svg", ""));
            json.accumulate("version", Integer.valueOf(version));
            json.accumulate("boxSize", Arrays.toString(readSvgSize));
            for (PathShape pathShape : parseFillColors) {
                // Each entry is [count, "points"], converted to text. For example, a shape with
                // count 5 gives [5,"[0.0, 0.0, 10.0, 0.0, 10.0, 10.0]"].
                JSONArray entryJson = new JSONArray();
                entryJson.put(pathShape.getCount());
                entryJson.put(Arrays.toString(pathShape.getPoints()));
                shapesJson.put(entryJson.toString());
            }
            // The whole array is stored as one string of strings. parseLegacyShapes undoes both
            // layers, first the outer array and then each entry.
            json.accumulate("svg", shapesJson.toString());
            // written becomes true only when writeText succeeds. Any exception before that point
            // leaves it false.
            written = FileUtils.writeText(true, jsonPath, json.toString());
        } catch (Exception e) {
            LogUtils.logError("createAndroidSvgToFile_A", e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return written;
    }

    /**
     * A null or empty path gives null, and so does a file without an "svg" key. The stored version
     * chooses the reader. The identity matrix keeps shapes in file coordinates. A missing
     * "version" key throws JSONException to the caller.
     */
    public static Map loadSvgFromJson(String jsonPath) throws JSONException {
        if (!TextUtils.isEmpty(jsonPath)) {
            JSONObject json = new JSONObject(FileUtils.readFile(jsonPath));
            if (json.has("svg")) {
                return parseShapesByVersion(json.getInt("version"), json.getString("svg"), new Matrix());
            }
        }
        return null;
    }

    /**
     * The points hold [x1, y1, x2, y2]. Both ends are mapped through the matrix before the line is
     * set.
     */
    private static LineShape parseLineShape(Matrix matrix, int commandIndex, JSONObject paintJson, JSONArray pointsJson, JSONArray anchorJson) throws JSONException {
        LineShape lineShape = new LineShape();
        lineShape.setName("xl");
        lineShape.setCommandIndex(commandIndex);
        lineShape.setStyle(parsePaint(matrix, paintJson));
        float[] points = new float[pointsJson.length()];
        for (int i = 0; i < pointsJson.length(); i++) {
            points[i] = (float) pointsJson.getDouble(i);
        }
        matrix.mapPoints(points);
        lineShape.setLine(points[0], points[1], points[2], points[3]);
        return lineShape;
    }

    /**
     * The anchor layout is [x, y, offset], as exportSvgJsonWithTc writes it in "tc". The point is
     * mapped through the matrix, but the offset is stored unscaled. A null anchor leaves the shape
     * unchanged.
     */
    private static void applyShapeDots(PathShape pathShape, Matrix matrix, JSONArray anchorJson) throws JSONException {
        if (anchorJson != null) {
            float[] values = new float[anchorJson.length()];
            for (int i = 0; i < anchorJson.length(); i++) {
                values[i] = (float) anchorJson.getDouble(i);
            }
            float[] origin = new float[2];
            matrix.mapPoints(origin, new float[]{values[0], values[1]});
            pathShape.setOffset(values[2]);
            pathShape.setOrigin(new PointF(origin[0], origin[1]));
        }
    }

    public static boolean exportDotSvg(int version, String svgPath, String jsonPath, List errorLogList, boolean ignoreOverlap) {
        return exportDotSvgJson(version, svgPath, jsonPath, errorLogList, ignoreOverlap);
    }

    /**
     * The points hold [cx, cy, r]. The center is fully mapped, and the radius is scaled only by
     * the X scale. For example, with a scale of 2 and a translation of (5,0), the values [1,2,3]
     * give center (7,4) and radius 6.
     */
    private static CircleShape parseCircleShape(Matrix matrix, int commandIndex, JSONObject paintJson, JSONArray pointsJson, JSONArray anchorJson) throws JSONException {
        CircleShape circleShape = new CircleShape();
        circleShape.setName("xc");
        circleShape.setCommandIndex(commandIndex);
        circleShape.setStyle(parsePaint(matrix, paintJson));
        float[] values = new float[pointsJson.length()];
        for (int i = 0; i < pointsJson.length(); i++) {
            values[i] = (float) pointsJson.getDouble(i);
        }
        float[] center = {values[0], values[1]};
        matrix.mapPoints(center);
        circleShape.setCircle(center[0], center[1], values[2] * MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X));
        applyShapeDots(circleShape, matrix, anchorJson);
        return circleShape;
    }

    private static void copyPassThroughAttributes(XmlSerializer xmlSerializer, XmlPullParser xmlPullParser) throws IOException {
        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
            String attributeName = xmlPullParser.getAttributeName(i);
            // The ewt attributes are skipped so that converting a file that was already converted
            // does not write them twice next to the new ones. xmlns and xlink are skipped because
            // the svg branch writes them explicitly.
            if (!"ewtx".equals(attributeName) && !"ewty".equals(attributeName) && !"ewtw".equals(attributeName) && !"xmlns".equals(attributeName) && !"xlink".equals(attributeName)) {
                xmlSerializer.attribute(null, attributeName, xmlPullParser.getAttributeValue(null, attributeName));
            }
        }
    }

    private static ShaderStyle parsePaint(Matrix matrix, JSONObject paintJson) throws JSONException {
        // "gm" selects the paint kind, "gc" holds color strings, "gp" holds geometry and "go"
        // holds optional stops. This matches what paintToJson writes.
        int paintKind = paintJson.getInt("gm");
        JSONArray colorsJson = new JSONArray(paintJson.getString("gc"));
        int[] colors = new int[colorsJson.length()];
        for (int i = 0; i < colorsJson.length(); i++) {
            // Color.parseColor reads the #RRGGBB and #AARRGGBB text that toHexColor writes. Text
            // it cannot read throws IllegalArgumentException, which is not a JSONException, so it
            // propagates to the caller.
            colors[i] = Color.parseColor(colorsJson.getString(i));
        }
        // Kind 0 uses only the first color and reads no geometry.
        if (paintKind == 0) {
            ShaderStyle shaderStyle = new ShaderStyle();
            shaderStyle.setColor(colors[0]);
            return shaderStyle;
        }
        float[] stops = null;
        if (1 == paintKind) {
            // A linear paint's "gp" holds [startX, startY, endX, endY], mapped through the matrix.
            // The stops stay null when "go" is absent.
            JSONArray pointsJson = new JSONArray(paintJson.getString("gp"));
            float[] points = new float[pointsJson.length()];
            for (int i = 0; i < pointsJson.length(); i++) {
                points[i] = (float) pointsJson.getDouble(i);
            }
            matrix.mapPoints(points);
            if (paintJson.has("go")) {
                JSONArray stopsJson = new JSONArray(paintJson.getString("go"));
                stops = new float[stopsJson.length()];
                for (int i = 0; i < stopsJson.length(); i++) {
                    stops[i] = (float) stopsJson.getDouble(i);
                }
            }
            return new CurveData(new PointF(points[0], points[1]), new PointF(points[2], points[3]), stops, colors);
        }
        if (2 == paintKind) {
            JSONArray pointsJson = new JSONArray(paintJson.getString("gp"));
            // The last "gp" value is the radius; the values before it are points.
            int length = pointsJson.length() - 1;
            // For example, "[10, 20, 5]" gives length 2, center (10,20), radius 5 and no edge
            // point, while "[10, 20, 30, 40, 5]" also sets an edge at (30,40). The radius is not
            // scaled by the matrix.
            float[] points = new float[length];
            float radius = (float) pointsJson.getDouble(length);
            for (int i = 0; i < length; i++) {
                points[i] = (float) pointsJson.getDouble(i);
            }
            matrix.mapPoints(points);
            float[] radialStops;
            if (paintJson.has("go")) {
                JSONArray stopsJson = new JSONArray(paintJson.getString("go"));
                radialStops = new float[stopsJson.length()];
                for (int i = 0; i < stopsJson.length(); i++) {
                    radialStops[i] = (float) stopsJson.getDouble(i);
                }
            } else {
                radialStops = null;
            }
            if (length > 2) {
                return new RadialData(new PointF(points[0], points[1]), new PointF(points[2], points[3]), radius, radialStops, colors);
            }
            return new RadialData(new PointF(points[0], points[1]), null, radius, radialStops, colors);
        }
        // An unknown paint kind yields null style.
        return null;
    }

    /** Formats a color as #RRGGBB, or #AARRGGBB when it is not fully opaque. */
    private static String toHexColor(int color) throws Exception {
        // The shift is arithmetic, so the 255 mask is needed to drop sign bits. For example,
        // 0x80FF0000 gives alpha 128 and the text "#80ff0000", while 0xFF00FF80 is fully opaque
        // and gives "#00ff80". toHexString produces lowercase digits.
        int alpha = (color >> 24) & 255;
        int red = (color >> 16) & 255;
        int green = (color >> 8) & 255;
        int blue = color & 255;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("#");
        if (alpha != 255) {
            String alphaHex = Integer.toHexString(alpha);
            // Single-digit parts are padded, so 5 becomes "05" and every part adds exactly two
            // characters.
            if (alphaHex.length() != 2) {
                alphaHex = "0" + alphaHex;
            }
            stringBuilder.append(alphaHex);
        }
        String redHex = Integer.toHexString(red);
        String greenHex = Integer.toHexString(green);
        String blueHex = Integer.toHexString(blue);
        if (redHex.length() != 2) {
            redHex = "0" + redHex;
        }
        stringBuilder.append(redHex);
        if (greenHex.length() != 2) {
            greenHex = "0" + greenHex;
        }
        stringBuilder.append(greenHex);
        if (blueHex.length() != 2) {
            blueHex = "0" + blueHex;
        }
        stringBuilder.append(blueHex);
        // With two characters per part, the text is 7 characters long without alpha and 9 with it.
        if (stringBuilder.length() >= 7 && stringBuilder.length() <= 9) {
            return stringBuilder.toString();
        }
        throw new Exception("color err  255  " + color + "  " + stringBuilder.toString() + "  " + alpha + "  " + red + "  " + green + "  " + blue);
    }

    private static boolean exportDotSvgJson(int version, String svgPath, String jsonPath, List errorLogList, boolean ignoreOverlap) {
        InputStream inputStream = null;
        try {
            float[] readSvgSize = SvgParser2.readSvgSize(svgPath);
            if (readSvgSize == null) {
                throw new NullPointerException("boxSize is null!!");
            }
            inputStream = new FileInputStream(new File(svgPath));
            // parseShapes fills errorLogList, and any entry in it stops the export before anything
            // is written.
            List<PathShape> parseShapes = SvgParser2.parseShapes(inputStream, Float.MIN_VALUE, Float.MIN_VALUE, errorLogList);
            if (errorLogList.size() > 0) {
                return false;
            }
            JSONObject json = new JSONObject();
            JSONArray shapesJson = new JSONArray();
            json.accumulate("name", new File(jsonPath).getName().replace(".svg", ""));
            json.accumulate("version", Integer.valueOf(version));
            json.accumulate("boxSize", Arrays.toString(readSvgSize));
            for (PathShape pathShape : parseShapes) {
                JSONObject shapeJson = new JSONObject();
                shapeJson.accumulate("cr", paintToJson(pathShape.getStyle()));
                shapeJson.accumulate("st", pathShape.getName());
                // Unlike exportSvgJson, this export also writes polygons, polylines and lines
                // ("xpg", "xpl" and "xl").
                if ("xpg".equals(pathShape.getName())) {
                    shapeJson.accumulate("ps", Arrays.toString(pathShape.getPoints()));
                } else if ("xpl".equals(pathShape.getName())) {
                    shapeJson.accumulate("ps", Arrays.toString(pathShape.getPoints()));
                } else if ("xl".equals(pathShape.getName())) {
                    shapeJson.accumulate("ps", Arrays.toString(pathShape.getPoints()));
                } else if ("xp".equals(pathShape.getName())) {
                    JSONArray segmentsJson = new JSONArray();
                    for (PathSegment pathSegment : (List<PathSegment>) ((SvgPathShape) pathShape).getSegments()) {
                        JSONObject segmentJson = new JSONObject();
                        float[] points = new float[pathSegment.points.size() << 1];
                        Iterator it = pathSegment.points.iterator();
                        int i = 0;
                        while (it.hasNext()) {
                            PointF pointF = (PointF) it.next();
                            points[i << 1] = pointF.x;
                            points[(i << 1) + 1] = pointF.y;
                            i++;
                        }
                        segmentJson.accumulate(pathSegment.command, Arrays.toString(points));
                        segmentsJson.put(segmentJson);
                    }
                    shapeJson.accumulate("ps", segmentsJson);
                } else if ("xc".equals(pathShape.getName())) {
                    shapeJson.accumulate("ps", Arrays.toString(pathShape.getPoints()));
                } else if ("xe".equals(pathShape.getName())) {
                    shapeJson.accumulate("ps", Arrays.toString(pathShape.getPoints()));
                } else if ("xr".equals(pathShape.getName())) {
                    shapeJson.accumulate("ps", Arrays.toString(pathShape.getPoints()));
                }
                shapesJson.put(shapeJson);
            }
            json.put("svg", shapesJson);
            // The JSON just built is read back with the version-2 reader and an identity matrix,
            // so layoutLabels sees the same shapes a loader would build from this file.
            // parseShapesV2 creates the map before parsing, so map is never null here.
            Map map = parseShapesByVersion(2, shapesJson.toString(), new Matrix());
            // The LinkedHashMap returns its values in insertion order, which is the order of the
            // shapes in the JSON.
            List layoutLabels = SvgParser2.layoutLabels(readSvgSize, new ArrayList(map.values()), ignoreOverlap);
            if (layoutLabels == null) {
                return false;
            }
            // Label points are flattened into pairs. For example, labels at (5,6) and (7,8) give
            // "[5.0, 6.0, 7.0, 8.0]", stored as text under "dot_text".
            float[] labelPoints = new float[layoutLabels.size() * 2];
            for (int i = 0; i < layoutLabels.size(); i++) {
                labelPoints[i << 1] = ((PointF) layoutLabels.get(i)).x;
                labelPoints[(i << 1) + 1] = ((PointF) layoutLabels.get(i)).y;
            }
            json.accumulate("dot_text", Arrays.toString(labelPoints));
            return FileUtils.writeText(true, jsonPath, json.toString());
        } catch (Exception e) {
            LogUtils.logError("createAndroidDotSvgToFile_B", e.getMessage());
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * True only when the array holds more than pointCount points, i.e. more than 2*pointCount floats. For pointCount=12, 26
     * floats give true and 24 give false. A null array gives false.
     */
    public static boolean hasMinPoints(int pointCount, float[] points) {
        return points != null && points.length > pointCount * 2;
    }

    /**
     * The scan stops at the first shape whose path contains the point, and an empty list gives
     * false. Every element must be a PathShape, or the cast throws.
     */
    private static boolean containsPoint(List shapes, float x, float y) {
        for (Object shape : shapes) {
            if (GeometryUtil.pathContains(((PathShape) shape).getPath(), x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * On a JSONException the defaults are kept. If the first value parses but the second fails,
     * the result mixes the parsed x with the default y. Whole numbers such as 100 are read as well
     * as decimals.
     */
    public static float[] parseSizeOrDefault(String sizeJson, float defaultWidth, float defaultHeight) {
        // This reads the boxSize text that the exporters write, such as "[100.0, 200.0]".
        float[] size = new float[]{defaultWidth, defaultHeight};
        try {
            JSONArray sizeArray = new JSONArray(sizeJson);
            size[0] = (float) sizeArray.getDouble(0);
            size[1] = (float) sizeArray.getDouble(1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return size;
    }

    private static SvgPathShape parsePathShape(Matrix matrix, int commandIndex, JSONObject paintJson, JSONArray segmentsJson, JSONArray anchorJson) throws JSONException {
        SvgPathShape svgPathShape = new SvgPathShape();
        svgPathShape.setName("xp");
        svgPathShape.setCommandIndex(commandIndex);
        svgPathShape.setStyle(parsePaint(matrix, paintJson));
        List segments = new LinkedList();
        float[] mapped = new float[2];
        // prevX/prevY: previous point, x/y: current point (used to resolve relative commands)
        float prevX = 0.0f;
        float y = 0.0f;
        float x = 0.0f;
        float prevY = 0.0f;
        // Each array element is an object whose keys are commands. The exporters write one key per
        // object, so each object becomes one PathSegment.
        for (int i = 0; i < segmentsJson.length(); i++) {
            JSONObject segmentJson = segmentsJson.getJSONObject(i);
            Iterator keys = segmentJson.keys();
            PathSegment pathSegment = new PathSegment();
            List points = new LinkedList();
            while (keys.hasNext()) {
                String command = (String) keys.next();
                pathSegment.points = points;
                JSONArray valuesJson = new JSONArray(segmentJson.getString(command));
                // Values are read in pairs, and an odd trailing value is ignored. For example, 5
                // values give 2 pairs.
                for (int pair = 0; pair < valuesJson.length() >> 1; pair++) {
                    x = (float) valuesJson.getDouble(pair << 1);
                    y = (float) valuesJson.getDouble((pair << 1) + 1);
                    // Arc values are kept raw, neither offset nor mapped, because they mix radii,
                    // flags and the end point. They are fixed up after the loop.
                    if ("A".equalsIgnoreCase(command)) {
                        points.add(new PointF(x, y));
                    } else {
                        // Relative coordinates are offset by the end point of the previous
                        // segment. prevX and prevY change only after the whole segment, so every pair in
                        // one relative segment uses the same base.
                        if (Character.isLowerCase(command.charAt(0))) {
                            x += prevX;
                            y += prevY;
                        }
                        // For example, after the point (10,20), a "v" pair (0,5) first becomes
                        // (10,25) from the relative offset. Then x is reset to 10, so only the
                        // second value moves the point. For H, only the first value counts.
                        if ("H".equalsIgnoreCase(command)) {
                            y = prevY;
                        } else if ("V".equalsIgnoreCase(command)) {
                            x = prevX;
                        }
                        // Stored points are mapped through the matrix, but x/y keep unmapped
                        // source coordinates. Later relative commands are therefore resolved
                        // before mapping.
                        matrix.mapPoints(mapped, new float[]{x, y});
                        points.add(new PointF(mapped[0], mapped[1]));
                    }
                }
                // In an arc's four points, the end x is the y of the third point and the end y is
                // the x of the fourth. The radii are the first point. Arcs with three points or
                // fewer skip this step.
                if ("A".equalsIgnoreCase(command) && points.size() > 3) {
                    float[] arcEnd;
                    if (Character.isLowerCase(command.charAt(0))) {
                        // A relative arc end is offset by the previous point, just as relative
                        // pairs are above.
                        arcEnd = new float[]{((PointF) points.get(2)).y + prevX, ((PointF) points.get(3)).x + prevY};
                    } else {
                        arcEnd = new float[]{((PointF) points.get(2)).y, ((PointF) points.get(3)).x};
                    }
                    // The end is kept unmapped for the next relative command, and then mapped and
                    // written back into the third and fourth points.
                    x = arcEnd[0];
                    y = arcEnd[1];
                    matrix.mapPoints(arcEnd);
                    ((PointF) points.get(2)).y = arcEnd[0];
                    ((PointF) points.get(3)).x = arcEnd[1];
                    // The radii are scaled by the matrix scale entries only. For example, at scale
                    // 2 an arc radius of 3 becomes 6.
                    float scaleX = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
                    float scaleY = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_Y);
                    ((PointF) points.get(0)).x *= scaleX;
                    ((PointF) points.get(0)).y *= scaleY;
                }
                // The command is uppercased because every stored point is now absolute.
                pathSegment.command = command.toUpperCase();
                segments.add(pathSegment);
                // The base for the next relative segment is the last resolved point of this
                // segment, in source coordinates.
                prevX = x;
                prevY = y;
            }
        }
        // Points are flattened from the finished segments before the anchor is applied.
        svgPathShape.setSegments(segments);
        svgPathShape.flattenToPoints(segments);
        applyShapeDots(svgPathShape, matrix, anchorJson);
        return svgPathShape;
    }

    private static Map parseLegacyShapes(String svgJson, Matrix matrix) {
        Map map = null;
        try {
            // The map is created before any parsing, so it is never null. A JSONException returns
            // only the shapes parsed before the failing entry.
            map = new LinkedHashMap();
            JSONArray shapesJson = new JSONArray(svgJson);
            for (int i = 0; i < shapesJson.length(); i++) {
                // Each entry is stored as text, so it is parsed a second time to get [count,
                // "points"].
                JSONArray jSONArray2 = new JSONArray(shapesJson.getString(i));
                PolygonShape polygonShape = new PolygonShape();
                // The command index equals the map key, since both come from map.size() before the
                // put.
                polygonShape.setCommandIndex(map.size());
                ShaderStyle shaderStyle = new ShaderStyle();
                // The entry's first value feeds both setColor and setCount.
                shaderStyle.setColor(jSONArray2.getInt(0));
                polygonShape.setStyle(shaderStyle);
                polygonShape.setCount(jSONArray2.getInt(0));
                // The second value is the flat point text, such as "[0.0, 0.0, 10.0, 0.0]".
                jSONArray2 = new JSONArray(jSONArray2.getString(1));
                float[] points = new float[jSONArray2.length()];
                for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                    points[i2] = (float) jSONArray2.getDouble(i2);
                }
                matrix.mapPoints(points);
                polygonShape.setPointsArray(points);
                polygonShape.setPolygon(points);
                polygonShape.setClosedPath(points);
                polygonShape.setEdgePointsArray(points);
                polygonShape.setEdgesList(points);
                map.put(map.size(), polygonShape);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * The points hold [cx, cy, rx, ry]. The center is mapped, and rx and ry are scaled by the X
     * and Y scale entries respectively.
     */
    private static CurveShape parseEllipseShape(Matrix matrix, int commandIndex, JSONObject paintJson, JSONArray pointsJson, JSONArray anchorJson) throws JSONException {
        CurveShape curveShape = new CurveShape();
        curveShape.setName("xe");
        curveShape.setCommandIndex(commandIndex);
        curveShape.setStyle(parsePaint(matrix, paintJson));
        float[] values = new float[pointsJson.length()];
        for (int i = 0; i < pointsJson.length(); i++) {
            values[i] = (float) pointsJson.getDouble(i);
        }
        float[] center = new float[2];
        matrix.mapPoints(center, new float[]{values[0], values[1]});
        float scaleX = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
        float scaleY = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_Y);
        curveShape.setEndpoints(center[0], center[1], values[2] * scaleX, values[3] * scaleY);
        applyShapeDots(curveShape, matrix, anchorJson);
        return curveShape;
    }

    /**
     * The points are a flat list of vertices, mapped in place and handed to both setters.
     */
    private static PolylineShape parsePolylineShape(Matrix matrix, int commandIndex, JSONObject paintJson, JSONArray pointsJson, JSONArray anchorJson) throws JSONException {
        PolylineShape polylineShape = new PolylineShape();
        polylineShape.setName("xpl");
        polylineShape.setCommandIndex(commandIndex);
        polylineShape.setStyle(parsePaint(matrix, paintJson));
        float[] points = new float[pointsJson.length()];
        for (int i = 0; i < pointsJson.length(); i++) {
            points[i] = (float) pointsJson.getDouble(i);
        }
        matrix.mapPoints(points);
        polylineShape.setPoints(points);
        polylineShape.setPolyline(points);
        return polylineShape;
    }

    private static Map parseShapesV2(String svgJson, Matrix matrix) {
        Map map = null;
        try {
            map = new LinkedHashMap();
            JSONArray shapesJson = new JSONArray(svgJson);
            for (int i = 0; i < shapesJson.length(); i++) {
                JSONArray anchorJson;
                JSONObject shapeJson = shapesJson.getJSONObject(i);
                // "ps" and "cr" are read before the type check, so an entry of unknown type still
                // needs both keys. "tc" is optional.
                JSONArray pointsJson = new JSONArray(shapeJson.getString("ps"));
                if (shapeJson.has("tc")) {
                    anchorJson = new JSONArray(shapeJson.getString("tc"));
                } else {
                    anchorJson = null;
                }
                JSONObject paintJson = new JSONObject(shapeJson.getString("cr"));
                if ("xpg".equals(shapeJson.getString("st"))) {
                    // Both map.size() calls are evaluated before put runs, so key and command
                    // index match. An unknown "st" adds nothing, which keeps indices contiguous:
                    // types xpg, zz and xc give keys 0 and 1, with xc at 1.
                    map.put(map.size(), parsePolygonShape(matrix, map.size(), paintJson, pointsJson, anchorJson));
                } else if ("xp".equals(shapeJson.getString("st"))) {
                    map.put(map.size(), parsePathShape(matrix, map.size(), paintJson, pointsJson, anchorJson));
                } else if ("xc".equals(shapeJson.getString("st"))) {
                    map.put(map.size(), parseCircleShape(matrix, map.size(), paintJson, pointsJson, anchorJson));
                } else if ("xe".equals(shapeJson.getString("st"))) {
                    map.put(map.size(), parseEllipseShape(matrix, map.size(), paintJson, pointsJson, anchorJson));
                } else if ("xr".equals(shapeJson.getString("st"))) {
                    map.put(map.size(), parseRectShape(matrix, map.size(), paintJson, pointsJson, anchorJson));
                } else if ("xpl".equals(shapeJson.getString("st"))) {
                    map.put(map.size(), parsePolylineShape(matrix, map.size(), paintJson, pointsJson, anchorJson));
                } else if ("xl".equals(shapeJson.getString("st"))) {
                    map.put(map.size(), parseLineShape(matrix, map.size(), paintJson, pointsJson, anchorJson));
                }
            }
        } catch (JSONException e) {
            // A JSON error is logged and the shapes parsed so far are returned. Other runtime
            // exceptions, such as a bad color string, propagate to the caller.
            LogUtils.logError("JSONException", e.getMessage());
        }
        return map;
    }

    private static boolean exportSvgJsonWithTc(int version, String svgPath, String jsonPath, List errorLogList) {
        InputStream inputStream = null;
        try {
            float[] readSvgSize = SvgParser2.readSvgSize(svgPath);
            if (readSvgSize == null) {
                throw new NullPointerException("boxSize is null!!");
            }
            inputStream = new FileInputStream(new File(svgPath));
            // parseVisibleShapes fills errorLogList, and the check below returns before anything
            // is written.
            List<PathShape> parseVisibleShapes = SvgParser2.parseVisibleShapes(inputStream, Float.MIN_VALUE, Float.MIN_VALUE, errorLogList);
            // Same rule as in exportSvgJson: a non-empty errorLogList after parsing means nothing is
            // written.
            if (errorLogList.size() > 0) {
                return false;
            }
            JSONObject json = new JSONObject();
            JSONArray shapesJson = new JSONArray();
            json.accumulate("name", new File(jsonPath).getName().replace(".svg", ""));
            json.accumulate("version", Integer.valueOf(version));
            json.accumulate("boxSize", Arrays.toString(readSvgSize));
            for (PathShape pathShape : parseVisibleShapes) {
                JSONObject shapeJson = new JSONObject();
                shapeJson.accumulate("cr", paintToJson(pathShape.getStyle()));
                shapeJson.accumulate("st", pathShape.getName());
                if ("xpg".equals(pathShape.getName())) {
                    shapeJson.accumulate("ps", Arrays.toString(pathShape.getPoints()));
                } else if ("xp".equals(pathShape.getName())) {
                    JSONArray segmentsJson = new JSONArray();
                    for (PathSegment pathSegment : (List<PathSegment>) ((SvgPathShape) pathShape).getSegments()) {
                        JSONObject segmentJson = new JSONObject();
                        float[] points = new float[pathSegment.points.size() << 1];
                        Iterator it = pathSegment.points.iterator();
                        int i = 0;
                        while (it.hasNext()) {
                            PointF pointF = (PointF) it.next();
                            points[i << 1] = pointF.x;
                            points[(i << 1) + 1] = pointF.y;
                            i++;
                        }
                        segmentJson.accumulate(pathSegment.command, Arrays.toString(points));
                        segmentsJson.put(segmentJson);
                    }
                    shapeJson.accumulate("ps", segmentsJson);
                } else if ("xc".equals(pathShape.getName())) {
                    shapeJson.accumulate("ps", Arrays.toString(pathShape.getPoints()));
                } else if ("xe".equals(pathShape.getName())) {
                    shapeJson.accumulate("ps", Arrays.toString(pathShape.getPoints()));
                } else if ("xr".equals(pathShape.getName())) {
                    shapeJson.accumulate("ps", Arrays.toString(pathShape.getPoints()));
                }
                // Every shape gets "tc" as [origin x, origin y, offset], the layout that
                // applyShapeDots reads back.
                shapeJson.accumulate("tc", Arrays.toString(new float[]{pathShape.getOrigin().x, pathShape.getOrigin().y, pathShape.getOffset()}));
                shapesJson.put(shapeJson);
            }
            json.put("svg", shapesJson);
            return FileUtils.writeText(true, jsonPath, json.toString());
        } catch (Exception e) {
            LogUtils.logError("createAndroidSvgToFile_B", e.getMessage());
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * This is the inverse of parsePaint, with the same keys and the same order of values in "gp".
     */
    public static JSONObject paintToJson(ShaderStyle shaderStyle) throws Exception {
        JSONObject jSONObject = new JSONObject();
        jSONObject.accumulate("gm", Integer.valueOf(shaderStyle.getPaintKind()));
        JSONArray jSONArray = new JSONArray();
        float[] fArr;
        // Kind 0 writes one color and no "gp".
        if (shaderStyle.getPaintKind() == 0) {
            jSONArray.put(toHexColor(shaderStyle.getColor()));
        } else if (1 == shaderStyle.getPaintKind()) {
            // Kind 1 requires the style to be a CurveData instance and kind 2 a RadialData
            // instance. Otherwise the casts throw ClassCastException.
            CurveData curveData = (CurveData) shaderStyle;
            String[] strArr = new String[curveData.colors.length];
            for (int i = 0; i < curveData.colors.length; i++) {
                strArr[i] = toHexColor(curveData.colors[i]);
            }
            for (String put : strArr) {
                jSONArray.put(put);
            }
            jSONObject.accumulate("gp", Arrays.toString(new float[]{curveData.start.x, curveData.start.y, curveData.end.x, curveData.end.y}));
            if (curveData.stops != null) {
                jSONObject.accumulate("go", Arrays.toString(curveData.stops));
            }
        } else if (2 == shaderStyle.getPaintKind()) {
            RadialData radialData = (RadialData) shaderStyle;
            String[] strArr2 = new String[radialData.colors.length];
            for (int i2 = 0; i2 < radialData.colors.length; i2++) {
                strArr2[i2] = toHexColor(radialData.colors[i2]);
            }
            for (String put2 : strArr2) {
                jSONArray.put(put2);
            }
            // The radius is always the last value, and the edge point appears only when it is set.
            // For example, center (10,20) with radius 5 gives "[10.0, 20.0, 5.0]", which
            // parsePaint reads back with no edge.
            if (radialData.edge != null) {
                fArr = new float[]{radialData.center.x, radialData.center.y, radialData.edge.x, radialData.edge.y, radialData.radius};
            } else {
                fArr = new float[]{radialData.center.x, radialData.center.y, radialData.radius};
            }
            jSONObject.accumulate("gp", Arrays.toString(fArr));
            if (radialData.stops != null) {
                jSONObject.accumulate("go", Arrays.toString(radialData.stops));
            }
        }
        // "gc" is added as a JSON array. For any other kind, the object holds only "gm" and an
        // empty "gc".
        jSONObject.accumulate("gc", jSONArray);
        return jSONObject;
    }
}
