/*
 * Checks the puzzle maker end to end: SVG text is written to disk under one shared header,
 * converted to version 2 puzzle JSON, and the result is read back either as raw JSON or through
 * parseShapesByVersion into PathShape objects. The first test drives the activity itself. It types
 * the folder name into R.id.ed, clicks R.id.tv_svg_json, then polls for the output file under
 * maker/svg-json, since the conversion does not finish within the click. The other tests call the
 * converter directly through convert, which reuses one fixed pair of temp files, so each call
 * overwrites the previous call's output.
 */
package com.zaldelia.svg.factory.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import app.graphics.CurveData;
import app.svg.shape.PathShape;
import app.util.FileUtils;

import com.zaldelia.svg.factory.R;
import com.zaldelia.svg.factory.utils.svg.SvgFileConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The puzzle maker: an SVG file becomes a puzzle file that the game reads back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class PolyMaterialActivityTest {

    /**
     * Every SVG shares this root, a 100 by 100 view box drawn at 200 by 200 px, so coordinates in
     * the bodies are view-box units and boxSize comes out as [100.0, 100.0].
     */
    private static final String HEAD = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"200px\" height=\"200px\" viewBox=\"0 0 100 100\">\n";

    /**
     * Creates the folder if it is missing and writes header, body and closing tag as the file's
     * whole text; the body must be SVG child elements for the result to parse.
     */
    private static File write(File dir, String name, String body) {
        dir.mkdirs();
        File file = new File(dir, name);
        FileUtils.writeText(true, file.getPath(), HEAD + body + "</svg>\n");
        return file;
    }

    /**
     * The file names are fixed, so every call overwrites rule.svg and rule.json in the same temp
     * folder, and two calls at once would read each other's output.
     */
    private static JSONObject convert(String body) throws Exception {
        File svg = write(new File(System.getProperty("java.io.tmpdir"), "maker-rules"), "rule.svg", body);
        File out = new File(svg.getParent(), "rule.json");
        // Fails the test as soon as the converter reports failure, so a rule.json left by an
        // earlier call is never read as this call's result.
        assertTrue(SvgFileConverter.saveSvgByVersion(2, svg.getPath(), out.getPath(), new ArrayList<>()));
        return new JSONObject(FileUtils.readFile(out.getPath()));
    }

    @Test
    public void screenConvertsPolygonPathAndGradientToAPuzzleFile() throws Exception {
        // On a device the public folders lie under the storage root; Robolectric keeps them apart.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        // The same folder name is typed into R.id.ed below; the activity reads SVGs from it and
        // writes each result under the same file name into its svg-json subfolder.
        File dir = Environment.getExternalStoragePublicDirectory("maker");
        // The polygon gets a plain fill and the path gets its paint from the .g class rule, which
        // points at the two-stop gradient; shapes 0 and 1 below follow this document order.
        File svg = write(dir, "pic.svg", "<style>\n.g{fill:url(#grad);}\n</style>\n"
                + "<linearGradient id=\"grad\" x1=\"0\" y1=\"0\" x2=\"100\" y2=\"0\"><stop offset=\"0\" stop-color=\"#2244FF\"/><stop offset=\"1\" stop-color=\"#22CCFF\"/></linearGradient>\n"
                + "<polygon points=\"0,0 100,0 0,100\" fill=\"#FF8800\"/>\n"
                + "<path class=\"g\" d=\"M100 0 L100 100 L0 100 Z\"/>\n");
        // setup() runs create, start and resume, so the views exist before the test types and
        // clicks.
        PolyMaterialActivity activity = Robolectric.buildActivity(PolyMaterialActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ed)).setText("maker");
        activity.findViewById(R.id.tv_svg_json).performClick();

        File out = new File(Environment.getExternalStoragePublicDirectory("maker/svg-json"), svg.getName());
        // Polls up to 300 times at 50 ms, about 15 seconds, while the file is missing; a timeout
        // is not reported here and only shows up as a failed read below.
        for (int i = 0; i < 300 && !out.exists(); i++) Thread.sleep(50);
        // The file can exist before it is fully written, so the test waits 200 ms more and then
        // runs any work the conversion posted to the main thread.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();

        JSONObject puzzle = new JSONObject(FileUtils.readFile(out.getPath()));
        assertEquals(2, puzzle.getInt("version"));
        // An identity matrix keeps file coordinates unchanged; map keys are shape indexes in
        // document order.
        Map<Integer, PathShape> shapes = SvgFileConverter.parseShapesByVersion(2, puzzle.getString("svg"), new Matrix());
        assertEquals(2, shapes.size());
        assertEquals(Color.parseColor("#FF8800"), shapes.get(0).getStyle().getColor());
        // The gradient's second stop shows up at colors[1], which proves the class rule resolved
        // to the gradient rather than to a flat fill.
        assertEquals(Color.parseColor("#22CCFF"), ((CurveData) shapes.get(1).getStyle()).colors[1]);
        // The path carries a label anchor, so the converter wrote label data for it.
        assertTrue(shapes.get(1).getOrigin() != null);
    }

    @Test
    public void deleteWithNonNumericCountStartsNoRun() {
        // The count field holds abc, which is not a number; the run counts as not started when
        // R.id.view is still GONE after the click.
        PolyMaterialActivity activity = Robolectric.buildActivity(PolyMaterialActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ed)).setText("maker");
        ((EditText) activity.findViewById(R.id.et_flag)).setText("abc");
        activity.findViewById(R.id.tv_svg_paint).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.view).getVisibility());
    }

    @Test
    public void viewBoxSetsTheBoxAndRectTransformsMoveTheCorners() throws Exception {
        // The 40 by 40 rect at the origin is shifted by translate(10 20), so the points written to
        // ps are the corners after the transform.
        JSONObject puzzle = convert("<rect x=\"0\" y=\"0\" width=\"40\" height=\"40\" fill=\"#123456\" transform=\"translate(10 20)\"/>\n");
        assertEquals("[100.0, 100.0]", puzzle.getString("boxSize"));
        JSONArray ps = new JSONArray(new JSONArray(puzzle.getString("svg")).getJSONObject(0).getString("ps"));
        // ps holds x,y pairs: index 0 is the first corner's x, 0 + 10 = 10, and index 5 is the
        // third corner's y, 40 + 20 = 60.
        assertEquals(10.0, ps.getDouble(0), 0.01);
        assertEquals(60.0, ps.getDouble(5), 0.01);
    }

    @Test
    public void shorthandFillDoublesEachDigit() throws Exception {
        // The three-digit #abc expands digit by digit to #aabbcc, as the expected color shows.
        JSONObject puzzle = convert("<polygon points=\"0,0 100,0 0,100\" fill=\"#abc\"/>\n");
        Map<Integer, PathShape> shapes = SvgFileConverter.parseShapesByVersion(2, puzzle.getString("svg"), new Matrix());
        assertEquals(Color.parseColor("#aabbcc"), shapes.get(0).getStyle().getColor());
    }

    @Test
    public void shapeWithoutFillBecomesABlackPiece() throws Exception {
        JSONObject puzzle = convert("<polygon points=\"0,0 100,0 0,100\"/>\n");
        // cr is the paint object and gc its color list; with no fill attribute the single entry is
        // #000000.
        JSONObject paint = new JSONArray(puzzle.getString("svg")).getJSONObject(0).getJSONObject("cr");
        assertEquals("#000000", paint.getJSONArray("gc").getString(0));
    }
}
