/*
 * Base for an in-window screen: a view inflated into a FakeViewParentLayout and added to or
 * removed from it. Subclasses call setContentView, which inflates the layout, installs a touch
 * handler and then runs the find, init-view, init-data and init-listener hooks. show and dismiss
 * go through changeViewState, which calls the parent's addFakeView or removeFakeView and then
 * onShow or onDismiss. Whether the screen is showing depends on whether the parent holds the view
 * as a child.
 */
package com.ixtafen.color.crystal.zaldelia.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.zaldelia.utils.ClickEventUtils;

/**
 * 所有假界面基类
 */
public abstract class BaseFakeView implements View.OnClickListener {

    protected final Context mContext;
    private FakeViewParentLayout mViewParent;
    private View mView;

    public BaseFakeView(@NonNull Context context, @NonNull FakeViewParentLayout parent) {
        mContext = context;
        mViewParent = parent;
    }

    protected void onInitView() {
    }

    protected void onFindView() {
    }

    protected void setContentView(@LayoutRes int layoutId) {
        // The parent supplies layout params but the view is not attached here; it is attached only
        // on show.
        mView = LayoutInflater.from(mContext).inflate(layoutId, mViewParent, false);
        focusView();
        onFindView();
        onInitView();
        onInitData();
        onInitListener();
    }

    //设置背景颜色
    protected void setBackgroundColor(@ColorInt int color) {
        mView.setBackgroundColor(color);
    }

    protected View findViewById(@IdRes int id) {
        return mView.findViewById(id);
    }

    protected void onInitData() {
    }

    protected void onInitListener() {
    }

    protected void addClickListener(View view) {
        view.setOnClickListener(this);
    }

    protected void addClickListener(int id) {
        addClickListener(findViewById(id));
    }

    public View getRootView() {
        return mView;
    }

    protected void addClickListener(View... views) {
        for (View v : views) {
            addClickListener(v);
        }
    }

    protected void addClickListener(int... ids) {
        for (int v : ids) {
            addClickListener(v);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void focusView() {
        // Each touch on the root returns onTouch's result; the default true consumes touches that
        // reach it instead of letting them fall through.
        mView.setOnTouchListener((v, event) -> onTouch());
    }

    protected void onUnDoubleClickView(View v) {
    }

    @Override
    public void onClick(View view) {
        if (!ClickEventUtils.doubleEventView(view.getId())) {
            onUnDoubleClickView(view);
        }
    }

    public boolean isShowing() {
        return mViewParent.indexOfChild(mView) != -1;
    }

    public boolean isShowOnTop() {
        // On top means the view is the parent's last child, which is drawn above the others.
        return isShowing() && mViewParent.indexOfChild(mView) != -1 && mViewParent.indexOfChild(mView) == mViewParent.getChildCount() - 1;
    }

    /**
     * 重写该函数获取 requestPermissions 的回调
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    public void onLayoutParam(@NonNull ViewGroup.LayoutParams layoutParams) {

    }

    private boolean changeViewState(boolean isShow) {
        if (isShow) {
            // Showing always counts as a change, and onShow runs at once after addFakeView.
            mViewParent.addFakeView(this);
            onShow();
            return true;
        } else {
            if (mViewParent.removeFakeView(this)) {
                // onDismiss is posted to the parent's queue and runs only if removeFakeView
                // returned true; otherwise dismiss returns false.
                mViewParent.post(this::onDismiss);
                return true;
            }
        }
        return false;
    }

    public void show() {
        changeViewState(true);
    }

    /**
     * 会调用onDismiss
     */
    public boolean dismiss() {
        return changeViewState(false);
    }

    public void onShow() {

    }

    public void onDismiss() {

    }

    public boolean onTouch() {
        return true;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }
}
