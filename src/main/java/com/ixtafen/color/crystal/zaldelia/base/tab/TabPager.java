/*
 * A ViewPager whose swiping can be turned off at run time. One flag, true by default and set
 * through setIsScroll, is checked in both touch callbacks before the normal ViewPager handling
 * runs.
 */
package com.ixtafen.color.crystal.zaldelia.base.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class TabPager extends ViewPager {
    // When false, the pager ignores touches, so it cannot be swiped
    private boolean scrollEnabled = true;
    public TabPager(Context context) {
        super(context);
    }

    public TabPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false means the pager never takes a gesture away from its child views, so they
        // still get the touches.
        if (!scrollEnabled) return  false;
        return super.onInterceptTouchEvent(ev);
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) return  false;
        return super.onTouchEvent(ev);
    }
    public void setIsScroll(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
}
