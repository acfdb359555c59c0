/*
 * Writes a Bitmap to a path, replacing any file already there, and keeps a static table that maps
 * lowercase dotted extensions to media categories.
 */
package app.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class MediaFileUtil {

    /**
     * The static block fills this with 17 video extensions, 6 image ones, .mp3 as music and .apk
     * as apk; every key includes the leading dot.
     */
    private static Map extensionTypes = new HashMap();
    public static File saveBitmap(Bitmap bmp, Bitmap.CompressFormat format, int quality, String filePath) {
        File file = null;
        // A null bitmap returns null before the filesystem is touched.
        if (bmp == null) {
            return file;
        }
        FileOutputStream outputStream = null;
        try {
            file = new File(filePath);
            // An existing file that can't be deleted, or a create that fails, returns the File
            // without writing, so a non-null result doesn't prove the bitmap was saved.
            if (file.exists() && !file.delete()) {
                return file;
            }

            if (!file.createNewFile()) {
                return file;
            }
            outputStream = new FileOutputStream(filePath);
            // tryLock returns null when another holder has the file locked; null is then returned,
            // and the finally block still closes the stream, which also frees any lock taken.
            if (outputStream.getChannel().tryLock() != null) {
                bmp.compress(format, quality, outputStream);
                outputStream.flush();
            } else {
                return null;
            }
        } catch (FileNotFoundException e) {
            // I/O failures are printed and fall through to returning the File.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return file;
    }

    static {
        extensionTypes.put(".mp4", "video");
        extensionTypes.put(".3gp", "video");
        extensionTypes.put(".mov", "video");
        extensionTypes.put(".wmv", "video");
        extensionTypes.put(".asf", "video");
        extensionTypes.put(".asx", "video");
        extensionTypes.put(".rm", "video");
        extensionTypes.put(".rmvb", "video");
        extensionTypes.put(".mpg", "video");
        extensionTypes.put(".mpeg", "video");
        extensionTypes.put(".mpe", "video");
        extensionTypes.put(".avi", "video");
        extensionTypes.put(".dat", "video");
        extensionTypes.put(".mkv", "video");
        extensionTypes.put(".flv", "video");
        extensionTypes.put(".vob", "video");
        extensionTypes.put(".m4v", "video");
        extensionTypes.put(".jpeg", "image");
        extensionTypes.put(".jpg", "image");
        extensionTypes.put(".png", "image");
        extensionTypes.put(".bmp", "image");
        extensionTypes.put(".gif", "image");
        extensionTypes.put(".webp", "image");
        extensionTypes.put(".mp3", "music");
        extensionTypes.put(".apk", "apk");
    }
}
