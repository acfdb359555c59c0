/*
 * Checks that ListPagerAdapter reuses a fragment already registered in the manager under a page's
 * title. A fragment is committed under page0 before the adapter is set, while the PageItem for
 * that title carries a different fragment. After the pager lays out, the tag still maps to the
 * first fragment, which has become the current page with its menu visible, and the PageItem's
 * fragment was never added.
 */
package pager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** A page whose title is already a fragment tag shows that fragment, not the PageItem's new one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ListPagerAdapterTest {

    @Test
    public void reusesTheFragmentRegisteredUnderThePageTitle() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // The pager needs a view id because the fragment manager hosts its pages in that
        // container.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        Fragment registered = new Fragment();
        // commitNow registers the tag before the adapter looks it up.
        activity.getSupportFragmentManager().beginTransaction().add(registered, "page0").commitNow();
        Fragment fresh = new Fragment();

        pager.setAdapter(new ListPagerAdapter(activity.getSupportFragmentManager(),
                Arrays.asList(new PageItem("page0", fresh), new PageItem("page1", new Fragment()))));
        // Runs the layout pass in which the pager creates its pages.
        ShadowLooper.idleMainLooper();

        assertSame(registered, activity.getSupportFragmentManager().findFragmentByTag("page0"));
        assertTrue(registered.isMenuVisible());
        assertFalse(fresh.isAdded());
    }
}
