/*
 * Supplies fragment pages to a ViewPager and keeps each fragment in the FragmentManager under a
 * tag, so a page is reattached instead of rebuilt and can be looked up by that tag. The pager
 * calls startUpdate, then instantiateItem and destroyItem, which queue add, attach and detach on
 * one shared pending transaction, then finishUpdate, which commits and clears it. setPrimaryItem
 * moves the menu and user-visible hints to the page shown. The adapter saves and restores no state
 * of its own.
 */
package com.zaldelia.lib.ui.adapter.fgm;

import android.annotation.SuppressLint;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

/**
 * @Description: 带标记的FragmentPagerAdapter
 */
public abstract class TagFragmentPagerAdapter<T extends Fragment> extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    /**
     * Pending transaction shared by instantiateItem and destroyItem; created on the first queued
     * operation and reset to null by finishUpdate, so it is non-null only between those calls.
     */
    private FragmentTransaction mCurTransaction = null;
    /**
     * Compared by reference, so repeated setPrimaryItem calls for the same fragment change
     * nothing.
     */
    private Fragment mCurrentPrimaryItem = null;

    /**
     * Package-private, so subclasses must live in this package.
     */
    TagFragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * Fallback tag from the container id and item id, e.g. container id 100 and position 2 give
     * "android:switcher:100:2".
     */
    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract TagObject<T> getItem(int position);

    @SuppressLint("CommitTransaction")
    @SuppressWarnings("ReferenceEquality")
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detaching rather than removing keeps the fragment in the manager under its tag, so
        // instantiateItem can find and reattach it.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (mCurTransaction != null) {
            try {
                // Commits synchronously so the fragments are attached before the pager checks
                // isViewFromObject. If that throws, the transaction is committed asynchronously
                // instead and is still cleared, so the next cycle starts fresh.
                mCurTransaction.commitNowAllowingStateLoss();
            } catch (Exception ignored) {
                mCurTransaction.commitAllowingStateLoss();
            }
            mCurTransaction = null;
        }
    }

    @Nullable
    public Fragment getTagFragment(String tag) {
        return mFragmentManager.findFragmentByTag(tag);
    }

    @SuppressLint("CommitTransaction")
    @SuppressWarnings("ReferenceEquality")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        final long itemId = getItemId(position);
        TagObject<T> tagObject = getItem(position);
        String tag = tagObject.getFragmentTag();
        // A null or empty tag from the item is replaced by the generated name and written back to
        // the item, so later lookups use it.
        if (TextUtils.isEmpty(tag)) {
            tag = makeFragmentName(container.getId(), itemId);
            tagObject.setTag(tag);
        }
        // A fragment already held under the tag is reattached; otherwise the item's fragment is
        // added to the container under that tag.
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = tagObject.getObject();
            mCurTransaction.add(container.getId(), fragment, tag);
        }
        // Non-primary pages start with both hints off; setPrimaryItem turns them on for the page
        // shown.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    @SuppressWarnings({"ReferenceEquality", "deprecation"})
    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // The container id is needed both as the add target and inside generated tags, so a
        // container without one is rejected.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Return a unique identifier for the item at the given position.
     */
    private long getItemId(int position) {
        // The id is the position itself, so generated tags are tied to positions rather than to
        // particular fragments.
        return position;
    }

}
