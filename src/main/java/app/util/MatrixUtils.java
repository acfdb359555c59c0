/*
 * Reads single matrix entries, and sets a matrix that centres a source box inside a destination
 * box and scales it to fit.
 */
package app.util;

import android.graphics.Matrix;

public abstract class MatrixUtils {

    public static float getMatrixValue(Matrix matrix, int idx) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[idx];
    }

    /**
     * Source 200x100 into 100x100: translate by (-50, 0), then scale by 0.5 about (50, 50), which
     * places the source at x 0..100, y 25..75.
     */
    public static void fitCenter(Matrix matrix, float[] sourceSize, float destW, float destH) {
        matrix.setTranslate((destW - sourceSize[0]) / 2f,
                (destH - sourceSize[1]) / 2f);
        float scale = getFitScale(destW, destH,
                sourceSize[0], sourceSize[1]);
        matrix.postScale(scale, scale, destW / 2f,
                destH / 2f);
    }

    public static float getFitScale(float destW, float destH, float sourceW, float sourceH) {
        return Math.min(destW / sourceW, destH / sourceH);
    }
}
