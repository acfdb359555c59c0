package app.util

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File

/**
 * Utility for adding media files (images/videos) to the device's media store.
 * Handles platform-specific APIs for different Android versions.
 *
 * ### Key Features:
 * - Creates proper metadata for media files
 * - Supports Android Q+ scoped storage
 * - Provides fallback for older Android versions
 * - Broadcasts a media scan request
 *
 */
public object MediaSaver {

    /**
     * Creates base metadata for adding an image to MediaStore.
     *
     * @param context Application context
     * @param file Image file to be saved
     * @return Configured ContentValues for MediaStore
     *
     * @property TITLE Uses app name with "image" suffix
     * @property RELATIVE_PATH Platform-specific path handling
     */
    private fun buildImageValues(context: Context, file: File): ContentValues {
        // The app name appears in both the title and the description.
        val appName = AppInstallUtils.appName(context)
        return ContentValues().apply {
            put(MediaStore.MediaColumns.TITLE, "$appName image")

            // RELATIVE_PATH exists only from Android Q; older versions store file.path in DATA
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, relativeDir(file))
            } else {
                put(MediaStore.MediaColumns.DATA, file.path)
            }
            // The MIME type is fixed to PNG whatever the file's extension.
            put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            put(MediaStore.Images.ImageColumns.DESCRIPTION, "$appName Gaming image.")
        }
    }

    /**
     * Creates base metadata for adding a video to MediaStore.
     *
     * @param context Application context
     * @param file Video file to be saved
     * @param date Content creation timestamp
     * @return Configured ContentValues for MediaStore
     *
     * @property DATE_TAKEN Sets the original creation time
     * @property SIZE Automatically calculates from file
     */
    private fun buildVideoValues(
        context: Context,
        file: File,
        date: Long
    ): ContentValues {
        val appName = AppInstallUtils.appName(context)
        return ContentValues().apply {
            put(MediaStore.MediaColumns.TITLE, "$appName Video")
            put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
            // The MIME type is fixed to MP4 whatever the file's extension.
            put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            put(MediaStore.Video.VideoColumns.DESCRIPTION, "$appName Gaming Video.")
            // One timestamp feeds the taken, modified and added columns.
            put(MediaStore.Video.VideoColumns.DATE_TAKEN, date)
            put(MediaStore.MediaColumns.DATE_MODIFIED, date)
            put(MediaStore.MediaColumns.DATE_ADDED, date)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, relativeDir(file))
            } else {
                put(MediaStore.MediaColumns.DATA, file.path)
            }

            // File.length() returns 0 when the file does not exist, so no error is raised here.
            put(MediaStore.MediaColumns.SIZE, file.length())
        }
    }

    /**
     * Directory of the file relative to the external storage root, ending with a slash.
     */
    private fun relativeDir(file: File): String {
        val root = Environment.getExternalStorageDirectory().absolutePath
        val parent = file.absoluteFile.parent ?: ""
        return parent.removePrefix(root).trim('/') + "/"
    }

    /**
     * Gets the appropriate MediaStore URI for images based on Android version.
     */
    private val imageContentUri: Uri
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            /**
             * VOLUME_EXTERNAL_PRIMARY exists only from Android Q.
             */
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        else
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    /**
     * Gets the appropriate MediaStore URI for videos based on Android version.
     */
    private val videoContentUri get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        /**
         * This is a getter, so the version check runs on every access.
         */
        MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    else
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI


    /**
     * Adds a video file to the device's media store.
     * On failure, falls back to a plain scan broadcast for the file.
     *
     * @param context Application context
     * @param outPath Path to the video file
     *
     * ### Workflow:
     * 1. Builds metadata
     * 2. Inserts into MediaStore
     * 3. Forces media scan
     */
    public fun insertVideo(context: Context, outPath: String) {
        val file = File(outPath)
        try {
            val resolver = context.contentResolver
            val values = buildVideoValues(context, file, System.currentTimeMillis())
            // insert returns null when no row is created. In that case no update, broadcast or
            // fallback follows.
            val insertedUri = resolver.insert(videoContentUri, values)
            if (insertedUri != null) {
                // Writes the same values again to the new row.
                resolver.update(insertedUri, values, null, null)
                context.sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        insertedUri
                    )
                )
            }
        } catch (e: Exception) {
            // Any exception falls back to a scan broadcast by file URI.
            e.printStackTrace()
            context.sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(File(outPath))
                )
            )
        }
    }

    /**
     * Adds an image file to the device's media store.
     *
     * @param context Application context
     * @param outPath Path to the image file
     */
    public fun insertImage(context: Context, outPath: String) {
        val file = File(outPath)
        try {
            val values = buildImageValues(context, file)
            val insertedUri = context.contentResolver.insert(imageContentUri, values)
            if (insertedUri != null) context.contentResolver.update(insertedUri, values, null, null)
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, insertedUri))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs after the try whether the insert succeeded, returned null or threw, so every call
        // ends with a file-URI scan.
        context.sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(File(outPath))
            )
        )
    }
}
