/*
 * Runs batch jobs over a folder of SVG files picked on this screen: each button reads the folder
 * path (and, for some jobs, the width, height or flag fields), shows the progress view and starts
 * a background thread that walks the folder through FileUtils, applying one per-file operation.
 * The dot-check, dot-json, svg-json, low-poly and overlap jobs hand each file to its own worker
 * thread, throttled through runningTasks to four at a time, while `walking` marks that the folder
 * walk itself is still going. The delete, rename, fix and image jobs instead do all their work on
 * the walking thread. Every job ends in onTasksFinished on the UI thread, which requests a media
 * scan of the folder and hides the progress view once no worker and no walk remains. Results go
 * into sibling folders next to each source file, and a source whose result already exists is
 * skipped, so a rerun resumes where the last one stopped.
 */
package com.zaldelia.svg.factory.factory;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zaldelia.svg.factory.constant.GameConstants;
import app.svg.parser.SvgShapeParser;
import app.svg.shape.PathShape;

import app.util.BitmapUtil;
import app.util.FileUtils;
import app.util.LogUtils;
import app.util.MatrixUtils;
import app.util.MediaFileUtil;
import app.util.PathUtils;
import app.util.PermissionUtils;
import app.util.ScreenUtils;

import com.zaldelia.svg.factory.R;
import com.zaldelia.svg.factory.utils.svg.PaintShaders;
import com.zaldelia.svg.factory.utils.svg.SvgColorUtils;
import com.zaldelia.svg.factory.utils.svg.SvgFileConverter;
import com.zaldelia.svg.factory.utils.svg.SvgResPacker;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.io.FilesKt;

import org.json.JSONObject;

