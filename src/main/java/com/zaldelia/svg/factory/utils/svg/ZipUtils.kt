/*
 * Reads and rewrites zip archives. extractZip streams each entry to the path a callback returns
 * and skips entries mapped to an empty string. appendToZip copies the existing archive plus one
 * new file into a temporary zip, then swaps it in for the original. Both move bytes through
 * copyStream.
 */
package com.zaldelia.svg.factory.utils.svg

import android.text.TextUtils
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipException
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/**
 * Flushes out so buffered bytes reach the current zip entry before it closes; only the input is
 * closed, so later entries can still be written.
 */
private fun copyStream(inputStream: InputStream, out: OutputStream) {
    var c: Int
    while (inputStream.read().also { c = it } != -1) {
        out.write(c)
    }
    out.flush()
    inputStream.close()
}

fun extractZip(srcZipPath: String, getPath: (entryName: String) -> String) {
    val zipFile = ZipFile(srcZipPath)
    try {
        val zipEntries = zipFile.entries()
        while (zipEntries.hasMoreElements()) {
            val entry = zipEntries.nextElement()
            entry.isDirectory
            val outPutPath = getPath(entry.name)
            if (!TextUtils.isEmpty(outPutPath)) {
                val out = BufferedOutputStream(FileOutputStream(File(outPutPath)))
                try {
                    val inputStream = zipFile.getInputStream(entry)
                    copyStream(inputStream, out)
                } finally {
                    out.close()
                }
            }
        }
    } finally {
        zipFile.close()
    }
}

fun appendToZip(destZip: String, srcPath: String) {
    val destZipFile = File(destZip)
    val tempFile = File("$destZip.tmp")

    val originalFile = File(destZip)

    val zipOutputStream = ZipOutputStream(FileOutputStream(tempFile))
    val out = BufferedOutputStream(zipOutputStream)

    try {
        if (originalFile.exists()) {
            val originalFileZip = ZipFile(destZip)
            try {
                val zipEntries = originalFileZip.entries()
                while (zipEntries.hasMoreElements()) {
                    val entry = zipEntries.nextElement()

                    // A compressed size of -1 makes ZipOutputStream recompute it instead of
                    // checking the new output against the old size.
                    entry.compressedSize = -1
                    zipOutputStream.putNextEntry(entry)
                    if (!entry.isDirectory) {
                        val inputStream = originalFileZip.getInputStream(entry)
                        copyStream(inputStream, out)
                    }
                    zipOutputStream.closeEntry()
                }
            } finally {
                originalFileZip.close()
            }
        }

        val appendFile = File(srcPath)
        try {
            // The entry is named by the file name alone; a ZipException such as a duplicate name
            // is swallowed, so the existing entry stays.
            zipOutputStream.putNextEntry(ZipEntry(appendFile.name))
            val ins = BufferedInputStream(FileInputStream(appendFile))
            ins.use { copyStream(it, out) }
        } catch (_: ZipException) {
        }
    } catch (e: Exception) {
        // On any other failure the temporary zip is deleted and the exception rethrown, leaving
        // destZip untouched.
        try {
            out.close()
        } catch (_: Exception) {
        }
        tempFile.delete()
        throw e
    }

    // Closing writes the central directory before the original is replaced.
    out.close()
    destZipFile.delete()
    tempFile.renameTo(destZipFile)
}
