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
        firstVersion = SharedPrefs.getString("app_info_first_version", null);
        if (firstVersion == null) {
            firstVersion = version;
            SharedPrefs.putString("app_info_first_version", firstVersion);
        }
        installDate = SharedPrefs.getString("app_info_install_date", null);
        if (installDate == null) {
            installDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
            SharedPrefs.putString("app_info_install_date", installDate);
        }
        channel = SharedPrefs.getString("app_info_first_channel", null);
        if (channel == null) {
            channel = CoreSdk.getChannel() != null ? CoreSdk.getChannel() : "";
            SharedPrefs.putString("app_info_first_channel", channel);
        }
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
