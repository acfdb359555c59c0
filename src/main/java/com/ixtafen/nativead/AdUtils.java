package com.ixtafen.nativead;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** Small helpers of the native-ad engine. */
final class AdUtils {
    private AdUtils() {}

    /** The store page of the advertised package. */
    static Intent buildMarketIntent(Context context, String packageName, String imageUrl) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        return new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    static Intent buildLinkIntent(Context context, String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    /** Whole days from the given time to now; 0 when the time is unknown. */
    static long daysSince(Long time) {
        if (time == null) return 0;
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - time);
    }

    /** A folder of the app's cache dir, made if missing. */
    static File getCacheDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /** A system property (android.os.SystemProperties), or "" when it can't be read. */
    static String getProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** True when the system property is "1" or "true". */
    static boolean hasSystemFlag(String key) {
        String value = getProperty(key);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    static boolean isInstalled(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A file, content or android.resource uri, which needs no download. */
    static boolean isLocalUri(String url) {
        if (url == null) return false;
        String scheme = Uri.parse(url).getScheme();
        return "file".equals(scheme) || "content".equals(scheme) || "android.resource".equals(scheme);
    }

    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Maps value from [inMin, inMax] onto [outMin, outMax]. */
    static int randomInRange(double value, double inMin, double inMax, int outMin, int outMax) {
        return (int) Math.round(outMin + (value - inMin) / (inMax - inMin) * (outMax - outMin));
    }

    /** Maps value from [inMin, inMax] onto the whole numbers outMin..outMax. */
    static int randomInt(double value, double inMin, double inMax, int outMin, int outMax) {
        return randomInRange(value, inMin, inMax, outMin, outMax);
    }

    /** The file's text, or "" when it can't be read. */
    static String readFile(File file) {
        if (!file.exists()) return "";
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            return "";
        }
    }
}
