package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start command (README): Robolectric plays the host. It starts the application (with the manifest's
 * content provider first, as a device does: DeviceStartApplication) and the launcher
 * activity the manifest declares, follows each activity that the current one starts, and saves a
 * screenshot of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = DeviceStartApplication.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // -Dstart.activity=<class> opens that screen in place of the launcher (the puzzle maker, README),
        // with the device's external storage at target/storage, where the tool reads and writes its folders.
        String named = System.getProperty("start.activity");
        Intent intent = named == null ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, named);
        if (named != null) {
            Path storage = new File("target/storage").getAbsoluteFile().toPath();
            ShadowEnvironment.setExternalStorageDirectory(storage);
            ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        }
        File screens = new File("target/screens");
        screens.mkdirs();
        for (int screen = 1; intent != null && intent.getComponent() != null && screen <= 5; screen++) { // a permission request is no screen of the app
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            intent = null;
            // -Dstart.steps=<view id>=<text>,<view id>: what the user types and taps on the first screen, in order.
            for (String step : screen == 1 ? System.getProperty("start.steps", "").split(",") : new String[0]) {
                if (step.isEmpty()) continue;
                String[] typed = step.split("=", 2);
                View view = activity.findViewById(activity.getResources().getIdentifier(typed[0], "id", activity.getPackageName()));
                if (typed.length > 1) ((TextView) view).setText(typed[1]); else view.performClick();
            }
            for (int step = 0; step < 40 && intent == null && !activity.isFinishing(); step++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                intent = shadowOf(activity).getNextStartedActivity();
            }
            save(activity.getWindow().getDecorView(), new File(screens, screen + "-" + type.getSimpleName() + ".png"));
            System.out.println("screen " + screen + ": " + type.getName());
        }
    }

    private static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
