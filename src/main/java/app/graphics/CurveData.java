package app.graphics;

import android.graphics.PointF;

public class CurveData extends ShaderStyle {
    public PointF start;
    public PointF end;
    public float[] values;
    public int[] indices;
    /**
     * The arrays and points are kept as given, so later changes by the caller show here.
     */
    public CurveData(PointF start, PointF end, float[] values, int[] indices) {
        super(1);
        this.start = start;
        this.end = end;
        this.values = values;
        this.indices = indices;
    }
}
