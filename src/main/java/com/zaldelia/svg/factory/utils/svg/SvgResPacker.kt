/*
 * Cleans and packs a resource whose files share one base name, and unpacks such an archive into a
 * folder. packResource has removeMinorColors compare an index bitmap with a same-sized color
 * bitmap and drop csv rows whose index color covers a mostly near-white area. Only when a row was
 * dropped does it append the color, index, csv and svg files to the archive. extractResource hands
 * extractZip a callback that names each destination file.
 */
@file:JvmName("SvgResPacker")

package com.zaldelia.svg.factory.utils.svg

import android.graphics.BitmapFactory
import android.graphics.Color
import app.util.LogUtils
import java.io.File

fun packResource(
    resName: String,
    resPathDirPath: String,
    outZipPath: String
): Boolean {
    // Only the color bitmap is checked here: a missing index bitmap makes removeMinorColors return
    // false, while a missing csv or svg ends in an exception.
    val colorFile = File(resPathDirPath, "$resName-color.webp")
    if (colorFile.exists()) {
        val indexFile = File(resPathDirPath, "$resName.webp")
        val csvFile = File(resPathDirPath, "$resName.csv")
        val svgFile = File(resPathDirPath, "$resName.svg")
        val removeResult = removeMinorColors(resName,
            colorFile.path, indexFile.path, csvFile.path)
        if (removeResult) {
            // Each appendToZip call rewrites the whole archive, so the four entries are added one
            // full copy at a time, in this order.
            appendToZip(outZipPath, colorFile.path)
            appendToZip(outZipPath, indexFile.path)
            appendToZip(outZipPath, csvFile.path)
            appendToZip(outZipPath, svgFile.path)
            return true
        }
    } else {
        LogUtils.logError("no-fix", resName)
    }
    return false
}

fun extractResource(resName: String, srcZipPath: String, dstDirPath: String) {
    extractZip(srcZipPath) { entryName ->
        when {
            // "-color.webp" must be tested before ".webp", which it also ends with; matching
            // ignores case, and output names are rebuilt from resName.
            entryName.endsWith("-color.webp", true) -> {
                val path = dstDirPath + File.separator + resName + "-color.webp"
                // An empty string makes extractZip skip the entry, so existing files are never
                // overwritten, and a second entry with the same suffix finds the first one's file
                // already written.
                if (!File(path).exists()) path else ""
            }
            entryName.endsWith(".svg", true) -> {
                val path = dstDirPath + File.separator + resName + ".svg"
                if (!File(path).exists()) path else ""
            }
            entryName.endsWith(".csv", true) -> {
                val path = dstDirPath + File.separator + resName + ".csv"
                if (!File(path).exists()) path else ""
            }
            entryName.endsWith(".webp", true) -> {
                val path = dstDirPath + File.separator + resName + ".webp"
                if (!File(path).exists()) path else ""
            }
            else -> ""
        }
    }
}

/**
 * Returns true only when the csv was rewritten because at least one row was removed.
 */
