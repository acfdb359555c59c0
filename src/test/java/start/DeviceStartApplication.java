package start;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import androidx.startup.InitializationProvider;

import com.ixtafen.color.crystal.zaldelia.MainApplication;

/**
 * MainApplication started as a device starts it: the manifest's content provider (androidx.startup,
 * which registers the sdkx facade's implementation) is installed before Application.onCreate.
 * Robolectric installs no manifest content providers.
 */
public class DeviceStartApplication extends MainApplication {
    @Override
    public void onCreate() {
        try {
            new InitializationProvider().attachInfo(this, getPackageManager().getProviderInfo(
                    new ComponentName(this, InitializationProvider.class), PackageManager.GET_META_DATA));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
