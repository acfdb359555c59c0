/*
 * Straight-line shape: setLineValue keeps both end points as PointF and as the array startX,
 * startY, endX, endY, and builds an open single-segment Path from start to end.
 */
package com.zaldelia.svg.factory.model.svg;

import android.graphics.Path;
import android.graphics.PointF;

public class SvgLineBean extends SvgBaseBean {
    private PointF mStartPointF;
    private PointF mEndPointF;

    public void setLineValue(float startX, float startY, float endX, float endY) {
        this.svgParserPoints = new float[]{startX, startY, endX, endY};
        mStartPointF = new PointF(startX, startY);
        mEndPointF = new PointF(endX, endY);
        path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
    }


    public PointF getEndPointF() {
        return mEndPointF;
    }

    public PointF getStartPointF() {
        return mStartPointF;
    }
}
