/*
 * Shares a video or image file through the system chooser using an ACTION_SEND intent, which can
 * be limited to one package. Each public method builds the intent, then attachStream adds the file
 * as a FileProvider content Uri before the chooser starts. For .png and .jpeg paths that Uri is
 * replaced by a MediaStore image Uri. Both methods return false when starting the chooser throws.
 */
package app.ads3

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import androidx.core.content.FileProvider
import java.io.File
import java.util.Locale

object ShareHelper {
    private fun attachStream(
        context: Context, intent: Intent, provider: String, path: String
    ) {
        val file = File(path)
        var uri: Uri = FileProvider.getUriForFile(context, provider, file)
        // The path is lowercased before the check, so .PNG and .JPEG match too, while a .jpg path
        // does not.
        val isImage: Boolean =
            path.lowercase(Locale.getDefault()).endsWith(".png") || path.lowercase(Locale.getDefault())
                .endsWith(".jpeg")
        val isVideo: Boolean = path.lowercase(Locale.getDefault()).endsWith(".mp4")
        if (isImage) {
            try {
                // insertImage copies the file into the gallery with the app name as its
                // description, and the returned string becomes the shared Uri.
                val uriString: String = MediaStore.Images.Media.insertImage(
                    context.getContentResolver(), file.path, file.name, AppNameProvider.getAppName(context)
                )
                uri = Uri.parse(uriString)
            } catch (e: Exception) {
                // 插入相册失败时继续使用 FileProvider 的 Uri
            }
        }
        // NEW_TASK is also set on the chooser so a non-Activity context can start it; the grant flags let the
        // receiving app open the content Uri.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
        intent.putExtra(Intent.EXTRA_STREAM, uri)
    }

    fun shareVideo(
        context: Context, pkg: String?,
        authority: String, title: String, path: String,
    ): Boolean {
        val intent = Intent(Intent.ACTION_SEND)
        // A null or empty pkg leaves the intent unrestricted, so the chooser lists any app that
        // accepts the type.
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg)
        }
        intent.setType("video/mp4")
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        attachStream(context, intent, authority, path)
        try {
            // The chooser is started rather than the intent itself; ActivityNotFoundException or
            // any other exception is turned into a false result instead of being thrown.
            context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            return false
        }
        return true
    }

    fun shareImage(
        context: Context, pkg: String?,
        authority: String, title: String, imagePath: String,
    ): Boolean {
        val intent = Intent(Intent.ACTION_SEND)
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg)
        }
        intent.setType("image/*")
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        attachStream(context, intent, authority, imagePath)
        try {
            context.startActivity(Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            return false
        }
        return true
    }
}
