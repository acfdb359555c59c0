/*
 * Static pass-throughs that set a gradient shader on a Paint through the SVG library's
 * DrawGradientUtils. The three overloads match its plain, alpha, and
 * view-size-with-offset-and-scale forms, and each passes its arguments on unchanged.
 */
package com.ixtafen.color.crystal.zaldelia.game.utils;

import android.graphics.Matrix;
import android.graphics.Paint;

import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.svg.factory.utils.svg.DrawGradientUtils;

public class DrawAnyUtils {

    public static void setPaintShader(Matrix matrix, Paint paint, BaseGradient gradient){
        DrawGradientUtils.setPaintShader(matrix,paint,gradient);
    }

    /**
     * The alpha value is handed on without any checking here.
     */
    public static void setPaintShader(Matrix matrix, Paint paint, BaseGradient gradient, int alpha){
        DrawGradientUtils.setPaintShader(matrix,paint,gradient,alpha);
    }

    public static void setPaintShader(Matrix matrix, Paint paint, BaseGradient gradient, int viewWidth, int viewHeight, int offsetLeft, int offsetTop, int scaleWidth) {
        DrawGradientUtils.setPaintShader(matrix,paint,gradient,viewWidth,viewHeight,offsetLeft,offsetTop,scaleWidth);
    }
}
