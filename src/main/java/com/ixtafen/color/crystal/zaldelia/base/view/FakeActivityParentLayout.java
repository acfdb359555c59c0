/*
 * Keeps fake activities in a list whose last entry is the top and mirrors that order in the child
 * views, so the top's view is drawn last. Adding pauses the old top and resumes the new one;
 * removing destroys the entry and resumes whatever becomes top, and the stage from getStage keeps
 * each lifecycle call from repeating. Touch, back and permission results go to the top entry.
 */
package com.ixtafen.color.crystal.zaldelia.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixtafen.color.crystal.zaldelia.base.activity.fake.FakeActivity;

import java.util.LinkedList;
import java.util.List;

public class FakeActivityParentLayout extends RelativeLayout {
    private final List<FakeActivity> fakeActivities = new LinkedList<>();

    public FakeActivityParentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFakeActivity(FakeActivity fakeActivity) {
        pauseTopFakeActivity();
        View targetView = fakeActivity.getView();
        // Removing before appending moves an entry already listed to the top instead of listing it
        // twice.
        fakeActivities.remove(fakeActivity);
        fakeActivities.add(fakeActivities.size(), fakeActivity);
        ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
        if (layoutParams == null) {
            // A view without layout params fills this layout.
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (indexOfChild(targetView) != -1) {
            removeView(targetView);
        }
        // Re-adding at the last child index puts the view above all others even if it was attached
        // lower before.
        addView(targetView, getChildCount(), layoutParams);
        // stage 2: already resumed
        if (fakeActivity.getStage() != 2) {
            fakeActivity.onResume();
        }
    }

    public boolean removeFakeActivity(FakeActivity fakeActivity) {
        // stage 4: already destroyed
        if (fakeActivity.getStage() != 4) {
            fakeActivity.onDestroy();
        }
        // Example: with [A, B], removing B destroys it, drops its view and resumes A; the result
        // is true only if B's view was still a child.
        fakeActivities.remove(fakeActivity);
        boolean result = false;
        View targetView = fakeActivity.getView();
        if (indexOfChild(targetView) != -1) {
            removeView(targetView);
            result = true;
        }
        resumeTopFakeActivity();
        return result;
    }

    public void resumeTopFakeActivity() {
        // Scans from the top, skipping nulls, and stops at the first non-null entry, resuming it if needed.
        for (int index = fakeActivities.size() - 1; index > -1; index--) {
            if (fakeActivities.get(index) != null) {
                if (fakeActivities.get(index).getStage() != 2) {
                    fakeActivities.get(index).onResume();
                }
                break;
            }
        }
    }

    public void pauseTopFakeActivity() {
        // stage 3: already paused
        for (int index = fakeActivities.size() - 1; index > -1; index--) {
            if (fakeActivities.get(index) != null) {
                if (fakeActivities.get(index).getStage() != 3) {
                    fakeActivities.get(index).onPause();
                }
                break;
            }
        }
    }

    public void destroyAllFakeActivities() {
        // Destroys top-down, skipping entries already destroyed; the list and child views are left
        // as they are.
        for (int index = fakeActivities.size() - 1; index > -1; index--) {
            if (fakeActivities.get(index) != null && fakeActivities.get(index).getStage() != 4) {
                fakeActivities.get(index).onDestroy();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // && binds tighter than ||, so the top entry gets the event first and the layout's normal
        // dispatch runs only when it returns false or the list is empty.
        return fakeActivities.size() > 0 && fakeActivities.get(fakeActivities.size() - 1).dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    public boolean isTopHandlingBack() {
        for (int index = fakeActivities.size() - 1; index > -1; index--) {
            if (fakeActivities.get(index) != null) {
                // Returns the top non-null entry's answer; false when the list is empty.
                return fakeActivities.get(index).onBackPressed();
            }
        }
        return false;
    }

    public void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int index = fakeActivities.size() - 1; index > -1; index--) {
            if (fakeActivities.get(index) != null) {
                fakeActivities.get(index).onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }
}
