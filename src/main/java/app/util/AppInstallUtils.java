/*
 * Small helpers about apps on the device: the app name from AppNameProvider, whether a package is
 * installed, and opening a package's store listing. Each call is independent and keeps no state.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.ads3.AppNameProvider;

public abstract class AppInstallUtils {

    public static String appName(Context context) {
        return AppNameProvider.INSTANCE.getAppName(context);
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            // Flags 0 requests no extra details, so only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the app's store page: the store app when there is one, else the web page.
     */
    public static void openStore(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // Required when the context is not an activity; the retry below reuses this intent and
        // keeps the flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
