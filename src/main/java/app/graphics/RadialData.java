/*
 * Holds a center, an edge point, a radius and stop offsets with colors, and tags itself with paint
 * kind 2 through ShaderStyle; the arrays and points are kept by reference, not copied.
 */
package app.graphics;

import android.graphics.PointF;

public class RadialData extends ShaderStyle {
    public PointF center;
    public PointF edge;
    public float[] stops;
    public int[] colors;
    public float radius;

    public RadialData(PointF center, PointF edge, float radius, float[] stops, int[] colors) {
        super(2);
        this.center = center;
        this.radius = radius;
        this.edge = edge;
        this.stops = stops;
        this.colors = colors;
    }
}
