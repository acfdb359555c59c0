/*
 * Circle shape: setCircleValue stores centre and radius, key points cx, cy, r, and a
 * counter-clockwise circle Path.
 */
package com.zaldelia.svg.factory.model.svg;

import android.graphics.Path;
import android.graphics.PointF;

public class SvgCircleBean extends SvgBaseBean {
    private PointF mCPointF;
    private float mRadius;

    public void setCircleValue(float cx, float cy, float r) {
        mCPointF = new PointF(cx, cy);
        mRadius = r;
        // Unlike the point-based shapes, the third value is the radius rather than a coordinate.
        svgParserPoints = new float[]{cx, cy, r};
        path = new Path();
        path.addCircle(cx, cy, r, Path.Direction.CCW);
    }

    public PointF getCPointF() {
        return mCPointF;
    }

    public float getRadius() {
        return mRadius;
    }

}
