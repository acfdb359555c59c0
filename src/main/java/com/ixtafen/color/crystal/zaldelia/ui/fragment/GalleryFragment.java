/*
 * Hosts a two-page ViewPager, pictures at index 0 and themes at index 1, under a collapsing app
 * bar with two title labels and a half-width sliding indicator. Touches on mMuRl pick a page by
 * which half was hit, page scrolling moves the indicator, and page selection swaps the title
 * colours. The host is taken as MainIView in onAttach, registered as its gallery listener during
 * listener setup, and unregistered in onDetach.
 */
package com.ixtafen.color.crystal.zaldelia.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.adapter.BaseFragmentPagerAdapter;
import com.ixtafen.color.crystal.zaldelia.base.adapter.TagObject;
import com.ixtafen.color.crystal.zaldelia.base.fragment.BaseV4Fragment;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.MainIView;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.OnGalleryAgentListener;
import com.ixtafen.color.crystal.zaldelia.ui.view.multiview.MultiRelativeLayout;
import com.ixtafen.color.crystal.zaldelia.ui.view.multiview.MultiView;
import com.ixtafen.color.crystal.zaldelia.utils.MusicUtil;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends BaseV4Fragment implements ViewPager.OnPageChangeListener, OnGalleryAgentListener {

    private MainIView mMainIView;
    /**
     * child view
     */
    private MultiRelativeLayout mMuRl;
    private MultiView mMuView;
    private ViewPager mViewPager;
    private AppCompatTextView mTvScrLeft;
    private AppCompatTextView mTvScrRight;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null && context instanceof MainIView) {
            this.mMainIView = (MainIView) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mMainIView != null) {
            mMainIView.setOnGalleryAgentListener(null);
            mMainIView = null;
        }
    }

    @Override
    protected void onFindView() {
        mMuRl = (MultiRelativeLayout) findViewById(R.id.mu_rl);
        mMuView = (MultiView) findViewById(R.id.mu_view);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTvScrLeft = (AppCompatTextView) findViewById(R.id.tv_left_title);
        mTvScrRight = (AppCompatTextView) findViewById(R.id.tv_right_title);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onInitListener() {
        // Widths are zero before layout, so the indicator is sized to half the container on the
        // first layout with a real width, after which the listener removes itself.
        mMuRl.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mMuRl.getWidth() > 0) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMuView.getLayoutParams();
                    layoutParams.width = mMuRl.getWidth() / 2;
                    mMuView.setLayoutParams(layoutParams);
                    mMuRl.removeOnLayoutChangeListener(this);
                }
            }
        });

        // Touches left of the midpoint select page 0, others page 1; e.g. width 800 and x = 420
        // picks page 1. Returning false leaves the event unconsumed.
        mMuRl.setOnTouchListener((view, motionEvent) -> {
            int item = motionEvent.getX() < mMuRl.getWidth() / 2 ? 0 : 1;
            MusicUtil.INSTANCE.playOpen();
            mViewPager.setCurrentItem(item);
            // Page 1 is the theme gallery, so the host's theme listener is asked to play its show
            // animation.
            if (item == 1 && mMainIView != null && mMainIView.getOnThemeAgentListener() != null) {
                mMainIView.getOnThemeAgentListener().onShowAnimation(true);
            }
            return false;
        });

        mViewPager.addOnPageChangeListener(this);
        final View toolbar = findViewById(R.id.toolbar);
        final View appBar = findViewById(R.id.app_bar);
        toolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // How far the app bar can collapse: app bar height minus toolbar height, measured
                // once the toolbar has a height.
                if (toolbar.getHeight() > 0) {
                    mScrollHeight = appBar.getHeight() - toolbar.getHeight();
                    toolbar.removeOnLayoutChangeListener(this);
                }
            }
        });
        final View shadowView = findViewById(R.id.view_shadow);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        // The offset grows negative while collapsing; the shadow shows only when its size equals
        // mScrollHeight, i.e. fully collapsed, and is left alone until mScrollHeight is known.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, i) -> {
            if (mScrollHeight > 0) {
                shadowView.setVisibility(mScrollHeight == Math.abs(i) ? View.VISIBLE : View.GONE);
            }
        });
        if (mMainIView != null) {
            mMainIView.setOnGalleryAgentListener(this);
        }
    }
    /**
     * Stays 0 until the toolbar layout listener sets it, which keeps the shadow toggle off.
     */
    private int mScrollHeight = 0;



    @Override
    protected void onInitView() {
        if (getActivity() != null) {
            // List order fixes the page indexes used by the touch handler and
            // onSkipPositionFragment; each tag is the fragment's class name.
            final List<TagObject> tagList = new ArrayList<>(2);
            tagList.add(new TagObject(GalleryPicFragment.class.getName(), new GalleryPicFragment()));
            tagList.add(new TagObject(GalleryThemeFragment.class.getName(), new GalleryThemeFragment()));

            PagerAdapter adapter = new BaseFragmentPagerAdapter<>(getChildFragmentManager(), tagList);
            mViewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgm_gallery, container, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Moves the indicator by page index plus fractional offset, in units of its own width;
        // e.g. width 300, position 0, offset 0.4 gives 120 px. With two pages, position 1 only
        // occurs at offset 0, giving 300.
        int direction = position == 0 ? 1 : -1;
        mMuView.setTranslationX((position * mMuView.getWidth()) + (positionOffset * direction) * mMuView.getWidth());
    }

    @Override
    public void onPageSelected(int i) {
        selectStateChange(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onSkipPositionFragment(int position) {
        mViewPager.setCurrentItem(position);
    }




    /**
     * The selected page's title turns white and the other black; state 0 gives left white, right
     * black.
     */
    private void selectStateChange(final int state) {
        mTvScrLeft.setTextColor(ContextCompat.getColor(mContext, state == 1 ? android.R.color.black : android.R.color.white));
        mTvScrRight.setTextColor(ContextCompat.getColor(mContext, state == 0 ? android.R.color.black : android.R.color.white));
    }
}
