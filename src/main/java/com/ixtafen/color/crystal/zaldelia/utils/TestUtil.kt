/*
 * Creates play records for the stored SVG pictures. For each picture it marks a chosen set of
 * shapes as merged, renders a PNG preview and stores the merge set as play data. It then saves the
 * play record and updates the picture record. testDoneAll runs createPreviewImage,
 * savePlayDataToPaper and savePlayConfigToDb in that order for every picture and leaves a given
 * number of shapes unmerged.
 */
package com.ixtafen.color.crystal.zaldelia.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.text.TextUtils
import android.util.SparseIntArray
import com.ixtafen.color.crystal.zaldelia.database.dao.PlayInfoSQLHelper
import com.ixtafen.color.crystal.zaldelia.database.dao.SvgSQLHelper
import com.ixtafen.color.crystal.zaldelia.database.obj.PlayInfoBean
import com.ixtafen.color.crystal.zaldelia.game.database.PlayDBUtil
import com.ixtafen.color.crystal.zaldelia.game.model.SvgPlayData
import com.ixtafen.color.crystal.zaldelia.game.utils.DrawAnyUtils
import com.zaldelia.svg.factory.model.svg.SvgBaseBean
import com.zaldelia.svg.factory.utils.svg.SvgParserUtils
import com.zaldelia.utils.BitmapUtils
import com.zaldelia.utils.FileUtils
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.MatrixUtils
import com.zaldelia.utils.ThumbnailUtil
import com.zaldelia.utils.rxjava.RxJavaCreate
import io.reactivex.ObservableEmitter
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.HashMap
import java.util.LinkedList
import java.util.UUID

object TestUtil {

    /**
     * Returns the random thumbnail path under the play preview directory even when no file is
     * written: an empty input path, JSON without "svg", a JSONException or an OutOfMemoryError all
     * skip writing. Other exceptions propagate.
     */
    internal fun createPreviewImage(
        path: String?,
        imgSize: Int,
        mMergeMap: Map<Int, Int>
    ): String {

        val playPath = EWPathUtil.getPlayPreImagePath() + File.separator + UUID.randomUUID()

        val playThumbPath = "$playPath.png"

        if (TextUtils.isEmpty(path)) {
            return playThumbPath
        }

        var mBitmap: Bitmap? = null

        try {
            val json = FileUtils.readFile(path!!)
            val svgJsonObj = JSONObject(json)

            if (svgJsonObj.has("svg")) {

                // Shapes are taken to lie in a 500 by 500 box unless the JSON gives boxSize, and
                // the matrix maps that box onto the imgSize square.
                var mBoxSize = floatArrayOf(500f, 500f)


                val matrix = Matrix()

                if (svgJsonObj.has("boxSize")) {
                    mBoxSize = SvgParserUtils.jsonToBoxSize(svgJsonObj.getString("boxSize"), 500f, 500f)

                }

                MatrixUtils.setAdapterMatrix(matrix, mBoxSize, imgSize.toFloat(), imgSize.toFloat())


                val svgObjList = SvgParserUtils.parserSvg(svgJsonObj.getInt("version"), svgJsonObj.getString("svg"), matrix)

                // Keeps only merge keys that exist among the parsed shapes and maps each to
                // itself. For example, merge keys {2, 9} with shapes 1 to 5 keep only 2.
                val mSvgMergeArray = SparseIntArray()
                for (key in mMergeMap.keys) {
                    if (svgObjList.containsKey(key)) {
                        mSvgMergeArray.put(key, key)
                    }
                }

                mBitmap = Bitmap.createBitmap(imgSize, imgSize, Bitmap.Config.ARGB_8888)

                val mCanvas = Canvas(mBitmap)
                val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                mPaint.strokeCap = Paint.Cap.ROUND // 笔触类型
                mPaint.strokeJoin = Paint.Join.ROUND // 设置笔刷转折点的形状
                mPaint.isFilterBitmap = true
                // 描边
                mPaint.color = Color.BLACK
                mPaint.style = Paint.Style.STROKE
                mPaint.strokeWidth = 3f

                drawThumbnail(mCanvas, svgObjList, mSvgMergeArray, mPaint)

                ThumbnailUtil.conversionFile(mBitmap, Bitmap.CompressFormat.PNG, 100, playThumbPath)

            }
        } catch (e: JSONException) {
        } catch (e: OutOfMemoryError) {
        } finally {
            // The bitmap is recycled whether or not the PNG was written, so it is never handed
            // out.
            if (mBitmap != null) {
                BitmapUtils.recycle(mBitmap)
            }
        }

        return playThumbPath
    }


