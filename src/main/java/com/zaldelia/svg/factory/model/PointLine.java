/*
 * Holds a segment's two end points and the same values flattened as x1, y1, x2, y2.
 */
package com.zaldelia.svg.factory.model;

import android.graphics.PointF;

public class PointLine {
    public PointF point1;
    public PointF point2;
    /**
     * Null until setPoints runs; later changes to point1 or point2 do not reach it.
     */
    private float[] points;

    public void setPoints(PointF point1, PointF point2) {
        this.point1 = point1;
        this.point2 = point2;
        this.points = new float[]{point1.x, point1.y, point2.x, point2.y};
    }

    public float[] getPoints() {
        return points;
    }
}
