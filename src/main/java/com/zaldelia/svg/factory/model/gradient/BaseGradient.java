/*
 * Describes how an SVG element is coloured: a mode choosing a plain colour or a linear, radial or
 * sweep gradient, the fallback colour, and the tile mode for the shader. The mode is fixed once
 * constructed, and the constructors taking a colour string always use MODE_DEFAULT.
 */
package com.zaldelia.svg.factory.model.gradient;

import android.graphics.Color;
import android.graphics.Shader.TileMode;

public class BaseGradient {
    /**
     * 默认的，若该颜色无渐变则会被识别为此模式，此时应用defaultColor
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_LINEAR = 1;
    public static final int MODE_RADIAL = 2;
    public static final int MODE_SWEEP = 3;
    private final int mMode;
    private int mDefaultColor;
    /**
     * CLAMP unless the two-argument string constructor or setShaderTitleMode sets another mode.
     */
    private TileMode mTitleMode = TileMode.CLAMP;

    public BaseGradient() {
        this(MODE_DEFAULT);
    }

    /**
     * Any int is stored; nothing checks it against the MODE_ constants.
     */
    public BaseGradient(int mode) {
        mMode = mode;
    }

    public BaseGradient(String defaultColor) {
        this();
        // A 4-character colour has each of its three digits doubled, e.g. "#123" becomes "#112233".
        // parseColor throws on a format it cannot read.
        if (defaultColor.length() == 4) {
            defaultColor = "#" + defaultColor.charAt(1) + defaultColor.charAt(1) + defaultColor.charAt(2)
                    + defaultColor.charAt(2) + defaultColor.charAt(3) + defaultColor.charAt(3);
        }
        mDefaultColor = Color.parseColor(defaultColor);
    }

    public BaseGradient(String defaultColor, TileMode tileMode) {
        this();
        // Same expansion of a 4-character colour as in the one-argument string constructor.
        if (defaultColor.length() == 4) {
            defaultColor = "#" + defaultColor.charAt(1) + defaultColor.charAt(1) + defaultColor.charAt(2)
                    + defaultColor.charAt(2) + defaultColor.charAt(3) + defaultColor.charAt(3);
        }
        mDefaultColor = Color.parseColor(defaultColor);
        // Only this constructor sets the tile mode together with the colour.
        mTitleMode = tileMode;
    }

    public void setShaderTitleMode(TileMode titleMode) {
        mTitleMode = titleMode;
    }

    public void setDefaultColor(int defaultColor) {
        mDefaultColor = defaultColor;
    }

    public TileMode getShaderTitleMode() {
        return mTitleMode;
    }

    public int getDefaultColor() {
        return mDefaultColor;
    }

    public int getMode() {
        return mMode;
    }

}
