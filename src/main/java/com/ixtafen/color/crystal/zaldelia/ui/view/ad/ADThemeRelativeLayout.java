/*
 * Themes a native ad layout from the color of its ad background view and keeps a shadow view
 * matched to that color. The constructors read two optional shadow resource ids. On attach,
 * findViews caches the children by id, and the background's color goes to the cover, image and
 * background children while this layout turns white. A listener on the button, or on the title
 * when there is no button, reruns updateShadow each time that view is laid out. A one-shot
 * listener on this layout limits the ad image's width to its height.
 */
package com.ixtafen.color.crystal.zaldelia.ui.view.ad;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.ui.view.multiview.MultiAppCompatImageView;
import com.ixtafen.color.crystal.zaldelia.ui.view.multiview.MultiRelativeLayout;

public class ADThemeRelativeLayout extends RelativeLayout {

    private MultiRelativeLayout bottomView;
    private MultiAppCompatImageView shadowView;
    private MultiAppCompatImageView coverView;
    private View adImageView;
    private MultiRelativeLayout backgroundLayout;
    private View adBackgroundView;
    private AppCompatTextView buttonView;
    private AppCompatTextView titleView;

    /**
     * These ids are read by loadAttributes; 0 means not set, and updateShadow then leaves the
     * shadow unchanged for that case.
     */
    private int whiteShadowResId = 0;
    private int normalShadowResId = 0;

    /**
     * Held as fields so the same listener objects can be removed and added again; a fresh method
     * reference each time would be a new object that removal could not match.
     */
    private final OnLayoutChangeListener buttonLayoutListener = this::onButtonLayoutChange;
    private final OnLayoutChangeListener titleLayoutListener = this::onTitleLayoutChange;

    public ADThemeRelativeLayout(Context context) {
        super(context);
        loadAttributes(context, null);
    }

    public ADThemeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public ADThemeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    private void onButtonLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        updateShadow();
    }

    private void onTitleLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        updateShadow();
    }

    // Picks the shadow for the ad background: a plain resource on white, a tinted one otherwise.
    private void updateShadow() {
        ColorDrawable colorDrawable = (ColorDrawable) adBackgroundView.getBackground();
        if (colorDrawable != null && shadowView != null) {
            // Only exact opaque white takes this branch. For example, 0xFFFEFEFE goes to the other
            // branch, which stores normalShadowResId in the shadow view and tints it with the
            // background color.
            if (colorDrawable.getColor() == 0xFFFFFFFF) {
                if (whiteShadowResId != 0) {
                    shadowView.setBackgroundResource(whiteShadowResId);
                }
            } else if (normalShadowResId != 0) {
                shadowView.setBackgroundColor(normalShadowResId, colorDrawable.getColor());
            }
        }
    }

    private void findViews() {
        if (bottomView == null) {
            bottomView = findViewById(R.id.maiv_bottom);
        }
        if (shadowView == null) {
            shadowView = findViewById(R.id.maiv_shadow);
        }
        if (coverView == null) {
            coverView = findViewById(R.id.maiv_cover);
        }
        if (backgroundLayout == null) {
            backgroundLayout = findViewById(R.id.mrl_iv_bg);
        }
        if (buttonView == null) {
            buttonView = findViewById(R.id.native_ad_button);
        }
        if (titleView == null) {
            titleView = findViewById(R.id.native_ad_title);
        }
        if (adImageView == null) {
            // The size listener is registered only by the lookup that first finds the image, so
            // repeated attaches do not stack it.
            adImageView = findViewById(R.id.native_ad_image);
            if (adImageView != null) {
                // Once laid out, makes the ad image no wider than it is high.
                addOnLayoutChangeListener(new OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Runs on each layout pass of this layout until the image has a nonzero
                        // size. It then sets the image's width to the smaller side and removes
                        // itself; for example, 120 wide by 80 high becomes 80 wide, while 60 by
                        // 100 stays 60.
                        if (getImageView(ADThemeRelativeLayout.this).getHeight() > 0 && getImageView(ADThemeRelativeLayout.this).getWidth() > 0) {
                            ViewGroup.LayoutParams layoutParams = getImageView(ADThemeRelativeLayout.this).getLayoutParams();
                            layoutParams.width = Math.min(getImageView(ADThemeRelativeLayout.this).getHeight(), getImageView(ADThemeRelativeLayout.this).getWidth());
                            getImageView(ADThemeRelativeLayout.this).setLayoutParams(layoutParams);
                            removeOnLayoutChangeListener(this);
                        }
                    }
                });
            }
        }
        if (adBackgroundView == null) {
            adBackgroundView = findViewById(R.id.native_ad_background);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        findViews();
        // Nothing is colored or listened to when the ad background view is missing. Its background
        // is cast to ColorDrawable, so it must be a plain color or null.
        if (adBackgroundView != null) {
            ColorDrawable colorDrawable = (ColorDrawable) adBackgroundView.getBackground();
            if (colorDrawable != null) {
                setColor(colorDrawable.getColor());
            }
            if (buttonView != null) {
                // Removing before adding keeps a single registration even when the view is
                // attached several times.
                buttonView.removeOnLayoutChangeListener(buttonLayoutListener);
                buttonView.addOnLayoutChangeListener(buttonLayoutListener);
            } else if (titleView != null) {
                titleView.removeOnLayoutChangeListener(titleLayoutListener);
                titleView.addOnLayoutChangeListener(titleLayoutListener);
            }
        }
    }

    private void setColor(int color) {
        // This layout itself always turns opaque white, whatever color the children receive.
        super.setBackgroundColor(0xFFFFFFFF);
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


    private void loadAttributes(Context context, AttributeSet attrs) {
        // A resource id is stored only when its attribute has a value, otherwise it stays 0; the
        // array is recycled after both are read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ad_layout);
        if (typedArray.hasValue(R.styleable.ad_layout_white_shadow_resId)) {
            whiteShadowResId = typedArray.getResourceId(R.styleable.ad_layout_white_shadow_resId, 0);
        }
        if (typedArray.hasValue(R.styleable.ad_layout_normal_shadow_resId)) {
            normalShadowResId = typedArray.getResourceId(R.styleable.ad_layout_normal_shadow_resId, 0);
        }
        typedArray.recycle();
    }

    /**
     * Accessor that the anonymous size listener uses to read the cached image view.
     */
    static View getImageView(ADThemeRelativeLayout adThemeRelativeLayout) {
        return adThemeRelativeLayout.adImageView;
    }
}