private fun removeMinorColors(
    resName: String,
    colorPath: String,
    indexPath: String,
    csvPath: String
): Boolean {
    // Appending two zero digits puts the field's first byte in the alpha position. "FF8800"
    // becomes 0xFF880000, colorToHex drops the full alpha to give "#880000", and this parses back
    // to 0xFF880000; "80AABB" gives "#80AABB00" and keeps 0x80 as alpha.
    val parseColor = { fullHex: String ->
        val colorValue = (fullHex + "00").toLong(16).toInt()
        val colorHex = SvgColorUtils.colorToHex(colorValue, false)
        Color.parseColor(colorHex)
    }
    val colorBitmap = BitmapFactory.decodeFile(colorPath)
    val indexBitmap = BitmapFactory.decodeFile(indexPath)
    if (indexBitmap == null) {
        colorBitmap?.recycle()
        return false
    }
    val totalAreaCount = colorBitmap.width * colorBitmap.height
    if (colorBitmap.width != indexBitmap.width || colorBitmap.height != indexBitmap.height) {
        LogUtils.logError("fixCsvFile", resName)
        indexBitmap.recycle()
        colorBitmap.recycle()
        return false
    }
    // color single area count
    val colorSingleAreaCount = hashMapOf<Int, Int>()
    // color every position count
    val colorEveryPositionCount = hashMapOf<Int, HashMap<Int, ColorCount>>()
    // origin csv Color row
    val csvColorRow = hashMapOf<Int, MutableList<String>>()
    // The header line is kept as is; a later row whose first field parses to the same key replaces
    // the earlier row.
    val csvLines = File(csvPath).readLines()
    csvLines.subList(1, csvLines.size).forEach {
        val values = it.split(",")
        val key = parseColor(values[0])
        csvColorRow[key] = values.toMutableList()
        colorSingleAreaCount[key] = 0
        colorEveryPositionCount[key] = hashMapOf()
    }
    val indexPixels = IntArray(colorBitmap.width * colorBitmap.height)
    val colorPixels = IntArray(colorBitmap.width * colorBitmap.height)
    indexBitmap.getPixels(indexPixels, 0, colorBitmap.width, 0, 0, colorBitmap.width, colorBitmap.height)
    colorBitmap.getPixels(colorPixels, 0, colorBitmap.width, 0, 0, colorBitmap.width, colorBitmap.height)
    var index = 0
    var count = 0
    var colorIndex: Int
    var color: Int
    // Index pixels matching no csv key are ignored; for a match, the area total and the count of
    // the color under it both grow.
    while (index < indexPixels.size) {
        colorIndex = indexPixels[index]
        color = colorPixels[count]
        if (colorSingleAreaCount.containsKey(colorIndex)) {
            colorSingleAreaCount[colorIndex] = colorSingleAreaCount[colorIndex]!! + 1
            val colorCountMap = colorEveryPositionCount[colorIndex]!!
            if (colorCountMap.containsKey(color)) {
                colorCountMap[color]!!.count += 1
            } else {
                colorCountMap[color] = ColorCount(color, 1)
            }
        }
        count++
        index += 1
    }
    // Index colors whose area is painted mostly near-white are picked out of the csv
    val pickOut = hashMapOf<Int, Int>()
    val colorCountList = colorSingleAreaCount.entries
    val hsv = FloatArray(3)
    for (singleColor in colorCountList) {
        val totalColorCount = singleColor.value
        val singleCountList = colorEveryPositionCount[singleColor.key]!!
        var whiteness = 0f
        val singleColorCount = singleCountList.values
        singleColorCount.forEach {
            // An index color with no pixels has an empty map, so there is no division by zero and
            // its whiteness stays 0.
            it.ratio = 1f * it.count / totalColorCount
            Color.colorToHSV(it.color, hsv)
            // Near-white means HSV value above 0.95 and saturation below 0.05; whiteness sums
            // those colors' ratios, from 0 to 1.
            if (hsv[2] > 95f / 100 && hsv[1] < 5f / 100) {
                whiteness += it.ratio
            }
        }
        val totalRatio = totalColorCount * 1f / totalAreaCount
        // An index color covering over a tenth of the image is removed only when more than 90% of
        // it is near-white.
        if (totalRatio > .1f) {
            if (whiteness > 90f / 100) {
                pickOut[singleColor.key] = singleColor.key
            }
            continue
        }
        if (whiteness > 10f / 100) {
            // For smaller areas the bar falls with the area share: at 0.02 it is 1 - 0.08 * 5 =
            // 0.6, and at 0 it is 0.5.
            if (whiteness > 1 - (.1f - totalRatio) * 5f) {
                pickOut[singleColor.key] = singleColor.key
            }
        }
    }

    var fixWrite = false
    if (pickOut.isNotEmpty()) {
        fixWrite = true
        LogUtils.logError("removeKey", resName, pickOut.size)
        val fixedCsvLines = arrayListOf<String>()
        fixedCsvLines.add(csvLines[0])
        // Rows follow HashMap iteration order, not the original order.
        csvColorRow.entries.forEach {
            if (!pickOut.containsKey(it.key)) {
                fixedCsvLines.add(it.value.joinToString(","))
            }
        }
        File(csvPath).writeText(fixedCsvLines.joinToString("\n"))
    }
    indexBitmap.recycle()
    colorBitmap.recycle()
    return fixWrite
}
