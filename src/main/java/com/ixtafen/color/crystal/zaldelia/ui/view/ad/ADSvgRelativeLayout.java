/*
 * Paints an ad layout and three of its child views with one color taken from the nearest ancestor
 * that has a background. On each attach to a window, findViews caches the cover, ad image and
 * background views by id. applyBackgroundColor then searches up the parent chain and applies the
 * result to this layout and to each cached child that was found.
 */
package com.ixtafen.color.crystal.zaldelia.ui.view.ad;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.ui.view.multiview.MultiAppCompatImageView;
import com.ixtafen.color.crystal.zaldelia.ui.view.multiview.MultiRelativeLayout;

public class ADSvgRelativeLayout extends RelativeLayout {

    private MultiAppCompatImageView coverView;
    private View adImageView;
    private MultiRelativeLayout backgroundLayout;

    private int maxParentDepth = 5;

    public ADSvgRelativeLayout(Context context) {
        super(context);
        init();
    }

    public ADSvgRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ADSvgRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    /**
     * Each lookup runs only while its field is still null, so a view found on an earlier attach is
     * kept and not looked up again.
     */
    private void findViews() {
        if (coverView == null) {
            coverView = findViewById(R.id.maiv_cover);
        }
        if (adImageView == null) {
            adImageView = findViewById(R.id.native_ad_image);
        }
        if (backgroundLayout == null) {
            backgroundLayout = findViewById(R.id.mrl_iv_bg);
        }
    }

    // Walks up the parent chain (at most maxParentDepth levels) to find the first color background.
    private int findBackgroundColor(ViewParent viewParent) {
        ViewGroup viewGroup = (ViewGroup) viewParent;
        Drawable drawable = viewGroup.getBackground();
        // At most six ancestors are inspected: with the budget at 5, a null background recurses at
        // budgets 5 down to 1, and at 0 the search stops. A drawable that is not a ColorDrawable,
        // or no drawable at all, yields 0, a fully transparent color. For example, a parent
        // without a background and a grandparent with ColorDrawable 0xFF202020 give 0xFF202020.
        if (drawable == null && maxParentDepth > 0) {
            maxParentDepth -= 1;
            return findBackgroundColor(viewParent.getParent());
        }
        return drawable instanceof ColorDrawable ? ((ColorDrawable) drawable).getColor() : 0;
    }

    private void applyBackgroundColor() {
        // Restores the budget that an earlier search used up; without this, a second attach would
        // look at fewer ancestors.
        maxParentDepth = 5;
        int color = findBackgroundColor(getParent());
        super.setBackgroundColor(color);
        if (coverView != null) {
            coverView.setBackgroundColor(color);
        }
        if (backgroundLayout != null) {
            backgroundLayout.setBackgroundColor(color);
        }
        if (adImageView != null) {
            adImageView.setBackgroundColor(color);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        findViews();
        applyBackgroundColor();
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }
}
