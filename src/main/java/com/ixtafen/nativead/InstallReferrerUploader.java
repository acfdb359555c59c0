/*
 * Re-sends a saved install referrer URL at most once at a time, on a background thread. A single
 * process-wide flag allows an attempt. A successful response deletes the saved URL, and most
 * failures re-arm the flag so a later call can try again. The URL is kept in the private
 * preferences file ".installRef" under the key "s".
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

abstract class InstallReferrerUploader {
    /**
     * Starts true, so the first call in each process tries an upload.
     */
    private static AtomicBoolean uploadPending = new AtomicBoolean(true);

    public static void reuploadInstallReferrer(final Context context) {
        if (uploadPending.get()) {
            // Cleared before the request starts, so calls made while it is in flight do nothing.
            uploadPending.set(false);
            final String referrerUrl = getStoredReferrer(context);
            // With no saved URL, the flag stays false and no later call in this process tries
            // again.
            if (!TextUtils.isEmpty(referrerUrl)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HttpURLConnection connection = null;
                        try {
                            connection = (HttpURLConnection) new URL(referrerUrl).openConnection();
                            int responseCode = connection.getResponseCode();
                            if (responseCode == 200) {
                                AdLog.info("reUpload install successfully");
                                // Only a 200 response removes the saved URL. Any other response
                                // leaves it for a later attempt.
                                InstallReferrerUploader.clearReferrer(context);
                            } else if (responseCode != 500) {
                                // a server error (500) is not retried
                                uploadPending.set(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Network or URL errors re-arm the flag so the next call retries.
                            uploadPending.set(true);
                        } finally {
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                    }
                }).start();
            }
        }
    }

    private static String getStoredReferrer(Context ctx) {
        // Mode 0 is `Context.MODE_PRIVATE`, the same file and mode used when the URL is removed.
        SharedPreferences preferences = ctx.getSharedPreferences(".installRef", 0);
        return preferences.getString("s", null);
    }

    static void clearReferrer(Context ctx){
        removeStoredReferrer(ctx);
    }

    private static void removeStoredReferrer(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences(".installRef", Context.MODE_PRIVATE);
        // `apply` writes to disk in the background and does not report failure.
        preferences.edit().remove("s").apply();
    }
}
