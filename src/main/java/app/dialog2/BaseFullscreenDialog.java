/*
 * Builds a dialog that fills the whole window, sets its content layout and then calls four empty
 * hooks for subclasses to override, in the order beforeInit, initViews, initData, initListeners.
 * Views bound through the id helpers send their clicks to this dialog. A click reaches
 * onViewClicked only when ClickGuard.isFastClick returns false for the view's id.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.util.ClickGuard;

import com.ixtafen.color.crystal.zaldelia.R;

@SuppressWarnings("unused")
public abstract class BaseFullscreenDialog extends Dialog implements View.OnClickListener {
    /**
     * Set before setContentView and every hook, so each hook can use it.
     */
    protected Context context;
    public BaseFullscreenDialog(Context context, int themeId, int layoutId) {
        super(context, themeId);
        this.init(context, layoutId);
    }
    public BaseFullscreenDialog(Context context, int layoutId) {
        super(context, R.style.Theme_white);
        this.init(context, layoutId);
    }
    /**
     * Touches outside never cancel the dialog. The window is centred with no decor padding and
     * MATCH_PARENT in both directions.
     */
    private void init(Context context, int layoutId) {
        this.setCanceledOnTouchOutside(false);
        if (this.getWindow() != null) {
            this.getWindow().setGravity(Gravity.CENTER);
            this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            this.getWindow().setAttributes(lp);
        }
        this.context = context;
        // The content view comes before the hooks, so findViewById inside them finds the layout's
        // views.
        this.setContentView(layoutId);
        // These hooks run inside the super constructor, so a subclass's own field initializers
        // have not run yet when they execute.
        this.beforeInit();
        this.initViews();
        this.initData();
        this.initListeners();
    }
    protected void beforeInit() {
    }
    protected void initViews() {
    }
    protected void initData() {
    }
    protected void initListeners() {
    }
    /**
     * findViewById returns null for an id absent from the layout, and setClickListener then throws
     * a NullPointerException.
     */
    protected void bindClickById(int id) {
        this.setClickListener(this.findViewById(id));
    }
    protected void bindClickIds(int... ids) {
        for (int id : ids) {
            this.bindClickById(id);
        }
    }
    @SuppressWarnings("WeakerAccess")
    public void setClickListener(View view) {
        view.setOnClickListener(this);
    }
    public void onClick(View v) {
        int id = v.getId();
        if (!ClickGuard.isFastClick(id)) {
            this.onViewClicked(v);
        }
    }
    protected void onViewClicked(View v) {
    }
}
