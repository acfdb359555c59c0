/*
 * Turns SVG files into compact JSON shape lists, rebuilds drawable shape beans from that JSON, and
 * rewrites SVG markup element by element. The writers parse a file with SvgParser and encode each
 * bean's fill through getColorJson. They encode its geometry as point text chosen by its type tag,
 * then hand the finished string to FileUtils. The readers load that JSON and build a Matrix from
 * the stored box size. They pass it through jsonToSvgBeanMap_A or _B to the create*Bean helpers,
 * which map every coordinate through it. The version numbers 1 and 2 select the format on both
 * sides, and every method is static with its state kept in locals.
 */
package com.zaldelia.svg.factory.utils.svg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.Nullable;

import com.zaldelia.svg.factory.factory.svg.SvgParser;
import com.zaldelia.svg.factory.model.SvgStyle;
import com.zaldelia.svg.factory.model.gradient.BaseGradient;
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
import com.zaldelia.utils.BitmapUtils;
import com.zaldelia.utils.CalculationUtils;
import com.zaldelia.utils.FileUtils;
import com.zaldelia.utils.LogUtils;
import com.zaldelia.utils.MatrixUtils;
import com.zaldelia.utils.ThumbnailUtil;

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
 * svg 格式转换
 */
public class SvgParserUtils {

    public static final float DISTANCE = 0.5f;
    /**
     * Format tag 1, written into the JSON "version" field; in this format each shape is only a
     * color integer plus a flat polygon point list.
     */
    @Deprecated
    public static final int SVG_VERSION_A = 1;
    /**
     * Format tag 2, where each shape is an object with a gradient, a type tag, its geometry and an
     * optional text center.
     */
    public static final int SVG_VERSION_B = 2;

    /**
     * Equals SVG_VERSION_B, so parserSvg called with it routes to jsonToSvgBeanMap_B; it is used
     * when a freshly built version-2 array is read back in memory.
     */
    public static final int SVG_INT = 2;

    /**
     * Dispatches on type: 1 goes to the polygon-only writer, 2 to the typed writer that also
     * receives textFS, and any other value writes nothing and returns false.
     */
    public static boolean createAndroidSvgToFile(int type, String svgFilePath, String jsonPath, List<String> textFS) {
        if (type == SVG_VERSION_A) {
            return createAndroidSvgToFile_A(type, svgFilePath, jsonPath);
        } else if (type == SVG_VERSION_B) {
            return createAndroidPolySvgToFile_B(type, svgFilePath, jsonPath,textFS);
        }
        return false;
    }

