/*
 * A text view whose background is either a plain color or a MultiDrawable that pairs the drawable
 * at resId with a color. Attribute parsing in each constructor that takes attributes picks the
 * path. If normalColor is present, it calls the overridden setBackgroundColor; otherwise a
 * non-zero resId is set as an ordinary background resource. Later calls to either
 * setBackgroundColor reuse one MultiDrawable, handing it a newly loaded drawable and the color.
 */
package com.zaldelia.lib.ui.view.multiview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zaldelia.lib.ui.R;

import drawable.MultiDrawable;

public class MultiAppCompatTextView extends AppCompatTextView {

    /**
     * Zero means no drawable, so setBackgroundColor falls back to a plain color.
     */
    private int resId = 0;
    private MultiDrawable multiDrawable;

    public MultiAppCompatTextView(Context context) {
        super(context);

        initAttributes(null);
    }

    public MultiAppCompatTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initAttributes(attrs);
    }

    public MultiAppCompatTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        if (null != attrs) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.MultiLayout);
            if (array.hasValue(R.styleable.MultiLayout_resId)) {

                resId = array.getResourceId(R.styleable.MultiLayout_resId, 0);
            }

            if (array.hasValue(R.styleable.MultiLayout_normalColor)) {

                setBackgroundColor(array.getColor(R.styleable.MultiLayout_normalColor, Color.WHITE));
            } else if (resId != 0) {

                setBackgroundResource(resId);
            }

            array.recycle();
        }
    }

    public void setBackgroundColor(int resId, int color) {
        this.resId = resId;

        setBackgroundColor(color);
    }

    @Override
    public void setBackgroundColor(int color) {
        if (resId != 0) {
            if (null == multiDrawable) {
                multiDrawable = new MultiDrawable(getContext().getResources().getDrawable(resId));
                multiDrawable.setColor(color);
            } else {
                // Later calls reload the drawable from resId and update the same MultiDrawable
                // with it and the color.
                multiDrawable.updateDrawable(getContext().getResources().getDrawable(resId), color);
            }

            setBackground(multiDrawable);
        } else {
            super.setBackgroundColor(color);
        }
    }
}
