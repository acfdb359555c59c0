/*
 * fix checks a resource set and packs it only if it changed. fixCsvFile pairs each pixel of the
 * index image with the same position in the color image and drops CSV rows whose region is shown
 * mostly near-white. When a row was removed, the four files named after the resource are appended
 * to the output zip. unNoPaintFile extracts such a zip into a directory under the resource name,
 * without overwriting existing files.
 */
@file:JvmName("NoPaintUtilKt")

package com.zaldelia.svg.factory.utils.svg

import android.graphics.BitmapFactory
import android.graphics.Color

import com.zaldelia.utils.LogUtils

import java.io.File
import java.util.ArrayList
import java.util.HashMap

fun fix(resName: String, resPathDirPath: String, outZipPath: String): Boolean {
    val colorWebp = File(resPathDirPath, "$resName-color.webp")
    if (colorWebp.exists()) {
        val indexWebp = File(resPathDirPath, "$resName.webp")
        val scv = File(resPathDirPath, "$resName.csv")
        val svg = File(resPathDirPath, "$resName.svg")
        // Packing happens only when the CSV was rewritten, and each packZip call rewrites the
        // whole archive.
        if (fixCsvFile(resName, colorWebp.path, indexWebp.path, scv.path)) {
            packZip(outZipPath, colorWebp.path)
            packZip(outZipPath, indexWebp.path)
            packZip(outZipPath, scv.path)
            packZip(outZipPath, svg.path)
            return true
        }
    } else {
        LogUtils.err("no-fix", resName)
    }
    return false
}


private fun fixCsvFile(resName: String, colorPath: String, indexPath: String, csvPath: String): Boolean {
    fun getColor(argb8888: String): Int  {
        // Two zero hex digits are appended to the key, shifting it one byte left before toInt
        // keeps the low 32 bits. For example, "112233" becomes 0x11223300, which is printed as
        // #11223300 and parsed back to the same int, so keys compare directly with index pixels.
        return Color.parseColor(CalUtil.intToStringHex((argb8888 + "00").toLong(16).toInt(), false))
    }

    val colorBitmap = BitmapFactory.decodeFile(colorPath)
    val indexBitmap = BitmapFactory.decodeFile(indexPath)

    val deviceSize = colorBitmap.width * colorBitmap.height

    // Pixels are paired by position, so the two images must have the same size.
    if (colorBitmap.width == indexBitmap.width && colorBitmap.height == indexBitmap.height) {
        val colorCount = HashMap<Int, Int>()
        val allnumberMap = HashMap<Int, HashMap<Int, ColorBean>>()
        val csvLineMap = HashMap<Int, MutableList<String>>()

        val csvLines = File(csvPath).readLines()
        // Row 0 is the header. A repeated key replaces the earlier row and resets its counts.
        for (line in csvLines.subList(1, csvLines.size)) {
            val vals = line.split(",")
            val index = getColor(vals[0])
            csvLineMap[index] = vals.toMutableList()
            colorCount[index] = 0
            allnumberMap[index] = HashMap<Int, ColorBean>()
        }

        val len = colorBitmap.width * colorBitmap.height //图片分辨率（行×列）
        val indexPixels = IntArray(len)
        val colorPixels = IntArray(colorBitmap.width * colorBitmap.height)
        var count = 0
        indexBitmap.getPixels(indexPixels, 0, colorBitmap.width, 0, 0, colorBitmap.width, colorBitmap.height)
        colorBitmap.getPixels(colorPixels, 0, colorBitmap.width, 0, 0, colorBitmap.width, colorBitmap.height)

        for (index in indexPixels) {
            // Index pixels that match no CSV key are skipped, but count still advances so both
            // arrays stay aligned.
            if (colorCount.containsKey(index)) {
                colorCount[index] = colorCount[index]!! + 1
                val color = colorPixels[count]

                if (allnumberMap[index]!!.containsKey(color)) {
                    allnumberMap[index]!![color]!!.count++
                } else {
                    allnumberMap[index]!![color] = ColorBean(color, 1)
                }
            }
            count++
        }

        val removeKey = HashMap<Int, Int>()
        for ((index, count) in colorCount) {
            val allnumber =  allnumberMap[index]!!
            val sum = count * 1f
            val hsv = FloatArray(3)
            var whiteSum = 0f
            for ((_, colorBean) in allnumber) {
                colorBean.rate = colorBean.count * 1f / sum
                Color.colorToHSV(colorBean.color, hsv)
                // Near-white means brightness above 0.95 and saturation below 0.05, so whiteSum
                // ends as the fraction of the region's pixels that are near-white.
                if (hsv[2] > 0.95f && hsv[1] < 0.05f) {
                    whiteSum += colorBean.rate
                }
            }

            val per = sum / deviceSize

            // Regions over 10% of the image are removed when they are over 90% white. Smaller
            // regions need more white the closer they get to 10%: at per 0.02 the bar is 1 -
            // 0.08*5 = 0.6, and at 0.09 it is 0.95. A key with no pixels has whiteSum 0 and stays.
            if (per > 0.1f) {
                if (whiteSum > 0.9f) {
                    removeKey[index] = index
                }
            } else if (whiteSum > 0.1f && whiteSum > 1f - (0.1f - per) * 5) {
                removeKey[index] = index
            }
        }
        val needUpdate = removeKey.isNotEmpty()
        if (needUpdate) {
            LogUtils.err("removeKey", resName, removeKey.size)
            val csvValList = ArrayList<String>()
            csvValList.add(csvLines[0])
            // Rows after the header follow HashMap order, not the file's order.
            for ((index, list) in csvLineMap) {
                if (!removeKey.containsKey(index)) {
                    csvValList.add(list.joinToString(","))
                }
            }

            File(csvPath).writeText(csvValList.joinToString("\n"))
        }

        indexBitmap.recycle()
        colorBitmap.recycle()
        return needUpdate
    } else {
        LogUtils.err("fixCsvFile", resName)
        return false
    }
}


fun unNoPaintFile(resName: String, srcZipPath: String, dstDirPath: String) {
    class OutputPathResolver(private val dstDirPath: String, private val resName: String) : (String) -> String {
        override fun invoke(entryName: String): String {
            // "-color.webp" is tested before ".webp" because both endings match a color image, and
            // matching ignores case.
            if (entryName.endsWith("-color.webp", true)) {
                val outputFile = dstDirPath + File.separator + resName +"-color.webp"
                // A file already on disk yields an empty path, so unZip skips the entry and the
                // first matching entry wins.
                if (!File(outputFile).exists()) {
                    return outputFile
                }
            } else if (entryName.endsWith(".svg", true)) {
                val outputFile = dstDirPath + File.separator + resName +".svg"
                if (!File(outputFile).exists()) {
                    return outputFile
                }
            } else if (entryName.endsWith(".csv", true)) {
                val outputFile = dstDirPath + File.separator + resName +".csv"
                if (!File(outputFile).exists()) {
                    return outputFile
                }
            } else  if (entryName.endsWith(".webp", true)){
                val outputFile = dstDirPath + File.separator + resName +".webp"
                if (!File(outputFile).exists()) {
                    return outputFile
                }
            }
            return ""
        }
    }

    unZip(srcZipPath) { entryName: String ->
        OutputPathResolver(dstDirPath, resName)(entryName)
    }
}
