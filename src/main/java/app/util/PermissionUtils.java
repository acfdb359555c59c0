/*
 * Checks runtime permissions and asks the user only for those not yet granted.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionUtils {
    /**
     * Returns true when a request was sent, and false when every permission was already granted or
     * none was given; the answer comes back to the activity with requestCode. context must be an
     * Activity, or the cast throws ClassCastException.
     */
    public static boolean requestPermissions(Context context, int requestCode, String... permissions) {
        String[] permissionsToRequest = getDeniedPermissions(context, permissions);
        if (permissionsToRequest.length > 0) {
            ActivityCompat.requestPermissions((Activity) context, permissionsToRequest, requestCode);
            return true;
        }
        return false;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Keeps the caller's order, so [A, B] with only A granted gives [B].
     */
    private static String[] getDeniedPermissions(Context context, String... permissions) {
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                permissionsToRequest.add(permission);
            }
        }
        return permissionsToRequest.toArray(new String[0]);
    }
}
