package app.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import app.util.ClickGuard;

import com.ixtafen.color.crystal.zaldelia.base.view.FakeViewParentLayout;

/**
 * Base of the overlay layers (panels, game info, the puzzle) stacked on a FakeViewParentLayout,
 * after the older BaseFakeView. setLayout inflates the root and runs the hooks; onEnter attaches
 * the root to the parent and calls onShow; hide detaches it and posts onDestroy.
 */
public abstract class BaseLayerView implements View.OnClickListener {

    protected final Context context;
    private final FakeViewParentLayout parent;
    private View view;

    public BaseLayerView(@NonNull Context context, @NonNull FakeViewParentLayout parent) {
        this.context = context;
        this.parent = parent;
    }

    /**
     * Must be called before onEnter, findView or contentView, because the root stays null until
     * then. The parent is used only for layout params; attaching happens in onEnter.
     */
    protected void setLayout(@LayoutRes int layoutId) {
        view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        consumeTouches();
        findViews();
        setupLabels();
        initData();
        bindListeners();
    }

    protected void findViews() {
    }

    protected void setupLabels() {
    }

    protected void initData() {
    }

    protected void bindListeners() {
    }

    protected View findView(@IdRes int id) {
        return view.findViewById(id);
    }

    public View contentView() {
        return view;
    }

    protected void bindViewClick(View view) {
        view.setOnClickListener(this);
    }

    protected void bindClick(@IdRes int id) {
        bindViewClick(findView(id));
    }

    protected void bindClicks(int... ids) {
        for (int id : ids) {
            bindClick(id);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void consumeTouches() {
        // Touches on the root are consumed, so they do not reach the views underneath.
        view.setOnTouchListener((v, event) -> true);
    }

    protected void onViewClick(View v) {
    }

    @Override
    public void onClick(View view) {
        if (!ClickGuard.isFastClick(view.getId())) {
            onViewClick(view);
        }
    }

    public boolean isShowing() {
        // "Showing" means the root view is currently a child of the parent.
        return parent.indexOfChild(view) != -1;
    }

    /**
     * Called by the parent with the layout params the root is added with.
     */
    public void setLayoutParams(@NonNull ViewGroup.LayoutParams layoutParams) {
    }

    /**
     * Override to receive the requestPermissions result while this layer is on top.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * Called by the parent with every touch while this layer is on top; true swallows the event.
     */
    public boolean onTouch(MotionEvent ev) {
        return false;
    }

    /**
     * Back while this layer is on top closes it.
     */
    public boolean onBackPressed() {
        return hide();
    }

    public void onEnter() {
        parent.attach(this);
        onShow();
    }

    /**
     * Detaches the layer; onDestroy is posted to the parent's queue, and only when the layer was
     * attached.
     */
    public boolean hide() {
        if (parent.detach(this)) {
            parent.post(this::onDestroy);
            return true;
        }
        return false;
    }

    public void onShow() {
    }

    public void onDestroy() {
    }
}
