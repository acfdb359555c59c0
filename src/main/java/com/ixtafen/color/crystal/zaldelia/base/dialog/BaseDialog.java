/*
 * Dialog base that fills the screen with the given layout and then runs subclass hooks in a fixed
 * order: find views, init views, init data, init listeners. Clicks registered through
 * addClickListener go to onUnDoubleClickView unless ClickGuard.isFastClick flags the view's id.
 */
package com.ixtafen.color.crystal.zaldelia.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.ixtafen.color.crystal.zaldelia.R;
import app.util.ClickGuard;

public class BaseDialog extends Dialog implements View.OnClickListener {

    protected Context mContext;

    /**
     * Uses the R.style.Theme_white theme when no theme is given.
     */
    public BaseDialog(@NonNull Context context, int layoutId) {
        super(context, R.style.Theme_white);
        init(context, layoutId);
    }

    public BaseDialog(@NonNull Context context, int themeResId, int layoutId) {
        super(context, themeResId);
        init(context, layoutId);
    }

    private void init(Context context, int layoutId) {
        // The window is sized MATCH_PARENT both ways with the decor padding removed, so the layout
        // alone decides how much of the screen it covers, and touches outside do not cancel it.
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.CENTER);
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(lp);
        }

        mContext = context;
        // The content must be set before the hooks run so that onFindView can call findViewById.
        setContentView(layoutId);
        onFindView();
        onInitView();
        onInitData();
        onInitListener();
    }

    protected void onFindView() {
    }

    protected void onInitView() {
    }

    protected void onInitData() {
    }

    protected void onInitListener() {
    }

    public void addClickListener(View view) {
        view.setOnClickListener(this);
    }

    protected void addClickListener(View... views) {
        for (View v : views) {
            addClickListener(v);
        }
    }

    protected void addClickListener(int viewId) {
        // If the id is not in the layout, findViewById returns null and setting the listener on it
        // then throws.
        addClickListener(findViewById(viewId));
    }

    protected void addClickListener(int... viewId) {
        for (int v : viewId) {
            addClickListener(v);
        }
    }

    @Override
    public void onClick(View v) {
        // The click is forwarded only when ClickGuard.isFastClick returns false for this view's
        // id.
        if (!ClickGuard.isFastClick(v.getId())) {
            onUnDoubleClickView(v);
        }
    }

    /**
     * Override to handle clicks; it does nothing by default.
     */
    protected void onUnDoubleClickView(View v) {
    }
}
