package start;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.startup.InitializationProvider;

import com.ixtafen.ads.ActivityLifecycleAdapter;
import com.ixtafen.color.crystal.zaldelia.MainApplication;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * MainApplication started as a device starts it: the manifest's content provider (androidx.startup,
 * which registers the sdkx facade's implementation) is installed before Application.onCreate.
 * Robolectric installs no manifest content providers. Robolectric's MediaPlayer plays only a clip
 * whose length it is given: here it reads that from the clip's own header (WAV, MP4), as a device
 * reads the file; a clip it can't read fails to open, as on a device. A looping clip loops with one
 * pending event (loopOnce), and each shown TextureView gets its surface, as a device's window gives it
 * (giveSurfaces).
 */
public class DeviceStartApplication extends MainApplication {
    @Override
    public void onCreate() {
        DataSource.setFileDescriptorTransform(DeviceStartApplication::readClip);
        ShadowMediaPlayer.setCreateListener(DeviceStartApplication::loopOnce);
        registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
                View decor = activity.getWindow().getDecorView();
                decor.getViewTreeObserver().addOnPreDrawListener(() -> giveSurfaces(decor));
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }
        });
        try {
            new InitializationProvider().attachInfo(this, getPackageManager().getProviderInfo(
                    new ComponentName(this, InitializationProvider.class), PackageManager.GET_META_DATA));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * Robolectric restarts a looping clip from its end event and then schedules the next event once more,
     * so each loop doubles the player's pending events; here an event already pending is not posted again.
     */
    private static void loopOnce(MediaPlayer player, ShadowMediaPlayer shadow) {
        Handler events = shadow.getHandler();
        ReflectionHelpers.setField(shadow, "handler", new Handler(events.getLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                return hasMessages(msg.what, msg.obj) || super.sendMessageAtTime(msg, uptimeMillis);
            }

            @Override
            public void handleMessage(Message msg) {
                events.handleMessage(msg);
            }
        });
    }

    /** Robolectric's windows draw no TextureView: a shown one with a listener gets its SurfaceTexture here. */
    private static boolean giveSurfaces(View view) {
        if (view instanceof TextureView) {
            TextureView texture = (TextureView) view;
            TextureView.SurfaceTextureListener listener = texture.getSurfaceTextureListener();
            if (listener != null && texture.isShown() && !texture.isAvailable()) {
                SurfaceTexture surface = new SurfaceTexture(false);
                texture.setSurfaceTexture(surface);
                listener.onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) giveSurfaces(((ViewGroup) view).getChildAt(i));
        }
        return true;
    }

    private static String readClip(FileDescriptor fd, long offset) {
        String key = fd + "@" + offset;
        ByteBuffer head = ByteBuffer.allocate(1 << 16);
        try {
            new FileInputStream(fd).getChannel().read(head, offset);
        } catch (IOException e) {
            return key;
        }
        long ms = head.getInt(0) == 0x52494646 ? wavMillis(head.order(ByteOrder.LITTLE_ENDIAN)) : mp4Millis(head);
        if (ms > 0) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(key), new ShadowMediaPlayer.MediaInfo((int) ms, 0));
        return key;
    }

    /** RIFF/WAVE: the "data" chunk's length over the byte rate of the "fmt " chunk. */
    private static long wavMillis(ByteBuffer b) {
        long byteRate = 0;
        for (int at = 12, size; at + 8 <= b.position() && (size = b.getInt(at + 4)) >= 0; at += 8 + size + (size & 1)) {
            if (b.getInt(at) == 0x20746d66) byteRate = b.getInt(at + 12);
            if (b.getInt(at) == 0x61746164) return byteRate > 0 ? size * 1000L / byteRate : 0;
        }
        return 0;
    }

    /** MP4: the movie header ("mvhd" in "moov"): duration over time scale. */
    private static long mp4Millis(ByteBuffer b) {
        for (int at = 0; at + 8 <= b.position() && b.getInt(at) >= 8; ) {
            int type = b.getInt(at + 4);
            if (type == 0x6d6f6f76) {
                at += 8;
            } else if (type == 0x6d766864) {
                boolean wide = b.get(at + 8) == 1;
                long scale = b.getInt(at + (wide ? 28 : 20)) & 0xffffffffL;
                long duration = wide ? b.getLong(at + 32) : b.getInt(at + 24) & 0xffffffffL;
                return scale > 0 ? duration * 1000 / scale : 0;
            } else {
                at += b.getInt(at);
            }
        }
        return 0;
    }
}
