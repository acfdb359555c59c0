package app.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.core.CoreSdk;
import app.sdk.SharedPrefs;

/**
 * The install facts the service rules filter on: this version, the version, day (yyyy-MM-dd) and
 * channel of the first start, which are stored then and kept. init needs SharedPrefs inited.
 */
public class AppInfo {
    private String version = "";
    private String firstVersion = "";
    private String installDate = "";
    private String channel = "";
    // The ad creative that brought the install; no attribution reaches this build, so it stays
    // empty and card links are left as they come.
    private String creative = "";

    public void init(Context context, boolean privacyPending) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                version = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        firstVersion = kept("app_info_first_version", version);
        installDate = kept("app_info_install_date", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()));
        channel = kept("app_info_first_channel", CoreSdk.getChannel() != null ? CoreSdk.getChannel() : "");
    }

    /** The value stored under key at the first start; on the first start, value, stored now. */
    private static String kept(String key, String value) {
        String stored = SharedPrefs.getString(key, null);
        if (stored == null) {
            SharedPrefs.putString(key, value);
            return value;
        }
        return stored;
    }

    public String getVersion() {
        return version;
    }

    public String getFirstVersion() {
        return firstVersion;
    }

    public String getInstallDate() {
        return installDate;
    }

    public String getChannel() {
        return channel;
    }

    public String getCreative() {
        return creative;
    }
}
