/*
 * Zip helpers. packZip adds one file to an archive by copying every existing entry, plus the new
 * one, into a temporary file that then replaces the archive. unZip streams each entry to a path
 * the caller chooses. Both move bytes through write, which copies one byte at a time and closes
 * only the input stream.
 */
@file:JvmName("FileUtilKt")

package com.zaldelia.svg.factory.utils.svg

import android.text.TextUtils

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipException
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

fun packZip(destZip: String, srcPath: String) {
    val zipFile = File(destZip)
    val srcFile = File(srcPath)

    // Building in a separate file keeps the old archive readable for copying, and untouched if
    // anything fails.
    val tempFile = File("$destZip.tmp")
    val out = ZipOutputStream(FileOutputStream(tempFile))
    val bufferedOutputStream = out.buffered()
    try {
        if (File(destZip).exists()) {
            ZipFile(destZip).use { zp ->
                val entries = zp.entries()
                while (entries.hasMoreElements()) {
                    val entry = entries.nextElement()
                    // Entries are recompressed, so the old compressed size is cleared; keeping it
                    // would make the zip stream fail on a size mismatch.
                    entry.compressedSize = -1
                    out.putNextEntry(entry)
                    if (!entry.isDirectory) {
                        val inputStream = zp.getInputStream(entry)
                        write(inputStream, bufferedOutputStream)
                    }
                    out.closeEntry()
                }
            }
        }

        // putNextEntry throws ZipException when the archive already holds this name. It is
        // swallowed here, so the existing entry is kept and the file is not added again.
        try {
            val zipEntry = ZipEntry(srcFile.name)
            out.putNextEntry(zipEntry)
            srcFile.inputStream().buffered().use { write(it, bufferedOutputStream) }
        } catch (_: ZipException) {
        }
    } catch (e: Exception) {
        try {
            bufferedOutputStream.close()
        } catch (_: Exception) {
        }
        tempFile.delete()
        throw e
    }
    bufferedOutputStream.close()

    zipFile.delete()
    tempFile.renameTo(zipFile)
}

fun unZip(srcZipPath: String, getPath: (entryName: String) -> String) {
    ZipFile(srcZipPath).use { zp ->
        val entries = zp.entries()
        while (entries.hasMoreElements()) {
            val entry = entries.nextElement()
            val isDir = entry.isDirectory
            val entryName = entry.name
            val dstPath = getPath.invoke(entryName)
            // An empty path from getPath skips the entry.
            if (TextUtils.isEmpty(dstPath)) {
                continue
            }
            File(dstPath).outputStream().buffered().use { outputStream ->
                val inputStream = zp.getInputStream(entry)
                write(inputStream, outputStream)
            }
        }
    }
}

private fun write(inputStream: InputStream, outputStream: OutputStream) {
    while (true) {
        val value = inputStream.read()
        if (value == -1) break
        outputStream.write(value)
    }
    outputStream.flush()
    inputStream.close()
}
