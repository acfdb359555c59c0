/*
 * Holds a start and an end point plus stop offsets and colors, and tags itself with paint kind 1
 * through ShaderStyle; the points and arrays are kept by reference.
 */
package app.graphics;

import android.graphics.PointF;

public class CurveData extends ShaderStyle {
    public PointF start;
    public PointF end;
    public float[] stops;
    public int[] colors;
    public CurveData(PointF start, PointF end, float[] stops, int[] colors) {
        super(1);
        this.start = start;
        this.end = end;
        this.stops = stops;
        this.colors = colors;
    }
}