    /**
     * @param type        版本
     * @param svgFilePath 原图
     * @param jsonPath    json路径
     */
    @Deprecated
    private static boolean createAndroidSvgToFile_A(int type, String svgFilePath,
                                                    String jsonPath) {
        boolean isOv = false;
        InputStream is = null;
        try {
            // The box size is stored as "[w, h]" text through Arrays.toString; this path does not
            // check it, so a null box is written as the text "null".
            float[] boxSize = SvgParser.getSvgBoxSize(svgFilePath);
            File svgFile = new File(svgFilePath);
            is = new FileInputStream(svgFile);
            // The input stream must stay open until parsing ends; it is closed in the finally
            // block whatever the outcome.
            List<SvgBaseBean> backBeans = SvgParser.parserSvg_A(is, Float.MIN_VALUE, Float.MIN_VALUE);
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray;
            JSONArray newJSONArray = null;
            jsonArray = new JSONArray();
            // The name is the file name of jsonPath with every ".svg" removed, so "/out/cat.svg"
            // gives "cat" while "/out/cat.json" stays "cat.json".
            jsonObject.accumulate("name", new File(jsonPath).getName().replace(".svg", ""));
            jsonObject.accumulate("version", type);
            jsonObject.accumulate("boxSize", Arrays.toString(boxSize));
            // Each shape becomes a two-element array [color, "[x0, y0, x1, y1, ...]"] that is
            // itself stored as a string, so the reader must parse each entry twice;
            // jsonToSvgBeanMap_A does exactly that.
            for (SvgBaseBean bean : backBeans) {
                newJSONArray = new JSONArray();
                newJSONArray.put(bean.getColor());
                newJSONArray.put(Arrays.toString(bean.getSvgParserPoints()));
                jsonArray.put(newJSONArray.toString());
            }
            // The whole array goes under "svg" as one string, not as a nested JSON array.
            jsonObject.accumulate("svg", jsonArray.toString());
            isOv = FileUtils.writeToFile(true, jsonPath, jsonObject.toString());
        } catch (Exception e) {
            LogUtils.err("createAndroidSvgToFile_A", e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isOv;
    }

    /**
     * 生成android Version B
     *
     * @param type        版本
     * @param svgFilePath 原图
     * @param jsonPath    json路径
     * @param textFS      文字区域
     */
    private static boolean createAndroidPolySvgToFile_B(int type, String svgFilePath, String jsonPath, List<String> textFS) {
        InputStream is = null;
        boolean isOv = false;
        try {
            // A null box size is turned into an exception so the catch block reports it and the
            // method returns false before the SVG file is opened.
            float[] boxSize = SvgParser.getSvgBoxSize(svgFilePath);
            if (boxSize == null) {
                throw new NullPointerException("boxSize is null!!");
            }
            File svgFile = new File(svgFilePath);
            is = new FileInputStream(svgFile);
            // textFS is handed to the parser, and whatever the parser leaves in it decides the
            // next step.
            List<SvgBaseBean> baseBeans = SvgParser.parserSvg(is, Float.MIN_VALUE, Float.MIN_VALUE,textFS);
            // A non-empty textFS after parsing ends the method with false and no file written; a
            // null textFS throws here, and the catch block also turns that into false.
            if (textFS.size()>0){
                return false;
            }
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray;
            JSONObject svgObject;
            jsonArray = new JSONArray();
            jsonObject.accumulate("name", new File(jsonPath).getName().replace(".svg", ""));
            jsonObject.accumulate("version", type);
            jsonObject.accumulate("boxSize", Arrays.toString(boxSize));
            // Each bean becomes an object with "cr" from getColorJson, "st" holding its type tag,
            // "ps" with its geometry and "tc"; the tag must match a branch of jsonToSvgBeanMap_B
            // for the bean to be read back.
            for (SvgBaseBean bean : baseBeans) {
                svgObject = new JSONObject();
                svgObject.accumulate("cr", getColorJson(bean.getBaseGradient()));
                svgObject.accumulate("st", bean.getSvgType());
                if ("xpg".equals(bean.getSvgType())) {
                    svgObject.accumulate("ps", Arrays.toString(bean.getSvgParserPoints()));
                } else if ("xp".equals(bean.getSvgType())) {
                    // For "xp", "ps" is a real JSON array with one object per path command,
                    // mapping the command flag to its flattened points, e.g. flag "L" with points
                    // (1,2) and (3,4) becomes {"L":"[1.0, 2.0, 3.0, 4.0]"}.
                    JSONArray pathArr = new JSONArray();
                    JSONObject pathObj;
                    for (PathBean pathBean : ((SvgPathBean) bean).getPathList()) {
                        pathObj = new JSONObject();
                        int pathSize = 0;
                        // Each PointF takes two slots, x at an even index and y at the odd index
                        // after it.
                        float[] pathArray = new float[2 * pathBean.pointFs.size()];
                        for (PointF point : pathBean.pointFs) {
                            pathArray[pathSize * 2] = point.x;
                            pathArray[pathSize * 2 + 1] = point.y;
                            pathSize++;
                        }
                        pathObj.accumulate(pathBean.flag, Arrays.toString(pathArray));
                        pathArr.put(pathObj);
                    }
                    svgObject.accumulate("ps", pathArr);
                } else if ("xc".equals(bean.getSvgType())) {
                    // The reader takes "xc", "xe" and "xr" values as [cx, cy, r], [cx, cy, rx, ry]
                    // and [x, y, w, h], so getSvgParserPoints has to keep that order for these
                    // types.
                    svgObject.accumulate("ps", Arrays.toString(bean.getSvgParserPoints()));
                } else if ("xe".equals(bean.getSvgType())) {
                    svgObject.accumulate("ps", Arrays.toString(bean.getSvgParserPoints()));
                } else if ("xr".equals(bean.getSvgType())) {
                    svgObject.accumulate("ps", Arrays.toString(bean.getSvgParserPoints()));
                }
                // "tc" holds [centerX, centerY, textMaxWidth]; on reading, setTextValue maps the
                // first two through the matrix and keeps the width as written.
                svgObject.accumulate("tc", Arrays.toString(new float[]{bean.getGCenterPoint().x, bean.getGCenterPoint().y, bean.getTextMaxWidth()}));
                jsonArray.put(svgObject);
            }
            // Unlike version 1, "svg" is put as a nested array rather than a string.
            jsonObject.put("svg", jsonArray);
            isOv = FileUtils.writeToFile(true, jsonPath, jsonObject.toString());
        } catch (Exception e) {
            LogUtils.err("createAndroidSvgToFile_B", e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isOv;
    }

    /**
     * 在android生成svg 并 去除缩略图的 dot
     *
     * @param type        版本
     * @param svgFilePath 源文件
     * @param jsonPath    放mask
     * @param textFS      存放文字的svg dot
     * @param centerMask  是否通过文字中心点移除文字区域
     */
    public static boolean createAndroidDotSvgToFile(int type, String svgFilePath, String jsonPath, List<String> textFS, boolean centerMask) {
        // Only delegates; type is written into the JSON as given, while the in-memory re-read
        // below always uses the version-2 reader.
        return createAndroidDotSvgToFile_B(type, svgFilePath, jsonPath, textFS, centerMask);
    }

    /**
     * 在android生成svg 并 去除缩略图的 dot
     *
     * @param type        版本
     * @param svgFilePath 源文件
     * @param jsonPath    放mask
     * @param textFS      存放文字的svg dot
     * @param centerMask  是否通过文字中心点移除文字区域
     */
    private static boolean createAndroidDotSvgToFile_B(int type, String svgFilePath, String jsonPath,
                                                       List<String> textFS, boolean centerMask) {
        InputStream is = null;
        boolean isOv = false;
        try {
            float[] boxSize = SvgParser.getSvgBoxSize(svgFilePath);
            if (boxSize == null) {
                throw new NullPointerException("boxSize is null!!");
            }
            is = new FileInputStream(new File(svgFilePath));
            // Same rule as the typed writer: parserDotSvg receives textFS, and a non-empty list
            // afterwards aborts with false.
            List<SvgBaseBean> baseBeans = SvgParser.parserDotSvg(is, Float.MIN_VALUE, Float.MIN_VALUE, textFS);
            if (textFS.size() > 0) {
                return false;
            }
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray;
            JSONObject svgObject;
            jsonArray = new JSONArray();
            jsonObject.accumulate("name", new File(jsonPath).getName().replace(".svg", ""));
            jsonObject.accumulate("version", type);
            jsonObject.accumulate("boxSize", Arrays.toString(boxSize));

            for (SvgBaseBean bean : baseBeans) {
                svgObject = new JSONObject();
                svgObject.accumulate("cr", getColorJson(bean.getBaseGradient()));
                svgObject.accumulate("st", bean.getSvgType());
                // This writer also encodes "xpl" and "xl" beans but writes no "tc", so beans read
                // from its output get no text center from setTextValue.
                if ("xpg".equals(bean.getSvgType())) {
                    svgObject.accumulate("ps", Arrays.toString(bean.getSvgParserPoints()));
                } else if ("xpl".equals(bean.getSvgType())) {
                    svgObject.accumulate("ps", Arrays.toString(bean.getSvgParserPoints()));
                } else if ("xl".equals(bean.getSvgType())) {
                    svgObject.accumulate("ps", Arrays.toString(bean.getSvgParserPoints()));
                } else if ("xp".equals(bean.getSvgType())) {
                    JSONArray pathArr = new JSONArray();
                    JSONObject pathObj;
                    for (PathBean pathBean : ((SvgPathBean) bean).getPathList()) {
                        pathObj = new JSONObject();
                        int pathSize = 0;
                        float[] pathArray = new float[2 * pathBean.pointFs.size()];
                        for (PointF point : pathBean.pointFs) {
                            pathArray[pathSize * 2] = point.x;
                            pathArray[pathSize * 2 + 1] = point.y;
                            pathSize++;
                        }
                        pathObj.accumulate(pathBean.flag, Arrays.toString(pathArray));
                        pathArr.put(pathObj);
                    }
                    svgObject.accumulate("ps", pathArr);
                } else if ("xc".equals(bean.getSvgType())) {
                    svgObject.accumulate("ps", Arrays.toString(bean.getSvgParserPoints()));
                } else if ("xe".equals(bean.getSvgType())) {
                    svgObject.accumulate("ps", Arrays.toString(bean.getSvgParserPoints()));
                } else if ("xr".equals(bean.getSvgType())) {
                    svgObject.accumulate("ps", Arrays.toString(bean.getSvgParserPoints()));
                }
                jsonArray.put(svgObject);
            }
            jsonObject.put("svg", jsonArray);
            //生成文字区域  dot svg
            Map<Integer, SvgBaseBean> svgBeanMap = parserSvg(SVG_INT, jsonArray.toString(), new Matrix());
            // getDotTextPointF receives the box and every bean in position order, because the map
            // is a LinkedHashMap; a null result means no file is written and false is returned.
            List<PointF> dotPoints = SvgParser.getDotTextPointF(boxSize, new ArrayList<>(svgBeanMap.values()), centerMask);
            if (dotPoints == null) {
                return false;
            }
            // The points are flattened to x,y pairs under "dot_text", e.g. (3,4) and (5,6) give
            // "[3.0, 4.0, 5.0, 6.0]"; jsonToDotTextArr turns that text back into a float array.
            float[] textPoints = new float[dotPoints.size() * 2];
            for (int i = 0; i < dotPoints.size(); i++) {
                textPoints[i * 2] = dotPoints.get(i).x;
                textPoints[i * 2 + 1] = dotPoints.get(i).y;
            }
            jsonObject.accumulate("dot_text", Arrays.toString(textPoints));
            isOv = FileUtils.writeToFile(true, jsonPath, jsonObject.toString());
        } catch (Exception e) {
            LogUtils.err("createAndroidDotSvgToFile_B", e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isOv;
    }

    /**
     * 生成无文字区域 的svg
     *
     * @param type        版本
     * @param svgFilePath 原图
     * @param jsonPath    json放的路径
     * @param textFS      文字区域
     */
    public static boolean createNoTextSvgJson(int type, String svgFilePath, String jsonPath, List<String> textFS) {
        InputStream is = null;
        boolean isOv = false;
        try {
            float[] boxSize = SvgParser.getSvgBoxSize(svgFilePath);
            if (boxSize == null) {
                throw new NullPointerException("boxSize is null!!");
            }
            is = new FileInputStream(new File(svgFilePath));
            // parserSvgNoText gets textFS under the same rule as the other writers; the output
            // follows the version-2 layout but has no "tc" and no branches for "xpl" or "xl".
            List<SvgBaseBean> baseBeans = SvgParser.parserSvgNoText(is, Float.MIN_VALUE, Float.MIN_VALUE,textFS);
            if (textFS.size()>0){
                return false;
            }
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray;
            JSONObject svgObject;
            jsonArray = new JSONArray();
            jsonObject.accumulate("name", new File(jsonPath).getName().replace(".svg", ""));
            jsonObject.accumulate("version", type);
            jsonObject.accumulate("boxSize", Arrays.toString(boxSize));

            for (SvgBaseBean bean : baseBeans) {
                svgObject = new JSONObject();
                svgObject.accumulate("cr", getColorJson(bean.getBaseGradient()));
                svgObject.accumulate("st", bean.getSvgType());
                if ("xpg".equals(bean.getSvgType())) {
                    svgObject.accumulate("ps", Arrays.toString(bean.getSvgParserPoints()));
                } else if ("xp".equals(bean.getSvgType())) {
                    JSONArray pathArr = new JSONArray();
                    JSONObject pathObj;
                    for (PathBean pathBean : ((SvgPathBean) bean).getPathList()) {
                        pathObj = new JSONObject();
                        int pathSize = 0;
                        float[] pathArray = new float[2 * pathBean.pointFs.size()];
                        for (PointF point : pathBean.pointFs) {
                            pathArray[pathSize * 2] = point.x;
                            pathArray[pathSize * 2 + 1] = point.y;
                            pathSize++;
                        }
                        pathObj.accumulate(pathBean.flag, Arrays.toString(pathArray));
                        pathArr.put(pathObj);
                    }
                    svgObject.accumulate("ps", pathArr);
                } else if ("xc".equals(bean.getSvgType())) {
                    svgObject.accumulate("ps", Arrays.toString(bean.getSvgParserPoints()));
                } else if ("xe".equals(bean.getSvgType())) {
                    svgObject.accumulate("ps", Arrays.toString(bean.getSvgParserPoints()));
                } else if ("xr".equals(bean.getSvgType())) {
                    svgObject.accumulate("ps", Arrays.toString(bean.getSvgParserPoints()));
                }
                jsonArray.put(svgObject);
            }
            jsonObject.put("svg", jsonArray);
            isOv = FileUtils.writeToFile(true, jsonPath, jsonObject.toString());
        } catch (Exception e) {
            // The log tag is shared with the version-2 writer, so the message alone does not tell
            // the two apart.
            LogUtils.err("createAndroidSvgToFile_B", e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isOv;
    }

    /**
     * 生成ios svg 并 去遮罩
     *
     * @param type        版本
     * @param svgFilePath 原图
     * @param jsonPath    出图
     */
    public static boolean createIosSvgToFile(int type, String svgFilePath, String jsonPath) {
        // isOv starts true and is cleared whenever a shape is dropped or left without attributes,
        // so a true result means every shape element was kept.
        boolean isOv = true;
        InputStream is = null;
        FileOutputStream fos = null;
        Bitmap bitmap = null;
        try {
            File svgFile = new File(svgFilePath);
            is = new FileInputStream(svgFile);
            File iosFile = new File(jsonPath);
            fos = new FileOutputStream(iosFile);
            // Output is produced while reading: each start tag, its chosen attributes and each end
            // tag go to fos in source order, so the result mirrors the input tree minus the
            // dropped elements and text.
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument("UTF-8", true);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "utf-8");
            int eventType;
            // currentMatrix is never changed in this method, so polygon points are parsed without
            // any transform.
            Matrix currentMatrix = new Matrix();
            Map<String, SvgStyle> svgStyles = null;
            // Gradient definitions are collected by id only for version 1, where
            // SvgParser.getGradient looks up a polygon's fill in this table together with
            // svgStyles.
            Map<String, BaseGradient> gradientHashtable = new Hashtable<String, BaseGradient>();
            List<SvgBaseBean> baseBeans = new ArrayList<>();
            // canvas and bitmap stay null until the root svg element with a readable box size
            // arrives; any shape before it reaches getPolyTextCenter with nulls.
            Canvas canvas = null;
            eventType = parser.getEventType();
            // "continue" below moves on to the next event
            for (; eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // For polyline and line, next() consumes the following event; for a
                        // self-closing element that event is its own end tag, so neither tag is
                        // written.
                        if ("polyline".equals(parser.getName().toLowerCase())
                                || "line".equals(parser.getName().toLowerCase())) {
                            parser.next();
                            break;
                        } else if (type == SVG_VERSION_A && ("path".equals(parser.getName().toLowerCase())
                                || "circle".equals(parser.getName().toLowerCase())
                                || "ellipse".equals(parser.getName().toLowerCase())
                                || "rect".equals(parser.getName().toLowerCase()))) {
                            // In version 1 these four shape tags are dropped the same way, and
                            // each one counts as a lost shape.
                            parser.next();
                            isOv = false;
                            break;
                        } else if (type == SVG_VERSION_A &&
                                ("linearGradient".equalsIgnoreCase(parser.getName())
                                        || "radialGradient".equalsIgnoreCase(parser.getName()))) {
                        } else {
                            // Every remaining element gets a newline and its start tag here,
                            // before the filtering below, so a shape rejected later still appears
                            // as a bare element without attributes; version-1 gradients skip this
                            // and are only recorded further down.
                            serializer.text("\n");
                            serializer.startTag(null, parser.getName());
                        }
                        if ("style".equals(parser.getName().toLowerCase())) {
                            addXMLAttribute(serializer, parser);
                            // The style text is copied only when it is the very next event; in
                            // version 1 it is also parsed into svgStyles, and an empty text gives
                            // an empty table instead.
                            if (parser.next() == XmlPullParser.TEXT) {
                                String text = parser.getText();
                                serializer.text(text);
                                if (type == SVG_VERSION_A) {
                                    if (!TextUtils.isEmpty(text)) {
                                        svgStyles = SvgParser.parserStyleText(text);
                                    } else {
                                        svgStyles = new Hashtable<String, SvgStyle>();
                                    }
                                }
                            }
                        } else if ("polygon".equals(parser.getName().toLowerCase())) {
                            SvgPolygonBean svgPolygonBean = null;
                            float[] points = SvgParser.parserPoint(currentMatrix, parser.getAttributeValue(null, "points"));
                            if (points != null) {
                                if (type == SVG_VERSION_A) {
                                    BaseGradient baseGradient = SvgParser.getGradient(svgStyles, gradientHashtable, parser);
                                    // Version 1 keeps a polygon only when its fill is missing or
                                    // has mode 0 and it has at most 12 points, so 24 coordinates
                                    // pass and 26 do not; version 2 keeps every polygon whose
                                    // points parse.
                                    if ((baseGradient == null || baseGradient.getMode() == 0)
                                            && !isMoreThanPoints(12, points)) {
                                        svgPolygonBean = SvgParser.createSvgPolygonBean(0, null, points);
                                    }
                                } else {
                                    svgPolygonBean = SvgParser.createSvgPolygonBean(0, null, points);
                                }
                                boolean isAddBean = false;
                                if (svgPolygonBean != null) {
                                    // A shape is kept only when getPolyTextCenter returns a point
                                    // and that point lies outside every shape kept so far; kept
                                    // shapes get their source attributes plus ewtx, ewty and ewtw.
                                    float[] textMaskPoints = SvgParser.getPolyTextCenter(canvas, bitmap, svgPolygonBean);
                                    if (textMaskPoints != null) {
                                        isAddBean = !isOvSvg(baseBeans, textMaskPoints[0], textMaskPoints[1]);
                                    }
                                    if (isAddBean) {
                                        baseBeans.add(svgPolygonBean);
                                        addXMLAttribute(serializer, parser);
                                        addTextValue(serializer, textMaskPoints);
                                    }
                                }
                                if (!isAddBean) {
                                    isOv = false;
                                }
                            }
                        } else if ("path".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            boolean isAddBean = false;
                            // A path without "d" is skipped before isOv is touched; its start tag
                            // is already written.
                            String pathString = parser.getAttributeValue(null, "d");
                            if (TextUtils.isEmpty(pathString)) {
                                continue;
                            }
                            SvgBaseBean svgBaseBean;
                            svgBaseBean = SvgParser.createPath(0, null, SvgParser.parserPath(pathString));
                            float[] textMaskPoints = SvgParser.getPolyTextCenter(canvas, bitmap, svgBaseBean);
                            if (textMaskPoints != null) {
                                isAddBean = !isOvSvg(baseBeans, textMaskPoints[0], textMaskPoints[1]);
                            }
                            if (isAddBean) {
                                baseBeans.add(svgBaseBean);
                                addXMLAttribute(serializer, parser);
                                addTextValue(serializer, textMaskPoints);
                                // continue jumps over the isOv reset below, so only a rejected
                                // path clears the flag.
                                continue;
                            }
                            isOv = false;
                        } else if ("circle".equals(parser.getName().toLowerCase())) {
                            boolean isAddBean = false;
                            String cx = parser.getAttributeValue(null, "cx");
                            String cy = parser.getAttributeValue(null, "cy");
                            String r = parser.getAttributeValue(null, "r");
                            // Circles missing cx, cy or r are skipped without clearing isOv, like
                            // an empty path.
                            if (TextUtils.isEmpty(cx) || TextUtils.isEmpty(cy) || TextUtils.isEmpty(r)) {
                                continue;
                            }
                            SvgBaseBean svgBaseBean;
                            svgBaseBean = SvgParser.createCircle(0, cx, cy, r, null);
                            float[] textMaskPoints = SvgParser.getPolyTextCenter(canvas, bitmap, svgBaseBean);
                            if (textMaskPoints != null) {
                                isAddBean = !isOvSvg(baseBeans, textMaskPoints[0], textMaskPoints[1]);
                            }
                            if (isAddBean) {
                                baseBeans.add(svgBaseBean);
                                addXMLAttribute(serializer, parser);
                                addTextValue(serializer, textMaskPoints);
                                continue;
                            }
                            isOv = false;
                        } else if ("ellipse".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            boolean isAddBean = false;
                            String cx = parser.getAttributeValue(null, "cx");
                            String cy = parser.getAttributeValue(null, "cy");
                            String rx = parser.getAttributeValue(null, "rx");
                            String ry = parser.getAttributeValue(null, "ry");
                            if (TextUtils.isEmpty(cx) || TextUtils.isEmpty(cy) || TextUtils.isEmpty(rx) || TextUtils.isEmpty(ry)) {
                                continue;
                            }
                            SvgBaseBean svgBaseBean;
                            SvgEllipseBean ellipseBean = SvgParser.createEllipseBean(0, cx, cy, rx, ry, null);
                            svgBaseBean = ellipseBean;
                            // A transformed ellipse is rebuilt as a path with the transform
                            // applied, so the text-center and overlap tests see its actual
                            // outline.
                            String transform = parser.getAttributeValue(null, "transform");
                            if (transform != null) {
                                svgBaseBean = SvgParser.createPath(0, null,
                                        SvgParser.ellipseToPath(SvgParser.getMatrix(transform), ellipseBean));
                            }
                            float[] textMaskPoints = SvgParser.getPolyTextCenter(canvas, bitmap, svgBaseBean);
                            if (textMaskPoints != null) {
                                isAddBean = !isOvSvg(baseBeans, textMaskPoints[0], textMaskPoints[1]);
                            }
                            if (isAddBean) {
                                baseBeans.add(svgBaseBean);
                                addXMLAttribute(serializer, parser);
                                addTextValue(serializer, textMaskPoints);
                                continue;
                            }
                            isOv = false;
                        } else if ("rect".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            boolean isAddBean = false;
                            String x = parser.getAttributeValue(null, "x");
                            String y = parser.getAttributeValue(null, "y");
                            String width = parser.getAttributeValue(null, "width");
                            String height = parser.getAttributeValue(null, "height");
                            // Width and height are required, while a missing x or y becomes "0";
                            // the values go through Float.valueOf, whose NumberFormatException
                            // this method does not catch.
                            if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height)) {
                                continue;
                            }
                            x = TextUtils.isEmpty(x) ? "0" : x;
                            y = TextUtils.isEmpty(y) ? "0" : y;
                            float rx = Float.valueOf(x);
                            float ry = Float.valueOf(y);
                            float rw = Float.valueOf(width);
                            float rh = Float.valueOf(height);
                            // Corners run clockwise from the top-left: x=10, y=20, width=30,
                            // height=40 give (10,20), (40,20), (40,60), (10,60), and a transform,
                            // if any, then moves all four.
                            float[] points = new float[]{rx, ry,
                                    rx + rw, ry,
                                    rx + rw, ry + rh,
                                    rx, ry + rh};
                            String transform = parser.getAttributeValue(null, "transform");
                            if (!TextUtils.isEmpty(transform)) {
                                Matrix matrix = SvgParser.getMatrix(transform);
                                matrix.mapPoints(points);
                            }
                            SvgPolygonBean svgPolygonBean = SvgParser.createSvgPolygonBean(0, null, points);
                            float[] textMaskPoints = SvgParser.getPolyTextCenter(canvas, bitmap, svgPolygonBean);
                            if (textMaskPoints != null) {
                                isAddBean = !isOvSvg(baseBeans, textMaskPoints[0], textMaskPoints[1]);
                            }
                            if (isAddBean) {
                                baseBeans.add(svgPolygonBean);
                                addXMLAttribute(serializer, parser);
                                addTextValue(serializer, textMaskPoints);
                            } else {
                                isOv = false;
                            }
                        } else if ("linearGradient".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            // Version 1 records the gradient under its id for later fill lookups;
                            // version 2 copies the element's attributes to the output.
                            if (type == SVG_VERSION_A) {
                                String offsetId = parser.getAttributeValue(null, "id");
                                if (!TextUtils.isEmpty(offsetId)) {
                                    BaseGradient mBaseGradient = SvgParser.createLinearGradient(parser, new Matrix());
                                    gradientHashtable.put(offsetId, mBaseGradient);
                                }
                            } else {
                                addXMLAttribute(serializer, parser);
                            }
                        } else if ("radialGradient".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            if (type == SVG_VERSION_A) {
                                String offsetId = parser.getAttributeValue(null, "id");
                                if (!TextUtils.isEmpty(offsetId)) {
                                    BaseGradient mBaseGradient = SvgParser.createRadialGradient(parser, new Matrix());
                                    gradientHashtable.put(offsetId, mBaseGradient);
                                }
                            } else {
                                addXMLAttribute(serializer, parser);
                            }
                        } else if ("svg".equals(parser.getName().toLowerCase())) {
                            // The two namespace attributes are written first, and addXMLAttribute
                            // skips the source's xmlns and xlink so they are not duplicated.
                            serializer.attribute(null, "xmlns", "http://www.w3.org/2000/svg");
                            serializer.attribute(null, "xlink", "http://www.w3.org/1999/xlink");
                            addXMLAttribute(serializer, parser);
                            float[] boxSize = SvgParser.parserSvgBoxSize(parser);
                            if (boxSize != null) {
                                // An RGB_565 bitmap the size of the box backs the canvas given to
                                // getPolyTextCenter; the float sizes are truncated, so 500.7
                                // becomes 500.
                                bitmap = Bitmap.createBitmap((int) boxSize[0], (int) boxSize[1], Bitmap.Config.RGB_565);
                                canvas = new Canvas(bitmap);
                            }
                        } else {
                            addXMLAttribute(serializer, parser);
                        }
                        break;
                    // Every end tag reaching this case is written and followed by a newline.
                    case XmlPullParser.END_TAG:
                        serializer.endTag(null, parser.getName());
                        serializer.text("\n");
                        break;
                    // Text content is not copied here; only style text is kept, by the style
                    // branch above.
                    case XmlPullParser.TEXT:
                        break;
                }
            }
            // On success the input is closed and the output flushed before returning; the closes
            // in finally then have no further effect.
            is.close();
            serializer.endDocument();
            serializer.flush();
            fos.flush();
            fos.close();

            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (FileNotFoundException e) {
            // Only these three checked exceptions become false; runtime exceptions reach the
            // caller after finally has released the streams and the bitmap.
            LogUtils.err("FileNotFoundException createIosSvgToFile", svgFilePath, e.getMessage(), e.toString());
            return false;
        } catch (XmlPullParserException e) {
            LogUtils.err("XmlPullParserException createIosSvgToFile", svgFilePath, e.getMessage(), e.toString());
            return false;
        } catch (IOException e) {
            LogUtils.err("IOException createIosSvgToFile", svgFilePath, e.getMessage(), e.toString());
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return isOv;
    }

    /**
     * 过滤重叠的svg
     *
     * @param svgFilePath
     * @param pngFilePath
     */
    public static boolean filterOverlapSvg(String svgFilePath, String pngFilePath) {
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            // The box size fixes the drawing surface, so a null box is turned into an exception
            // and the method returns false.
            float[] boxSize = SvgParser.getSvgBoxSize(svgFilePath);
            if (boxSize == null) {
                throw new NullPointerException("boxSize is null!!");
            }
            is = new FileInputStream(new File(svgFilePath));
            // A null textFS is passed here, unlike in the JSON writers.
            List<SvgBaseBean> baseBeans = SvgParser.parserSvg(is, Float.MIN_VALUE, Float.MIN_VALUE, null);
            bitmap = Bitmap.createBitmap((int) boxSize[0], (int) boxSize[1], Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Every shape is filled with blue at alpha 25, and the scan below treats any pixel
            // that is neither this single-layer color nor transparent as a possible overlap.
            int alpha = 25;
            int color = CalculationUtils.setColorAlpha(Color.BLUE, alpha);
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);

            for (SvgBaseBean bean : baseBeans) {
                canvas.drawPath(bean.getPath(), paint);
            }
            float x, y;
            boolean isOv;
            List<SvgBaseBean> itemInBeans;
            List<List<SvgBaseBean>> isOvBeans = new ArrayList<>();
            List<PointF> pointFList = new ArrayList<>();
            // The scan walks the whole bitmap column by column, and each candidate must also pass
            // isOv, which rejects it when any pixel of its 4x4 neighbourhood is the single-layer
            // color, transparent or off the bitmap.
            for (int i = 0; i < bitmap.getWidth(); i++) {
                for (int j = 0; j < bitmap.getHeight(); j++) {
                    int pixel = bitmap.getPixel(i, j);
                    if (pixel != color && pixel != Color.TRANSPARENT) {
                        {
                            x = i;
                            y = j;
                            isOv = isOv(x, y, bitmap, color, Color.TRANSPARENT);
                            if (isOv) {
                                pointFList.add(new PointF(x, y));
                                itemInBeans = new LinkedList<>();
                                isOvBeans.add(itemInBeans);
                                // For each confirmed overlap pixel, every bean whose path contains
                                // it is collected in list order, giving one group per pixel.
                                for (int k = 0; k < baseBeans.size(); k++) {
                                    if (CalculationUtils.pointInPath(baseBeans.get(k).getPath(), x, y)) {
                                        itemInBeans.add(baseBeans.get(k));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The rendered image is saved under pngFilePath with ".svg" replaced by ".png", as a
            // PNG at quality 100.
            ThumbnailUtil.conversionFile(bitmap, Bitmap.CompressFormat.PNG,
                    100, pngFilePath.replace(".svg", ".png"));
            // From each overlap group, every bean except the last is collected by position, each
            // position only once; a group at positions 3, 7 and 9 adds 3 and 7.
            List<Integer> removeList = new ArrayList<>();
            for (List<SvgBaseBean> itemBeans : isOvBeans) {
                for (int i = 0; i < itemBeans.size() - 1; i++) {
                    int removePosition = itemBeans.get(i).getPosition();
                    if (!removeList.contains(removePosition)) {
                        removeList.add(removePosition);
                    }
                }
            }
            LogUtils.err("removeList", removeList.size(), pngFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            BitmapUtils.recycle(bitmap);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reaching the end returns true; any exception above prints its trace and returns false.
        return true;
    }

    /**
     * 找到重叠的色块
     *
     * @param x              坐标
     * @param y              坐标
     * @param bitmap         图
     * @param excludeColors  忽略的颜色
     */
    private static boolean isOv(float x, float y, Bitmap bitmap, int... excludeColors) {
        // The window runs from x-2 up to but not including x+2 on each axis, i.e. 4x4 pixels, so
        // (10,5) checks columns 8 to 11 and rows 3 to 6; a pixel near an edge fails the whole
        // test.
        float minX = x - 2;
        float minY = y - 2;
        float maxX = x + 2;
        float maxY = y + 2;
        for (float i = minX; i < maxX; i++) {
            for (float j = minY; j < maxY; j++) {
                if (i < 0 || i >= bitmap.getWidth() || j < 0 || j >= bitmap.getHeight()) {
                    return false;
                }
                int pixel = bitmap.getPixel((int) i, (int) j);
                for (int color : excludeColors) {
                    if (pixel == color) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 过滤重叠的svg
     *
     * @param svgFilePath
     * @param removeIndexs
     */
    private static boolean removeOvIndex(String svgFilePath, String jsonPath, List<Integer> removeIndexs) {
        // Copies an SVG much like createIosSvgToFile but runs no shape tests, only leaving out the
        // attributes of shapes whose running index is in removeIndexs.
        InputStream is = null;
        try {
            File svgFile = new File(svgFilePath);
            is = new FileInputStream(svgFile);
            File iosFile = new File(jsonPath);
            FileOutputStream fos = new FileOutputStream(iosFile);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument("UTF-8", true);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "utf-8");
            // index counts polygon, path, circle, ellipse and rect elements in document order from
            // 0, while polyline and line are skipped without counting, so indexes line up with
            // bean positions only when the beans follow the same order.
            int index = 0;
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("polyline".equals(parser.getName().toLowerCase())
                                || "line".equals(parser.getName().toLowerCase())) {
                            parser.next();
                            break;
                        } else {
                            serializer.text("\n");
                            serializer.startTag(null, parser.getName());
                        }
                        if ("style".equals(parser.getName().toLowerCase())) {
                            addXMLAttribute(serializer, parser);
                            if (parser.next() == XmlPullParser.TEXT) {
                                serializer.text(parser.getText());
                            }
                        } else if ("polygon".equals(parser.getName().toLowerCase())) {
                            // A removed shape still gets its start and end tags but none of its
                            // attributes.
                            if (!removeIndexs.contains(index)) {
                                addXMLAttribute(serializer, parser);
                            }
                            ++index;
                        } else if ("path".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            if (!removeIndexs.contains(index)) {
                                addXMLAttribute(serializer, parser);
                            }
                            ++index;
                        } else if ("circle".equals(parser.getName().toLowerCase())) {
                            if (!removeIndexs.contains(index)) {
                                addXMLAttribute(serializer, parser);
                            }
                            ++index;
                        } else if ("ellipse".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            if (!removeIndexs.contains(index)) {
                                addXMLAttribute(serializer, parser);
                            }
                            ++index;
                        } else if ("rect".equalsIgnoreCase(parser.getName().toLowerCase())) {
                            if (!removeIndexs.contains(index)) {
                                addXMLAttribute(serializer, parser);
                            }
                            ++index;
                        } else if ("svg".equals(parser.getName().toLowerCase())) {
                            serializer.attribute(null, "xmlns", "http://www.w3.org/2000/svg");
                            serializer.attribute(null, "xlink", "http://www.w3.org/1999/xlink");
                            addXMLAttribute(serializer, parser);
                        } else {
                            addXMLAttribute(serializer, parser);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        serializer.endTag(null, parser.getName());
                        serializer.text("\n");
                        break;
                    case XmlPullParser.TEXT:
                        break;
                }
            }
            is.close();
            serializer.endDocument();
            serializer.flush();
            fos.flush();
            fos.close();
        } catch (Exception e) {
            // Any exception is logged under the createIosSvgToFile tag and turned into false.
            LogUtils.err("createIosSvgToFile", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Writes the first three entries of textMaskPoints as ewtx, ewty and ewtw, so the array needs
     * at least three entries.
     */
    private static void addTextValue(XmlSerializer serializer, float[] textMaskPoints) throws IOException {
        serializer.attribute(null, "ewtx", String.valueOf(textMaskPoints[0]));
        serializer.attribute(null, "ewty", String.valueOf(textMaskPoints[1]));
        serializer.attribute(null, "ewtw", String.valueOf(textMaskPoints[2]));
    }

    private static void addXMLAttribute(XmlSerializer serializer,
                                        XmlPullParser parser) throws IOException {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String attributeName = parser.getAttributeName(i);
            // The ewt* trio is skipped so a file run through again gets fresh values rather than
            // duplicates, and xmlns and xlink are skipped because the svg branch writes them
            // itself.
            if ("ewtx".equals(attributeName) || "ewty".equals(attributeName) || "ewtw".equals(attributeName)) {
                continue;
            }
            if ("xmlns".equals(attributeName) || "xlink".equals(attributeName)) {
                continue;
            }
            serializer.attribute(null, attributeName, parser.getAttributeValue(null, attributeName));
        }
    }

    private static void addStyle(XmlSerializer serializer) throws IOException {
        // Writes one fixed style attribute: blue fill at opacity 0.1.
        serializer.attribute(null, "style", "fill:blue;fill-opacity:0.1;");
    }

    /**
     * Returns null for an empty path or a file without "svg"; the identity matrix leaves all
     * coordinates as stored.
     */
    public static Map<Integer, SvgBaseBean> parserSvg(String jsonPath) throws JSONException {
        if (!TextUtils.isEmpty(jsonPath)) {
            String json = FileUtils.readFile(jsonPath);
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("svg")) {
                return parserSvg(jsonObject.getInt("version"), jsonObject.getString("svg"), new Matrix());
            }
        }
        return null;
    }

    /**
     * Same as the reader above but fits the shapes to a target size: the box defaults to 500 by
     * 500 unless the file stores "boxSize".
     */
    public static Map<Integer, SvgBaseBean> parserSvg(String jsonPath, int side, int cornerRadius) throws JSONException {
        Map<Integer, SvgBaseBean> svgBeanMap = null;
        if (!TextUtils.isEmpty(jsonPath)) {
            String json = FileUtils.readFile(jsonPath);
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("svg")) {
                int version = jsonObject.getInt("version");
                String svg = jsonObject.getString("svg");
                float[] boxSize = {500, 500};
                if (jsonObject.has("boxSize")) {
                    boxSize = jsonToBoxSize(jsonObject.getString("boxSize"),
                            boxSize[0], boxSize[1]);
                }
                Matrix matrix = new Matrix();
                // setAdapterMatrix builds the matrix from the box, side and cornerRadius, and
                // every coordinate the readers produce passes through it.
                MatrixUtils.setAdapterMatrix(matrix, boxSize, side, cornerRadius);
                svgBeanMap = parserSvg(version, svg, matrix);
            }
        }
        return svgBeanMap;
    }

    /**
     * Like the side-based reader, but returns the beans as a list in position order, since the map
     * keeps insertion order; null when nothing could be read.
     */
    public static List<SvgBaseBean> parserSvgAll(String jsonPath, int side, int cornerRadius) throws JSONException {
        List<SvgBaseBean> list = null;
        if (!TextUtils.isEmpty(jsonPath)) {
            String json = FileUtils.readFile(jsonPath);
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("svg")) {
                int version = jsonObject.getInt("version");
                String svg = jsonObject.getString("svg");
                float[] boxSize = {500, 500};
                if (jsonObject.has("boxSize")) {
                    boxSize = jsonToBoxSize(jsonObject.getString("boxSize"),
                            boxSize[0], boxSize[1]);
                }
                Matrix matrix = new Matrix();
                MatrixUtils.setAdapterMatrix(matrix, boxSize, side, cornerRadius);
                Map<Integer, SvgBaseBean> svgBeanMap = parserSvg(version, svg, matrix);
                if (svgBeanMap != null) {
                    list = new ArrayList<>(svgBeanMap.values());
                }
            }
        }
        return list;
    }

    /**
     * Versions other than 1 and 2 give null, which the list reader above passes on as a null list.
     */
    public static Map<Integer, SvgBaseBean> parserSvg(int version, String svg, Matrix matrix) {
        return version == SVG_VERSION_A ? jsonToSvgBeanMap_A(svg, matrix)
                : version == SVG_VERSION_B ? jsonToSvgBeanMap_B(svg, matrix) : null;
    }

    @Deprecated
    private static Map<Integer, SvgBaseBean> jsonToSvgBeanMap_A(String svg, Matrix matrix) {
        Map<Integer, SvgBaseBean> svgBeanMap = null;
        try {
            svgBeanMap = new LinkedHashMap<>();
            JSONArray jsonArray = new JSONArray(svg);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray itemArray = new JSONArray(jsonArray.getString(i));
                SvgPolygonBean tempSvgStyle = new SvgPolygonBean();
                tempSvgStyle.setPosition(svgBeanMap.size());
                BaseGradient baseGradient = new BaseGradient();
                baseGradient.setDefaultColor(itemArray.getInt(0));
                tempSvgStyle.setBaseGradient(baseGradient);
                tempSvgStyle.setColor(itemArray.getInt(0));
                //point
                JSONArray pointsArray = new JSONArray(itemArray.getString(1));
                float[] points = new float[pointsArray.length()];
                for (int j = 0; j < pointsArray.length(); j++) {
                    // The cast needs each value to be parsed as a double, which holds for
                    // Arrays.toString output such as "1.0"; an integer literal would come back as
                    // an Integer and throw ClassCastException, which is not caught here.
                    points[j] = (float) ((double) pointsArray.get(j));
                }
                matrix.mapPoints(points);
                tempSvgStyle.setSvgPoints(points);
                tempSvgStyle.createGCenterPoint(points);
                tempSvgStyle.createPath(points);
                tempSvgStyle.createPointLine(points);
                tempSvgStyle.createReactLine(points);
                svgBeanMap.put(svgBeanMap.size(), tempSvgStyle);
            }
        } catch (JSONException e) {
            // A JSONException stops reading and returns the entries built so far.
            e.printStackTrace();
        }
        return svgBeanMap;
    }

    private static Map<Integer, SvgBaseBean> jsonToSvgBeanMap_B(String svg, Matrix matrix) {
        Map<Integer, SvgBaseBean> svgBeanMap = null;
        try {
            svgBeanMap = new LinkedHashMap<>();
            JSONArray jsonArray = new JSONArray(svg);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject svgObject = jsonArray.getJSONObject(i);
                //points point line...
                JSONArray pointsArray = new JSONArray(svgObject.getString("ps"));
                JSONArray textMaskPoints = null;
                // "tc" is optional; when it is absent, setTextValue leaves the bean's text center
                // unset.
                if (svgObject.has("tc")) {
                    textMaskPoints = new JSONArray(svgObject.getString("tc"));
                }
                JSONObject colorObject = new JSONObject(svgObject.getString("cr"));
                // The key is the current map size, so an unknown "st" tag is skipped without
                // leaving a gap: tags xpg, zz, xc give keys 0 and 1.
                if ("xpg".equals(svgObject.getString("st"))) {
                    SvgPolygonBean tempSvgStyle = createSvgBean(matrix, svgBeanMap.size(),
                            colorObject, pointsArray, textMaskPoints);
                    svgBeanMap.put(svgBeanMap.size(), tempSvgStyle);
                } else if ("xp".equals(svgObject.getString("st"))) {
                    SvgPathBean tempSvgStyle = createSvgPathBean(matrix, svgBeanMap.size(),
                            colorObject, pointsArray, textMaskPoints);
                    svgBeanMap.put(svgBeanMap.size(), tempSvgStyle);
                } else if ("xc".equals(svgObject.getString("st"))) {
                    SvgCircleBean tempSvgStyle = createCircleBean(matrix, svgBeanMap.size(),
                            colorObject, pointsArray, textMaskPoints);
                    svgBeanMap.put(svgBeanMap.size(), tempSvgStyle);
                } else if ("xe".equals(svgObject.getString("st"))) {
                    SvgEllipseBean tempSvgStyle = createEllipseBean(matrix, svgBeanMap.size(),
                            colorObject, pointsArray, textMaskPoints);
                    svgBeanMap.put(svgBeanMap.size(), tempSvgStyle);
                } else if ("xr".equals(svgObject.getString("st"))) {
                    SvgRectBean tempSvgStyle = createRectBean(matrix, svgBeanMap.size(),
                            colorObject, pointsArray, textMaskPoints);
                    svgBeanMap.put(svgBeanMap.size(), tempSvgStyle);
                } else if ("xpl".equals(svgObject.getString("st"))) {
                    SvgPolyLineBean tempSvgStyle = createSvgPolyLineBean(matrix, svgBeanMap.size(),
                            colorObject, pointsArray, textMaskPoints);
                    svgBeanMap.put(svgBeanMap.size(), tempSvgStyle);
                } else if ("xl".equals(svgObject.getString("st"))) {
                    SvgLineBean tempSvgStyle = createSvgLineBean(matrix, svgBeanMap.size(),
                            colorObject, pointsArray, textMaskPoints);
                    svgBeanMap.put(svgBeanMap.size(), tempSvgStyle);
                }
            }
        } catch (JSONException e) {
            // A malformed entry, including one without "ps", ends reading here, and the partial
            // map is returned.
            LogUtils.err("JSONException", e.getMessage());
        }
        return svgBeanMap;
    }

    /**
     * create
     *
     * @param matrix         matrix
     * @param position       位置
     * @param color          color
     * @param pointsArray    points
     * @param textMaskPoints copy文字区域
     * @throws JSONException
     */
    private static SvgPolyLineBean createSvgPolyLineBean(Matrix matrix, int position,
                                                         JSONObject color, JSONArray pointsArray, JSONArray textMaskPoints)
            throws JSONException {
        // Builds a polyline from a flat [x0, y0, ...] list mapped through the matrix; it sets a
        // path but no text center or edge data.
        SvgPolyLineBean tempSvgStyle = new SvgPolyLineBean();
        tempSvgStyle.setSvgType("xpl");
        tempSvgStyle.setPosition(position);
        tempSvgStyle.setBaseGradient(getGradient(matrix, color));
        float[] points = new float[pointsArray.length()];
        for (int j = 0; j < pointsArray.length(); j++) {
            points[j] = (float) pointsArray.getDouble(j);
        }
        matrix.mapPoints(points);
        tempSvgStyle.setSvgPoints(points);
        tempSvgStyle.createPath(points);
        return tempSvgStyle;
    }

    /**
     * create
     *
     * @param matrix         matrix
     * @param position       位置
     * @param color          color
     * @param pointsArray    points
     * @param textMaskPoints copy文字区域
     * @throws JSONException
     */
    private static SvgPolygonBean createSvgBean(Matrix matrix, int position,
                                                JSONObject color, JSONArray pointsArray, JSONArray textMaskPoints)
            throws JSONException {
        // Builds a polygon from a flat [x0, y0, ...] list mapped through the matrix, then derives
        // its path, edge data and text center from the mapped points.
        SvgPolygonBean tempSvgStyle = new SvgPolygonBean();
        tempSvgStyle.setSvgType("xpg");
        tempSvgStyle.setPosition(position);
        tempSvgStyle.setBaseGradient(getGradient(matrix, color));
        float[] points = new float[pointsArray.length()];
        for (int j = 0; j < pointsArray.length(); j++) {
            points[j] = (float) pointsArray.getDouble(j);
        }
        matrix.mapPoints(points);
        tempSvgStyle.setSvgPoints(points);
        tempSvgStyle.createPath(points);
        tempSvgStyle.createPointLine(points);
        tempSvgStyle.createReactLine(points);
        setTextValue(tempSvgStyle, matrix, textMaskPoints);
        return tempSvgStyle;
    }

    /**
     * create
     *
     * @param matrix         matrix
     * @param position       位置
     * @param color          color
     * @param pointsArray    points
     * @param textMaskPoints copy文字区域
     * @throws JSONException
     */
    private static SvgPathBean createSvgPathBean(Matrix matrix, int position,
                                                 JSONObject color, JSONArray pointsArray, JSONArray textMaskPoints)
            throws JSONException {
        SvgPathBean tempSvgStyle = new SvgPathBean();
        tempSvgStyle.setSvgType("xp");
        tempSvgStyle.setPosition(position);
        BaseGradient baseGradient = getGradient(matrix, color);
        tempSvgStyle.setBaseGradient(baseGradient);

        List<PathBean> pathBeans = new LinkedList<>();
        // x1 and y1 hold the end of the previous command in source coordinates; points is a
        // two-slot buffer that receives each mapped pair.
        float x1 = 0, y1 = 0, x2 = 0, y2 = 0;
        float[] points = new float[2];
        for (int i = 0; i < pointsArray.length(); i++) {
            JSONObject pathObject = pointsArray.getJSONObject(i);
            // The writers put one key per object, the command flag, so each object yields one
            // PathBean.
            Iterator<String> iterator = pathObject.keys();
            PathBean pathBean = new PathBean();
            List<PointF> pointFS = new LinkedList<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                pathBean.pointFs = pointFS;
                JSONArray pathArray = new JSONArray(pathObject.getString(key));
                // pathArray.length() >> 1 is the number of pairs, and j << 1 and (j << 1) + 1
                // index x and y, so six values give three pairs.
                for (int j = 0; j < pathArray.length() >> 1; j++) {
                    x2 = (float) pathArray.getDouble(j << 1);
                    y2 = (float) pathArray.getDouble((j << 1) + 1);
                    // Arc pairs are stored raw here; only some of their slots are adjusted after
                    // this loop.
                    if ("A".equalsIgnoreCase(key)) {
                        pointFS.add(new PointF(x2, y2));
                    } else {
                        // lower-case commands are relative to the previous point
                        if (Character.isLowerCase(key.charAt(0))) {
                            // The base is the end of the previous command, not the previous pair,
                            // because x1 and y1 change only after the whole command: base (10,10)
                            // with "l" [5,0,5,5] gives (15,10) and (15,15).
                            x2 += x1;
                            y2 += y1;
                        }
                        // H keeps the previous y and V the previous x, whatever second value was
                        // stored.
                        if ("H".equalsIgnoreCase(key)) {
                            y2 = y1;
                        } else if ("V".equalsIgnoreCase(key)) {
                            x2 = x1;
                        }
                        // Mapping writes into points, so x2 and y2 stay in source space and can
                        // serve as the next relative base.
                        matrix.mapPoints(points, new float[]{x2, y2});

                        pointFS.add(new PointF(points[0], points[1]));
                    }
                }
                // For arcs with at least four pairs, the end point is read from the y of the third
                // pair and the x of the fourth, offset by the base for lowercase "a", then mapped
                // and written back into the same slots.
                if ("A".equalsIgnoreCase(key) && pointFS.size() > 3) {
                    float[] point = null;
                    if (Character.isLowerCase(key.charAt(0))) {
                        point = new float[]{pointFS.get(2).y + x1, pointFS.get(3).x + y1};
                    } else {
                        point = new float[]{pointFS.get(2).y, pointFS.get(3).x};
                    }
                    // x2 and y2 take the unmapped end point so a following relative command starts
                    // from it.
                    x2 = point[0];
                    y2 = point[1];
                    matrix.mapPoints(point);
                    pointFS.get(2).y = point[0];
                    pointFS.get(3).x = point[1];

                    // The first arc pair is scaled by the matrix scale factors only, without
                    // translation.
                    float scaleX = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
                    float scaleY = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_Y);
                    pointFS.get(0).x = pointFS.get(0).x * scaleX;
                    pointFS.get(0).y = pointFS.get(0).y * scaleY;
                }
                // The flag is stored upper-case, since every non-arc point is now absolute and the
                // arc end point has had its base added.
                pathBean.flag = key.toUpperCase();
                pathBeans.add(pathBean);
                x1 = x2;
                y1 = y2;
            }
        }
        tempSvgStyle.setPathList(pathBeans);
        tempSvgStyle.createSvgParserPoints(pathBeans);
        setTextValue(tempSvgStyle, matrix, textMaskPoints);
        return tempSvgStyle;
    }

    /**
     * create
     *
     * @param matrix         matrix
     * @param position       位置
     * @param color          color
     * @param pointsArray    points
     * @param textMaskPoints copy文字区域
     * @throws JSONException
     */
    private static SvgLineBean createSvgLineBean(Matrix matrix, int position,
                                                 JSONObject color, JSONArray pointsArray, JSONArray textMaskPoints)
            throws JSONException {
        SvgLineBean tempSvgStyle = new SvgLineBean();
        tempSvgStyle.setSvgType("xl");
        tempSvgStyle.setPosition(position);
        tempSvgStyle.setBaseGradient(getGradient(matrix, color));
        float[] points = new float[pointsArray.length()];
        for (int j = 0; j < pointsArray.length(); j++) {
            points[j] = (float) pointsArray.getDouble(j);
        }
        matrix.mapPoints(points);
        // A line needs at least four values; the first two mapped values are one end and the next
        // two the other.
        tempSvgStyle.setLineValue(points[0], points[1], points[2], points[3]);
        return tempSvgStyle;
    }

    /**
     * create
     *
     * @param matrix         matrix
     * @param position       位置
     * @param color          color
     * @param pointsArray    points
     * @param textMaskPoints copy文字区域
     * @throws JSONException
     */
    private static SvgCircleBean createCircleBean(Matrix matrix, int position,
                                                  JSONObject color, JSONArray pointsArray, JSONArray textMaskPoints)
            throws JSONException {
        SvgCircleBean tempSvgStyle = new SvgCircleBean();
        tempSvgStyle.setSvgType("xc");
        tempSvgStyle.setPosition(position);
        tempSvgStyle.setBaseGradient(getGradient(matrix, color));
        float[] points = new float[pointsArray.length()];
        for (int j = 0; j < pointsArray.length(); j++) {
            points[j] = (float) pointsArray.getDouble(j);
        }
        // Only the center is mapped, and the radius is scaled by the x scale alone: with scale 2
        // and translation (5,5), [10, 10, 3] gives center (25, 25) and radius 6.
        float[] tempPoints = new float[]{points[0], points[1]};
        matrix.mapPoints(tempPoints);
        float scaleX = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
        tempSvgStyle.setCircleValue(tempPoints[0], tempPoints[1], points[2] * scaleX);
        setTextValue(tempSvgStyle, matrix, textMaskPoints);
        return tempSvgStyle;
    }

    /**
     * create
     *
     * @param matrix         matrix
     * @param position       位置
     * @param color          color
     * @param pointsArray    points
     * @param textMaskPoints copy文字区域
     * @throws JSONException
     */
    private static SvgEllipseBean createEllipseBean(Matrix matrix, int position,
                                                    JSONObject color, JSONArray pointsArray, JSONArray textMaskPoints)
            throws JSONException {
        SvgEllipseBean tempSvgStyle = new SvgEllipseBean();
        tempSvgStyle.setSvgType("xe");
        tempSvgStyle.setPosition(position);
        tempSvgStyle.setBaseGradient(getGradient(matrix, color));
        float[] points = new float[pointsArray.length()];
        for (int j = 0; j < pointsArray.length(); j++) {
            points[j] = (float) pointsArray.getDouble(j);
        }
        float[] tempPoints = new float[2];
        // The two-array form of mapPoints leaves the source values untouched; each radius uses its
        // own axis scale, so scale (2,3) turns radii 4 and 5 into 8 and 15.
        matrix.mapPoints(tempPoints, new float[]{points[0], points[1]});
        float scaleX = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
        float scaleY = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_Y);
        tempSvgStyle.setEllipseValue(tempPoints[0], tempPoints[1], points[2] * scaleX, points[3] * scaleY);
        setTextValue(tempSvgStyle, matrix, textMaskPoints);
        return tempSvgStyle;
    }

    /**
     * create
     *
     * @param matrix         matrix
     * @param position       位置
     * @param color          color
     * @param pointsArray    points
     * @param textMaskPoints copy文字区域
     * @throws JSONException
     */
    private static SvgRectBean createRectBean(Matrix matrix, int position, JSONObject color,
                                              JSONArray pointsArray, JSONArray textMaskPoints)
            throws JSONException {
        SvgRectBean tempSvgStyle = new SvgRectBean();
        tempSvgStyle.setSvgType("xr");
        tempSvgStyle.setPosition(position);
        tempSvgStyle.setBaseGradient(getGradient(matrix, color));
        float[] points = new float[pointsArray.length()];
        for (int j = 0; j < pointsArray.length(); j++) {
            points[j] = (float) pointsArray.getDouble(j);
        }
        float[] tempPoints = new float[2];
        // The top-left corner is mapped, and width and height are scaled per axis, e.g. scale 2
        // turns [0, 0, 10, 20] into a 20 by 40 rectangle at the mapped origin.
        matrix.mapPoints(tempPoints, new float[]{points[0], points[1]});
        float scaleX = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_X);
        float scaleY = MatrixUtils.getMatrixValue(matrix, Matrix.MSCALE_Y);
        tempSvgStyle.setRectValue(tempPoints[0], tempPoints[1], points[2] * scaleX, points[3] * scaleY);
        setTextValue(tempSvgStyle, matrix, textMaskPoints);
        return tempSvgStyle;
    }

    private static BaseGradient getGradient(Matrix matrix, JSONObject colorObject) throws JSONException {
        // "gm" selects the gradient kind and "gc" lists colors parsed by Color.parseColor, which
        // accepts the "#RRGGBB" and "#AARRGGBB" forms intToStringHex writes; at least one color
        // must be present.
        int gradientMode = colorObject.getInt("gm");
        String colors = colorObject.getString("gc");
        JSONArray colorsArray = new JSONArray(colors);
        int[] itemColors = new int[colorsArray.length()];
        for (int j = 0; j < colorsArray.length(); j++) {
            itemColors[j] = Color.parseColor(colorsArray.getString(j));
        }
        // Mode 0 is a flat fill, so only the first color is kept.
        if (gradientMode == 0) {
            BaseGradient baseGradient = new BaseGradient();
            baseGradient.setDefaultColor(itemColors[0]);
            return baseGradient;
        } else if (1 == gradientMode) {
            // Mode 1 reads "gp" as start and end points and maps them; the optional "go" stop
            // offsets are not mapped.
            String points = colorObject.getString("gp");
            JSONArray pointsArray = new JSONArray(points);
            float[] positions = new float[pointsArray.length()];
            for (int j = 0; j < pointsArray.length(); j++) {
                positions[j] = (float) pointsArray.getDouble(j);
            }
            matrix.mapPoints(positions);
            float[] arcPoints = null;
            if (colorObject.has("go")) {
                String arc = colorObject.getString("go");
                JSONArray arcArray = new JSONArray(arc);
                arcPoints = new float[arcArray.length()];
                for (int j = 0; j < arcArray.length(); j++) {
                    arcPoints[j] = (float) arcArray.getDouble(j);
                }
            }
            return new LinearColor(new PointF(positions[0], positions[1]), new PointF(positions[2], positions[3]),
                    arcPoints, itemColors);
        } else if (2 == gradientMode) {
            // Mode 2 takes the last "gp" value as an unscaled radius and maps the rest: "[100.0,
            // 100.0, 50.0]" gives one point (100,100) with radius 50, and five values give two
            // points in the writer's outer-then-inner order.
            String points = colorObject.getString("gp");
            JSONArray pointsArray = new JSONArray(points);
            float[] positions = new float[pointsArray.length() - 1];
            float radius = (float) pointsArray.getDouble(pointsArray.length() - 1);
            for (int j = 0; j < positions.length; j++) {
                positions[j] = (float) pointsArray.getDouble(j);
            }
            matrix.mapPoints(positions);
            float[] arcPoints = null;
            if (colorObject.has("go")) {
                String arc = colorObject.getString("go");
                JSONArray arcArray = new JSONArray(arc);
                arcPoints = new float[arcArray.length()];
                for (int j = 0; j < arcArray.length(); j++) {
                    arcPoints[j] = (float) arcArray.getDouble(j);
                }
            }
            if (positions.length > 2) {
                return new RadialColor(new PointF(positions[0], positions[1]), new PointF(positions[2], positions[3]),
                        radius, arcPoints, itemColors);
            } else {
                return new RadialColor(new PointF(positions[0], positions[1]), null,
                        radius, arcPoints, itemColors);
            }
        }
        // Any other mode gives a null gradient.
        return null;
    }

    private static void setTextValue(SvgBaseBean svgBaseBean, Matrix matrix, JSONArray textMaskPoints) throws JSONException {
        // Without "tc" the bean is left unchanged.
        if (textMaskPoints == null) {
            return;
        }
        float[] tpoints = new float[textMaskPoints.length()];
        for (int j = 0; j < textMaskPoints.length(); j++) {
            tpoints[j] = (float) textMaskPoints.getDouble(j);
        }
        float[] tempPoints = new float[2];
        // The first two values are mapped to the text center, and the third is stored as the text
        // width without matrix scaling.
        matrix.mapPoints(tempPoints, new float[]{tpoints[0], tpoints[1]});
        svgBaseBean.setTextMaxWidth(tpoints[2]);
        svgBaseBean.createGCenterPoint(new PointF(tempPoints[0], tempPoints[1]));
    }

    @Nullable
    public static float[] jsonToDotTextArr(String string) {
        // Returns null when the text is not a JSON array; each element must be parsed as a double
        // for the cast to succeed.
        float[] textPoints = null;
        try {
            JSONArray jsonArray = new JSONArray(string);
            textPoints = new float[jsonArray.length()];
            for (int i = 0; i < textPoints.length; i++) {
                textPoints[i] = (float) ((double) jsonArray.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return textPoints;
    }

    public static float[] jsonToBoxSize(String string, float defaultBoxW, float defaultBoxH) {
        // Starts from the defaults and overwrites them in turn, so "[800.0, 600.0]" gives {800,
        // 600}, while a failure on the second read keeps the first value and the default height.
        float[] boxSize = {defaultBoxW, defaultBoxH};
        try {
            JSONArray jsonArray = new JSONArray(string);
            boxSize[0] = (float) ((double) jsonArray.get(0));
            boxSize[1] = (float) ((double) jsonArray.get(1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return boxSize;
    }

    /**
     * Encodes a gradient as "gm", "gc" and, for modes 1 and 2, "gp" and an optional "go"; a mode-0
     * fill of 0xFF336699 gives {"gm":0,"gc":["#336699"]}, and other modes get only "gm" and an
     * empty "gc".
     */
    public static JSONObject getColorJson(BaseGradient baseGradient) throws Exception {
        JSONObject colorObject = new JSONObject();
        colorObject.accumulate("gm", baseGradient.getMode());
        JSONArray colors;
        colors = new JSONArray();
        if (baseGradient.getMode() == 0) {
            String instance = intToStringHex(baseGradient.getDefaultColor());
            colors.put(instance);
        } else if (1 == baseGradient.getMode()) {
            LinearColor linearColor = (LinearColor) baseGradient;
            String[] mColors = new String[linearColor.mColors.length];
            for (int i = 0; i < linearColor.mColors.length; i++) {
                String instance = intToStringHex(linearColor.mColors[i]);
                mColors[i] = instance;
            }
            for (String color : mColors) {
                colors.put(color);
            }
            // Linear "gp" is [startX, startY, endX, endY], the four values getGradient reads back
            // as two points.
            colorObject.accumulate("gp", Arrays.toString(new float[]{linearColor.mStartPoint.x, linearColor.mStartPoint.y, linearColor.mEndPoint.x, linearColor.mEndPoint.y}));
            if (linearColor.mPositions != null) {
                colorObject.accumulate("go", Arrays.toString(linearColor.mPositions));
            }
        } else if (2 == baseGradient.getMode()) {
            RadialColor radialColor = (RadialColor) baseGradient;
            String[] mColors = new String[radialColor.mColors.length];
            for (int i = 0; i < radialColor.mColors.length; i++) {
                String instance = intToStringHex(radialColor.mColors[i]);
                mColors[i] = instance;
            }
            for (String color : mColors) {
                colors.put(color);
            }
            float[] position = null;
            // Radial "gp" is [outX, outY, inX, inY, r] or [outX, outY, r]; in both forms the
            // radius comes last, which is where getGradient takes it from.
            if (radialColor.mInPoint != null) {
                position = new float[]{
                        radialColor.mOutPoint.x,
                        radialColor.mOutPoint.y,
                        radialColor.mInPoint.x,
                        radialColor.mInPoint.y,
                        radialColor.mRadius,
                };
            } else {
                position = new float[]{
                        radialColor.mOutPoint.x,
                        radialColor.mOutPoint.y,
                        radialColor.mRadius,
                };
            }
            colorObject.accumulate("gp", Arrays.toString(position));
            if (radialColor.mPositions != null) {
                colorObject.accumulate("go", Arrays.toString(radialColor.mPositions));
            }
        }
        colorObject.accumulate("gc", colors);
        return colorObject;
    }

    private static String intToStringHex(int color) throws Exception {
        // Channels are split from the packed ARGB int, e.g. 0x80FF0000 gives alpha 128, red 255,
        // green 0 and blue 0.
        int A = (color >> 24) & 0xff; // or color >>> 24
        int R = (color >> 16) & 0xff;
        int G = (color >> 8) & 0xff;
        int B = (color) & 0xff;
        StringBuilder instance = new StringBuilder();
        instance.append("#");
        // A fully opaque color omits alpha and yields #rrggbb, while any other alpha adds two
        // leading digits, so 0x80FF0000 becomes "#80ff0000".
        if (A != 255) {
            String hex_alpha = Integer.toHexString(A);
            if (hex_alpha.length() != 2) {
                hex_alpha = "0" + hex_alpha;
            }
            instance.append(hex_alpha);
        }
        String hex_red = Integer.toHexString(R);
        String hex_green = Integer.toHexString(G);
        String hex_blue = Integer.toHexString(B);

        // Integer.toHexString gives lowercase digits with no leading zero, so each channel is
        // padded to two digits: 0x0A becomes "a" and then "0a".
        if (hex_red.length() != 2) {
            hex_red = "0" + hex_red;
        }
        if (hex_green.length() != 2) {
            hex_green = "0" + hex_green;
        }
        if (hex_blue.length() != 2) {
            hex_blue = "0" + hex_blue;
        }
        instance.append(hex_red);
        instance.append(hex_green);
        instance.append(hex_blue);
        if (instance.length() < 7 || instance.length() > 9) {
            throw new Exception("color err  " + 255 + "  " + color + "  " + instance.toString() + "  " + A + "  " + R + "  " + G + "  " + B);
        }
        return instance.toString();
    }

    public static boolean isMoreThanPoints(int max, float[] styles) {
        // styles is a flat x,y list, so max points means 2 * max floats: with max 12, 24 floats
        // give false and 26 give true, and null also gives false.
        return styles != null && styles.length > 2 * max;
    }

    private static boolean isOvSvg(List<SvgBaseBean> svgBeans, float x, float y) {
        // Returns true as soon as any bean's path contains the point, so an empty list always
        // gives false.
        boolean isOv;
        for (SvgBaseBean baseBean : svgBeans) {
            isOv = CalculationUtils.pointInPath(baseBean.getPath(), x, y);
            if (isOv) {
                return true;
            }
        }
        return false;
    }

}
