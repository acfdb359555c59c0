/*
 * Hosts a two-page ViewPager holding GalleryPicFragment and ThemeFragment, under a tab panel whose
 * indicator view is sized to half the panel and slides in step with page scrolling. Touching
 * either half of the panel switches pages, and page selection recolors the two titles. Once
 * registered, the host EditorView can switch pages through onSkipPositionFragment. An app-bar
 * offset listener toggles a shadow view using the collapse distance measured at the first toolbar
 * layout.
 */
package app.gallery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ads3.Analytics;
import app.editor.EditorView;
import app.editor.IntListener;
import app.fragment.BaseFragment;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.ui.view.multiview.MultiRelativeLayout;
import com.ixtafen.color.crystal.zaldelia.ui.view.multiview.MultiView;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import pager.ListPagerAdapter;
import pager.PageItem;

public class GalleryTabFragment extends BaseFragment implements ViewPager.OnPageChangeListener, IntListener {

    private MultiRelativeLayout multiLayout;
    private MultiView multiView;
    private ViewPager viewPager;
    private AppCompatTextView leftTitle;
    private AppCompatTextView rightTitle;

    private EditorView listener;
    /**
     * Difference between the app bar and toolbar heights, measured at the first toolbar layout; it
     * stays 0 until then, and while it is 0 the shadow is left untouched.
     */
    private int toolbarOffset = 0;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgm_gallery, container, false);
    }

    @Override
    protected void onViewReady() {
        multiLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Waits for the first layout with a real width, sizes the indicator to half of it,
                // then removes itself so that this happens once.
                if(multiLayout.getWidth() > 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) multiView.getLayoutParams();
                    params.width = multiLayout.getWidth() / 2;
                    multiView.setLayoutParams(params);
                    multiLayout.removeOnLayoutChangeListener(this);
                }
            }
        });
        multiLayout.setOnTouchListener(this::onPanelTouch);
        viewPager.addOnPageChangeListener(this);
        final View toolbar = findView(R.id.toolbar);
        final View appBar = findView(R.id.app_bar);
        toolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if(toolbar.getHeight() > 0) {
                    toolbarOffset = appBar.getHeight() - toolbar.getHeight();
                    toolbar.removeOnLayoutChangeListener(this);
                }
            }
        });
        View shadowView = findView(R.id.view_shadow);
        ((AppBarLayout)findView(R.id.app_bar)).addOnOffsetChangedListener(
                (AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> onAppBarOffsetChanged(shadowView, appBarLayout, verticalOffset));
        // The host is an EditorView only when onAttach found one, so without one, page changes
        // through onSkipPositionFragment are never requested.
        if (listener != null) {
            listener.setIntListener(this);
        }
    }

    @Override
    protected void initViews() {
        multiLayout = (MultiRelativeLayout) findView(R.id.mu_rl);
        multiView = (MultiView) findView(R.id.mu_view);
        viewPager = (ViewPager) findView(R.id.view_pager);
        leftTitle = (AppCompatTextView) findView(R.id.tv_left_title);
        rightTitle = (AppCompatTextView) findView(R.id.tv_right_title);
    }

    @Override
    protected void initListeners() {
        // Pages are built only while attached to an activity, and they use the child fragment
        // manager so that both are nested in this fragment.
        if (getActivity() != null) {
            List<PageItem> items = new ArrayList<>(2);
            items.add(new PageItem(GalleryPicFragment.class.getName(), new GalleryPicFragment()));
            items.add(new PageItem(ThemeFragment.class.getName(), new ThemeFragment()));
            PagerAdapter adapter = new ListPagerAdapter(getChildFragmentManager(), items);
            viewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null && context instanceof EditorView) {
            listener = (EditorView) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            // Clears the registration made in onViewReady before dropping the host.
            listener.setIntListener(null);
            listener = null;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Moves the indicator by the scroll fraction plus one indicator width per page: with a 540
        // px indicator, page 0 at offset 0.5 gives 270 px, and page 1 at offset 0 gives 540 px,
        // the right half.
        multiView.setTranslationX((position == 0 ? 1 : -1) * positionOffset * multiView.getWidth() + position * multiView.getWidth());
    }

    @Override
    public void onPageSelected(int position) {
        updateTitleColors(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSkipPositionFragment(int position) {
        viewPager.setCurrentItem(position);
    }

    private void updateTitleColors(int page) {
        // On page 0 the left title is white and the right one black; page 1 reverses this.
        leftTitle.setTextColor(ContextCompat.getColor(context, page == 1 ? android.R.color.black : android.R.color.white));
        rightTitle.setTextColor(ContextCompat.getColor(context, page == 0 ? android.R.color.black : android.R.color.white));
    }

    // The left half of the panel selects the first page, the right half the second.
    private boolean onPanelTouch(View v, MotionEvent event) {
        // Integer halving of the width picks the page: on a 1080 px panel, x = 600 gives page 1.
        // This runs for every touch event, not just taps, so each move also reports to Analytics
        // and sets the page again.
        int page = event.getX() < multiLayout.getWidth() / 2 ? 0 : 1;
        Analytics.SkipReporterHolder.onTabTouched();
        viewPager.setCurrentItem(page);
        // Choosing the second page also replays the theme list's entry animation through the panel
        // that the host holds.
        if(page == 1 && listener != null && listener.getPanel() != null) {
            listener.getPanel().onShowAnimation(true);
        }
        // Returning false leaves the event unconsumed.
        return false;
    }

    private void onAppBarOffsetChanged(View shadowView, AppBarLayout appBarLayout, int offset) {
        // Shows the shadow only when the app bar has collapsed by exactly the toolbar offset: with
        // a 300 px app bar and a 120 px toolbar, toolbarOffset is 180, so offset -180 shows it and
        // any other value hides it.
        if(toolbarOffset > 0) {
            shadowView.setVisibility(toolbarOffset == Math.abs(offset) ? View.VISIBLE : View.GONE);
        }
    }
}
