/*
 * Rebuilds play data for stored SVG entries whose files are non-empty. ThumbnailTask.process marks
 * shapes as merged until targetCount remain, renders a 100 px PNG thumbnail, and saves the merged
 * keys as play data under a new random pid. It then updates the play record and the SVG record to
 * use that pid and thumbnail. SVG files are JSON holding a version, an svg string and an optional
 * boxSize. The emitter completes after the loop, and onSuccess invokes the caller's callback.
 */
package app.ads3

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.text.TextUtils
import android.util.SparseIntArray
import app.db.PlayInfoDb
import app.db.SvgInfoDb
import app.svg.shape.PathShape
import app.util.BitmapUtil
import app.util.FileUtils
import app.util.LogUtils
import app.util.MatrixUtils
import app.util.MediaFileUtil
import com.ixtafen.color.crystal.zaldelia.game.database.PlayDataStore
import com.ixtafen.color.crystal.zaldelia.game.model.SvgPlayData
import com.zaldelia.svg.factory.utils.svg.SvgFileConverter
import com.zaldelia.svg.factory.utils.svg.PaintShaders
import task.FileCallback
import io.reactivex.Emitter
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.LinkedList
import java.util.UUID
import settings.EncoderSettings
import settings.ExportSettings

object SvgThumbnailCache {
    /**
     * targetCount is the number of shapes in each SVG that are left unmerged, and onDone is
     * invoked from onSuccess.
     */
    private class ThumbnailTask(
        private val targetCount: Int, private val onDone: Function0<Unit>
    ) : FileCallback<Any>() {
        override fun onSuccess() {
            super.onSuccess()
            onDone.invoke()
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            LogUtils.logError("testDoneAll", e.message)
        }

        override fun process(emitter: Emitter<Any>?) {
            super.process(emitter)
            // Both getAllSvgInfo and readFile are asserted non-null, so a null from either one
            // throws and ends the loop for all remaining entries.
            val list: List<EncoderSettings> = SvgInfoDb.getInstance().getAllSvgInfo()!!
            for (info in list) {
                val pid = UUID.randomUUID().toString()
                val mergedKeys: MutableMap<Int, Int> = HashMap()
                val content = FileUtils.readFile(info.svgPath)!!
                if (content.length > 0) {
                    val json = JSONObject(content)
                    val version = json.getInt("version")
                    // Shapes are parsed with an identity matrix because only their keys and count
                    // are used here; the map is cast to mutable so it can be cleared afterwards.
                    val shapes = SvgFileConverter.parseShapesByVersion(
                        version, json.getString("svg"), Matrix()
                    )!! as MutableMap<Int, PathShape>
                    // 收集区块，直到未收集的数量等于 targetCount
                    var full = false
                    val it = shapes.entries.iterator()
                    while (it.hasNext() && !full) {
                        val entry = it.next()
                        // The check runs before each key is added, and keys are taken in the map's
                        // iteration order. With 10 shapes and targetCount 3, keys are added until
                        // 7 are merged, and the eighth entry then sets full. If targetCount is 0,
                        // negative or above the shape count, the equality never holds and every
                        // key is merged. If targetCount equals the shape count, no key is merged.
                        if (targetCount == shapes.size - mergedKeys.size) {
                            full = true
                        } else {
                            val key = entry.key
                            mergedKeys[key] = key
                        }
                    }
                    shapes.clear()
                    val thumbnailPath: String = renderBitmapFile(info.svgPath, 100, mergedKeys)
                    saveSvgData(pid, mergedKeys)
                    // Arguments bind by position: info.svgPath goes to newSvgPath, info.svgKey to
                    // oldSvgPath, and the rendered PNG path to thumbnailPath.
                    saveRecord(info.svgPath, pid, info.svgKey, thumbnailPath)
                }
            }
            emitter!!.onComplete()
        }
    }

    /**
     * Stores the given keys as merged parts with zero offset and scale 1, under the generated pid.
     */
    private fun saveSvgData(pid: String, mergedKeys: Map<Int, *>) {
        val playData = SvgPlayData()
        playData.mergeKeys = LinkedList(mergedKeys.keys)
        playData.mOffsetX = 0f
        playData.mOffsetY = 0f
        playData.mScale = 1f
        PlayDataStore.save(pid, playData)
    }

    private fun saveRecord(
        newSvgPath: String, pid: String, oldSvgPath: String,
        thumbnailPath: String
    ) {
        // An existing play record for pid is updated in place; otherwise a new ExportSettings is
        // filled. The SVG record for oldSvgPath must exist, or the !! throws.
        var oldInfo: ExportSettings? = PlayInfoDb.getInstance().getPlayInfo(pid)
        val oInfo: EncoderSettings? = SvgInfoDb.getInstance().getSvg(oldSvgPath)
        if (oldInfo == null) {
            oldInfo = ExportSettings()
        }
        oldInfo.showAt = oInfo!!.showAt
        oldInfo.playKey = pid
        oldInfo.fileName = oInfo.fileName
        oldInfo.upAt = System.currentTimeMillis()
        oldInfo.srcImgPath = oInfo.srcImgPath
        oldInfo.svgPath = newSvgPath
        oldInfo.theme = oInfo.theme
        oldInfo.svgKey = oldSvgPath
        oldInfo.isDone = false
        // A non-empty thumbnail path replaces the play record's previous thumbnail, deleting the
        // old file first, and is also copied onto the SVG record.
        if (!TextUtils.isEmpty(thumbnailPath)) {
            val oldThumb = oldInfo.playImgPath
            if (!TextUtils.isEmpty(oldThumb)) {
                File(oldThumb).delete()
            }
            oldInfo.playImgPath = thumbnailPath
            oInfo.playImgPath = thumbnailPath
        }
        PlayInfoDb.getInstance().savePlayInfo(oldInfo)
        oInfo.playKey = pid
        SvgInfoDb.getInstance().saveSvgInfo(oInfo)
    }

