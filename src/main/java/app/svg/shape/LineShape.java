package app.svg.shape;

import android.graphics.Path;
import android.graphics.PointF;

public class LineShape extends PathShape {
    private PointF start;
    private PointF end;

    /**
     * points is x1, y1, x2, y2, and path is one open segment.
     */
    public void setLine(float startX, float startY, float endX, float endY) {
        points = new float[]{startX, startY, endX, endY};
        this.start = new PointF(startX, startY);
        this.end = new PointF(endX, endY);
        this.path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
    }
}
