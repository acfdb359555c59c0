/*
 * Fragment base that builds its view once and keeps it in mView across onCreateView calls. The
 * find, init-view, init-data and init-listener hooks run only on that first build. After the
 * build, visibility-hint changes are forwarded to onFragmentVisible or onFragmentHint. Registered
 * clicks reach onUnDoubleClickView unless ClickEventUtils.doubleEventView returns true for the
 * view's id.
 */
package com.ixtafen.color.crystal.zaldelia.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zaldelia.utils.ClickEventUtils;

/**
 * 所有Fragment基类
 */
public abstract class BaseV4Fragment extends Fragment implements View.OnClickListener {

    protected final String TAG = getClass().getName();

    /**
     * Set once the view has been built; it guards both view creation and the visibility callbacks.
     */
    public boolean isInit = false;

    public Context mContext;

    public View mView;

    public ViewGroup mViewGroup;

    protected abstract View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void onFindView() {
    }

    protected void onInitView() {
    }

    protected void onInitData() {
    }

    protected void onInitListener() {
    }

    protected void onUnDoubleClickView(View v) {
    }

    public void onFragmentVisible() {

    }

    public void onFragmentHint() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the cached view and ignore the new inflater and container.
        if (!isInit) {
            mContext = getContext();
            mViewGroup = container;
            mView = setContentView(inflater, container, savedInstanceState);
            onFindView();
            onInitView();
            onInitData();
            onInitListener();
            isInit = true;
        }
        return mView;
    }

    public View findViewById(int viewId) {
        // Throws if called before onCreateView has built mView, since mView is still null.
        return mView.findViewById(viewId);
    }

    public void addClickListener(View view) {
        view.setOnClickListener(this);
    }

    protected void addClickListener(View... view) {
        for (View v : view) {
            addClickListener(v);
        }
    }

    protected void addClickListener(int viewId) {
        addClickListener(findViewById(viewId));
    }

    protected void addClickListener(int... viewId) {
        for (int v : viewId) {
            addClickListener(v);
        }

    }

    @Override
    public void onClick(View v) {
        if (!ClickEventUtils.doubleEventView(v.getId())) {
            onUnDoubleClickView(v);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints set before the first onCreateView, as TagFragmentPagerAdapter does when it adds a
        // page, produce no callback.
        if (isInit) {
            if (isVisibleToUser) {
                onFragmentVisible();
            } else {
                onFragmentHint();
            }
        }
    }
}
