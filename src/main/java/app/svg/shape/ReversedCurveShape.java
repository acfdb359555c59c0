package app.svg.shape;

import android.graphics.PointF;

import com.zaldelia.svg.factory.utils.svg.SvgPathCommands;

public class ReversedCurveShape extends PathShape {
    private PointF end;
    private PointF start;

    public PointF getEnd() {
        return end;
    }

    public PointF getStart() {
        return start;
    }

    /**
     * Arguments arrive end-first: the first pair becomes start and the second becomes end. points
     * keeps the given order, and all fields are set before rectPath receives this shape.
     */
    public void setReversedEndpoints(float rEndX, float rEndY, float rStartX, float rStartY) {
        points = new float[]{rEndX, rEndY, rStartX, rStartY};
        this.start = new PointF(rEndX, rEndY);
        this.end = new PointF(rStartX, rStartY);
        path = SvgPathCommands.rectPath(this);
    }
}
