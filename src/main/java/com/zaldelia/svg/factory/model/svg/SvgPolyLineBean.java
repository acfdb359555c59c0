/*
 * Polyline shape built from a flat x, y coordinate array, which must have even length or the last
 * pair's read throws. createPath draws an open Path through the points in order and keeps them as
 * PointF; createReactLine and createPointLine describe the edges, each point joined to the next
 * and the last back to the first, as PointLine objects or as one flat array; createGCenterPoint
 * stores the centre from CalculationUtils. Each method fills only its own field, so a getter
 * returns null until its method runs.
 */
package com.zaldelia.svg.factory.model.svg;

import android.graphics.Path;
import android.graphics.PointF;

import com.zaldelia.svg.factory.model.PointLine;
import com.zaldelia.utils.CalculationUtils;

import java.util.ArrayList;
import java.util.List;

public class SvgPolyLineBean extends SvgBaseBean {
    private List<PointLine> lineList;
    private List<PointF> pointFList;
    private float[] linePoints;

    public void createPath(float[] points) {
        int i;
        path = new Path();
        pointFList = new ArrayList<>();
        for (i = 0; i < points.length; i += 2) {
            pointFList.add(new PointF(points[i], points[i + 1]));
            if (path.isEmpty()) {
                path.moveTo(points[i], points[i + 1]);
            } else {
                path.lineTo(points[i], points[i + 1]);
            }
        }
    }

    public List<PointF> getPointFList() {
        return pointFList;
    }

    public void createReactLine(float[] points) {
        lineList = new ArrayList<>(points.length >> 1);
        int i, j;
        for (i = 0; i < points.length; i += 2) {
            // j wraps to 0 at the last pair, so the final edge closes the shape; 3 points give
            // edges 0-1, 1-2 and 2-0.
            j = i == points.length - 2 ? 0 : i + 2;
            PointLine lineUtils = new PointLine();
            lineUtils.setPoints(new PointF(points[i], points[i + 1]), new PointF(points[j], points[j + 1]));
            lineList.add(lineUtils);
        }
    }

    /**
     * 用float数组来每次指定起始点和结束点
     */
    public void createPointLine(float[] points) {
        // One edge per point and four floats per edge, so the array is twice the input; 3 points
        // (6 floats) give 12 values.
        linePoints = new float[points.length << 1];
        int i, j;
        for (i = j = 0; i < points.length; i += 2, j++) {
            int z = i == points.length - 2 ? 0 : i + 2;
            linePoints[j << 2] = points[i];
            linePoints[(j << 2) | 1] = points[i + 1];
            linePoints[(j << 2) | 2] = points[z];
            linePoints[(j << 2) | 3] = points[z + 1];
        }
    }

    /**
     * 计算多边形的重心位置
     */
    public void createGCenterPoint(float[] points) {
        List<PointF> pointFS = new ArrayList<>(points.length >> 1);
        for (int i = 0; i < points.length; i += 2) {
            pointFS.add(new PointF(points[i], points[i + 1]));
        }
        // Passes the result to the inherited PointF overload, which stores it as the centre point.
        createGCenterPoint(CalculationUtils.getCenterOfGravityPoint(pointFS));
    }

    public float[] getLinePoints() {
        return linePoints;
    }

    public List<PointLine> getLineList() {
        return lineList;
    }

    /**
     * Stores the array reference as given, without copying.
     */
    public void setSvgPoints(float[] svgParserPoints) {
        this.svgParserPoints = svgParserPoints;
    }

}
