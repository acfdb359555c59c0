/*
 * Compound view that pairs a TabPager with a TabLayout: fragments are the pages, and each tab is
 * drawn from an inflated item layout with an icon, a title and a message marker. Callers add pages
 * with addTab and set styles with the setters, then call refresh. refresh notifies the adapter and
 * builds each tab's view from the settings current at that moment. Listeners set up in the
 * constructor keep tab selection and page swipes in step. The fragments list is created here and
 * handed to the adapter when the views are bound.
 */
package com.ixtafen.color.crystal.zaldelia.base.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.util.TouchScaleHelper;

import com.ixtafen.color.crystal.zaldelia.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.ixtafen.color.crystal.zaldelia.base.tab.OnTabSelectedListener;

import pager.ListPagerAdapter;
import pager.PageItem;

public class ViewTabPager extends LinearLayout {
    private Context context;
    private TabPager viewPager;
    private TabLayout tabLayout;
    /**
     * Marker visibility by tab index, Integer to Boolean; refresh resets each entry to false, and
     * setMsgState uses the map to skip unchanged updates.
     */
    private Map msgStates;
    private View rootView;
    private FragmentManager fragmentManager;
    /**
     * Holds PageItem entries, one per page, added by addTab.
     */
    private List fragments;
    private List titles;
    private List iconResIds;
    /**
     * Caller-supplied tab views; used instead of generated ones only when their count equals the
     * page count.
     */
    private List customViews;
    private ListPagerAdapter adapter;
    /**
     * Colors hold resolved color values, with -1 marking unset.
     */
    private int selectedColor = -1;
    private int normalColor = -1;
    /**
     * Title size in dip; 0 keeps the layout's size.
     */
    private float fontSize = 0;
    /**
     * Icon size in pixels, applied only when both width and height are positive.
     */
    private int itemWidth = -1;
    private int itemHeight= -1;
    /**
     * Marker drawable resource; -1 keeps the layout's image.
     */
    private int msgResId = -1;

    public ViewTabPager(Context context) {
        this(context, null);
    }

    public ViewTabPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewTabPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        // The context must be a FragmentActivity; any other context makes this cast throw
        // ClassCastException.
        this.fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Inflated without a parent and then added with MATCH_PARENT in both directions, so these
        // params govern its size.
        rootView = inflater.inflate(R.layout.view_tab_pager, null, false);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(rootView, layoutParams);

        // The lists must exist before bindViews, which passes the fragments list to the adapter.
        initLists();

        bindViews();