    /**
     * Draws in three passes with one shared paint, so their order matters. Unmerged shapes become
     * black 3 px outlines, merged shapes get their gradient as a 1.5 px fill-and-stroke, and then
     * merged shapes are filled again. A key counts as merged when the array returns anything other
     * than the default -1.
     */
    private fun drawThumbnail(canvas: Canvas, svgObjList: Map<Int, SvgBaseBean>, mergerArray: SparseIntArray, mPaint: Paint) {
        for (key in svgObjList.keys) {
            if (mergerArray.get(key, -1) == -1) {
                val svgBean = svgObjList[key]
                if (svgBean != null) {
                    canvas.drawPath(svgBean.path, mPaint)
                }
            }
        }

        mPaint.strokeWidth = 1.5f
        mPaint.style = Paint.Style.FILL_AND_STROKE

        for (key in svgObjList.keys) {
            if (mergerArray.get(key, -1) != -1) {

                val svgBean = svgObjList[key]
                if (svgBean != null) {
                    DrawAnyUtils.setPaintShader(null, mPaint, svgBean.baseGradient)

                    canvas.drawPath(svgBean.path, mPaint)
                }

            }
        }

        mPaint.style = Paint.Style.FILL
        for (key in svgObjList.keys) {
            if (mergerArray.get(key, -1) != -1) {

                val svgBean = svgObjList[key]
                if (svgBean != null) {
                    DrawAnyUtils.setPaintShader(null, mPaint, svgBean.baseGradient)

                    canvas.drawPath(svgBean.path, mPaint)
                }

            }
        }
        // Clears the gradient that the last merged shape left on the shared paint.
        mPaint.shader = null
    }


    /**
     * Reuses the play record found by code or starts a new one, copies display fields from the
     * picture record found by imgCode, and marks the play not done with the current time. The
     * picture record is saved after the play record and carries the play key and any new thumbnail
     * path.
     */
    internal fun savePlayConfigToDb(path: String?,
                                    code: String?,
                                    imgCode: String?,
                                    playThumbPath: String?) {

        var playInfoBean: PlayInfoBean? = PlayInfoSQLHelper.getInstance().getPlayInfo(code)
        if(playInfoBean == null) {
            playInfoBean = PlayInfoBean()
        }

        val imageBean = SvgSQLHelper.getInstance().getSvgInfo(imgCode)

        playInfoBean.showAt = imageBean.showAt
        playInfoBean.playKey = code
        playInfoBean.fileName = imageBean.fileName
        playInfoBean.upAt = System.currentTimeMillis()
        playInfoBean.srcImgPath = imageBean.srcImgPath
        playInfoBean.svgPath = path
        playInfoBean.theme = imageBean.theme
        playInfoBean.svgKey = imgCode
        playInfoBean.isDone = false

        // An empty thumbnail path keeps the old preview. Otherwise the old preview file is deleted
        // before the new path replaces it.
        if (!TextUtils.isEmpty(playThumbPath)) {
            val oldPlayPath = playInfoBean.playImgPath
            if (!TextUtils.isEmpty(oldPlayPath)) {
                File(oldPlayPath).delete()
            }
            playInfoBean.playImgPath = playThumbPath
            imageBean.playImgPath = playThumbPath
        }

        PlayInfoSQLHelper.getInstance().insertOrUpSvgInfo(playInfoBean)

        imageBean.playKey = code

        SvgSQLHelper.getInstance().insertOrUpSvgInfo(imageBean)
    }


    internal fun savePlayDataToPaper(code: String?, mMergeMap: Map<Int, Int>) {
        val mPlayConfig = SvgPlayData()
        // Merged keys are stored in the map's iteration order, with both offsets set to 0 and the
        // scale set to 1.
        mPlayConfig.mergeKeys = LinkedList(mMergeMap.keys)
        mPlayConfig.mOffsetX = 0f
        mPlayConfig.mOffsetY = 0f
        mPlayConfig.mScale = 1f
        PlayDBUtil.write(code, mPlayConfig)
    }


    /**
     * The subscribe step reads every stored picture and creates a new play for each under a random
     * UUID. end runs only from onComplete, so after an error the message is logged and end is
     * never called.
     */
    fun testDoneAll(remaining: Int, end: () -> Unit) {
        LogUtils.err("testDoneAll", "start")
        object: RxJavaCreate<Boolean>() {
            override fun onComplete() {
                super.onComplete()
                end()
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                LogUtils.err("testDoneAll",e?.message)
            }

            override fun subscribe(emitter: ObservableEmitter<Boolean>?) {
                super.subscribe(emitter)
                val list = SvgSQLHelper.getInstance().allSvgInfos
                for (bean in list) {
                    val code = UUID.randomUUID().toString()
                    val mergerMap = HashMap<Int, Int>()
                    val json = FileUtils.readFile(bean.svgPath)
                    // A picture whose file reads as empty gets no play record.
                    if (json.isNotEmpty()) {
                        val svgJsonObj = JSONObject(json)
                        val svgObjList = SvgParserUtils.parserSvg(svgJsonObj.getInt("version"), svgJsonObj.getString("svg"), Matrix())
                        var flag = false
                        var value: MutableMap.MutableEntry<Int, SvgBaseBean>
                        val iterator = svgObjList.iterator()
                        // Merges shapes in iteration order until exactly `remaining` are left
                        // unmerged. With 10 shapes and remaining 3, seven keys are merged and the
                        // eighth shape trips the check. If remaining is 0 or larger than the shape
                        // count, the check never matches and every shape is merged.
                        while (iterator.hasNext() && !flag) {
                            value = iterator.next()
                            if (remaining == svgObjList.size - mergerMap.size) {
                                flag = true
                                continue
                            }
                            mergerMap[value.key] = value.key
                        }
                        svgObjList.clear()

                        // The preview re-reads and re-parses the file with its own matrix; the
                        // shapes parsed here only choose the merge keys.
                        val playThumbPath = createPreviewImage(bean.svgPath, 100, mergerMap)
                        savePlayDataToPaper(code, mergerMap)
                        savePlayConfigToDb(bean.svgPath, code, bean.svgKey, playThumbPath)
                    }
                }

                emitter!!.onComplete()
            }

        }

    }
}
