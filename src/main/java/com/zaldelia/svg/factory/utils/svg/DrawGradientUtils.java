/*
 * Sets up an Android Paint from a gradient model before drawing. Depending on the model, the paint
 * gets either a solid colour or a LinearGradient or RadialGradient shader built from the model's
 * points, colours and stop positions. The three overloads take the same path: they clear any
 * earlier shader, branch on getMode(), cast to the matching subclass, optionally push the geometry
 * through a Matrix, and install the result. The alpha overload applies alpha to every colour
 * first, and the longest overload then also passes each colour through
 * CalculationUtils.calculationFrameColor. The Paint is changed in place and nothing is returned.
 */
package com.zaldelia.svg.factory.utils.svg;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;

import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.svg.factory.model.gradient.LinearColor;
import com.zaldelia.svg.factory.model.gradient.RadialColor;
import com.zaldelia.utils.CalculationUtils;

public class DrawGradientUtils {
    // Mode 0 is a plain colour, 1 a linear gradient and 2 a radial gradient.
    public static void setPaintShader(Matrix matrix, Paint paint, BaseGradient baseGradient) {
        // Clearing first matters because a shader takes precedence over the paint colour. Without
        // it, a mode 0 call after a gradient call would leave the old gradient showing, and the
        // setColor below would have no visible effect. Any mode other than 0, 1 or 2 leaves the
        // paint with no shader and its previous colour.
        paint.setShader(null);
        if (baseGradient.getMode() == 0) {
            paint.setColor(baseGradient.getDefaultColor());
        } else if (baseGradient.getMode() == 1) {
            // The mode must agree with the runtime subclass: a mode of 1 on an object that is not
            // a LinearColor throws ClassCastException here.
            LinearColor linearColor = (LinearColor) baseGradient;
            if (matrix != null) {
                // The start and end points are packed as x0, y0, x1, y1 so one mapPoints call
                // transforms both in place. The coordinates are copied into this new local array,
                // so the model's points are not moved by the matrix.
                float[] position = {
                        linearColor.mStartPoint.x,
                        linearColor.mStartPoint.y,
                        linearColor.mEndPoint.x,
                        linearColor.mEndPoint.y
                };
                matrix.mapPoints(position);
                // Colours and stop positions go straight from the model to LinearGradient.
                // Android's LinearGradient rejects fewer than two colours, or a positions array
                // whose length differs from the colours array.
                paint.setShader(new LinearGradient(
                        position[0],
                        position[1],
                        position[2],
                        position[3],
                        linearColor.mColors,
                        linearColor.mPositions,
                        linearColor.getShaderTitleMode()
                ));
            } else {
                // With a null matrix the points are used untransformed, which gives the same
                // result as passing an identity matrix.
                paint.setShader(new LinearGradient(
                        linearColor.mStartPoint.x,
                        linearColor.mStartPoint.y,
                        linearColor.mEndPoint.x,
                        linearColor.mEndPoint.y,
                        linearColor.mColors,
                        linearColor.mPositions,
                        linearColor.getShaderTitleMode()
                ));
            }
        } else if (baseGradient.getMode() == 2) {
            // As with the linear case, a mode of 2 on an object that is not a RadialColor fails
            // this cast with ClassCastException.
            RadialColor radialColor = (RadialColor) baseGradient;
            if (matrix != null) {
                float[] position = {
                        radialColor.mOutPoint.x,
                        radialColor.mOutPoint.y
                };
                // The centre and mRadius both go through the matrix, so a scaling matrix moves the
                // centre and scales the radius to match.
                matrix.mapPoints(position);
                // mapRadius yields one radius for the mapped circle. Under unequal x and y scales
                // the gradient therefore stays circular with a single combined radius, rather than
                // becoming an ellipse.
                paint.setShader(new RadialGradient(
                        position[0],
                        position[1],
                        matrix.mapRadius(radialColor.mRadius),
                        radialColor.mColors,
                        radialColor.mPositions,
                        radialColor.getShaderTitleMode()));
            } else {
                paint.setShader(new RadialGradient(
                        radialColor.mOutPoint.x,
                        radialColor.mOutPoint.y,
                        radialColor.mRadius,
                        radialColor.mColors,
                        radialColor.mPositions,
                        radialColor.getShaderTitleMode()));
            }
        }
    }

