/*
 * Checks where RecyclerViewAdAdapter places house-ad rows, both in a real app start and on a bare
 * list. findList serves a content folder from a local server, points two system properties at it,
 * starts the app through FreshStart and takes the Find fragment's RecyclerView. It then polls
 * until an ad position appears or the rounds run out. stop() clears the properties, the manager
 * singleton and the fetched config, so no test sees an earlier test's ads. The last test wraps a
 * plain twelve-item adapter to check that, with no ads, both position mappings return the position
 * unchanged.
 */
package com.ixtafen.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import app.gallery.FindFragment;
import remote.LocalContentServer;
import start.DeviceStartApplication;
import start.FreshStart;

/**
 * Without house ads (no ad config here) the list keeps its rows and positions; the Find list shows
 * the house ads of a served config (stubs/content) and none when no config is served.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.ixtafen.nativead") // own sandbox: fresh ad engine
public class RecyclerViewAdAdapterTest {
    /**
     * Stays null in the test that starts no server, which is why stop() checks it.
     */
    private LocalContentServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
        System.clearProperty("lowpoly.content.url");
        System.clearProperty("ixtafen.service.url");
        // The next start makes a new manager, which fetches the config again.
        ReflectionHelpers.setStaticField(NativeAdManager.class, "instance", null);
        // The fetched config is reset together with the instance, so both start empty for the next
        // test.
        CloudAdConfigFetcher.INSTANCE.configJson = "";
    }

    /** The Find list of a fresh start on the content stand-in, its house-ad configs under folder, with its ads once they come. */
    private RecyclerView findList(String folder) throws Exception {
        server = new LocalContentServer(0, new File("stubs/content"));
        System.setProperty("lowpoly.content.url", server.baseUrl());
        // The folder suffix picks the config that the service URL leads to: an empty suffix serves
        // the house ads, and "none/" serves no config.
        System.setProperty("ixtafen.service.url", server.baseUrl() + folder);
        FreshStart.install();
        MainActivity main = FreshStart.main();
        RecyclerView list = null;
        // Scans every fragment of the main activity. If no FindFragment is found, list stays null
        // and the poll below throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FindFragment) list = f.getView().findViewById(R.id.rv);
        }
        // Up to 30 rounds, each a 100 ms real sleep plus 100 ms of looper time. The sleep gives
        // background work real time, and idleFor runs whatever that work posts to the main thread.
        // The loop stops early once any ad row exists.
        for (int i = 0; i < 30 && !hasAds((RecyclerViewAdAdapter) list.getAdapter()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return list;
    }

    /**
     * Walks the adapter's whole count and returns true at the first ad position.
     */
    private static boolean hasAds(RecyclerViewAdAdapter list) {
        for (int i = 0; i < list.getItemCount(); i++) {
            if (list.isAdPosition(i)) return true;
        }
        return false;
    }

    @Test
    @Config(application = DeviceStartApplication.class)
    public void findListShowsTheServedHouseAdWhereTheAdapterPlacesItAndATapOpensItsStorePage() throws Exception {
        RecyclerView list = findList("");
        // offset 1 after the list's start offset 2; the heavier ad comes first
        assertTrue(((RecyclerViewAdAdapter) list.getAdapter()).isAdPosition(3));
        // Scrolling and idling lay out row 3, so that findViewHolderForAdapterPosition returns its
        // holder instead of null.
        list.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        NativeAdViewHolder ad = (NativeAdViewHolder) list.findViewHolderForAdapterPosition(3);
        assertEquals("Puzzle One", ad.titleView.getText().toString());

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.puzzle.one"));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.store";
        app.activityInfo.name = "Store";
        // Registers an activity for the store intent so the package manager can resolve it; the
        // ad's click is expected to start that intent.
        shadowOf(list.getContext().getPackageManager()).addResolveInfoForIntent(store, app);
        ad.itemView.performClick();
        // Only the data URI is compared, so flags or a component set on the started intent do not
        // affect the result.
        assertEquals(store.getData(), shadowOf((Activity) list.getContext()).getNextStartedActivity().getData());
    }

    @Test
    @Config(application = DeviceStartApplication.class)
    public void findListShowsNoAdRowsWhenNoConfigIsServed() throws Exception {
        assertFalse(hasAds((RecyclerViewAdAdapter) findList("none/").getAdapter()));
    }

    @Test
    public void withoutAdsEveryPositionIsThePlainListsOwn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Twelve empty rows with no binding, enough to cover positions both before and after the
        // start offset of 2.
        RecyclerView.Adapter<RecyclerView.ViewHolder> pictures = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                return 12;
            }
        };
        // The start offset is 2 but no ad config is loaded here, so no ad is placed. The count
        // stays 12 and both mappings return each position unchanged.
        RecyclerViewAdAdapter list = new RecyclerViewAdAdapter.Builder(activity, pictures, R.layout.item_find_svg_ad)
                .setStartOffset(2).build();
        RecyclerView view = new RecyclerView(activity);
        view.setLayoutManager(new LinearLayoutManager(activity));
        view.setAdapter(list); // the rows are set up once the list is attached
        assertEquals(12, list.getItemCount());
        for (int i = 0; i < 12; i++) {
            assertFalse(list.isAdPosition(i));
            assertEquals(i, list.toInnerPosition(i));
            assertEquals(i, list.toOuterPosition(i));
        }
    }
}
