/*
 * Builds ACTION_SEND or ACTION_SEND_MULTIPLE intents for images, video and text, which can be
 * limited to one target package, then wraps each in a chooser and starts it. Image and video
 * shares go through addProviderPath, which attaches a FileProvider content URI plus grant and
 * new-task flags. Each public method returns only whether starting the chooser threw: true means
 * the chooser was launched, not that anything was shared.
 */
package com.ixtafen.color.crystal.zaldelia.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.safedk.android.utils.Logger
import java.io.File

object ShareUtil {

    /**
     * Resolves a content URI for the file under the given authority. If the path contains .png or
     * .jpeg anywhere, ignoring case, it also copies the image into MediaStore and uses that URI
     * instead; if the insert throws, the FileProvider URI is kept.
     */
    private fun addProviderPath(context: Context, intent: Intent, authority: String, path: String) {
        val shareFile = File(path)
        var shareUri =
            FileProvider.getUriForFile(context, authority, shareFile)
        if (path.lowercase().contains(".png") || path.lowercase().contains(".jpeg")) {
            try {
                val url = MediaStore.Images.Media.insertImage(
                    context.contentResolver,
                    shareFile.path,
                    shareFile.name,
                    PackageUtil.getAppName(context)
                )
                shareUri = Uri.parse(url)
            } catch (ignored: Exception) {
            }
        }
        // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a non-activity context, and the grant
        // flags let the receiving app open the content URI.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
                    or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
        intent.putExtra(Intent.EXTRA_STREAM, shareUri)
    }

    fun shareImage(
        context: Context, pkg: String?, authority: String, title: String, imagePath: String
    ): Boolean {
        val intent = Intent(Intent.ACTION_SEND)
        // A null or empty package leaves the share open to any app; otherwise only that package is
        // offered.
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg)
        }
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        addProviderPath(context, intent, authority, imagePath)
        return try {
            val chooser = Intent.createChooser(intent, title)
            // Any exception from creating or starting the chooser, such as no matching activity,
            // turns the result into false.
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, chooser)
            true
        } catch (e: Exception) {
            false
        }
    }

    fun shareText(context: Context, pkg: String?, title: String, content: String): Boolean {
        val intent = Intent(Intent.ACTION_SEND)
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg)
        }
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        intent.putExtra(Intent.EXTRA_TEXT, content)
        return try {
            val chooser = Intent.createChooser(intent, title)
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, chooser)
            true
        } catch (e: Exception) {
            false
        }

    }

    fun shareVideo(
        context: Context, pkg: String?, authority: String, title: String, path: String
    ): Boolean {
        val intent = Intent(Intent.ACTION_SEND)
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg)
        }
        intent.type = "video/mp4"
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        addProviderPath(context, intent, authority, path)
        return try {
            val chooser = Intent.createChooser(intent, title)
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, chooser)
            true
        } catch (e: Exception) {
            false
        }

    }

    /**
     * With an empty list, the intent carries an empty stream list and gets no provider flags.
     */
    fun shareImages(context: Context, pkg: String?, authority: String, title: String, paths: List<String>): Boolean {
        // Only the first path's parent directory goes through addProviderPath; each path is turned
        // through FileProvider into a content URI.
        val file = if (paths.isNotEmpty()) File(paths[0]) else null
        val uriList = ArrayList<Uri>(paths.size)
        for (path in paths) {
            uriList.add(FileProvider.getUriForFile(context, authority, File(path)))
        }
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg)
        }
        if (file != null) {
            // The first path must have a parent directory; for a bare file name parentFile is
            // null, and this line throws before the try block, so the exception is not turned into
            // false.
            val parentPath = file.parentFile!!.path
            addProviderPath(context, intent, authority, parentPath)
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        // Set after addProviderPath, so this URI list replaces the single EXTRA_STREAM value that
        // call stored.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
        intent.type = "image/*"
        return try {
            val chooser = Intent.createChooser(intent, title)
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context, chooser)
            true
        } catch (e: Exception) {
            false
        }
    }

    // 经 SafeDK 日志记录后启动 Activity
    @JvmStatic
    fun safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context: Context, intent: Intent?) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
        // A null intent is skipped after the log line, and nothing is started.
        if (intent == null) {
            return
        }
        context.startActivity(intent)
    }

}