public class PolyMaterialActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Cap on concurrent per-file worker threads; only the walking thread checks it (waitForSlot)
     * and then increments runningTasks, while workers only decrement it when they finish.
     */
    private static final int MAX_RUNNING_TASKS = 4;

    /**
     * 最小点距离计算时使用的衰减底数。
     */
    private static final float inv = 0.75f;
    /**
     * Visible for the whole length of a job; onKeyDown also reads it to swallow keys while a job
     * runs.
     */
    private View progressView;
    private EditText pathInput;
    /**
     * Set to this activity in onCreate and used for toasts, copies and the permission request.
     */
    private Context context;

    private EditText heightInput;
    private EditText widthInput;
    /**
     * Read differently per job: a filename prefix for the image job and a shape-count limit for
     * the delete job.
     */
    private EditText flagInput;

    /**
     * Number of per-file worker threads started but not yet finished: each queue method increments
     * it before starting its thread and the matching run method decrements it after the work, even
     * when that work logged an exception.
     */
    private final AtomicInteger runningTasks = new AtomicInteger();
    /**
     * Volatile because it is written on the walking thread and read on the UI thread in
     * onTasksFinished; while it is true, a worker that finishes early cannot end the job even if
     * runningTasks drops to zero.
     */
    private volatile boolean walking = false;
    /**
     * Counters for the delete job only: reset by startDeleteMoreThan, then updated by
     * deleteIfMoreThan on the single walking thread and logged by runDeleteMoreThan.
     */
    private int processedCount = 0;
    private int matchedCount = 0;
    /**
     * Reset by startFixNoPaint and incremented once per visited file in fixSvgFile, whether that
     * file's repack succeeded or failed.
     */
    int paintCount = 0;

    /**
     * Extracts one file into its own folder under unzipDir, repacks it under the same name into
     * fixDir, then deletes the extraction folder; no name or extension filter is applied, so every
     * file the walk visits goes through here.
     */
    private void fixSvgFile(String unzipDir, String fixDir, File file) {
        String fileName = file.getName();
        String fixUnzipPath = unzipDir + File.separator + fileName;
        FileUtils.ensureDirectory(fixUnzipPath);
        try {
            SvgResPacker.extractResource(fileName, file.getPath(), fixUnzipPath);
            SvgResPacker.packResource(fileName, fixUnzipPath, fixDir + File.separator + fileName);
            FilesKt.deleteRecursively(new File(fixUnzipPath));
        } catch (Exception e) {
            // On failure the extraction folder is left behind; runFixNoPaint removes the whole
            // un_zip folder once the walk ends.
            LogUtils.logError("Exception", fileName, e.getMessage());
        }
        LogUtils.logError("paintCount", ++paintCount);
    }

    /**
     * Parses every visible .svg file at a 500x500 target size and deletes it when it has more
     * shapes than limit; for example, with limit 300 a file of 301 shapes is deleted and one of
     * 300 is kept.
     */
    private void deleteIfMoreThan(int limit, File file) {
        if (!file.getName().startsWith(".") && file.getName().endsWith(".svg")) {
            try (FileInputStream in = new FileInputStream(new File(file.getPath()))) {
                List<PathShape> pathShapes = SvgShapeParser.INSTANCE.parse(in, 500f, 500f);
                // Counted only after a successful parse, so files that fail to parse never reach
                // processedCount.
                processedCount++;

                if (pathShapes.size() > limit) {
                    matchedCount++;
                    LogUtils.logError("result", new File(file.getPath()).delete(), pathShapes.size(), file.getName());
                } else if (pathShapes.size() == 0) {
                    // Files that parse to no shapes are logged but kept.
                    LogUtils.logError("result == 0 ", file.getName());
                }
            } catch (Exception e) {
                // A file that throws while opening or parsing is deleted as well, without being
                // counted in either counter.
                LogUtils.logError("deleteMoreThan", new File(file.getPath()).delete(), file.getName(), e.getMessage());
            }
        }
    }

    /**
     * Parses the file, then hands it to FileUtils.copyAsset with a target in path/svg-count named
     * after its shape count; the first free of 1000 names is taken, so three files of 12 shapes
     * become Poly_12_.svg, Poly_12_1.svg and Poly_12_2.svg.
     */
    private void renameWithPathCount(String path, File file) {
        if (!file.getName().startsWith(".") && file.getName().endsWith(".svg")) {
            try (InputStream in = new FileInputStream(new File(file.getPath()))) {
                String streamJson = path + File.separator + "svg-count";
                List<PathShape> pathShapes = SvgShapeParser.INSTANCE.parse(in, 500f, 500f);
                for (int i = 0; i < 1000; i++) {
                    // Index 0 maps to an empty suffix, which is why the first name ends in
                    // "_.svg"; if all 1000 names exist the loop ends without a copy.
                    final String flag = i == 0 ? "" : String.valueOf(i);
                    String newPath = streamJson + File.separator + "Poly_" + pathShapes.size() + "_" + flag + ".svg";
                    if (!new File(newPath).exists()) {
                        FileUtils.copyAsset(context, file.getPath(), newPath, true, false);
                        break;
                    }
                }
                in.close();
            } catch (Exception e) {
                LogUtils.logError("setPathCountToFileName", file.getName(), e.getMessage());
            }
        }
    }

    private void renameSvgsByPathCount(String path) {
        // The trailing names are passed as exclusions, among them svg-count where this job writes,
        // so its own output is not walked again.
        FileUtils.forEachFileExcept(path, file -> renameWithPathCount(path, file), "svg-json", "great-svg", "bad-svg", " overlap-svg", "svg-count");
        // This job never sets walking, so the final call can hide the progress view as soon as no
        // workers are counted.
        refreshOnUiThread(path);
    }

    /**
     * Runs the whole image job serially on one new thread; no worker threads or slot limit are
     * involved.
     */
    private void startSatImage(String path, String prefix, int width, int height) {
        new Thread(() -> runSatImage(path, width, height, prefix)).start();
    }

    /**
     * Converts one file with the given version into great-svg next to the source; on failure the
     * written output is copied to bad-svg and the great-svg copy removed, so great-svg only keeps
     * successful conversions. A file with an output in either folder is skipped.
     */
    private void createIosSvgFile(int version, String rootPath, File file) {
        String goodPath = relativePath(file.getParent()) + File.separator + "great-svg";
        String goodFilePath = PathUtils.getPublicDirectory(goodPath) + File.separator + file.getName();
        String badPath = relativePath(file.getParent()) + File.separator + "bad-svg";
        String badFilePath = PathUtils.getPublicDirectory(badPath) + File.separator + file.getName();
        if (new File(goodFilePath).exists() || new File(badFilePath).exists()) return;
        boolean result = SvgFileConverter.convertIosSvgFile(version, file.getPath(), goodFilePath);
        if (!result) {
            FileUtils.copyAsset(context, goodFilePath, badFilePath, true, false);
            new File(goodFilePath).delete();
        }
        LogUtils.logError("createIosSvgToFile result", result, goodFilePath);
    }

    /**
     * Touches a view, so it is only called from the UI thread: directly in onClick and through
     * refreshOnUiThread otherwise.
     */
    private void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout.
     */
    private void initViews() {
        progressView = findViewById(R.id.view);
        pathInput = findViewById(R.id.ed);
        widthInput = findViewById(R.id.et_width);
        heightInput = findViewById(R.id.et_height);
        flagInput = findViewById(R.id.et_flag);
    }

    private void startRenameSvgs(String path) {
        new Thread(() -> renameSvgsByPathCount(path)).start();
    }

    /**
     * Workers and walking threads call this, so the check and the view change are posted to the
     * main thread instead of running where they are called.
     */
    private void refreshOnUiThread(String path) {
        runOnUiThread(() -> onTasksFinished(path));
    }

    private void initPlaceholder() {
    }

    /**
     * Flags dots that lie too close together: exports the file to a temporary JSON, collects every
     * point of the drawable shapes, maps them to a square the size of the shorter screen side
     * zoomed by svgScale, marks each pair closer than minDis, and when any pair fails draws all
     * dots into a PNG in bad-svg. A clean file writes nothing, so each rerun checks it again.
     */
    private void createDotCheckPng(int version, String rootPath, File file) {
        try {
            String jsonPath = relativePath(file.getParent()) + File.separator + "svg-json";
            String jsonFilePath = PathUtils.getPublicDirectory(jsonPath) + File.separator + file.getName();

            String errorDir = relativePath(file.getParent()) + File.separator + "bad-svg";
            String errorPath = PathUtils.getPublicDirectory(errorDir) + File.separator + file.getName().replace(".svg", ".png");
            // The JSON is deleted further down, so this skip usually triggers on the PNG of an
            // earlier failed check.
            if (new File(jsonFilePath).exists() || new File(errorPath).exists()) return;
            ArrayList<String> errorLogList = new ArrayList<>();
            // The final true argument distinguishes this export from the one in createJsonSvg,
            // which passes false to the same call.
            SvgFileConverter.exportDotSvg(version, file.getPath(), jsonFilePath, errorLogList, true);
            Map<String, PathShape> pathShapeMap = SvgFileConverter.loadSvgFromJson(jsonFilePath);
            JSONObject obj = new JSONObject(FileUtils.readFile(jsonFilePath));
            // Falls back to a 2048 by 2048 box when boxSize cannot be used.
            float[] svgBound = SvgFileConverter.parseSizeOrDefault(obj.getString("boxSize"), 2048f, 2048f);
            new File(jsonFilePath).delete();
            //1.获取所有点
            List<Float> arr = new ArrayList<>();
            for (PathShape pathShape : pathShapeMap.values()) {
                // Shapes with at most two coordinates (a single point) and shapes named "xc" add
                // no dots.
                if (pathShape.getPoints().length <= 2 || ("xc").equals(pathShape.getName())) continue;
                //过滤两种特殊类型的路径
                if (pathShape.getStyle().getColor() == GameConstants.INSTANCE.getUN_POINT_NORMAL_COLOR() ||
                        pathShape.getStyle().getColor() == GameConstants.INSTANCE.getUN_POINT_NORMAL_COLOR_2()) continue;
                float[] f = pathShape.getPoints().clone();
                for (float v : f) {
                    arr.add(v);
                }
            }

            //2.根据点数量获取计算参数
            float viewSize = Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
            // arr holds x,y pairs, so arr.size() / 2 is the number of dots; for example 1200
            // floats give 600 dots.
            float svgScale = GameConstants.INSTANCE.getSvgScale(arr.size() / 2); //放大系数
            Matrix mMatrix = new Matrix();
            // Fits the SVG box centred into a viewSize square; MSCALE_X then gives the
            // box-to-screen scale used in minDis.
            MatrixUtils.fitCenter(mMatrix, svgBound, viewSize, viewSize);
            float mMatrixValue = MatrixUtils.getMatrixValue(mMatrix, Matrix.MSCALE_X);//映射到图像缩放系数
            // Worked example with hypothetical factors: sizeScale 2, matrix scale 0.5 and svgScale
            // 2 give 24 * 0.5625 * 0.5 * 2 * 0.1 = 1.35 pixels as the smallest allowed gap.
            float minDis = (float) (24 * Math.pow(inv, GameConstants.INSTANCE.getSizeScale(arr.size() / 2))) * mMatrixValue * svgScale * 0.1f;

            float[] pts = new float[arr.size()];
            for (int i = 0; i < arr.size(); i++) {
                pts[i] = arr.get(i);
            }
            //3.放大svg点
            mMatrix.postScale(svgScale, svgScale, viewSize / 2f, viewSize / 2f);
            mMatrix.mapPoints(pts);
            //4.浮点数转换为点列表
            List<PointF> dotPointList = new ArrayList<>();
            for (int i = 0; i < pts.length; i += 2) {
                dotPointList.add(new PointF(pts[i], pts[i + 1]));
            }
            //5.开始校验
            List<PointF> dotListError = new ArrayList<>(); //错误点列表
            // Compares every unordered pair once, so the cost grows with the square of the dot
            // count; both dots of a failing pair are recorded, and contains keeps each coordinate
            // in the list only once.
            for (int i = 0; i < dotPointList.size(); i++) {
                for (int j = i + 1; j < dotPointList.size(); j++) {
                    if (SvgColorUtils.INSTANCE.distance(dotPointList.get(i), dotPointList.get(j)) < minDis) {
                        if (!dotListError.contains(dotPointList.get(i))) dotListError.add(dotPointList.get(i));
                        if (!dotListError.contains(dotPointList.get(j))) dotListError.add(dotPointList.get(j));
                    }
                }
            }
            //6.生成错误点图片
            if (dotListError.size() > 0) {
                Bitmap bitmap = Bitmap.createBitmap((int) viewSize, (int) viewSize, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                // drawPoint uses the stroke width and the round cap, so each dot is drawn as a
                // 50-pixel disc.
                mPaint.setStrokeWidth(50);
                // setScale replaces the whole matrix; the fit was already baked into pts by
                // mapPoints, so only the svgScale zoom has to be undone to bring the dots back
                // inside the bitmap.
                mMatrix.setScale(1 / svgScale, 1 / svgScale, viewSize / 2f, viewSize / 2f);
                canvas.concat(mMatrix);
                for (PointF dot : dotPointList) {
                    //这个点有错误为红色，正常为蓝色
                    if (dotListError.contains(dot)) {
                        mPaint.setColor(Color.RED);
                    } else {
                        mPaint.setColor(Color.BLUE);
                    }
                    canvas.drawPoint(dot.x, dot.y, mPaint);
                }
                MediaFileUtil.saveBitmap(bitmap, Bitmap.CompressFormat.PNG, 100, errorPath);
                BitmapUtil.recycleBitmaps(bitmap);
                // Logs the number of flagged dots, the file name and the total dot count.
                LogUtils.logError("错误日志输出结果:", dotListError.size(), file.getName(), arr.size() / 2);
            }
        } catch (Exception e) {
            LogUtils.logError("checkDotSvg", version, file.getName(), e.getMessage());
        }
    }

    private void startDotCheck(int version, String path) {
        new Thread(() -> runDotCheck(path, version)).start();
    }

    private void startDotJson(int version, String path) {
        new Thread(() -> runDotJson(path, version)).start();
    }

    private void startSvgJson(int version, String path) {
        new Thread(() -> runSvgJson(path, version)).start();
    }

    /**
     * Exports one file to svg-json with exportDotSvg; if the export reports failure, the collected
     * messages go to a log file beside it. Either output existing makes the file skip on later
     * runs.
     */
    private void createJsonSvg(int version, String rootPath, File file) {
        try {
            String jsonPath = PathUtils.getPublicDirectory(relativePath(file.getParent()) + File.separator + "svg-json");
            String jsonFilePath = jsonPath + File.separator + file.getName();
            // replace swaps every "svg" in the name, so "mysvg.svg" becomes "mylog.log".
            String errorLogFile = jsonPath + File.separator + file.getName().replace("svg", "log");
            if (new File(jsonFilePath).exists() || new File(errorLogFile).exists()) return;
            ArrayList<String> errorLogList = new ArrayList<>();
            boolean result = SvgFileConverter.exportDotSvg(version, file.getPath(), jsonFilePath, errorLogList, false);
            if (!result) { //如果存在错误，则输出错误日志
                boolean checkResult = FileUtils.writeText(true, errorLogFile, joinLogs(errorLogList));
                LogUtils.logError("错误日志输出结果:", checkResult, file.getName());
            } else {
                LogUtils.logError("result", version, file.getName());
            }
        } catch (Exception e) {
            LogUtils.logError("createJsonSvg", version, file.getName(), e.getMessage());
        }
    }

    /**
     * Same output layout and skip rule as createJsonSvg, but the export goes through
     * saveSvgByVersion.
     */
    private void createCaseJsonSvg(int version, String rootPath, File file) {
        try {
            String jsonPath = PathUtils.getPublicDirectory(relativePath(file.getParent()) + File.separator + "svg-json");
            String jsonFilePath = jsonPath + File.separator + file.getName();
            String errorLogFile = jsonPath + File.separator + file.getName().replace("svg", "log");
            if (new File(jsonFilePath).exists() || new File(errorLogFile).exists()) return;
            ArrayList<String> errorLogList = new ArrayList<>();
            boolean result = SvgFileConverter.saveSvgByVersion(version, file.getPath(), jsonFilePath, errorLogList);
            if (!result) { //如果存在错误，则输出错误日志
                boolean checkResult = FileUtils.writeText(true, errorLogFile, joinLogs(errorLogList));
                LogUtils.logError("错误日志输出结果:", checkResult, file.getName());
            } else {
                LogUtils.logError("result", version, file.getName());
            }
        } catch (Exception e) {
            LogUtils.logError("createJsonSvg", version, file.getName(), e.getMessage());
        }
    }

    private void startLowPoly(int version, String path) {
        new Thread(() -> runLowPoly(path, version)).start();
    }

    /**
     * Same output layout and skip rule as createJsonSvg, using exportSvgJson; the overlap job
     * always passes version 2.
     */
    private void createRotatedJsonSvg(int version, String rootPath, File file) {
        try {
            String jsonPath = PathUtils.getPublicDirectory(relativePath(file.getParent()) + File.separator + "svg-json");
            String jsonFilePath = jsonPath + File.separator + file.getName();
            String errorLogFile = jsonPath + File.separator + file.getName().replace("svg", "log");
            if (new File(jsonFilePath).exists() || new File(errorLogFile).exists()) return;
            ArrayList<String> errorLogList = new ArrayList<>();
            boolean result = SvgFileConverter.exportSvgJson(version, file.getPath(), jsonFilePath, errorLogList);
            if (!result) { //如果存在错误，则输出错误日志
                boolean checkResult = FileUtils.writeText(true, errorLogFile, joinLogs(errorLogList));
                LogUtils.logError("错误日志输出结果:", checkResult, file.getName());
            } else {
                LogUtils.logError("result", version, file.getName());
            }
        } catch (Exception e) {
            LogUtils.logError("createRotaJsonSvg", version, file.getName(), e.getMessage());
        }
    }

    private void startOverlap(String path) {
        new Thread(() -> runOverlap(path)).start();
    }

    /**
     * Draws a greyscale study image: every shape gets a black outline, and only every filter-th
     * shape also gets a grey fill under its outline. The image is saved as PNG and the given list
     * is cleared afterwards.
     */
    private void drawStuImage(List<PathShape> shapes, Matrix fitMatrix, int width, int height, String path) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setFilterBitmap(true);
        // Adds anti-aliasing and bitmap filtering to every paint drawn on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(3);

        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0); // 饱和度为 0，即灰度

        int index = 0;
        // Works out to about 1 / 0.4, 1 / 0.3 or 1 / 0.2 of the shapes, so every 2nd, 3rd or 5th
        // shape is filled for under 50, under 100 and larger counts; with no shapes the value is 0
        // but the loop body never runs.
        int filter = (int) (shapes.size() / ((shapes.size() < 50) ? shapes.size() * 0.4f : (shapes.size() < 100 ? shapes.size() * 0.3f : shapes.size() * 0.2f)));

        for (PathShape shape : shapes) {
            if (index % filter == 0) {
                paint.setStyle(Paint.Style.FILL);
                // Saturation 0 turns the fill colour to grey.
                paint.setColorFilter(new ColorMatrixColorFilter(cm));
                PaintShaders.applyFillAlpha(fitMatrix, paint, shape.getStyle(), 91);
                canvas.drawPath(shape.getPath(), paint);

            }
            index++;

            // Clears the fill's filter and shader so the outline is plain black rather than greyed
            // or shaded.
            paint.setColorFilter(null);
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);
            canvas.drawPath(shape.getPath(), paint);
        }
        MediaFileUtil.saveBitmap(bitmap, Bitmap.CompressFormat.PNG, 100, path);
        bitmap.recycle();
        shapes.clear();
    }

    /**
     * Counters are reset on the UI thread before start(), so the new thread sees the zeros.
     */
    private void startDeleteMoreThan(int limit, String path) {
        processedCount = 0;
        matchedCount = 0;
        new Thread(() -> runDeleteMoreThan(path, limit)).start();
    }

    /**
     * Both working folders sit inside the root and are passed as exclusions in runFixNoPaint, so
     * repacked output is not walked again.
     */
    private void startFixNoPaint(String path) {
        paintCount = 0;
        String fixPath = path + File.separator + "fix";
        String fixUnzipPath = path + File.separator + "un_zip";
        FileUtils.ensureDirectory(fixPath);
        FileUtils.ensureDirectory(fixUnzipPath);
        new Thread(() -> runFixNoPaint(path, fixUnzipPath, fixPath)).start();
    }

    private String normalizeDir(String dir) {
        return PathUtils.getPublicDirectory(dir);
    }

    /**
     * Separates entries with a blank line; an empty list yields an empty string.
     */
    private String joinLogs(List<String> logs) {
        StringBuilder builder = new StringBuilder();
        for (String log : logs) {
            builder.append(log).append("\n\n");
        }
        return builder.toString();
    }

    /**
     * Blocks the walking thread, polling every 100 ms, until fewer than four workers run; it
     * always returns false, so in the queue methods it only waits and never causes an early
     * return.
     */
    private boolean waitForSlot() {
        while (runningTasks.get() >= MAX_RUNNING_TASKS) {
            SystemClock.sleep(100);
        }
        return false;
    }

    /**
     * Called after each worker and once at the end of every walk. Only a call that finds no
     * running tasks and no walk in progress triggers the media scan and hides the progress. A walk that ends while workers
     * are still running leaves that step to the last worker.
     */
    private void onTasksFinished(String path) {
        // Both conditions are needed: a worker finishing mid-walk sees walking still true, and a
        // walk finishing while workers run sees a non-zero count.
        if (runningTasks.get() == 0 && !walking) {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
            setProgressVisible(false);
        }
    }

    /**
     * Strips the external storage root and one leading separator, so with a root of /sdcard the
     * folder /sdcard/art/a becomes art/a, which PathUtils.getPublicDirectory then resolves again.
     */
    private String relativePath(String dir) {
        String relativePath = dir.replace(Environment.getExternalStorageDirectory().getPath(), "");
        if (relativePath.startsWith(File.separator)) {
            relativePath = relativePath.replaceFirst(File.separator, "");
        }
        return relativePath;
    }

    private void runDotCheck(String path, int version) {
        // Set before the walk starts so that workers finishing while files are still being queued
        // cannot end the job.
        walking = true;
        FileUtils.forEachFileExcept(path, file -> queueDotCheckFile(version, path, file), "svg-json", "great-svg", "bad-svg", " overlap-svg");
        // Cleared only after every file has been queued; the final UI step then happens here or in
        // whichever worker finishes last.
        walking = false;
        refreshOnUiThread(path);
    }

    private void runDotJson(String path, int version) {
        walking = true;
        FileUtils.forEachFileExcept(path, file -> queueJsonFile(version, path, file), "svg-json", "great-svg", "bad-svg", " overlap-svg");
        walking = false;
        refreshOnUiThread(path);
    }

    private void runSvgJson(String path, int version) {
        walking = true;
        FileUtils.forEachFileExcept(path, file -> queueCaseJsonFile(version, path, file), "svg-json", "great-svg", "bad-svg", " overlap-svg");
        walking = false;
        refreshOnUiThread(path);
    }

    /**
     * Version 1 or 2 comes from the two low-poly buttons in onClick.
     */
    private void runLowPoly(String path, int version) {
        walking = true;
        FileUtils.forEachFileExcept(path, file -> queueIosSvgFile(version, path, file), "svg-json", "bad-svg", "great-svg");
        walking = false;
        refreshOnUiThread(path);
    }

    private void runOverlap(String path) {
        walking = true;
        FileUtils.forEachFileExcept(path, file -> queueRotatedJsonFile(path, file), "svg-json", "great-svg", "bad-svg", " overlap-svg");
        walking = false;
        refreshOnUiThread(path);
    }

    /**
     * Runs serially on this thread without the walking flag or worker slots.
     */
    private void runDeleteMoreThan(String path, int limit) {
        FileUtils.forEachFile(path, file -> deleteIfMoreThan(limit, file));
        // Logs files parsed, files deleted for exceeding the limit, and the rest (which includes
        // zero-shape files).
        LogUtils.logError("count", processedCount, matchedCount, processedCount - matchedCount);
        refreshOnUiThread(path);
    }

    private void runFixNoPaint(String path, String fixUnzipPath, String fixPath) {
        FileUtils.forEachFileExcept(path, file -> fixSvgFile(fixUnzipPath, fixPath, file), "fix", "un_zip");
        // Removes whatever failed repacks left in un_zip once every file has been visited.
        FilesKt.deleteRecursively(new File(fixUnzipPath));
        refreshOnUiThread(path);
    }

    private void runSatImage(String path, int width, int height, String prefix) {
        // Passes "svg-json" to FileUtils.forEachFileMatching; the files drawn are read as JSON by
        // createSatImageFile even though they carry an .svg extension.
        FileUtils.forEachFileMatching(path, file -> createSatImageFile(width, height, prefix, file), "svg-json");
        refreshOnUiThread(path);
    }

    /**
     * Worker body: the create call catches its own exceptions, so the decrement and the completion
     * check always run.
     */
    private void runRotatedJsonFile(String path, File file) {
        createRotatedJsonSvg(2, path, file);
        runningTasks.decrementAndGet();
        refreshOnUiThread(path);
    }

    /**
     * Runs on the walking thread: it waits for a slot, repeats the skip check so finished files
     * start no thread, and increments the count before start() so the count never reads zero while
     * this worker is pending.
     */
    private void queueRotatedJsonFile(String path, File file) {
        if (file.getName().startsWith(".") || !file.getName().endsWith(".svg") || waitForSlot()) return;
        String jsonPath = PathUtils.getPublicDirectory(relativePath(file.getParent()) + File.separator + "svg-json");
        String jsonFilePath = jsonPath + File.separator + file.getName();
        String errorLogFile = jsonPath + File.separator + file.getName().replace("svg", "log");
        if (new File(jsonFilePath).exists() || new File(errorLogFile).exists()) return;
        runningTasks.incrementAndGet();
        new Thread(() -> runRotatedJsonFile(path, file)).start();
    }

    private void runDotCheckFile(int version, String path, File file) {
        createDotCheckPng(version, path, file);
        runningTasks.decrementAndGet();
        refreshOnUiThread(path);
    }

    /**
     * Same dispatch rule as queueRotatedJsonFile, with the skip check matching createDotCheckPng.
     */
    private void queueDotCheckFile(int version, String path, File file) {
        if (file.getName().startsWith(".") || !file.getName().endsWith(".svg") || waitForSlot()) return;
        String jsonPath = relativePath(file.getParent()) + File.separator + "svg-json";
        String jsonFilePath = PathUtils.getPublicDirectory(jsonPath) + File.separator + file.getName();
        String errorDir = relativePath(file.getParent()) + File.separator + "bad-svg";
        String errorPath = PathUtils.getPublicDirectory(errorDir) + File.separator + file.getName().replace(".svg", ".png");
        if (new File(jsonFilePath).exists() || new File(errorPath).exists()) return;
        runningTasks.incrementAndGet();
        new Thread(() -> runDotCheckFile(version, path, file)).start();
    }

    private void runJsonFile(int version, String path, File file) {
        createJsonSvg(version, path, file);
        runningTasks.decrementAndGet();
        refreshOnUiThread(path);
    }

    /**
     * Same dispatch rule as queueRotatedJsonFile for the dot-JSON export.
     */
    private void queueJsonFile(int version, String path, File file) {
        if (file.getName().startsWith(".") || !file.getName().endsWith(".svg") || waitForSlot()) return;
        String jsonPath = PathUtils.getPublicDirectory(relativePath(file.getParent()) + File.separator + "svg-json");
        String jsonFilePath = jsonPath + File.separator + file.getName();
        String errorLogFile = jsonPath + File.separator + file.getName().replace("svg", "log");
        if (new File(jsonFilePath).exists() || new File(errorLogFile).exists()) return;
        runningTasks.incrementAndGet();
        new Thread(() -> runJsonFile(version, path, file)).start();
    }

    private void runCaseJsonFile(int version, String path, File file) {
        createCaseJsonSvg(version, path, file);
        runningTasks.decrementAndGet();
        refreshOnUiThread(path);
    }

    /**
     * Same dispatch rule as queueRotatedJsonFile for the version-based export.
     */
    private void queueCaseJsonFile(int version, String path, File file) {
        if (file.getName().startsWith(".") || !file.getName().endsWith(".svg") || waitForSlot()) return;
        String jsonPath = PathUtils.getPublicDirectory(relativePath(file.getParent()) + File.separator + "svg-json");
        String jsonFilePath = jsonPath + File.separator + file.getName();
        String errorLogFile = jsonPath + File.separator + file.getName().replace("svg", "log");
        if (new File(jsonFilePath).exists() || new File(errorLogFile).exists()) return;
        runningTasks.incrementAndGet();
        new Thread(() -> runCaseJsonFile(version, path, file)).start();
    }

    private void runIosSvgFile(int version, String path, File file) {
        createIosSvgFile(version, path, file);
        runningTasks.decrementAndGet();
        refreshOnUiThread(path);
    }

    /**
     * Same dispatch rule as queueRotatedJsonFile, with the great-svg and bad-svg skip check of
     * createIosSvgFile.
     */
    private void queueIosSvgFile(int version, String path, File file) {
        if (file.getName().startsWith(".") || !file.getName().endsWith(".svg") || waitForSlot()) return;
        String goodPath = relativePath(file.getParent()) + File.separator + "great-svg";
        String goodFilePath = PathUtils.getPublicDirectory(goodPath) + File.separator + file.getName();
        String badPath = relativePath(file.getParent()) + File.separator + "bad-svg";
        String badFilePath = PathUtils.getPublicDirectory(badPath) + File.separator + file.getName();
        if (new File(goodFilePath).exists() || new File(badFilePath).exists()) return;
        runningTasks.incrementAndGet();
        new Thread(() -> runIosSvgFile(version, path, file)).start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_stu) {
            String path = pathInput.getText().toString();
            if (!TextUtils.isEmpty(path)) {
                String widthStr = widthInput.getText().toString();
                String heightStr = heightInput.getText().toString();
                if (!TextUtils.isEmpty(widthStr) && !TextUtils.isEmpty(heightStr)) {
                    try {
                        // A non-numeric width or height is caught below, falling through to the
                        // same toast as an empty field.
                        int width = Integer.valueOf(widthStr.trim());
                        int height = Integer.valueOf(heightStr.trim());
                        String json = normalizeDir(path);
                        setProgressVisible(true);
                        // The flag field is passed as the optional filename prefix of the images.
                        startSatImage(json, flagInput.getText().toString(), width, height);
                        return;
                    } catch (Exception ignored) {
                    }
                }
                Toast.makeText(context, "请输入正确的宽高", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.tv_svg_json) {
            String path = pathInput.getText().toString();
            if (!TextUtils.isEmpty(path)) {
                String rootPath = normalizeDir(path);

                setProgressVisible(true);
                startSvgJson(2, rootPath);
            } else {
                Toast.makeText(context, "请输入文件夹路径", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.tv_dot_json) {
            String path = pathInput.getText().toString();
            if (!TextUtils.isEmpty(path)) {
                String rootPath = normalizeDir(path);

                setProgressVisible(true);
                startDotJson(2, rootPath);
            } else {
                Toast.makeText(context, "请输入文件夹路径", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.tv_dot_check) {
            String path = pathInput.getText().toString();
            if (!TextUtils.isEmpty(path)) {
                String rootPath = normalizeDir(path);

                setProgressVisible(true);
                startDotCheck(2, rootPath);
            } else {
                Toast.makeText(context, "请输入文件夹路径", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.tv_svg_inpoly) {
            String path = pathInput.getText().toString();
            if (!TextUtils.isEmpty(path)) {
                String rootPath = normalizeDir(path);

                setProgressVisible(true);
                startLowPoly(2, rootPath);
            } else {
                Toast.makeText(context, "请输入文件夹路径", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.tv_svg_lopoly) {
            String path = pathInput.getText().toString();
            if (!TextUtils.isEmpty(path)) {
                String rootPath = normalizeDir(path);

                setProgressVisible(true);
                startLowPoly(1, rootPath);
            } else {
                Toast.makeText(context, "请输入文件夹路径", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.tv_svg_paint) {
            String path = pathInput.getText().toString();
            String flag = flagInput.getText().toString();
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(flag)) {
                String rootPath = normalizeDir(path);

                int limit;
                try {
                    // Here the flag field is the shape limit; a non-numeric value shows the same
                    // toast as an empty path and starts nothing.
                    limit = Integer.valueOf(flag);
                } catch (NumberFormatException e) {
                    Toast.makeText(context, "请输入文件夹路径", Toast.LENGTH_LONG).show();
                    return;
                }
                setProgressVisible(true);
                startDeleteMoreThan(limit, rootPath);
            } else {
                Toast.makeText(context, "请输入文件夹路径", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.tv_svg_stream) {
            String path = pathInput.getText().toString();
            if (!TextUtils.isEmpty(path)) {
                String rootPath = normalizeDir(path);

                setProgressVisible(true);
                startRenameSvgs(rootPath);
            } else {
                Toast.makeText(context, "请输入文件夹路径", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.tv_svg_overlap) {
            String path = pathInput.getText().toString();
            if (!TextUtils.isEmpty(path)) {
                String rootPath = normalizeDir(path);

                setProgressVisible(true);
                startOverlap(rootPath);
            } else {
                Toast.makeText(context, "请输入文件夹路径", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.tv_fix_no_paint) {
            String path = pathInput.getText().toString();
            if (!TextUtils.isEmpty(path)) {
                String rootPath = normalizeDir(path);

                setProgressVisible(true);
                startFixNoPaint(rootPath);
            } else {
                Toast.makeText(context, "请输入文件夹路径", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_lowpoly_material);
        ScreenUtils.init(this);

        initViews();
        initPlaceholder();
        bindClickListeners();

        // Asks for storage read and write with request code 1000; the jobs themselves never check
        // whether this was granted.
        PermissionUtils.requestPermissions(context, 1000,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void bindClickListeners() {
        findViewById(R.id.tv_svg_paint).setOnClickListener(this);
        findViewById(R.id.tv_stu).setOnClickListener(this);
        findViewById(R.id.tv_svg_json).setOnClickListener(this);
        findViewById(R.id.tv_svg_lopoly).setOnClickListener(this);
        findViewById(R.id.tv_svg_overlap).setOnClickListener(this);
        findViewById(R.id.tv_svg_stream).setOnClickListener(this);
        findViewById(R.id.tv_svg_inpoly).setOnClickListener(this);
        findViewById(R.id.tv_dot_json).setOnClickListener(this);
        findViewById(R.id.tv_dot_check).setOnClickListener(this);
        findViewById(R.id.tv_fix_no_paint).setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true and so swallows every key, including back, while a job is running.
        return progressView.getVisibility() == View.VISIBLE || super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the file as JSON with boxSize, version and svg keys, fits the box into width by
     * height, rebuilds the shapes through that matrix and draws them with drawStuImage into
     * sat_image_W-H next to the file, named prefix_name.png when a prefix is given. Nothing is
     * skipped, so every run redraws each file.
     */
    private void createSatImageFile(int width, int height, String prefix, File file) {
        if (!file.getName().startsWith(".") && file.getName().endsWith(".svg")) {
            try {
                String jsonPath = relativePath(file.getParent()) + File.separator + "sat_image_" + width + "-" + height;
                jsonPath = PathUtils.getPublicDirectory(jsonPath) + File.separator + (TextUtils.isEmpty(prefix) ? "" : prefix + "_") + file.getName().replace(".svg", ".png");
                String json = FileUtils.readFile(file.getPath());
                JSONObject object = new JSONObject(json);
                String boxBound = object.getString("boxSize");
                // The requested width and height double as the fallback box when boxSize cannot be
                // used.
                float[] svgBound = SvgFileConverter.parseSizeOrDefault(boxBound, width, height);
                Matrix fitMatrix = new Matrix();
                MatrixUtils.fitCenter(fitMatrix, svgBound, width, height);
                Map<String, PathShape> pathShapeMap = SvgFileConverter.parseShapesByVersion(object.getInt("version"), object.getString("svg"), fitMatrix);
                //生成灰色图片
                drawStuImage(new ArrayList<>(pathShapeMap.values()), fitMatrix, width, height, jsonPath);
            } catch (Exception e) {
                LogUtils.logError("modeCreateStuImage", e.getMessage());
            }
        }
    }
}
