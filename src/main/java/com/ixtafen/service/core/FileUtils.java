/*
 * Small file helpers for the download code: copying a stream to a file, creating directories for a
 * target path, parsing extensions, and reading whole files into bytes or strings. I/O failures are
 * printed and become false or null rather than being thrown, and each reader or writer closes the
 * streams it was given.
 */
package com.ixtafen.service.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.util.StreamUtil;

public abstract class FileUtils {

    /**
     * Copies in 16384-byte chunks until a read returns 0 or -1, then flushes and closes both
     * streams; an existing file at path is overwritten. On IOException it prints the trace and
     * returns false.
     */
    public static boolean writeStream(InputStream is, String path) {
        if (is == null) return false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            byte[] buffer = new byte[16384];
            int len;
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            is.close();
            fos.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(is, fos);
        }
        return false;
    }

    public static boolean renameFile(File src, File des) {
        return src.renameTo(des);
    }

    /**
     * Returns false for null, for a missing path and for a failed delete.
     */
    public static boolean deleteFile(String path) {
        if (path == null) return false;
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * A path without an extension, as getExtension sees it, is created whole as directories;
     * otherwise only the part before the last "/" is. "/data/x/pkg.name/ixtafenAd/" has a dot, but
     * a "/" follows it, so the whole path is created.
     */
    public static void createDirs(String path) {
        if (path == null || path.equals("")) return;
        File dir = new File(path);
        if (getExtension(path) == null) {
            //全路径为文件夹
            dir.mkdirs();
        } else {
            // A file that already exists has an existing parent, so nothing needs creating.
            if (!dir.exists()) {
                String parentPath;
                int index;
                // A path with no "/" has no parent part and creates nothing.
                if ((index = path.lastIndexOf("/")) != -1
                        && (parentPath = path.substring(0, index)) != null) {
                    dir = new File(parentPath);
                    dir.mkdirs();
                }
            }
        }
    }


    public static boolean fileExists(String path) {
        if (path == null || path.equals("")) return false;
        File file = new File(path);
        return file.exists();
    }

    /**
     * Applies the same rules as FileDownloader.getPrefix, but str must not be null:
     * "dir/clip.mp4?t=1" gives "mp4", and "dir.v2/clip" gives null because a "/" follows the dot.
     */
    public static String getExtension(String str) {
        String ext = null;
        int start = str.lastIndexOf(".");
        if (start != -1 && str.length() > start + 1) {
            ext = str.substring(start + 1);
            if (ext.contains("/")) {
                ext = null;
            } else if (ext.contains("?")) {
                ext = ext.substring(0, ext.indexOf("?"));
            }
        }
        return ext;
    }

    public abstract static class FileIo {
        /**
         * Decodes with the platform default charset.
         */
        public static String readStreamAsString(InputStream is) {
            byte[] bytes = readStream(is);
            return bytes != null ? new String(bytes) : null;
        }

        /**
         * Reads to the end of the stream and closes it afterwards; returns null on IOException.
         */
        public static byte[] readStream(InputStream is) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[16384];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                return baos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                StreamUtil.closeQuietly(is, baos);
            }
            return null;
        }

        /**
         * Returns null when the file cannot be opened or read.
         */
        public static byte[] readBytes(File file) {
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                return readStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                StreamUtil.closeQuietly(is);
            }
            return null;
        }

        public static String readString(File file) {
            byte[] bytes = readBytes(file);
            return bytes != null ? new String(bytes) : null;
        }

        public static String readStringFromPath(String path) {
            return readString(new File(path));
        }
    }
}
