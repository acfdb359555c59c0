/*
 * Runs a ViewPager's pages as fragments supplied in TagObject wrappers, and looks each fragment up
 * by tag in the FragmentManager so that an existing instance is reattached instead of added again.
 * Between startUpdate and finishUpdate, instantiateItem and destroyItem queue add, attach and
 * detach steps on one shared pending transaction, which is created lazily and committed in
 * finishUpdate. setPrimaryItem tracks the current page and sets menu visibility and user-visible
 * hints so that only that fragment is marked visible. This adapter does not save or restore pager
 * state.
 */
package com.ixtafen.color.crystal.zaldelia.base.adapter;

import android.annotation.SuppressLint;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

public abstract class TagFragmentPagerAdapter<T extends Fragment> extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    /**
     * Pending transaction shared by instantiateItem and destroyItem; it is null outside an update
     * and is reset by finishUpdate.
     */
    private FragmentTransaction mCurTransaction = null;
    /**
     * Fragment last made primary; other pages that are instantiated start with their menu hidden
     * and a false visibility hint.
     */
    private Fragment mCurrentPrimaryItem = null;

    protected TagFragmentPagerAdapter(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    /**
     * Tag for an item that has none, e.g. container id 2131 and item id 3 give
     * "android:switcher:2131:3".
     */
    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    public abstract TagObject<T> getItem(int position);

    private long getItemId(int position) {
        return (long) position;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Detaching keeps the fragment in the manager under its tag, so a later instantiateItem
        // with the same tag finds it and reattaches it.
        if (mCurTransaction == null)
            mCurTransaction = mFragmentManager.beginTransaction();
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (mCurTransaction != null) {
            try {
                // Commits immediately, so attached fragments exist before the pager checks
                // isViewFromObject. If that throws, the transaction is committed asynchronously
                // instead; the pending transaction is cleared either way.
                mCurTransaction.commitNowAllowingStateLoss();
            } catch (Exception ignore) {
                mCurTransaction.commitAllowingStateLoss();
            }
            mCurTransaction = null;
        }
    }

    public Fragment getTagFragment(String tag) {
        return mFragmentManager.findFragmentByTag(tag);
    }

    @SuppressLint("CommitTransaction")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (mCurTransaction == null)
            mCurTransaction = mFragmentManager.beginTransaction();

        final long itemId = getItemId(position);
        TagObject<T> object = getItem(position);
        String tag = object.getFragmentTag();
        // The generated tag is written back to the wrapper, so it carries this tag if getItem
        // returns the same wrapper again.
        if (TextUtils.isEmpty(tag)) {
            // no tag given: build one from the container id and item id
            tag = makeFragmentName(container.getId(), itemId);
            object.setTag(tag);
        }

        // Do we already have this fragment?
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            // getObject is used only when no fragment has this tag yet.
            fragment = object.getObject();
            mCurTransaction.add(container.getId(), fragment, tag);
        }
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Compares against the fragment's own root view, which exists only after the pending
        // transaction has run.
        return ((Fragment) object).getView() == view;
    }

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

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // Both the generated tags and add use the container id, so a pager without an id is
        // rejected before any transaction starts.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
