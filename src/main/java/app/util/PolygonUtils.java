/*
 * Tests the point with the even-odd rule: a ray from the point toward positive x flips the result
 * at each polygon edge it crosses.
 */
package app.util;

/**
 * Java 判断一个点是否在一个多边形的内部
 */
public abstract class PolygonUtils {

    public static boolean isPointInPolygon(float[] psX, float[] psY, float x, float y) {
        if (psX.length != psY.length)
            throw new IllegalArgumentException("psX length must eq psY length");
        int psLen = psX.length;
        boolean inPolygon = false;
        int last = psLen - 1;
        for (int cur = 0; cur < psLen; last = cur++) {
            // The half-open test counts a vertex on the ray once and skips horizontal edges, so
            // the division below never has a zero divisor.
            if (((psY[cur] <= y && y < psY[last])) || ((psY[last] <= y && y < psY[cur]))) {
                if (x < (psX[last] - psX[cur]) * (y - psY[cur]) / (psY[last] - psY[cur]) + psX[cur]) {
                    inPolygon = !inPolygon;
                }
            }
        }
        return inPolygon;
    }
}
