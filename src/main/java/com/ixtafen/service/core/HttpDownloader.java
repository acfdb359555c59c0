/*
 * Fetches a URL with a GET and writes it to filePath through a sibling ".cache" file, so the
 * target never holds a partly written download. Progress goes to the optional ProgressCallback
 * after each chunk, and any exception yields false after the streams and connection are cleaned
 * up.
 */
package com.ixtafen.service.core;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class HttpDownloader {

    public static boolean download(String url, String filePath, ProgressCallback callback) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            URL mUrl = new URL(url);
            connection = (HttpURLConnection) mUrl.openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setRequestMethod("GET");
            // -1 when the server sends no length, in which case ProgressCallback treats each
            // update as completed.
            int fileSize = connection.getContentLength();
            // Throws for a failed connection or an HTTP error status, before the old file at
            // filePath is deleted.
            inputStream = connection.getInputStream();
            FileUtils.createDirs(filePath);
            FileUtils.deleteFile(filePath);
            File targetFile = new File(filePath);
            String tmpPath = filePath + ".cache";
            File tmpFile = new File(tmpPath);
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            fileOutputStream = new FileOutputStream(tmpPath);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            // 262144-byte (256 KiB) read buffer.
            byte[] buf = new byte[1 << 18];
            int recvSize = 0;
            int len = -1;
            // here to download and write file
            while ((len = bufferedInputStream.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, len);
                recvSize = recvSize + len;
                if (callback != null) {
                    // Example: a fileSize of 1000 with 250 bytes received gives progress 0.25.
                    callback.update(url, fileSize, recvSize);
                }
            }
            fileOutputStream.close();
            bufferedInputStream.close();
            inputStream.close();
            if (targetFile.exists()) {
                targetFile.delete();
            }
            // The result is what renameTo reports; if renaming fails, the data stays only in the
            // .cache file.
            return FileUtils.renameFile(tmpFile, targetFile);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(fileOutputStream);
            closeQuietly(inputStream);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
