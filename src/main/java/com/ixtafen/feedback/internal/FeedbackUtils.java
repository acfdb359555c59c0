/*
 * Static helpers for the feedback UI and its screenshot cache. They cover inflation with an
 * optional landscape scroll wrapper, cross-fades, theme attribute lookup, locale fallback lists
 * and dp conversion. They also handle image files under the cache directory's feedback/images
 * path, two-pass bitmap decoding, MD5 hex keys and a size-capped map. decodeAndSaveImage writes
 * the PNG that loadCachedImage later reads back as a thumbnail, both addressed by the same file
 * name.
 */
package com.ixtafen.feedback.internal;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.widget.NestedScrollView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public abstract class FeedbackUtils {
    /**
     * Inflates without attaching so that, in landscape and when asked, the view can be wrapped in
     * a NestedScrollView first. The inflated view itself is returned, never the wrapper, and its
     * root must implement FeedbackView.
     */
    static FeedbackView inflateLayout(LayoutInflater inflater, ViewGroup parent, int layoutId, boolean needScrollView) {
        View view = inflater.inflate(layoutId, parent, false);
        Configuration config = view.getContext().getResources().getConfiguration();
        boolean isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape && needScrollView) {
            NestedScrollView scroll = new NestedScrollView(inflater.getContext());
            scroll.addView(view);
            parent.addView(scroll);
        } else parent.addView(view);
        return (FeedbackView) view;
    }

    /**
     * With no old view there is nothing to fade. The old view is removed from the parent only when
     * its 200 ms fade-out ends.
     */
    static void crossFadeViews(FeedbackView oldView, FeedbackView newView, ViewGroup parent) {
        if (oldView == null) return;
        ViewAnimator.fadeOut(oldView.getView(), (short) 3, 200, () -> removeFromGroup(parent, oldView));
        ViewAnimator.fadeIn(newView.getView(), (short) 1, 200);
    }

    private static void removeFromGroup(ViewGroup parent, FeedbackView oldView) {
        parent.removeView(oldView.getView());
    }

    /**
     * Returns the value of the first list key present in the map, in list order, or null when none
     * matches.
     */
    static String findFirstMatch(List<String> list, Map<String, String> map) {
        for (String it : list) {
            String value = map.get(it);
            if (value != null) return value;
        }
        return null;
    }

    public static boolean isTablet(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }

    /**
     * Returns the resolved attribute's raw data word, or the default when the theme lacks the
     * attribute.
     */
    public static int resolveThemeAttrOrDefault(Context context, int attrId, int defaultValue) {
        TypedValue typedValue = resolveThemeAttr(context, attrId);
        if (typedValue == null) return defaultValue;
        return typedValue.data;
    }

    public static TypedValue resolveThemeAttr(Context context, int attrId) {
        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();
        boolean success = theme.resolveAttribute(attrId, typedValue, true);
        if (success) return typedValue;
        return null;
    }

    /**
     * Builds lookup keys from the user's locales in order, and an English locale ends the walk at
     * once. Locales zh-CN then fr-FR give zh-CN, zhCN, zh, fr-FR, fr, en, while en-US first gives
     * only en. English is always the last entry.
     */
    static List getLanguageFallbacks(Context context) {
        Configuration config = context.getResources().getConfiguration();
        List<Locale> locales = new ArrayList<>();
        List<String> result = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            locales.add(config.locale);
        } else {
            LocaleList list = config.getLocales();
            for (int i = 0; i < list.size(); i++) {
                locales.add(list.get(i));
            }
        }
        for (Locale locale : locales) {
            String language = locale.getLanguage();
            String country = locale.getCountry();
            if ("en".equals(language)) {
                result.add("en");
                return result;
            }
            result.add(language + "-" + country);
            if ("zh".equals(language) && "CN".equals(country))
                result.add("zhCN");
            result.add(language);
        }
        result.add("en");
        return result;
    }

    public static int dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adds 0.5 before truncating to round; 64 dp at density 2.75 is 176.0, plus 0.5 gives
        // 176.5, which truncates to 176 px.
        return (int) (dp * metrics.density + 0.5f);
    }

    public static int getScreenHeight(Window window) {
        Display display = window.getWindowManager().getDefaultDisplay();
        Point pt = new Point();
        display.getSize(pt);
        return pt.y;
    }

    public static File getFeedbackCacheDir(Context context) {
        return new File(context.getCacheDir(), "feedback");
    }

    public static File getImagesDir(Context context) {
        return new File(FeedbackUtils.getFeedbackCacheDir(context), "images");
    }

    /**
     * With ensureDir the images directory is created when needed; otherwise only the path is
     * built.
     */
    public static File getImageFile(Context context, String fileName, boolean ensureDir) {
        Objects.requireNonNull(fileName);
        if (ensureDir) {
            File cacheDir = ensureImagesDir(context);
            return new File(cacheDir, fileName);
        } else {
            return new File(FeedbackUtils.getImagesDir(context), fileName);
        }
    }

    /**
     * A plain file sitting at the directory path is deleted before the directories are made; the
     * mkdirs result is not checked.
     */
    private static File ensureImagesDir(Context context) {
        File cacheDir = FeedbackUtils.getImagesDir(context);
        if (cacheDir.isDirectory()) return cacheDir;
        if (cacheDir.exists()) cacheDir.delete();
        cacheDir.mkdirs();
        return cacheDir;
    }

    /**
     * Returns null when the file does not exist. The first pass reads only the bounds, and the
     * sample size is the width divided by 64 dp in pixels. A 1080-px-wide image at density 2.75
     * gives 1080 / 176 = 6, which the decoder rounds down to a power of two, 4. The file is
     * reopened because the first stream has been consumed.
     */
    public static Bitmap loadCachedImage(Context context, String fileName) throws IOException {
        File imgFile = FeedbackUtils.getImageFile(context, fileName, false);
        if (!imgFile.exists()) return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream ips = new FileInputStream(imgFile)) {
            BitmapFactory.decodeStream(ips, null, options);
            options.inSampleSize = options.outWidth / FeedbackUtils.dpToPx(context, 64);
            options.inJustDecodeBounds = false;
        }
        try (InputStream ips = new FileInputStream(imgFile)) {
            return BitmapFactory.decodeStream(ips, null, options);
        }
    }

    public static Bitmap decodeAndSaveImage(Context context, Uri uri, File target) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream ips = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(ips, null, options);
            // The sample size is (longest side + 1200) / 2000. A 4000x3000 image gives 5200 / 2000
            // = 2, while 800 gives 1. Sides under 800 give 0, which the decoder treats as 1.
            options.inSampleSize = (Math.max(options.outHeight, options.outWidth) + 1200) / 2000;
            options.inJustDecodeBounds = false;
        }

        try (InputStream ips = resolver.openInputStream(uri)) {
            Bitmap origin = BitmapFactory.decodeStream(ips, null, options);
            if (origin == null) return null;

            // The saved PNG is the sampled bitmap, not the source bytes.
            try (FileOutputStream fos = new FileOutputStream(target)) {
                origin.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }

            // The thumbnail is 64 dp wide, or the image's own width if narrower, and keeps the
            // aspect ratio. A 2000x1500 bitmap at 176 px gives a ratio of about 11.36 and a height
            // of 132; the full bitmap is recycled afterwards.
            int scale = FeedbackUtils.dpToPx(context, 64);
            scale = Math.min(scale, origin.getWidth());
            float ratio = (float) origin.getWidth() / scale;
            Bitmap output = Bitmap.createScaledBitmap(origin, scale, (int) (origin.getHeight() / ratio), true);
            origin.recycle();
            return output;
        }
    }

    /**
     * Writes each byte as two lowercase hex digits, padding with a leading zero, so 0x0A becomes
     * "0a".
     */
    private static String toHex(byte[] secretBytes) {
        if (secretBytes.length == 0) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : secretBytes) {
            int c = b & 255;
            String s = Integer.toHexString(c);
            if (s.length() < 2) {
                sb.append(0);
            }
            sb.append(s);
        }
        return sb.toString();
    }

    public static String md5Hex(byte[] data) {
        return toHex(digest("MD5", data));
    }

    /**
     * A missing algorithm is rethrown unchecked, so callers see no checked exception.
     */
    public static byte[] digest(String algorithm, byte[] data) {
        Objects.requireNonNull(algorithm);
        Objects.requireNonNull(data);
        MessageDigest m;
        try { m = MessageDigest.getInstance(algorithm); }
        catch (NoSuchAlgorithmException e) { throw new RuntimeException(e); }
        return m.digest(data);
    }

    /**
     * Uses insertion order, so once size exceeds capacity the earliest-inserted entry is evicted.
     * With capacity 4, the fifth distinct put drops the first key. Reads do not refresh an entry's
     * position.
     */
    public static Map createLruMap(final int capacity) {
        return new LinkedHashMap<String, Bitmap>() {
            @Override protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                return size() > capacity;
            }
        };
    }
}
