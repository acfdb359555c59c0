/*
 * Covers reading puzzle JSON back into shapes and writing it from SVG. parseShapesByVersion turns
 * each array entry into a PathShape keyed by its index. It picks the shape class from st (xpg
 * polygon, xc circle) and the paint from cr.gm (0 flat, 1 linear CurveData, 2 radial RadialData),
 * with colors in gc and gradient geometry in gp, and it returns null for an unsupported version.
 * exportSvgJson goes the other way, and its svg array is checked for corner lists after transforms
 * and for gradient stop offsets. parseShapesSimple fits an SVG's view box to a target size.
 */
package com.zaldelia.svg.factory.utils.svg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import app.graphics.CurveData;
import app.graphics.RadialData;
import app.svg.parser.SvgParser2;
import app.svg.shape.CircleShape;
import app.svg.shape.PathShape;
import app.svg.shape.PolygonShape;
import app.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Reading puzzle files: version 2, version 1, an unknown version and a broken file; writing them without labels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SvgFileConverterTest {

    /**
     * Three shapes in version 2 form; ps, gp and tc are arrays written as JSON strings, not nested
     * arrays, and tc gives the label's x, y and size.
     */
    private static final String V2 = "[{\"st\":\"xpg\",\"ps\":\"[0.0, 0.0, 100.0, 0.0, 0.0, 100.0]\",\"cr\":{\"gm\":0,\"gc\":[\"#FF8800\"]},\"tc\":\"[30.0, 30.0, 14.0]\"},"
            + "{\"st\":\"xpg\",\"ps\":\"[100.0, 0.0, 100.0, 100.0, 0.0, 100.0]\",\"cr\":{\"gm\":1,\"gc\":[\"#2244FF\",\"#22CCFF\"],\"gp\":\"[100.0, 0.0, 0.0, 100.0]\"},\"tc\":\"[70.0, 70.0, 14.0]\"},"
            + "{\"st\":\"xc\",\"ps\":\"[50.0, 50.0, 10.0]\",\"cr\":{\"gm\":2,\"gc\":[\"#FFFFFF\",\"#FFCC00\"],\"gp\":\"[50.0, 50.0, 10.0]\"},\"tc\":\"[50.0, 50.0, 10.0]\"}]";

    @Test
    public void readsVersion2ShapesWithPaintsAndLabels() {
        // Halving shows which values pass through the matrix: gradient start x 100 becomes 50 and
        // label anchor x 30 becomes 15, while label size 14 stays 14.
        Matrix half = new Matrix();
        half.setScale(0.5f, 0.5f);
        Map<Integer, PathShape> shapes = SvgFileConverter.parseShapesByVersion(2, V2, half);
        assertEquals(3, shapes.size());
        assertTrue(shapes.get(0) instanceof PolygonShape);
        assertEquals(Color.parseColor("#FF8800"), shapes.get(0).getStyle().getColor());
        CurveData linear = (CurveData) shapes.get(1).getStyle();
        assertArrayEquals(new int[]{Color.parseColor("#2244FF"), Color.parseColor("#22CCFF")}, linear.colors);
        assertEquals(50f, linear.start.x, 0.01f);
        assertTrue(shapes.get(2) instanceof CircleShape);
        assertTrue(shapes.get(2).getStyle() instanceof RadialData);
        assertEquals("3", shapes.get(2).getLabel());
        // The label anchor goes through the matrix, its size does not.
        assertEquals(15f, shapes.get(0).getOrigin().x, 0.01f);
        assertEquals(14f, shapes.get(0).getOffset(), 0.01f);
    }

    @Test
    public void readsVersion1PolygonsAndRejectsOtherVersions() {
        // Version 1 entries are [color, points] pairs; the first has the color as a signed int and
        // integer points, the second is the same pair quoted as a string with decimal points, and
        // both forms are read.
        String v1 = "[[-30720,[0,0,100,0,0,100]],\"[-14527233,[100.0,0.0,100.0,100.0,0.0,100.0]]\"]";
        Map<Integer, PathShape> shapes = SvgFileConverter.parseShapesByVersion(1, v1, new Matrix());
        assertEquals(2, shapes.size());
        assertEquals(0xFFFF8800, shapes.get(0).getStyle().getColor());
        assertEquals(100f, shapes.get(1).getPoints()[2], 0.01f);
        // An unsupported version yields null for the whole result, not an empty map.
        assertNull(SvgFileConverter.parseShapesByVersion(3, V2, new Matrix()));
    }

    @Test
    public void brokenFileKeepsTheShapesBeforeTheFault() {
        // The second entry has a single point pair and no cr; parsing stops there and still
        // returns the rect before it instead of failing.
        String broken = "[{\"st\":\"xr\",\"ps\":\"[0.0, 0.0, 60.0, 50.0]\",\"cr\":{\"gm\":0,\"gc\":[\"#AA3355\"]}},{\"st\":\"xpg\",\"ps\":\"[1.0, 2.0]\"}]";
        assertEquals(1, SvgFileConverter.parseShapesByVersion(2, broken, new Matrix()).size());
        // Whole-number box sizes are read as well as decimals.
        assertArrayEquals(new float[]{500f, 400f}, SvgFileConverter.parseSizeOrDefault("[500, 400]", 1f, 1f), 0.01f);
    }

    /** Writes an SVG of the given body over a 100 by 100 view box and returns its puzzle file's shapes, written without labels. */
    private static JSONArray exportWithoutLabels(String body) throws Exception {
        // Each call gets its own temp file, and its output sits beside it with .json appended.
        File svg = File.createTempFile("plain", ".svg");
        FileUtils.writeText(true, svg.getPath(), "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 100 100\">\n" + body + "</svg>\n");
        File out = new File(svg.getPath() + ".json");
        // Fails the test as soon as the export reports failure.
        assertTrue(SvgFileConverter.exportSvgJson(2, svg.getPath(), out.getPath(), new ArrayList<>()));
        return new JSONObject(FileUtils.readFile(out.getPath())).getJSONArray("svg");
    }

    @Test
    public void exportWithoutLabelsKeepsPaths() throws Exception {
        // A polygon and then a path; the path keeps its own type xp instead of becoming a polygon
        // entry.
        JSONArray shapes = exportWithoutLabels("<polygon points=\"0,0 50,0 0,50\"/>\n<path d=\"M100 0 L100 100 L40 100 Z\"/>\n");
        assertEquals(2, shapes.length());
        assertEquals("xp", shapes.getJSONObject(1).getString("st"));
    }

    @Test
    public void exportWithoutLabelsAppliesEveryTransformOfAList() throws Exception {
        // Five 10 by 10 squares at the origin, one transform form each; ps lists the corners
        // top-left, top-right, bottom-right, bottom-left.
        JSONArray shapes = exportWithoutLabels("<rect width=\"10\" height=\"10\" transform=\"translate(10,60)\"/>\n"
                + "<rect width=\"10\" height=\"10\" transform=\"translate(10 60) scale(2)\"/>\n"
                + "<rect width=\"10\" height=\"10\" transform=\"translate(10 60) matrix(2 0 0 2 0 0)\"/>\n"
                + "<rect width=\"10\" height=\"10\" transform=\"skewX(45)\"/>\n<rect width=\"10\" height=\"10\" transform=\"skewY(45)\"/>\n");
        // Comma-separated parameters, then each operation of a list, then the named skew axis.
        assertEquals("[10.0, 60.0, 20.0, 60.0, 20.0, 70.0, 10.0, 70.0]", shapes.getJSONObject(0).getString("ps"));
        // In a list the rightmost operation applies first: scale(2) makes the square 0..20, then
        // translate moves it to x 10..30 and y 60..80.
        assertEquals("[10.0, 60.0, 30.0, 60.0, 30.0, 80.0, 10.0, 80.0]", shapes.getJSONObject(1).getString("ps"));
        // matrix(2 0 0 2 0 0) is the same uniform doubling, so the result matches the list above.
        assertEquals("[10.0, 60.0, 30.0, 60.0, 30.0, 80.0, 10.0, 80.0]", shapes.getJSONObject(2).getString("ps"));
        // skewX(45) adds y times tan 45, that is y, to x: corner (10,10) becomes (20,10) and
        // (0,10) becomes (10,10).
        assertEquals("[0.0, 0.0, 10.0, 0.0, 20.0, 10.0, 10.0, 10.0]", shapes.getJSONObject(3).getString("ps"));
        // skewY(45) adds x to y: (10,0) becomes (10,10) and (10,10) becomes (10,20).
        assertEquals("[0.0, 0.0, 10.0, 10.0, 10.0, 20.0, 0.0, 10.0]", shapes.getJSONObject(4).getString("ps"));
    }

    @Test
    public void exportWithoutLabelsReadsClassRulesAndPercentStopOffsets() throws Exception {
        // Two class rules on one line of the style block; the second names the gradient.
        JSONArray shapes = exportWithoutLabels("<style>\n.a{fill:#FF0000;}.g{fill:url(#grad);}\n</style>\n"
                + "<linearGradient id=\"grad\" x1=\"0\" y1=\"0\" x2=\"100\" y2=\"0\"><stop offset=\"0%\" stop-color=\"#2244FF\"/><stop offset=\"50%\" stop-color=\"#22CCFF\"/></linearGradient>\n"
                + "<polygon class=\"g\" points=\"0,0 50,0 0,50\"/>\n");
        // go lists stop offsets as fractions: 0% becomes 0.0 and 50% becomes 0.5.
        assertEquals("[0.0, 0.5]", shapes.getJSONObject(0).getJSONObject("cr").getString("go"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fittedParseScalesEveryShapeKind() throws Exception {
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 100 100\">\n<rect x=\"10\" y=\"10\" width=\"10\" height=\"10\"/>\n"
                + "<circle cx=\"50\" cy=\"50\" r=\"10\"/>\n<path d=\"M0 0 L50 0 L0 50 Z\"/>\n</svg>\n";
        // A 100 by 100 view box fitted to 200 by 200 doubles every coordinate.
        List<PathShape> shapes = SvgParser2.parseShapesSimple(new ByteArrayInputStream(svg.getBytes()), 200f, 200f, null);
        // The rect's corners 10..20 double to 20..40, listed clockwise from the top-left.
        assertArrayEquals(new float[]{20f, 20f, 40f, 20f, 40f, 40f, 20f, 40f}, shapes.get(0).getPoints(), 0.01f);
        RectF bounds = new RectF();
        // Circle and path are checked through their Path bounds: the circle's left edge 50 - 10 =
        // 40 doubles to 80, and the path's right edge 50 doubles to 100.
        shapes.get(1).getPath().computeBounds(bounds, true);
        assertEquals(80f, bounds.left, 0.01f);
        shapes.get(2).getPath().computeBounds(bounds, true);
        assertEquals(100f, bounds.right, 0.01f);
    }
}