    fun generateAll(targetCount: Int, end: Function0<Unit>) {
        LogUtils.logError("testDoneAll", "start")
        ThumbnailTask(targetCount, end)
    }

    private fun renderBitmapFile(
        svgPath: String, targetSize: Int, mergedKeys: Map<Int, *>
    ): String {
        // The output file gets a random UUID name plus .png under PathUtils.getPaperDirectory().
        // This path is returned whether or not a bitmap was saved, for example when svgPath is
        // empty, the JSON has no svg key, or parsing fails.
        val output: String =
            PathUtils.getPaperDirectory().toString() + File.separator + UUID.randomUUID()
        val path = "$output.png"
        if (!TextUtils.isEmpty(svgPath)) {
            var bitmap: Bitmap? = null
            try {
                val svgString = FileUtils.readFile(svgPath)
                val obj = JSONObject(svgString)
                if (obj.has("svg")) {
                    // boxSize defaults to 500 x 500 when absent; scaleMatrix is set from it and
                    // targetSize, then passed to the parser together with the shapes.
                    var boxSize = floatArrayOf(500f, 500f)
                    val scaleMatrix = Matrix()
                    if (obj.has("boxSize")) {
                        boxSize = SvgFileConverter.parseSizeOrDefault(
                            obj.getString("boxSize"), 500f, 500f
                        )
                    }
                    MatrixUtils.fitCenter(
                        scaleMatrix, boxSize, targetSize.toFloat(), targetSize.toFloat()
                    )
                    val version = obj.getInt("version")
                    val svgStr = obj.getString("svg")
                    val shapes: Map<Int, PathShape> = SvgFileConverter.parseShapesByVersion(
                        version, svgStr, scaleMatrix
                    ) as Map<Int, PathShape>
                    // Only merged keys that exist among the parsed shapes go into mergedIndex,
                    // each mapped to itself, so a lookup that falls back to -1 marks an unmerged
                    // shape.
                    val mergedIndex = SparseIntArray()
                    for (key in mergedKeys.keys) {
                        if (shapes.containsKey(key)) {
                            mergedIndex.put(key, key)
                        }
                    }
                    bitmap = Bitmap.createBitmap(
                        targetSize, targetSize, Bitmap.Config.ARGB_8888
                    )
                    val canvas = Canvas(bitmap!!)
                    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                    paint.setStrokeCap(Paint.Cap.ROUND)
                    paint.setStrokeJoin(Paint.Join.ROUND)
                    paint.setFilterBitmap(true)
                    paint.setColor(Color.BLACK)
                    paint.setStyle(Paint.Style.STROKE)
                    paint.setStrokeWidth(3.0f)
                    drawPaths(canvas, shapes, mergedIndex, paint)
                    MediaFileUtil.saveBitmap(bitmap, Bitmap.CompressFormat.PNG, 100, path)
                }
            } catch (ignore: JSONException) {
            } catch (ignore: OutOfMemoryError) {
            } finally {
                if (bitmap != null) {
                    BitmapUtil.recycleBitmaps(bitmap)
                }
            }
        }
        return path
    }

    /**
     * Draws in three passes. Unmerged shapes are drawn first as 3 px black outlines, using the
     * paint set up by the caller. Merged shapes are then drawn twice with their own fill from
     * PaintShaders, first as fill-and-stroke at 1.5 px and then as plain fill. Finally the shader
     * set by applyFill is cleared.
     */
    private fun drawPaths(
        canvas: Canvas, shapes: Map<Int, PathShape>, mergedIndex: SparseIntArray,
        paint: Paint
    ) {
        for (key in shapes.keys) {
            if (mergedIndex[key, -1] == -1) {
                val mapShape = shapes[key]
                if (mapShape != null) {
                    canvas.drawPath(mapShape.getPath(), paint)
                }
            }
        }
        paint.setStrokeWidth(1.5f)
        paint.setStyle(Paint.Style.FILL_AND_STROKE)
        for (key in shapes.keys) {
            if (mergedIndex[key, -1] != -1) {
                val shape = shapes[key]
                if (shape != null) {
                    PaintShaders.applyFill(null, paint, shape.getStyle())
                    canvas.drawPath(shape.getPath(), paint)
                }
            }
        }
        paint.setStyle(Paint.Style.FILL)
        for (key in shapes.keys) {
            if (mergedIndex[key, -1] != -1) {
                val shape = shapes[key]
                if (shape != null) {
                    PaintShaders.applyFill(null, paint, shape.getStyle())
                    canvas.drawPath(shape.getPath(), paint)
                }
            }
        }
        paint.setShader(null)
    }
}
