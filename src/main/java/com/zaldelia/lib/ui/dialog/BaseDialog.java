/*
 * Base for full-window dialogs that inflate a given layout and send view clicks to one shared
 * handler. Both constructors set up the window, store the context and set the layout, then call
 * onFindView, onInitView, onInitData and onInitListener in that order. These hooks run inside the
 * superclass constructor, before any subclass field initialisers, so overrides must not rely on
 * such fields. Views registered through addClickListener report to onClick, which forwards
 * accepted clicks to onUnDoubleClickView.
 */
package com.zaldelia.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.ixtafen.color.crystal.zaldelia.R;
import app.util.ClickGuard;

public class BaseDialog extends Dialog implements View.OnClickListener {
    protected Context mContext;

    public BaseDialog(@NonNull Context context, int layoutId) {
        // Fixed to R.style.Theme_white; the three-argument constructor takes any theme instead.
        super(context, R.style.Theme_white);
        init(context, layoutId);
    }

    private void init(Context context, int layoutId) {
        // Touches outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            // FLAG_NOT_FOCUSABLE keeps the window from taking key input focus.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // No decor padding plus MATCH_PARENT on both sides lets the layout cover the whole
            // window.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        // Set before setContentView and the hooks so they can already use it.
        this.mContext = context;
        setContentView(layoutId);
        onFindView();
        onInitView();
        onInitData();
        onInitListener();
    }

    public BaseDialog(@NonNull Context context, int theme, int layoutId) {
        super(context, theme);
        init(context, layoutId);
    }

    // Redeclared without the platform's @Nullable, so Kotlin subclasses read the views as the
    // layout holds them.
    @Override
    @NonNull
    public <T extends View> T findViewById(int id) {
        return super.findViewById(id);
    }

    protected void onFindView() {
    }

    protected void onInitView() {
    }

    protected void onInitData() {
    }

    protected void onInitListener() {
    }

    /**
     * Receives only clicks that pass the repeated-click check in onClick; empty by default.
     */
    protected void onUnDoubleClickView(View v) {

    }

    public void addClickListener(View view) {
        view.setOnClickListener(this);
    }

    protected void addClickListener(View... views) {
        for (View view : views) {
            addClickListener(view);
        }
    }

    /**
     * The id is looked up in the layout set by the constructor; an id not in it gives null, and
     * setting a listener on null throws.
     */
    protected void addClickListener(int viewId) {
        addClickListener(findViewById(viewId));
    }

    protected void addClickListener(int... viewId) {
        for (int id : viewId) {
            addClickListener(id);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks rejected by ClickGuard for this view id never reach onUnDoubleClickView.
        if (ClickGuard.isFastClick(v.getId())) {
            return;
        }
        onUnDoubleClickView(v);
    }
}
