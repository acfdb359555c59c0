/*
 * Counts impressions and clicks for each ad as AdImageView reports them, and posts the totals as
 * JSON over HTTP. The counting callbacks update the maps under the object lock. flush takes a
 * snapshot of both maps, clears them, uploads the snapshot, and merges it back if the upload
 * fails, so those counts go out with the next flush. An AtomicBoolean lets only one flush run at a
 * time.
 */
package com.ixtafen.nativead;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

class StatsUploader implements AdImageView.AdVisibilityCallback {
    private String packageName;
    private Map<NativeAdConfig.DefaultAdApp, Integer> impressions = new ConcurrentHashMap<>();
    private Map<NativeAdConfig.DefaultAdApp, Integer> clicks = new ConcurrentHashMap<>();

    public StatsUploader(Context context) {
        this.packageName = context.getPackageName();
    }

    private AtomicBoolean uploading = new AtomicBoolean();

    /**
     * Adds each count from what onto where; 3 already stored plus 2 merged gives 5. It is
     * synchronized so merges and increments never interleave.
     */
    private synchronized void mergeInto(Map<NativeAdConfig.DefaultAdApp, Integer> where, Map<NativeAdConfig.DefaultAdApp, Integer> what) {
        for (NativeAdConfig.DefaultAdApp app : what.keySet()) {
            int orig = 0;
            if (where.containsKey(app)) {
                orig = where.get(app);
            }
            where.put(app, what.get(app) + orig);
        }
    }

    @Override
    public synchronized void onAdClicked(NativeAdConfig.DefaultAdApp ad) {
        // The first click on an ad stores 1; later clicks add one to it.
        Integer val = clicks.get(ad);
        val = val != null ? val + 1 : 1;
        clicks.put(ad, val);
    }

    @Override
    public synchronized void onAdShown(NativeAdConfig.DefaultAdApp ad) {
        Integer val = impressions.get(ad);
        val = val != null ? val + 1 : 1;
        impressions.put(ad, val);
    }

    /**
     * Returns early when there are no impressions or another flush is running. It blocks on
     * network I/O, so it belongs on a background thread.
     */
    public void flush() {
        if (impressions.isEmpty() || !uploading.compareAndSet(false, true)) {
            return;
        }
        Map<NativeAdConfig.DefaultAdApp, Integer> thisImpressions = new HashMap<>();
        Map<NativeAdConfig.DefaultAdApp, Integer> thisClicks = new HashMap<>();
        // Copying and clearing under the lock means counts that arrive during the upload land in
        // the fresh maps and are neither lost nor sent twice.
        synchronized (this) {
            for (NativeAdConfig.DefaultAdApp app : impressions.keySet()) {
                thisImpressions.put(app, impressions.get(app));
            }
            for (NativeAdConfig.DefaultAdApp app : clicks.keySet()) {
                thisClicks.put(app, clicks.get(app));
            }
            impressions.clear();
            clicks.clear();
        }
        // Only the country code of the default locale is sent.
        String locale = Locale.getDefault().getCountry();
        BufferedOutputStream os = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL("https://collector.example/stats");
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            JSONObject data = new JSONObject();
            data.put("r", packageName);
            data.put("l", locale);
            JSONArray array = new JSONArray();
            // Entries are built from impressions, so a click count goes out only for ads that also
            // have impressions in this snapshot.
            for (NativeAdConfig.DefaultAdApp ad : thisImpressions.keySet()) {
                JSONObject item = new JSONObject();
                item.put("i", ad.imageUrl);
                item.put("p", ad.packageName);
                item.put("s", thisImpressions.get(ad));

                if (thisClicks.containsKey(ad)) {
                    item.put("c", thisClicks.get(ad));
                }
                array.put(item);
            }
            data.put("a", array);
            // getBytes uses the platform default charset.
            byte[] dataBytes = data.toString().getBytes();
            connection.setDoOutput(true);
            os = new BufferedOutputStream(connection.getOutputStream());
            os.write(dataBytes);
            os.flush();

            if (connection.getResponseCode() == 200) {
                AdLog.debug("upload stats successfully");
            } else {
                // Keep the counts for the next upload
                AdLog.warn("upload stats failed " + connection.getResponseCode());
                mergeInto(impressions, thisImpressions);
                mergeInto(clicks, thisClicks);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mergeInto(impressions, thisImpressions);
            mergeInto(clicks, thisClicks);
        } finally {
            AdUtils.closeQuietly(os);
            if (connection != null) {
                connection.disconnect();
            }
            // Cleared in finally, so a failed upload never blocks later flushes.
            uploading.set(false);
        }
    }
}
