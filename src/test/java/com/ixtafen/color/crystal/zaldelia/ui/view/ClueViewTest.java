package com.ixtafen.color.crystal.zaldelia.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixtafen.color.crystal.zaldelia.base.view.FakeViewParentLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The clue panel opens at the clue button, and closing it (after its slide) tells the game. */
@RunWith(RobolectricTestRunner.class)
public class ClueViewTest {
    /** Runs the panel's 380 ms slide: view animations advance as the window is drawn. */
    private static void slide(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth() + 1, decor.getHeight() + 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            decor.draw(canvas);
        }
    }

    @Test
    public void panelOpensAndClosingTellsTheGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FakeViewParentLayout parent = new FakeViewParentLayout(activity, null);
        activity.setContentView(parent);
        List<String> calls = new ArrayList<>();
        ClueView clue = new ClueView(activity, parent, new ClueView.ClueCallback() {
            public void onClueGranted(int amount) {
                calls.add("granted " + amount);
            }

            public void onClosed() {
                calls.add("closed");
            }
        });
        clue.showAt(10, 20);
        slide(activity);
        assertTrue(clue.isShowing());

        // Back closes it with the slide-out, as the close button does.
        assertTrue(clue.onBackPressed());
        slide(activity);
        assertEquals("[closed]", calls.toString());
        assertEquals(false, clue.isShowing());
    }
}
