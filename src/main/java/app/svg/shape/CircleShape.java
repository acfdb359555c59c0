package app.svg.shape;

import android.graphics.Path;
import android.graphics.PointF;

public class CircleShape extends PathShape {
    private PointF center;
    private float radius;

    public void setCircle(float cx, float cy, float radius) {
        this.center = new PointF(cx, cy);
        this.radius = radius;
        // points holds cx, cy, radius rather than x/y pairs, so code reading it as pairs must
        // treat circles separately.
        points = new float[]{cx, cy, radius};
        path = new Path();
        path.addCircle(cx, cy, radius, Path.Direction.CCW);
    }
}
