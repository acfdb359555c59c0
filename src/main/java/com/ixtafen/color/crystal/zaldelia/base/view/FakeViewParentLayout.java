/*
 * Keeps a stack of layer objects over a RelativeLayout, where the last list entry is the top layer
 * and its content view is the last child. attach adds or moves a layer's view to the top child
 * slot and its entry to the end of the list, and makes the layout visible. detach drops the layer
 * from the list at once but removes its view in a posted runnable, which skips the removal if the
 * layer was attached again in the meantime. Touch, back and permission-result events go to the top
 * layer first. The layout sets itself GONE once it has no children.
 */
package com.ixtafen.color.crystal.zaldelia.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.LinkedList;
import java.util.List;

import app.ui.base.BaseLayerView;

public class FakeViewParentLayout extends RelativeLayout {

    private final List<BaseLayerView> layers = new LinkedList<>();

    public FakeViewParentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void removeChildView(View view) {
        removeView(view);
    }

    /**
     * Returns true only when the content view is a child at call time; the view then leaves the
     * layout on a later pass of the message queue, not during this call.
     */
    public boolean detach(BaseLayerView layer) {
        boolean result = false;
        final View view = layer.contentView();
        if (indexOfChild(view) != -1) {
            post(() -> {
                // A layer attached again before this runs is back in the list, so its view is
                // kept.
                if (!layers.contains(layer)) {
                    removeChildView(view);
                    if (getChildCount() == 0 && getVisibility() == View.VISIBLE) {
                        setVisibility(GONE);
                    }
                }
            });
            result = true;
        }
        // This runs before the posted removal, so it hides the layout only when the view was not a
        // child and no other children exist; otherwise the posted runnable does the hiding.
        if (getChildCount() == 0 && getVisibility() == View.VISIBLE) {
            setVisibility(GONE);
        }

        layers.remove(layer);
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 始终由最上层处理触碰事件
        if (layers.size() > 0 && layers.get(layers.size() - 1).onTouch(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Moves the view to the top child slot and the layer to the end of the list, so attaching a
     * layer twice brings it to the front without a duplicate entry.
     */
    public void attach(BaseLayerView layer) {
        final View view = layer.contentView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view without layout parameters fills the layout in both directions.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        layer.setLayoutParams(params);
        boolean isDisplay = layers.contains(layer);
        if (indexOfChild(view) != -1) {
            removeView(view);
        }
        if (getVisibility() == View.GONE || getVisibility() == View.INVISIBLE) {
            setVisibility(View.VISIBLE);
        }
        addView(view, getChildCount(), params);
        if (isDisplay) layers.remove(layer);
        layers.add(layers.size(), layer);
    }

    public boolean handleBackPressed() {
        if (layers.size() > 0) {
            return layers.get(layers.size() - 1).onBackPressed();
        }
        return false;
    }

    public void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (layers.size() > 0) {
            layers.get(layers.size() - 1).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
