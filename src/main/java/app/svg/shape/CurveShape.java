/*
 * Shape built from two endpoints, kept both as PointF fields and as the points array, with the
 * path drawn by SvgPathCommands.ellipsePath.
 */
package app.svg.shape;

import android.graphics.PointF;

import com.zaldelia.svg.factory.utils.svg.SvgPathCommands;

public class CurveShape extends PathShape {
    private PointF start;
    private PointF end;

    public PointF getStart() {
        return start;
    }

    public PointF getEnd() {
        return end;
    }

    public void setEndpoints(float startX, float startY, float endX, float endY) {
        this.start = new PointF(startX, startY);
        this.end = new PointF(endX, endY);
        // Both fields and points are set before ellipsePath receives the whole shape.
        points = new float[]{startX, startY, endX, endY};
        path = SvgPathCommands.ellipsePath(this);
    }
}
