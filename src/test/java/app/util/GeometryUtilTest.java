/*
 * Checks GeometryUtil.pathContains on a right triangle with 100-long legs along the axes. It also
 * checks PolygonUtils.isPointInPolygon on a 100 by 100 square given as parallel x and y arrays.
 * NATIVE graphics mode gives Path a real implementation.
 */
package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The hit tests a dropped piece rests on: inside its outline or not. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GeometryUtilTest {

    @Test
    public void pathContainsPointsInsideTheTriangleOnly() {
        Path triangle = new Path();
        triangle.moveTo(0, 0);
        triangle.lineTo(100, 0);
        triangle.lineTo(0, 100);
        triangle.close();
        // (20,20): x+y is 40, under the hypotenuse x+y=100, so inside; (80,80) sums to 160,
        // outside; (-5,10) lies left of the x=0 leg.
        assertTrue(GeometryUtil.pathContains(triangle, 20, 20));
        assertFalse(GeometryUtil.pathContains(triangle, 80, 80));
        assertFalse(GeometryUtil.pathContains(triangle, -5, 10));
    }

    @Test
    public void pointInPolygonUsesTheEvenOddRule() {
        float[] xs = {0, 100, 100, 0};
        float[] ys = {0, 0, 100, 100};
        assertTrue(PolygonUtils.isPointInPolygon(xs, ys, 50, 50));
        assertFalse(PolygonUtils.isPointInPolygon(xs, ys, 150, 50));
        // Empty arrays form no edges, so no point is inside.
        assertFalse(PolygonUtils.isPointInPolygon(new float[0], new float[0], 0, 0));
    }
}