    /**
     * Same dispatch as the overload above, except every colour first goes through
     * CalculationUtils.setColorAlpha with the given alpha.
     */
    public static void setPaintShader(Matrix matrix, Paint paint, BaseGradient baseGradient, int alpha) {
        paint.setShader(null);
        if (baseGradient.getMode() == 0) {
            paint.setColor(CalculationUtils.setColorAlpha(baseGradient.getDefaultColor(), alpha));
        } else if (baseGradient.getMode() == 1) {
            LinearColor linearColor = (LinearColor) baseGradient;
            // The adjusted colours go into a fresh array of the same length. If they were written
            // back into linearColor.mColors, the alpha would compound on every redraw of the same
            // gradient.
            int[] colors = new int[linearColor.mColors.length];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = CalculationUtils.setColorAlpha(linearColor.mColors[i], alpha);
            }
            if (matrix != null) {
                float[] position = {linearColor.mStartPoint.x, linearColor.mStartPoint.y, linearColor.mEndPoint.x, linearColor.mEndPoint.y};
                matrix.mapPoints(position);
                paint.setShader(new LinearGradient(position[0], position[1], position[2], position[3],
                        colors, linearColor.mPositions, linearColor.getShaderTitleMode()));
            } else {
                paint.setShader(new LinearGradient(linearColor.mStartPoint.x, linearColor.mStartPoint.y, linearColor.mEndPoint.x, linearColor.mEndPoint.y,
                        colors, linearColor.mPositions, linearColor.getShaderTitleMode()));
            }
        } else if (baseGradient.getMode() == 2) {
            RadialColor radialColor = (RadialColor) baseGradient;
            // Same copy-then-adjust step as the linear branch, so radialColor.mColors keeps its
            // original colours between calls.
            int[] colors = new int[radialColor.mColors.length];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = CalculationUtils.setColorAlpha(radialColor.mColors[i], alpha);
            }
            if (matrix != null) {
                float[] position = {radialColor.mOutPoint.x, radialColor.mOutPoint.y};
                matrix.mapPoints(position);
                paint.setShader(new RadialGradient(position[0], position[1], matrix.mapRadius(radialColor.mRadius),
                        colors, radialColor.mPositions, radialColor.getShaderTitleMode()));
            } else {
                paint.setShader(new RadialGradient(radialColor.mOutPoint.x, radialColor.mOutPoint.y, radialColor.mRadius,
                        colors, radialColor.mPositions, radialColor.getShaderTitleMode()));
            }
        }
    }

    /**
     * Adds frame-based colour to the alpha overload. Each colour gets the alpha first, then the
     * result is handed to calculationFrameColor together with startFrame, endFrame,
     * minTimePosition and maxTimePosition. Whatever that call returns is the colour actually
     * drawn.
     */
    public static void setPaintShader(Matrix matrix, Paint paint, BaseGradient baseGradient, int alpha, int startFrame, int endFrame, int minTimePosition, int maxTimePosition) {
        paint.setShader(null);
        if (baseGradient.getMode() == 0) {
            // Alpha is applied before calculationFrameColor, so that function always receives the
            // alpha-adjusted colour. Both gradient loops below keep the same order.
            paint.setColor(CalculationUtils.calculationFrameColor(CalculationUtils.setColorAlpha(baseGradient.getDefaultColor(), alpha), startFrame, endFrame, minTimePosition, maxTimePosition));
        } else if (baseGradient.getMode() == 1) {
            LinearColor linearColor = (LinearColor) baseGradient;
            int[] colors = new int[linearColor.mColors.length];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = CalculationUtils.setColorAlpha(linearColor.mColors[i], alpha);
                // This second assignment replaces the alpha-only value with the frame-adjusted
                // one, chaining the two steps for each colour.
                colors[i] = CalculationUtils.calculationFrameColor(colors[i], startFrame, endFrame, minTimePosition, maxTimePosition);
            }
            if (matrix != null) {
                float[] position = {linearColor.mStartPoint.x, linearColor.mStartPoint.y, linearColor.mEndPoint.x, linearColor.mEndPoint.y};
                matrix.mapPoints(position);
                paint.setShader(new LinearGradient(position[0], position[1], position[2], position[3],
                        colors, linearColor.mPositions, linearColor.getShaderTitleMode()));
            } else {
                paint.setShader(new LinearGradient(linearColor.mStartPoint.x, linearColor.mStartPoint.y, linearColor.mEndPoint.x, linearColor.mEndPoint.y,
                        colors, linearColor.mPositions, linearColor.getShaderTitleMode()));
            }
        } else if (baseGradient.getMode() == 2) {
            RadialColor radialColor = (RadialColor) baseGradient;
            int[] colors = new int[radialColor.mColors.length];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = CalculationUtils.setColorAlpha(radialColor.mColors[i], alpha);
                colors[i] = CalculationUtils.calculationFrameColor(colors[i], startFrame, endFrame, minTimePosition, maxTimePosition);
            }
            if (matrix != null) {
                float[] position = {radialColor.mOutPoint.x, radialColor.mOutPoint.y};
                matrix.mapPoints(position);
                paint.setShader(new RadialGradient(position[0], position[1], matrix.mapRadius(radialColor.mRadius),
                        colors, radialColor.mPositions, radialColor.getShaderTitleMode()));
            } else {
                paint.setShader(new RadialGradient(radialColor.mOutPoint.x, radialColor.mOutPoint.y, radialColor.mRadius,
                        colors, radialColor.mPositions, radialColor.getShaderTitleMode()));
            }
        }
    }
}
