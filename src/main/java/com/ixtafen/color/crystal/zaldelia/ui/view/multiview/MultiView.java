/*
 * Plain view whose background is either a color or a resource tinted with a color, depending on
 * whether a background resource id is stored. XML supplies the id and color. Both
 * setBackgroundColor overloads end in the one-argument version.
 */
package com.ixtafen.color.crystal.zaldelia.ui.view.multiview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ixtafen.color.crystal.zaldelia.R;

import drawable.TintDrawable;

public class MultiView extends View {

    private TintDrawable backgroundDrawable;
    /**
     * A value of 0 means there is no resource, and the platform color path is used.
     */
    private int backgroundResId = 0;

    public MultiView(Context context) {
        super(context);
        readAttributes(null);
    }

    public MultiView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public MultiView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // Null attributes, as from the one-argument constructor, leave the background untouched
        // here.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MultiLayout);
            // The id is taken before the color so that the following setBackgroundColor call tints
            // the resource.
            if (typedArray.hasValue(R.styleable.MultiLayout_resId)) {
                backgroundResId = typedArray.getResourceId(R.styleable.MultiLayout_resId, 0);
            }
            if (typedArray.hasValue(R.styleable.MultiLayout_normalColor)) {
                setBackgroundColor(typedArray.getColor(R.styleable.MultiLayout_normalColor, 0xFFFFFFFF));
            } else if (backgroundResId != 0) {
                // A lone resource id is applied untinted.
                setBackgroundResource(backgroundResId);
            }
            typedArray.recycle();
        }
    }

    /**
     * Stores the id first, so the color tints that resource; 0 reverts to a plain color.
     */
    public void setBackgroundColor(int backgroundResId, int color) {
        this.backgroundResId = backgroundResId;
        setBackgroundColor(color);
    }

    // With a background resource set, the resource is drawn tinted with the color.
    @Override
    public void setBackgroundColor(int color) {
        if (backgroundResId != 0) {
            // Only the first call constructs the wrapper; later calls reload the resource and feed
            // it, with the color, into the wrapper.
            if (backgroundDrawable == null) {
                backgroundDrawable = new TintDrawable(getContext().getResources().getDrawable(backgroundResId));
                backgroundDrawable.setColor(color);
            } else {
                backgroundDrawable.updateDrawable(getContext().getResources().getDrawable(backgroundResId), color);
            }
            setBackground(backgroundDrawable);
        } else {
            super.setBackgroundColor(color);
        }
    }
}
