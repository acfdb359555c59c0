package com.ixtafen.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.zaldelia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Without house ads (no ad config here) the list keeps its rows and positions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecyclerViewAdAdapterTest {

    @Test
    public void withoutAdsEveryPositionIsThePlainListsOwn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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
