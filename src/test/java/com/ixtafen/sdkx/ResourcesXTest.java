/*
 * Checks, with AppX as the test application, that the application, an ActivityX and an
 * ActivityXCompat each return a ResourcesX from getResources. Each must still resolve the app name
 * string through it.
 */
package com.ixtafen.sdkx;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import com.ixtafen.color.crystal.zaldelia.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The sdkx base application and screens hand out their resources through ResourcesX. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppX.class)
public class ResourcesXTest {
    @Test
    public void baseClassesReadTheirResources() {
        List<Context> contexts = List.of(RuntimeEnvironment.getApplication(),
                Robolectric.buildActivity(ActivityX.class).get(),
                Robolectric.buildActivity(ActivityXCompat.class).get());
        for (Context context : contexts) {
            Resources resources = context.getResources();
            // An exact class match, so a subclass or the platform Resources would fail this check.
            assertEquals(ResourcesX.class, resources.getClass());
            assertEquals("Low Poly Puzzle", resources.getString(R.string.app_name));
        }
    }
}
