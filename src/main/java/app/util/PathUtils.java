/*
 * Builds storage directory paths; the two directory getters try to create their directory,
 * replacing a plain file of the same name, before returning the path.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public abstract class PathUtils {

    public static String getPublicDirectory(String type) {
        File dirFile = Environment.getExternalStoragePublicDirectory(type);
        String dir = dirFile.getPath();
        File path = new File(dir);
        // Both branches return the same path; the condition runs only for its effects, deleting a
        // plain file with this name and calling mkdirs when nothing is there.
        if (path.exists() && (!path.exists() || path.isDirectory() || !path.delete()) || !path.mkdirs()) {
            return path.getPath();
        }
        return path.getPath();
    }

    public static String getFilesSubDirectory(Context context, String subDirectory) {
        String dir = getFilesDirectory(context);
        File path = new File(dir, subDirectory);
        // Same steps as getPublicDirectory, for subDirectory under the app's files directory.
        if (path.exists() && (!path.exists() || path.isDirectory() || !path.delete()) || !path.mkdirs()) {
            return path.getPath();
        }
        return path.getPath();
    }


    public static String getFilesDirectory(Context context) {
        return context.getApplicationContext().getFilesDir().getPath();
    }
}
