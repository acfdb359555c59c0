/*
 * Sets the first-game flag to true and starts CourseActivity. It expects a two-page ViewPager and
 * the flag cleared by the time setup returns. Clicking Skip must leave the activity finishing.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The tutorial opens on its two video pages, clears the first-game flag, and Skip closes it. */
@RunWith(RobolectricTestRunner.class)
public class CourseActivityTest {
    @Test
    public void tutorialShowsTwoPagesAndSkipCloses() {
        // Set to true first, so the false read after setup shows that the activity cleared it.
        SPConfig.IS_SHOW_COURSE.value(true);
        ActivityController<CourseActivity> controller = Robolectric.buildActivity(CourseActivity.class).setup();
        CourseActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // value() returns an untyped result here, hence the cast to Boolean.
        assertFalse((Boolean) SPConfig.IS_SHOW_COURSE.value());

        activity.findViewById(R.id.mtv_skip).performClick();
        // isFinishing turns true once finish() has been called, even before the activity is
        // destroyed.
        assertTrue(activity.isFinishing());
    }
}