        // The listeners need viewPager and tabLayout, which bindViews sets, so this step comes
        // last.
        setupTabListeners();
    }

    private void initLists() {
        fragments = new ArrayList();
        titles = new ArrayList();
        iconResIds = new ArrayList();
        msgStates = new Hashtable();
        customViews = new ArrayList();
    }

    private void setupTabListeners() {
        // Makes the tab selection and indicator follow page swipes.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                // Generated tabs are restyled here; caller-supplied views are left untouched.
                if (ViewTabPager.this.customViews.size() == 0) {
                    ViewTabPager.this.updateTabStyle(tab, true);
                }
            }

            public void onTabUnselected(TabLayout.Tab tab) {
                if (ViewTabPager.this.customViews.size() == 0) {
                    ViewTabPager.this.updateTabStyle(tab, false);
                }
            }

            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void updateTabStyle(TabLayout.Tab tab, boolean isSelect) {
        View customView = tab.getCustomView();
        // Tabs without a custom view are skipped.
        if (customView != null) {
            TextView textView = customView.findViewById(R.id.tv_tab);
            ImageView imageView = customView.findViewById(R.id.iv_tab);
            // The icon's selected state follows the tab; the text color changes only when both
            // colors are set.
            imageView.setSelected(isSelect);
            if (this.selectedColor != -1 && this.normalColor != -1) {
                textView.setTextColor(isSelect ? this.selectedColor : this.normalColor);
            }

        }
    }

    private void bindViews() {
        this.viewPager = this.rootView.findViewById(R.id.view_pager);
        this.tabLayout = this.rootView.findViewById(R.id.tab_layout);
        this.adapter = new ListPagerAdapter(this.fragmentManager, this.fragments);
        this.viewPager.setAdapter(this.adapter);
        // setupWithViewPager rebuilds the tabs from the adapter whenever its data changes, which
        // is why refresh sets custom views after notifying.
        this.tabLayout.setupWithViewPager(this.viewPager);
    }

    private View createTabView( final int pos) {
        // Builds a fresh view from the current settings, so changing a setter later has no effect
        // until refresh builds the views again.
        View customView = LayoutInflater.from(this.context).inflate(R.layout.view_tab_item, null);
        TouchScaleHelper.attachPressEffect(customView, .7f);
        TextView textView = customView.findViewById(R.id.tv_tab);
        ImageView imageView = customView.findViewById(R.id.iv_tab);
        // Icons appear only when there is one per page, and addTab keeps those counts equal. Tab 0
        // starts selected, to match the pager's first page.
        if (this.iconResIds.size() > 0 && this.fragments.size() == this.iconResIds.size()) {
            imageView.setImageResource((Integer) this.iconResIds.get(pos));
            imageView.setSelected(pos == 0);
            imageView.setVisibility(View.VISIBLE);
            // The sizes are used as pixels and the icon is centered; otherwise the layout's size
            // is kept.
            if (itemWidth > 0 && itemHeight > 0) {
                LayoutParams params = new LayoutParams(itemWidth, itemHeight);
                params.gravity = Gravity.CENTER;
                imageView.setLayoutParams(params);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
        // Only the marker image is set here; its visibility is controlled by setMsgState.
        if (msgResId != -1) {
            ImageView msgView = customView.findViewById(R.id.iv_msg);
            msgView.setImageResource(msgResId);
        }
        // Titles appear only when there is one per page. With both colors set, tab 0 gets the
        // selected color and the others the normal one; with only the normal color set, every tab
        // gets it; with neither, the layout's color stays.
        if (this.titles.size() > 0 && this.fragments.size() == this.titles.size()) {
            if (fontSize > 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            textView.setText((CharSequence)this.titles.get(pos));
            if (this.selectedColor != -1 && this.normalColor != -1) {
                textView.setTextColor(pos == 0 ? this.selectedColor : this.normalColor);
            } else if (this.normalColor != -1) {
                textView.setTextColor(this.normalColor);
            }

            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

        // A click moves the pager; the page-change listener then selects the matching tab, which
        // triggers the restyling.
        customView.setOnClickListener(v -> onTabClick(pos, v));
        return customView;
    }

    private void onTabClick( int pos, View v) {
        viewPager.setCurrentItem(pos);
    }

    public void setTabLayoutBgColor(int colorResId) {
        // Takes a color resource ID and resolves it against the context immediately.
        this.tabLayout.setBackgroundColor(ContextCompat.getColor(this.context, colorResId));
    }

    public void setFontColor(int normalColorResId) {
        // Only the normal color changes; a selected color set earlier stays in effect.
        this.normalColor = ContextCompat.getColor(this.context, normalColorResId);
    }

    public void setFontColor(int normalColorResId, int selectedColorResId) {
        this.normalColor = ContextCompat.getColor(this.context, normalColorResId);
        this.selectedColor = ContextCompat.getColor(this.context, selectedColorResId);
    }

    public void setFontDipSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setItemImageSize(int itemWidth, int itemHeight) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    public void setMsgResId(int msgResId) {
        this.msgResId = msgResId;
    }

    public void setLineBackground(int colorResId) {
        // Colors the view_line divider from the inflated layout.
        this.rootView.findViewById(R.id.view_line).setBackgroundColor(ContextCompat.getColor(this.context, colorResId));
    }

    public void hideLine() {
        this.rootView.findViewById(R.id.view_line).setVisibility(GONE);
    }

    public void setTabItemHeight(int itemHeight) {
        // The width stays MATCH_PARENT, so only the height changes.
        ViewGroup.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        // The new params replace the current ones, so any margins or weight the tab layout had are
        // dropped.
        this.tabLayout.setLayoutParams(params);
    }

    public void addTab( Fragment fragment, int iconResId) {
        // The tag is the class name plus the page index, for example HomeFragment0 then
        // HomeFragment1, so two pages of the same class still get distinct tags.
        String pageTag = fragment.getClass().getName() + String.valueOf(this.fragments.size());
        this.fragments.add(new PageItem(pageTag, fragment));
        // Nothing appears until refresh runs.
        this.iconResIds.add(iconResId);
    }

    public void refresh() {
        // Notifying first lets TabLayout rebuild its tabs from the adapter, so custom views are
        // set on the rebuilt tabs and not lost in the rebuild.
        adapter.notifyDataSetChanged();
        for(int i = 0; i < this.fragments.size(); ++i) {
            TabLayout.Tab tab = this.tabLayout.getTabAt(i);
            // Throws NullPointerException if there are fewer tabs than pages.
            Objects.requireNonNull(tab);
            tab.setCustomView(this.customViews.size() == this.fragments.size() ? (View)this.customViews.get(i) : this.createTabView(i));
            // Each marker is recorded as hidden, so calling setMsgState(i, false) right after has
            // no effect.
            this.msgStates.put(i, false);
        }
    }

    public void setCurrentTab( int pos) {
        viewPager.setCurrentItem(pos);
    }

    public void setIsScroll(boolean isScroll) {
        this.viewPager.setIsScroll(isScroll);
    }

    public void setMsgState( int position, boolean isVisible) {
        // An unchanged state returns early; a position with no recorded state always proceeds.
        if (this.msgStates.containsKey(position) && (Boolean)this.msgStates.get(position) == isVisible) {
            return;
        }
        // The state is stored even when no tab or custom view exists at that position.
        this.msgStates.put(position, isVisible);
        TabLayout.Tab tab = this.tabLayout.getTabAt(position);
        if (tab != null) {
            View customView = tab.getCustomView();
            if (customView != null) {
                customView.findViewById(R.id.iv_msg).setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Returns x, y, width and height of a part of the tab at {@code index}:
     * 1001 the whole tab view, 1002 and 1003 the icon, 1004 the title.
     */
    public int[] getTabLocation( int type,  int index) {
        View customView;
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab != null) {
            customView = tab.getCustomView();
        } else {
            // An index with no tab gets a detached, unmeasured view, so the width and height read
            // 0.
            customView = createTabView(index);
        }

        View targetView = null;
        if (customView != null) {
            if (type == 1001) targetView = customView;
            else if (type == 1002) targetView = customView.findViewById(R.id.iv_tab);
            else if (type == 1003) targetView = customView.findViewById(R.id.iv_tab);
            else if (type == 1004) targetView = customView.findViewById(R.id.tv_tab);
        }

        // An unknown type or a missing view leaves all four values 0; the position is in window
        // coordinates.
        int[] coords = new int[4];
        if (targetView != null) {
            int[] loc = new int[2];
            targetView.getLocationInWindow(loc);
            coords[0] = loc[0];
            coords[1] = loc[1];
            coords[2] = targetView.getWidth();
            coords[3] = targetView.getHeight();
        }

        return coords;
    }

    public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Added alongside the tab-syncing listener, so both receive every page change.
        viewPager.addOnPageChangeListener(listener);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener l) {
    }
}
