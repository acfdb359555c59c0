package geometry;

import android.graphics.PointF;

/**
 * One edge of a polygon or polyline, from its start point to its end point.
 */
public class Edge {
    public PointF start;
    public PointF end;

    public void setEndpoints(PointF start, PointF end) {
        this.start = start;
        this.end = end;
    }
}
