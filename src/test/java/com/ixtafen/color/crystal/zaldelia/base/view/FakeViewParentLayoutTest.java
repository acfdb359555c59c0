/*
 * Uses a FakeViewParentLayout, hidden at first, as the activity's content and stacks Layer views
 * on it. Entering a layer makes the parent visible and adds the layer's content as a child, newest
 * last. handleBackPressed must return true; after the main looper runs, only the top layer is
 * closed and destroyed. When the only layer closes, the parent goes back to GONE.
 */
package com.ixtafen.color.crystal.zaldelia.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.ui.base.BaseLayerView;

/** Overlays stack on the parent: the newest is on top, and Back closes only the top one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FakeViewParentLayoutTest {

    /**
     * Uses a stock one-line list-item layout; destroyed counts onDestroy calls, so each layer's
     * teardown can be checked separately.
     */
    static class Layer extends BaseLayerView {
        int destroyed;

        Layer(Activity activity, FakeViewParentLayout parent) {
            super(activity, parent);
            setLayout(android.R.layout.simple_list_item_1);
        }

        @Override
        public void onDestroy() {
            destroyed++;
        }
    }

    @Test
    public void backClosesTheTopLayerOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FakeViewParentLayout parent = new FakeViewParentLayout(activity, null);
        // Starts GONE, so the VISIBLE check after onEnter shows that entering a layer made the
        // parent visible.
        parent.setVisibility(View.GONE);
        activity.setContentView(parent);
        Layer bottom = new Layer(activity, parent);
        Layer top = new Layer(activity, parent);
        bottom.onEnter();
        top.onEnter();
        assertEquals(View.VISIBLE, parent.getVisibility());
        // The second layer entered is child 1, so children are added in entry order and the newest
        // is drawn on top.
        assertSame(top.contentView(), parent.getChildAt(1));

        assertTrue(parent.handleBackPressed());
        // Idling runs the work posted by the back handling before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(top.isShowing());
        assertTrue(bottom.isShowing());
        assertEquals(1, top.destroyed);
        assertEquals(0, bottom.destroyed);
        // Hiding an already closed layer returns false.
        assertFalse(top.hide());
    }

    @Test
    public void backOnTheLastLayerHidesTheParent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FakeViewParentLayout parent = new FakeViewParentLayout(activity, null);
        parent.setVisibility(View.GONE);
        activity.setContentView(parent);
        Layer only = new Layer(activity, parent);
        only.onEnter();
        assertEquals(View.VISIBLE, parent.getVisibility());

        assertTrue(parent.handleBackPressed());
        ShadowLooper.idleMainLooper();
        assertFalse(only.isShowing());
        // With no layer left, the parent hides itself again.
        assertEquals(View.GONE, parent.getVisibility());
    }
}
