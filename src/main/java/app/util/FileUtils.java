/*
 * Reads, writes, copies and walks files in local storage and in the app's assets. The three
 * walkers recurse depth-first through listFiles and hand each plain file to a FileCallback; they
 * differ only in which directories or paths they let through. Each method catches its own
 * IOExceptions, so callers learn of trouble only through a false result or short or empty text.
 * copyAsset writes into a temporary file and renames it, so only a finished copy takes the final
 * name.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public abstract class FileUtils {

    /**
     * With writeNew false, an existing file is left alone and false is returned; with it true, the
     * file is deleted and recreated. True means all of content was written and flushed. FileWriter
     * encodes with the platform default charset.
     */
    public static boolean writeText(boolean writeNew, String path, String content) {
        File fileOutput = new File(path);
        if (fileOutput.exists() && !writeNew) {
            return false;
        }
        // The delete comes first so that createNewFile below can succeed; if the delete fails, the
        // old file stays and false is returned.
        if (fileOutput.exists() && !fileOutput.delete()) {
            return false;
        }
        FileWriter fileWriter = null;
        try {
            if (!fileOutput.createNewFile()) {
                return false;
            }
            fileWriter = new FileWriter(fileOutput);
            fileWriter.write(content);
            fileWriter.flush();
            return true;
        } catch (IOException e) {
            LogUtils.logError("IOException", e.getMessage());
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Decodes with the charset named by enc and joins the lines with their line breaks removed, so
     * "a\nb" comes back as "ab". A blank name, a missing file or any read error gives an empty
     * string.
     */
    public static String readText(String fileName, String enc) {
        StringBuilder sb = new StringBuilder();
        BufferedReader in = null;
        try {
            if (!TextUtils.isEmpty(fileName) && new File(fileName).exists()) {
                in = new BufferedReader(new InputStreamReader(new FileInputStream(new File(fileName)), enc));
                StringBuilder text = new StringBuilder();

                String line;
                while ((line = in.readLine()) != null) {
                    text.append(line);
                }

                return text.toString();
            }

            return sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    /**
     * A path that is not a directory, including one that does not exist, is itself passed to the
     * callback. A directory that cannot be listed is skipped without notice.
     */
    public static void forEachFile(String path, FileCallback fileCallback) {
        File dir = new File(path);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null)
                return;
            for (File file : files) {
                if (file.isDirectory()) {
                    forEachFile(file.getPath(), fileCallback);
                } else
                    fileCallback.onFile(file);
            }
        } else {
            fileCallback.onFile(dir);
        }
    }

    /**
     * A plain file with this name is deleted so the directory can be made; neither delete nor
     * mkdirs reports failure to the caller.
     */
    public static void ensureDirectory(String name) {
        File dir = new File(name);
        if (dir.exists() && !dir.isDirectory()) {
            dir.delete();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Works like forEachFile, but a subdirectory whose own name equals one of dirNames is skipped,
     * with everything below it, at any depth; the starting path itself is not compared.
     */
    public static void forEachFileExcept(String path, FileCallback fileCallback, String... dirNames) {
        File dir = new File(path);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null)
                return;
            for (File file : files) {
                if (file.isDirectory()) {
                    boolean found = false;
                    for (String dirName : dirNames) {
                        if (dirName.equals(file.getName())) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        continue;
                    }
                    forEachFileExcept(file.getPath(), fileCallback, dirNames);
                } else
                    fileCallback.onFile(file);
            }
        } else {
            fileCallback.onFile(dir);
        }
    }

    /**
     * Copies an asset, or, with fromAssets false, the file at assetsPath, to localFile. An
     * existing target of the same size is kept unless overwrite is set; a target of a different
     * size is replaced. Returns true only when the copy was renamed into place or the target was
     * kept.
     */
    public static boolean copyAsset(Context context, String assetsPath, String localFile, boolean overwrite, boolean fromAssets) {
        boolean renamed = false;
        BufferedInputStream inputStream = null;
        OutputStream out = null;
        try {
            File toLocalFile = new File(localFile);
            if (toLocalFile.exists() && toLocalFile.isDirectory()) {
                if (!toLocalFile.delete())
                    return false;
            }
            // For assets the size comes from available() on a freshly opened stream, for files
            // from length(); only this value decides whether an existing target counts as
            // complete.
            long assetsSize;
            if (fromAssets) {
                InputStream is = context.getApplicationContext().getAssets().open(assetsPath);
                assetsSize = is.available();
                is.close();
            } else {
                assetsSize = new File(assetsPath).length();
            }

            // A target whose size differs from the source's is treated as a broken copy and
            // removed before copying again.
            if (toLocalFile.exists() && toLocalFile.length() != assetsSize) {
                if (!toLocalFile.delete())
                    return false;
            }

            if (toLocalFile.exists() && !overwrite)
                return true;

            if (toLocalFile.exists() && !toLocalFile.delete())
                return false;

            // Copy into a ".cp" temp file, appending after whatever it already holds, then rename it
            File tempFile = new File(localFile + ".cp");
            if (!tempFile.exists()) {
                File parentDir = new File(tempFile.getParent());
                // The parent is created when it is missing, or when it is a plain file that could
                // be deleted.
                if (!parentDir.exists() || !parentDir.isDirectory() && parentDir.delete()) {
                    parentDir.mkdirs();
                }
                tempFile.createNewFile();
            }
            // The source is skipped past the bytes the temp file already has, so an interrupted
            // copy resumes: with 1024 bytes from an earlier try, source bytes from 1024 on are
            // appended.
            long streamLength = tempFile.length();

            out = new BufferedOutputStream(new FileOutputStream(tempFile, true));
            byte[] buffer = new byte[512];//缓存数组
            int readLen = 0;
            if (fromAssets)
                inputStream = new BufferedInputStream(context.getApplicationContext().getAssets().open(assetsPath));
            else {
                inputStream = new BufferedInputStream(new FileInputStream(new File(assetsPath)));
            }

            inputStream.skip(streamLength);
            while ((readLen = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, readLen);
            }
            out.flush();
            String fromPath = tempFile.getAbsolutePath();
            // Dropping the last three characters strips ".cp", so the temp file takes the name
            // localFile.
            renamed = tempFile.renameTo(new File(fromPath.substring(0, fromPath.length() - 3)));
        } catch (IOException e) {
            // a failed copy reports false
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }

        return renamed;
    }

    public interface FileCallback {
        void onFile(File file);
    }

    /**
     * Splits the path at the separator and matches whole segments only, so "a/bc/d" matches "bc"
     * but not "b".
     */
    private static boolean containsPathSegment(File file, String... path) {
        List<String> segments = Arrays.asList(file.getPath().split(File.separator));
        for (String s : path)
            if (segments.contains(s)) {
                return true;
            }
        return false;
    }

    /**
     * Reads the whole asset as text in the default charset, 512 chars at a time. If opening fails,
     * the result is empty; if reading fails midway, the text read so far is returned.
     */
    public static String readAsset(Context context, String assetsFilePath) {
        StringBuilder buffer = new StringBuilder();

        BufferedInputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(context.getAssets().open(assetsFilePath));
            int readLen = 0;
            InputStreamReader reader = new InputStreamReader(inputStream);
            char[] chars = new char[512];
            while ((readLen = reader.read(chars)) != -1) {
                buffer.append(chars, 0, readLen);
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buffer.toString();
    }

    /**
     * A plain file is passed on when a segment of its parent directory's path equals a filter
     * entry, so with filter "img" every file anywhere below a directory named img is reported,
     * while a file named img elsewhere is not. A starting path that is itself a file is tested on
     * its own full path, name included.
     */
    public static void forEachFileMatching(String path, FileCallback fileCallback, String... filter) {
        File dir = new File(path);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null)
                return;
            for (File file : files) {
                if (file.isDirectory()) {
                    forEachFileMatching(file.getPath(), fileCallback, filter);
                } else if (containsPathSegment(dir, filter))
                    fileCallback.onFile(file);
            }
        } else if (containsPathSegment(dir, filter))
            fileCallback.onFile(dir);
    }

    /**
     * Works like readAsset but reads from a file path; a missing file gives an empty string.
     */
    public static String readFile(String filePath) {
        StringBuilder buffer = new StringBuilder();

        BufferedInputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(new File(filePath)));
            int readLen = 0;
            InputStreamReader reader = new InputStreamReader(inputStream);
            char[] chars = new char[512];
            while ((readLen = reader.read(chars)) != -1) {
                buffer.append(chars, 0, readLen);
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buffer.toString();
    }
}
