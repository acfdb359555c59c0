/*
 * Stateless helpers for drawing code: hit-testing a Path, per-channel ARGB arithmetic, scale
 * clamping, rectangle corners, polygon centroids and overlap tests.
 */
package app.util;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.List;

public abstract class GeometryUtil {

    public static boolean pathContains(Path path, float x, float y) {
        RectF rectF = new RectF();
        // The bounds become the clip region, so the region is the path's filled area; bounds and
        // point are truncated, so x 10.9 tests pixel 10.
        path.computeBounds(rectF, true);
        Region region = new Region();
        region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
        return region.contains((int) x, (int) y);
    }

    public static int subtractColor(int color, int alpha, int red, int green, int blue) {
        int t = (color >> 24) & 0xff;
        // Each channel is reduced on its own and floored at 0, with no borrow: 0xFF804020 minus
        // alpha 0x10, red 0x90, green 0x20 and blue 0x20 gives 0xEF002000.
        t = t > alpha ? t - alpha : 0;
        int r = (color >> 16) & 0xff;
        r = r > red ? r - red : 0;
        int g = (color >> 8) & 0xff;
        g = g > green ? g - green : 0;
        int b = color & 0xff;
        b = b > blue ? b - blue : 0;
        return t << 24 | r << 16 | g << 8 | b;
    }

    public static float clampScale(float scale, float overBounds, float min, float max) {
        // overBounds is clamped to [min, max] before the division: scale 2, overBounds 5, min 1
        // and max 3 give 1.5, and a zero scale gives Infinity or NaN.
        if (overBounds < min) {
            overBounds = min;
        } else if (overBounds > max) {
            overBounds = max;
        }

        return overBounds / scale;
    }

    public static float[] getCorners(RectF source) {
        float left = source.left;
        float top = source.top;
        float right = source.right;
        float bottom = source.bottom;

        return new float[]{left, top, right, top, left, bottom, right, bottom};
    }

    public static int withAlpha(int color, int alpha) {
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        // Only alpha is replaced, clamped to 0..255, so withAlpha(0x80FF0000, 300) gives
        // 0xFFFF0000.
        alpha = alpha < 0 ? 0 : alpha;
        alpha = alpha > 255 ? 255 : alpha;

        return alpha << 24 | r << 16 | g << 8 | b;
    }

    public static PointF polygonCentroid(List<PointF> polygon) {
        double signedArea = 0;
        double x = 0, y = 0;
        double x0, y0, x1, y1, a;

        // This is a shoelace sum over the edges in list order, where i equal to size wraps to
        // index 0 to close the shape. Winding order doesn't change the result, but an empty or
        // zero-area list divides by zero and yields NaN or Infinity.
        for (int i = 1; i <= polygon.size(); i++) {
            x0 = polygon.get(i % polygon.size()).x;
            y0 = polygon.get(i % polygon.size()).y;
            x1 = polygon.get(i - 1).x;
            y1 = polygon.get(i - 1).y;
            a = x0 * y1 - x1 * y0;
            signedArea += a;
            x += (x0 + x1) * a;
            y += (y0 + y1) * a;
        }

        signedArea /= 2;
        x /= 6 * signedArea;
        y /= 6 * signedArea;

        return new PointF((float) x, (float) y);
    }

    public static boolean intersects(RectF a, RectF b) {
        // The comparisons are strict, so rectangles that only share an edge don't count.
        return a.left < b.right && b.left < a.right && a.top < b.bottom && b.top < a.bottom;
    }

    public static boolean lineIntersectsRect(RectF r, float[] line) {
        // line holds x0, y0, x1, y1. When neither endpoint is inside, the result is true unless
        // both endpoints lie beyond the same side of r.
        return r.contains(line[0], line[1]) ||
                r.contains(line[2], line[3]) ||
                (!(r.left > line[0] && r.left > line[2]) &&
                        !(r.right < line[0] && r.right < line[2]) &&
                        !(r.top > line[1] && r.top > line[3]) &&
                        !(r.bottom < line[1] && r.bottom < line[3]));
    }
}
