package geometry;

import android.graphics.PointF;

/**
 * One edge of a polygon or polyline: command is its start point, points its end point.
 */
public class Edge {
    public PointF command;
    public PointF points;

    public void setEndpoints(PointF start, PointF end) {
        this.command = start;
        this.points = end;
    }
}
