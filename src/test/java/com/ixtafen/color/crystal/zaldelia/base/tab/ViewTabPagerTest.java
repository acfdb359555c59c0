/*
 * Inflates the main layout into a bare AppCompatActivity running under a plain Application. It
 * adds three fragments with a stock icon, turns scrolling off with setIsScroll(false), and
 * refreshes. It then clicks the third tab's custom view and expects the pager on index 2. Idling
 * the main looper lets pending fragment transactions run before the fragments are counted.
 */
package com.ixtafen.color.crystal.zaldelia.base.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.ixtafen.color.crystal.zaldelia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The main screen's layout with its bottom bar: three tabs, and a tab tap switches the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewTabPagerTest {

    @Test
    public void showsThreeTabsAndATapSwitchesThePage() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.activtiy_main);
        ViewTabPager pager = activity.findViewById(R.id.view_tab_pager);
        // The view rl is GONE in the freshly inflated layout.
        assertEquals(View.GONE, activity.findViewById(R.id.rl).getVisibility());
        pager.addTab(new Fragment(), android.R.drawable.star_on);
        pager.addTab(new Fragment(), android.R.drawable.star_on);
        pager.addTab(new Fragment(), android.R.drawable.star_on);
        pager.setIsScroll(false);
        pager.refresh();

        TabLayout tabs = pager.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        // performClick returns true only when a click listener ran, so the custom view must carry
        // one.
        assertTrue(tabs.getTabAt(2).getCustomView().performClick());
        assertEquals(2, pager.getCurrentItem());
        ShadowLooper.idleMainLooper();
        // Counted after idling, since fragment transactions are posted and not run at once.
        assertTrue(activity.getSupportFragmentManager().getFragments().size() >= 2);
    }
}
