/*
 * Polygon shape built from a flat x, y coordinate array, which must have even length or the last
 * pair's read throws. createPath joins the points in order into a closed Path; createReactLine and
 * createPointLine list the edges, the last point joined back to the first, as PointLine objects or
 * as one flat array; createGCenterPoint stores the centre from CalculationUtils. The methods are
 * independent, so each getter returns null until its own method has run.
 */
package com.zaldelia.svg.factory.model.svg;

import android.graphics.Path;
import android.graphics.PointF;

import com.zaldelia.svg.factory.model.PointLine;
import com.zaldelia.utils.CalculationUtils;

import java.util.ArrayList;
import java.util.List;

/** 多边形 */
public class SvgPolygonBean extends SvgBaseBean {

    private float[] linePoints;
    private List<PointLine> lineList;

    public void createPath(float[] points) {
        int i;
        path = new Path();
        for (i = 0; i < points.length; i += 2) {
            if (path.isEmpty()) {
                path.moveTo(points[i], points[i + 1]);
            } else {
                path.lineTo(points[i], points[i + 1]);
            }
        }
        // Adds the edge from the last point back to the first, unlike the open path of
        // SvgPolyLineBean.
        path.close();
    }

    public void createReactLine(float[] points) {
        lineList = new ArrayList<>(points.length >> 1);
        int i, j;
        for (i = 0; i < points.length; i += 2) {
            // Wraps to the first point at the last pair; 4 points give edges 0-1, 1-2, 2-3 and
            // 3-0.
            j = i == (points.length - 2) ? 0 : i + 2;
            PointLine lineUtils = new PointLine();
            lineUtils.setPoints(new PointF(points[i], points[i + 1]), new PointF(points[j], points[j + 1]));
            lineList.add(lineUtils);
        }
    }

    /** 用float数组来每次指定起始点和结束点 **/
    public void createPointLine(float[] points) {
        // Four floats per edge and one edge per point; 4 points (8 floats) give 16 values.
        linePoints = new float[points.length << 1];
        int i, j;
        for (i = j = 0; i < points.length; i += 2, j++) {
            int z = i == (points.length - 2) ? 0 : i + 2;
            linePoints[j << 2] = points[i];
            linePoints[(j << 2) | 1] = points[i + 1];
            linePoints[(j << 2) | 2] = points[z];
            linePoints[(j << 2) | 3] = points[z + 1];
        }
    }

    /** 计算多边形的重心位置 */
    public void createGCenterPoint(float[] points) {
        List<PointF> pointFS = new ArrayList<>(points.length >> 1);
        for (int i = 0; i < points.length; i += 2) {
            pointFS.add(new PointF(points[i], points[i + 1]));
        }
        createGCenterPoint(CalculationUtils.getCenterOfGravityPoint(pointFS));
    }

    /**
     * Stores the array reference as given, without copying.
     */
    public void setSvgPoints(float[] svgParserPoints) {
        this.svgParserPoints = svgParserPoints;
    }

    public float[] getLinePoints() {
        return linePoints;
    }

    public List<PointLine> getLineList() {
        return lineList;
    }

}
