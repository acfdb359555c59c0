/*
 * A compound view that inflates a layout holding a TabPager and a TabLayout, links the two, and
 * offers setters for colors, sizes and per-tab badges. Every constructor ends in init. init takes
 * the fragment manager from the host activity, inflates and attaches the layout, creates the
 * lists, builds the adapter over the fragments list, and then attaches the listeners. Tab text and
 * icon state change on selection only while tabItems is empty. Badge visibility per tab position
 * is remembered in msgStates so that repeated calls can be skipped.
 */
package com.zaldelia.lib.ui.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zaldelia.lib.ui.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import listener.TabListener;
import app.pager.ListPagerAdapter;

public class ViewTabPager extends LinearLayout {
    private Context context;
    private View rootView;
    private TabLayout tabLayout;
    private TabPager viewPager;
    private ListPagerAdapter pagerAdapter;
    private FragmentManager fragmentManager;
    private int selectedFontColor = -1;
    private int normalFontColor = -1;
    /**
     * True only after the two-color setFontColor; until then updateTabStyle leaves text colors
     * alone.
     */
    private boolean fontColorsSet = false;
    private float fontDipSize = 0;
    private int itemImageWidth = -1;
    private int itemImageHeight = -1;
    private int msgResId = -1;
    private List fragments;
    private List tabItems;
    private List titles;
    private List icons;
    /**
     * Maps a tab position to the badge visibility last applied by setMsgState.
     */
    private Map msgStates;

    public ViewTabPager(Context context) {
        this(context, null);
    }

    public ViewTabPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewTabPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    private void initLists() {
        this.fragments = new ArrayList();
        this.titles = new ArrayList();
        this.icons = new ArrayList();
        this.msgStates = new Hashtable();
        this.tabItems = new ArrayList<>();
    }

    private void addListeners() {
        // Sends the pager's page changes to the tab strip so its selection follows swipes.
        this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout));
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                // Style updates run only while tabItems is empty; the same guard applies on
                // unselect.
                if (ViewTabPager.this.tabItems.size() == 0) {
                    ViewTabPager.this.updateTabStyle(tab, true);
                }

            }

            public void onTabUnselected(TabLayout.Tab tab) {
                if (ViewTabPager.this.tabItems.size() == 0) {
                    ViewTabPager.this.updateTabStyle(tab, false);
                }

            }

            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab needs no update.
            }
        });
    }

    private void initViews() {
        this.viewPager = (TabPager) this.rootView.findViewById(R.id.view_pager);
        this.tabLayout = (TabLayout) this.rootView.findViewById(R.id.tab_layout);
        // The adapter is built with the fragments list, so initLists must have run first.
        this.pagerAdapter = new ListPagerAdapter(this.fragmentManager, this.fragments);
        this.viewPager.setAdapter(this.pagerAdapter);
        // Tabs are created from the adapter's pages, so the pager and its adapter must be set
        // before this call.
        this.tabLayout.setupWithViewPager(this.viewPager);
    }

    private void updateTabStyle(TabLayout.Tab tab, boolean selected) {
        View customView = tab.getCustomView();
        if (customView != null) {
            // Only tabs with a custom view are styled, and that view must contain tv_tab and
            // iv_tab or the calls below throw.
            TextView tvTab = (TextView) customView.findViewById(R.id.tv_tab);
            ImageView ivTab = (ImageView) customView.findViewById(R.id.iv_tab);
            // Marks the icon selected so that state-dependent drawables can reflect it.
            ivTab.setSelected(selected);

            // Text color switches only once both colors are set; setFontColor(int) sets the normal
            // one alone.
            if (this.fontColorsSet) {
                tvTab.setTextColor(!selected ? this.normalFontColor : this.selectedFontColor);
            }

        }
    }

    private void init(Context context) {
        this.context = context;
        // The context must be a FragmentActivity; any other Context throws ClassCastException
        // here.
        this.fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        this.rootView = LayoutInflater.from(this.context).inflate(R.layout.view_tab_pager, (ViewGroup) null, false);
        // -1 is MATCH_PARENT for both width and height, so the inflated layout fills this view.
        LayoutParams params = new LayoutParams(-1, -1);
        this.addView(this.rootView, params);
        // Order matters: the adapter needs the lists, and the listeners need the pager and tab
        // layout found in initViews.
        this.initLists();
        this.initViews();
        this.addListeners();
    }

    public void setLineBackground(int colorId) {
        View line = this.rootView.findViewById(R.id.view_line);
        // colorId is a color resource id, resolved to a color int here.
        line.setBackgroundColor(ContextCompat.getColor(context, colorId));
    }

    public void setMsgResId(int msgResId) {
        this.msgResId = msgResId;
    }

    public void setMsgState(int position, boolean show) {
        // Repeating the last state for a position returns early. The state is stored only once it
        // has been applied to a tab's badge.
        if (this.msgStates.containsKey(position) && ((Boolean) this.msgStates.get(position)).booleanValue() == show) {
            return;
        }
        // An out-of-range position gives null and nothing changes. A tab without a custom view is
        // left untouched and its state is not stored, so the same call tries again later. For
        // example, calling setMsgState(1, true) twice shows the badge on the first call, and the
        // second call returns early.
        TabLayout.Tab tab = this.tabLayout.getTabAt(position);
        if (tab != null) {
            View customView = tab.getCustomView();
            if (customView != null) {
                // GONE rather than INVISIBLE, so a hidden badge takes no space.
                customView.findViewById(R.id.iv_msg).setVisibility(show ? View.VISIBLE : View.GONE);
                this.msgStates.put(position, show);
            }
        }
    }

    public void setFontColor(int normalColorId, int selectedColorId) {
        this.normalFontColor = ContextCompat.getColor(this.context, normalColorId);
        this.selectedFontColor = ContextCompat.getColor(this.context, selectedColorId);
        this.fontColorsSet = true;
    }


    public void setFontColor(int colorId) {
        // After the two-color overload, this replaces only the normal color that updateTabStyle
        // uses.
        this.normalFontColor = ContextCompat.getColor(this.context, colorId);
    }

    public void setFontDipSize(float dipSize) {
        this.fontDipSize = dipSize;
    }

    public void setIsScroll(boolean isScroll) {
        this.viewPager.setIsScroll(isScroll);
    }

    public void setItemImageSize(int dpwidth, int dpheight) {
        this.itemImageWidth = dpwidth;
        this.itemImageHeight = dpheight;
    }

    public void setTabLayoutBgColor(int colorId) {
        this.tabLayout.setBackgroundColor(ContextCompat.getColor(this.context, colorId));
    }

    public void setTabItemHeight(int dpHeight) {
        // dpHeight is applied as a raw pixel height with width MATCH_PARENT; no dp conversion is
        // done here.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, dpHeight);
        this.tabLayout.setLayoutParams(layoutParams);
    }

    public int getCurrentItem() {
        return this.viewPager.getCurrentItem();
    }

    public void setOnTabSelectedListener(TabListener listener) {
        // The listener is not kept.
    }
}
