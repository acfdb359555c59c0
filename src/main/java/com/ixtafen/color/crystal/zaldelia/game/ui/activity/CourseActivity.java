/*
 * Runs a tutorial screen that pages through two looping video fragments in a ViewPager, with a dot
 * indicator that tracks and drives the pager. initListeners fills the shared pages list, then
 * hands it to the adapter and sizes the indicator from it, so the list must be complete before
 * both steps. onPageSelected plays the chosen page and pauses the rest. onPlayEnd advances one
 * page until the last page has been reached, after which autoScrollEnabled stays false. The skip
 * button or back press closes the screen with a slide-out animation.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui.activity;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.ads3.Analytics;
import app.editor.TriggerListener;
import app.util.SystemUiHelper;
import app.util.TouchScaleHelper;
import app.video.VideoFragment;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.color.crystal.zaldelia.game.utils.ScaleCircleNavigator;
import com.ixtafen.color.crystal.zaldelia.ui.activity.base.EWDefaultBaseActivity;

import indicator.ViewPagerIndicatorBinder;

import com.ixtafen.color.crystal.zaldelia.game.utils.FixedSpeedScroller;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

import pager.ListPagerAdapter;
import pager.PageItem;

public class CourseActivity extends EWDefaultBaseActivity implements ViewPager.OnPageChangeListener, TriggerListener {
    /**
     * Starts true and is only ever cleared, in onPageSelected once the last page is selected, so
     * automatic advancing happens on the first pass only.
     */
    private boolean autoScrollEnabled = true;
    private FixedSpeedScroller autoScroller;
    private ViewPager pager;
    /**
     * Holds PageItem entries whose getTag is cast to VideoFragment everywhere in this class.
     */
    private List pages;

    private void addTutorialPages(ListPagerAdapter listPagerAdapter) {
        // A fragment restored by the FragmentManager under this tag is reused instead of creating
        // a second one. The lookup tag must match the PageItem tag added below.
        Fragment videoFragment = (VideoFragment) getSupportFragmentManager().findFragmentByTag(VideoFragment.class.getName() + "_01");
        if (videoFragment == null) {
            videoFragment = new VideoFragment();
        }
        videoFragment.setArguments(VideoFragment.newArguments(R.raw.tutorial_1, getString(R.string.course_scale_title), getString(R.string.course_scale_tip), true));
        this.pages.add(new PageItem(VideoFragment.class.getName() + "_01", videoFragment));

        videoFragment = (VideoFragment) getSupportFragmentManager().findFragmentByTag(VideoFragment.class.getName() + "_02");
        if (videoFragment == null) {
            videoFragment = new VideoFragment();
        }
        videoFragment.setArguments(VideoFragment.newArguments(R.raw.tutorial_2, getString(R.string.course_move_title), getString(R.string.course_move_tip), false));
        this.pages.add(new PageItem(VideoFragment.class.getName() + "_02", videoFragment));
    }

    @Override
    protected void loadData() {
        super.loadData();
        TouchScaleHelper.attachPressEffect(findViewById(R.id.mtv_skip), 0.95f);
        bindClick(R.id.mtv_skip);
    }

    @Override
    protected void initListeners() {
        SystemUiHelper.INSTANCE.setImmersiveMode(getWindow(), 0, true, false, false);
        // Stores false for IS_SHOW_COURSE as soon as the screen is set up, before any page is
        // watched.
        SPConfig.IS_SHOW_COURSE.value(false);
        this.pages = new LinkedList();
        ListPagerAdapter listPagerAdapter = new ListPagerAdapter(getSupportFragmentManager(), this.pages);
        // Fills pages with two entries. This must run before setAdapter and setCircleCount, which
        // both read the list.
        addTutorialPages(listPagerAdapter);
        this.pager = findViewById(R.id.viewPager);
        // Page changes animate over 500 ms with an accelerate-then-decelerate curve once this
        // scroller replaces the pager's own.
        this.autoScroller = new FixedSpeedScroller(this.context, new AccelerateDecelerateInterpolator());
        this.autoScroller.setmDuration(500);
        // Needs pager to be assigned first, since the reflective set targets this.pager.
        replaceViewPagerScroller(this.autoScroller);
        this.pager.setOffscreenPageLimit(1);
        this.pager.setAdapter(listPagerAdapter);
        this.pager.addOnPageChangeListener(this);
        MagicIndicator magicIndicator = findViewById(R.id.magicIndicator);
        ScaleCircleNavigator scaleCircleNavigator = new ScaleCircleNavigator(this.context);
        scaleCircleNavigator.setCircleCount(this.pages.size());
        scaleCircleNavigator.setNormalCircleColor(Color.LTGRAY);
        scaleCircleNavigator.setSelectedCircleColor(ContextCompat.getColor(this.context, R.color.color_FFC800));
        // Tapping a dot calls setCurrentItem without a smooth flag, so onPageSelected runs as for
        // a swipe.
        scaleCircleNavigator.setCircleClickListener(index -> goToPage(index));
        magicIndicator.setNavigator(scaleCircleNavigator);
        ViewPagerIndicatorBinder.bind(magicIndicator, this.pager);
    }

    @Override
    protected void onViewClick(View view) {
        super.onViewClick(view);
        if (view.getId() == R.id.mtv_skip) {
            Analytics.SkipReporterHolder.reportClose();
            finish();
            overridePendingTransition(0, R.anim.exit_to_right);
        }
    }

    // Swaps ViewPager's private scroller so the page change duration can be controlled
    private void replaceViewPagerScroller(Scroller scroller) {
        try {
            // Reads ViewPager's private field by name. If the lookup or set throws, the trace is
            // printed and the pager keeps its default scroller.
            Field declaredField = ViewPager.class.getDeclaredField("mScroller");
            declaredField.setAccessible(true);
            declaredField.set(this.pager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goToPage(int i) {
        this.pager.setCurrentItem(i);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // With two pages, selecting position 1 clears the flag. Later selections of page 0
        // therefore also leave it false.
        if (this.autoScrollEnabled && position == this.pages.size() - 1) {
            this.autoScrollEnabled = false;
        }
        // The selected page gets play count 3 while auto-scroll is on and it is not the last page,
        // and Integer.MAX_VALUE otherwise. Example: first showing page 0 gives 3, page 1 gives
        // MAX_VALUE, and going back to page 0 afterwards also gives MAX_VALUE.
        for (int i = 0; i < this.pages.size(); i++) {
            if (i == position) {
                ((VideoFragment) ((PageItem) this.pages.get(i)).getTag()).asController().onVideoPlay();
                ((VideoFragment) ((PageItem) this.pages.get(i)).getTag()).setPlayCount((this.autoScrollEnabled && position != this.pages.size() - 1) ? 3 : Integer.MAX_VALUE);
            } else {
                ((VideoFragment) ((PageItem) this.pages.get(i)).getTag()).asController().onVideoPause();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only the visible fragments. onResume restarts only the current page.
        for (PageItem pageItem : (List<PageItem>) this.pages) {
            if (((VideoFragment) pageItem.getTag()).isVisible()) {
                ((VideoFragment) pageItem.getTag()).asController().onVideoPause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The size check guards an empty list. Only the current page is resumed, and only when it
        // is visible.
        if (this.pages.size() > 0 && ((VideoFragment) ((PageItem) this.pages.get(this.pager.getCurrentItem())).getTag()).isVisible()) {
            ((VideoFragment) ((PageItem) this.pages.get(this.pager.getCurrentItem())).getTag()).asController().onVideoPlay();
        }
    }

    @Override
    public int getLayoutResId() {
        // The enter animation is set here because the base class asks for the layout while the
        // activity is being created.
        overridePendingTransition(R.anim.enter_from_right, 0);
        return R.layout.activity_poly_course;
    }

    @Override
    public void onPlayEnd() {
        // Called when a video finishes. On the last page nextItem equals pages.size(), so nothing
        // happens. Example: current 0 of 2 gives nextItem 1, which scrolls smoothly to page 1.
        if (this.autoScrollEnabled) {
            int nextItem = this.pager.getCurrentItem() + 1;
            if (nextItem < this.pages.size()) {
                this.autoScroller.setmDuration(500);
                this.pager.setCurrentItem(nextItem, true);
                this.autoScroller.setmDuration(500);
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.exit_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(this);
        }
        // Empties the shared list so no PageItem or fragment references outlive the activity
        // through it.
        this.pages.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Touches reach the pager first, then the base handler. Any exception falls back to
            // the base handler alone.
            if (this.pager.onTouchEvent(event) || super.onTouchEvent(event)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return super.onTouchEvent(event);
        }
    }
}
