/*
 * Turns parsed SVG path commands and basic shapes into android.graphics.Path segments. Each
 * setPath_ method takes a command string, the command's points and the current point. The case of
 * the string's first character picks absolute (upper) or relative (lower) coordinates. The method
 * appends lines or curves and returns the new current point. The C, Q, S and T methods also return
 * a reflected control point in slots 2 and 3, which setPath_S and setPath_T take as their first
 * control. The caller must pass these returned values into the next call. Arcs go through arcTo
 * and arcToBeziers.
 */
package com.zaldelia.svg.factory.utils.svg;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;

import com.zaldelia.svg.factory.model.svg.SvgEllipseBean;
import com.zaldelia.svg.factory.model.svg.SvgRectBean;

import java.util.List;

public class SvgValueUtil {
    /**
     * Draws an elliptical arc from (x1, y1) to (x2, y2) as up to four cubic curves, and (x1, y1)
     * must be the path's current point. It rotates the half-chord into the ellipse's own axes,
     * enlarges the radii if they are too small, and solves for the centre. It then measures the
     * start angle and sweep on a unit circle and maps unit-circle Bézier points back with a
     * matrix.
     */
    private static void arcTo(Path p, float x1, float y1,
                              float rx, float ry, float xAxisRotation,
                              boolean largeArcFlag, boolean sweepFlag, float x2, float y2) {

        // When the endpoints are identical, nothing is drawn, not even a full ellipse, and the
        // path's current point stays where it was.
        if (x1 == x2 && y1 == y2) {
            return;
        }
        // A zero radius reduces the arc to a straight line to the endpoint.
        if (rx == 0 || ry == 0) {
            p.lineTo(x2, y2);
            return;
        }

        // Negative radii are accepted and treated as their magnitudes.
        rx = Math.abs(rx);
        ry = Math.abs(ry);
        float phi = (float) Math.toRadians(xAxisRotation % 360.0);
        double cosPhi = Math.cos(phi);
        double sinPhi = Math.sin(phi);
        // x1_, y1_ is half the chord from end to start, rotated by -phi into the ellipse's axis
        // frame, where the chord midpoint becomes the origin. Example with phi 0, start (0, 0) and
        // end (4, 0): x1_ = -2 and y1_ = 0.
        double halfX = (x1 - x2) / 2.0;
        double halfY = (y1 - y2) / 2.0;

        double x1_ = (cosPhi * halfX + sinPhi * halfY);
        double y1_ = (-sinPhi * halfX + cosPhi * halfY);

        double rx_sq = rx * rx;
        double ry_sq = ry * ry;
        double x1_sq = x1_ * x1_;
        double y1_sq = y1_ * y1_;


        // Check that radii are large enough.
        // If they are not, scale them up to the minimum size needed
        //  for the arc to fit between the points.
        double radiiCheck = (x1_sq / rx_sq) + (y1_sq / ry_sq);
        // Continuing the example with rx = ry = 1: radiiCheck is 4/1 + 0 = 4, so both radii are
        // multiplied by 2. The resulting radius of 2 is the smallest that reaches both points, and
        // the ratio between rx and ry is kept.
        if (radiiCheck > 1) {
            rx *= (float) Math.sqrt(radiiCheck);
            ry *= (float) Math.sqrt(radiiCheck);
            rx_sq = rx * rx;
            ry_sq = ry * ry;
        }


        double cxDash;
        double cyDash;
        {
            // Compute the center (cx, cy), the start-angle (theta1) and the extent (dTheta)...
            double numerator = rx_sq * ry_sq - rx_sq * y1_sq - ry_sq * x1_sq;
            double denominator = (rx_sq * y1_sq + ry_sq * x1_sq);
            // After the radii have been scaled up, float rounding can leave sq slightly negative,
            // so it is clamped to 0 before the square root. In the example the numerator is 16 - 0
            // - 16 = 0, so coeff is 0 and the centre lies on the chord midpoint.
            double sq = numerator / denominator;
            // Two ellipses of these radii pass through both points. The sign chooses between their
            // centres, taking the negative root when largeArcFlag equals sweepFlag.
            double sign = (largeArcFlag == sweepFlag) ? -1 : 1;
            double coeff = (sign * Math.sqrt(sq < 0 ? 0 : sq));
            cxDash = coeff * (rx * y1_ / ry);
            cyDash = coeff * (-(ry * x1_) / rx);
        }

        double cx;
        double cy;
        {
            double x1Plusx2Div2 = (x1 + x2) / 2.0;
            double y1Plusy2Div2 = (y1 + y2) / 2.0;
            // The centre is rotated back by phi and shifted by the chord midpoint into path
            // coordinates. In the example this gives cx = 2 and cy = 0.
            cx = (cosPhi * cxDash - sinPhi * cyDash + x1Plusx2Div2);
            cy = (sinPhi * cxDash + cosPhi * cyDash + y1Plusy2Div2);
        }

        double theta1;
        double dTheta;
        {
            // u runs from the centre to the start and v from the centre to the end, each divided
            // by the radii so the ellipse becomes a unit circle. theta1 is u's angle from the x
            // axis, signed by uy. dTheta is the angle from u to v, signed by the cross product. In
            // the example u = (-1, 0) and v = (1, 0), giving theta1 = 180 and dTheta = 180.
            double ux = (x1_ - cxDash) / rx;
            double uy = (y1_ - cyDash) / ry;
            double vx = (-x1_ - cxDash) / rx;
            double vy = (-y1_ - cyDash) / ry;
            double uLenSq = ux * ux + uy * uy;
            theta1 = Math.toDegrees((uy < 0 ? -1.0 : 1.0) * Math.acos(ux / Math.sqrt(uLenSq)));
            dTheta = Math.toDegrees((ux * vy - uy * vx < 0 ? -1.0 : 1.0)
                    * Math.acos((ux * vx + uy * vy) / Math.sqrt(uLenSq * (vx * vx + vy * vy))));

            // acos alone only gives a turn within ±180 degrees. These adjustments force the
            // direction, so a false sweepFlag ends with a non-positive sweep and a true one with a
            // non-negative sweep. In the example, sweepFlag false turns 180 into -180.
            if (!sweepFlag && dTheta > 0) {
                dTheta -= 360.0;
            } else if (sweepFlag && dTheta < 0) {
                dTheta += 360.0;
            }
        }

        float[] mBezierPoints = arcToBeziers(theta1 % 360.0, (dTheta % 360.0));

        // The Bézier points lie on the unit circle around the origin. With post-concatenation,
        // they are first scaled to the radii, then rotated by xAxisRotation in degrees, then moved
        // to the centre. Any other order would rotate or scale them about the wrong point.
        Matrix matrix = new Matrix();
        matrix.postScale(rx, ry);
        matrix.postRotate(xAxisRotation);
        matrix.postTranslate((float) cx, (float) cy);
        matrix.mapPoints(mBezierPoints);
        // The final end point is overwritten with the exact target. This stops mapping error from
        // leaving the path slightly off (x2, y2), which the next command uses as its start.
        mBezierPoints[mBezierPoints.length - 2] = x2;
        mBezierPoints[mBezierPoints.length - 1] = y2;
        // Each group of six floats is one cubic: first control, second control, end. Its start is
        // the path's current point.
        for (int i = 0; i < mBezierPoints.length; i += 6) {
            p.cubicTo(mBezierPoints[i], mBezierPoints[i + 1], mBezierPoints[i + 2], mBezierPoints[i + 3], mBezierPoints[i + 4], mBezierPoints[i + 5]);
        }
    }

    /**
     * Builds cubic Bézier points for an arc of the unit circle that starts at angleStart and turns
     * sweepAngle degrees. The arc is split into equal pieces of at most 90 degrees each.
     */
    private static float[] arcToBeziers(double angleStart, double sweepAngle) {
        // Example: a sweep of -180 gives 2 pieces of -90 degrees each, and a sweep of 100 gives 2
        // pieces of 50.
        int numSegments = (int) Math.ceil(Math.abs(sweepAngle) / 90);
        angleStart = Math.toRadians(angleStart);
        sweepAngle = Math.toRadians(sweepAngle);
        float angleIncrement = (float) (sweepAngle / numSegments);
        // This is 4/3 times the tangent of a quarter of angleIncrement, written with the
        // half-angle identity. For 90 degrees it is about 0.5523, and for 50 degrees about 0.296.
        // It takes the sign of the sweep, so negative sweeps put the controls on the other side.
        double controlLength = (4.0 / 3.0) * Math.sin(angleIncrement / 2.0) / (1.0 + Math.cos(angleIncrement / 2.0));

        float[] mBezierPoints = new float[numSegments * 6];
        int index = 0;
        for (int i = 0; i < numSegments; ++i) {
            double angle = angleStart + i * angleIncrement;
            double dx = Math.cos(angle);
            double dy = Math.sin(angle);
            // The first control leaves the piece's start along the tangent (-sin, cos), scaled by
            // controlLength. The second control approaches the end from the opposite tangent
            // direction. A piece's start point is not stored, since it equals the previous piece's
            // end or the arc start.
            float x1 = (float) (dx - controlLength * dy);
            float y1 = (float) (dy + controlLength * dx);
            double dx2 = Math.cos(angle + angleIncrement);
            double dy2 = Math.sin(angle + angleIncrement);
            float x3 = (float) (dx2 + controlLength * dy2);
            float y3 = (float) (dy2 - controlLength * dx2);
            float x4 = (float) (dx2);
            float y4 = (float) (dy2);
            mBezierPoints[index++] = x1;
            mBezierPoints[index++] = y1;
            mBezierPoints[index++] = x3;
            mBezierPoints[index++] = y3;
            mBezierPoints[index++] = x4;
            mBezierPoints[index++] = y4;
        }
        return mBezierPoints;
    }

    /**
     * 椭圆转为path
     *
     * @return path
     */
    public static Path ellipseToPath(SvgEllipseBean svgEllipseBean) {
        float cx = svgEllipseBean.getCPointF().x;
        float cy = svgEllipseBean.getCPointF().y;
        float rx = svgEllipseBean.getRPointF().x;
        float ry = svgEllipseBean.getRPointF().y;
        float left = cx - rx;
        float top = cy - ry;
        float right = cx + rx;
        float bottom = cy + ry;

        // ox and oy are each control point's distance from its on-curve neighbour along the
        // tangent. With rx = 10, the controls beside the top and bottom points sit about 5.52 to
        // either side of cx.
        float CIRCLE_ARC = 0.5522848f;//魔术数字
        float ox = rx * CIRCLE_ARC;
        float oy = ry * CIRCLE_ARC;
        Path circlePath = new Path();
        // The curve starts at the top and visits right, bottom, left and back to top, one cubic
        // per quarter. With y growing downward, this runs clockwise on screen.
        circlePath.moveTo(cx, top);
        circlePath.cubicTo(cx + ox, top, right, cy - oy, right, cy);
        circlePath.cubicTo(right, cy + oy, cx + ox, bottom, cx, bottom);
        circlePath.cubicTo(cx - ox, bottom, left, cy + oy, left, cy);
        circlePath.cubicTo(left, cy - oy, cx - ox, top, cx, top);
        circlePath.close();

        return circlePath;
    }

    /**
     * 矩形转为path
     *
     * @return path
     */
    public static Path rectToPath(SvgRectBean svgRectBean) {
        // The corners go from x, y to the right, then down, then left, and close draws the last
        // edge back. Because the size is added to the start corner, a negative width or height
        // puts the rectangle on the other side of it.
        Path mPath = new Path();
        mPath.moveTo(svgRectBean.getXYPointF().x, svgRectBean.getXYPointF().y);
        mPath.lineTo(svgRectBean.getXYPointF().x + svgRectBean.getSizePointF().x, svgRectBean.getXYPointF().y);
        mPath.lineTo(svgRectBean.getXYPointF().x + svgRectBean.getSizePointF().x, svgRectBean.getXYPointF().y + svgRectBean.getSizePointF().y);
        mPath.lineTo(svgRectBean.getXYPointF().x, svgRectBean.getXYPointF().y + svgRectBean.getSizePointF().y);
        mPath.close();
        return mPath;
    }

    /**
     * The arc's seven numbers arrive packed two per PointF. After flattening, indexes 0 and 1 are
     * the radii, 2 is the x-axis rotation, 3 and 4 are the flags, and 5 and 6 are the end point.
     * At least four points are needed, one arc is drawn per call, and any further values are
     * ignored.
     */
    public static float[] setPath_A(Path path, String svgType, List<PointF> points, float lastPointX, float lastPointY) {
        float lastX = lastPointX, lastY = lastPointY;
        float[] findPoint;

        findPoint = new float[points.size() * 2];
        int i = 0;
        for (PointF point : points) {
            findPoint[i * 2] = point.x;
            findPoint[i * 2 + 1] = point.y;
            i++;
        }

        // Only the end point is relative in lowercase form; the radii, rotation and flags are used
        // as given.
        if (Character.isUpperCase(svgType.charAt(0))) {
            lastX = findPoint[5];
            lastY = findPoint[6];
        } else {
            lastX += findPoint[5];
            lastY += findPoint[6];
        }

        boolean numB = findPoint[3] != 0;//是否只取弧度为180度及以上的部分
        boolean numC = findPoint[4] != 0;//弧的方向是否为顺时针

        // The start passed to arcTo is the unchanged lastPointX/Y. lastX/Y now hold the absolute
        // end, which is also returned as the new current point.
        arcTo(path, lastPointX, lastPointY, findPoint[0], findPoint[1], findPoint[2], numB, numC, lastX, lastY);
        return new float[]{lastX, lastY};
    }

    /**
     * Expects exactly three points: first control, second control and end. In lowercase form each
     * one is offset from the same lastPointX/Y, not from the point before it in the list. A fourth
     * point would overrun the six-slot array.
     */
    public static float[] setPath_C(Path path, String svgType, List<PointF> points, float lastPointX, float lastPointY) {
        float[] findPoint;
        float lastX = lastPointX, lastY = lastPointY;
        findPoint = new float[6];

        int index = 0;
        for (PointF point : points) {
            if (Character.isUpperCase(svgType.charAt(0))) {
                lastX = point.x;
                lastY = point.y;

            } else {
                lastX = lastPointX + point.x;
                lastY = lastPointY + point.y;
            }
            findPoint[index * 2] = lastX;
            findPoint[index * 2 + 1] = lastY;
            index++;
        }
        // The return then reflects the second control through the end point (2·end − control). For
        // example, end (10, 0) with control (8, 2) gives (12, -2), which serves as the first
        // control of a following S command.
        path.cubicTo(findPoint[0], findPoint[1], findPoint[2], findPoint[3], findPoint[4], findPoint[5]);

        ////曲线终点坐标及终点另一控制点坐标
        return new float[]{lastX, lastY, lastX - (findPoint[2] - lastX), lastY - (findPoint[3] - lastY)};
    }

    /**
     * Only each point's x is read, and y stays at currPointY. In lowercase form every value is
     * added to lastPointX itself, not to the previous result, so h values 5 then 3 from x = 10 end
     * at 13.
     */
    public static float[] setPath_H(Path path, String svgType, List<PointF> points, float lastPointX, float currPointY) {
        float lastX = lastPointX, lastY = currPointY;
        for (PointF bean : points) {
            if (Character.isUpperCase(svgType.charAt(0))) {
                lastX = bean.x;
            } else {
                lastX = bean.x + lastPointX;
            }
            path.lineTo(lastX, lastY);
        }
        return new float[]{lastX, lastY};
    }

    /**
     * Lowercase offsets accumulate, each relative to the point just reached: l (1, 1) then (2, 0)
     * from (0, 0) reaches (1, 1) and then (3, 1). An empty list draws nothing and returns the
     * start point.
     */
    public static float[] setPath_L(Path path, String svgType, List<PointF> points, float lastPointX, float lastPointY) {
        float lastX = lastPointX, lastY = lastPointY;
        for (PointF point : points) {
            if (Character.isUpperCase(svgType.charAt(0))) {
                lastX = point.x;
                lastY = point.y;
            } else {
                lastX += point.x;
                lastY += point.y;
            }
            path.lineTo(lastX, lastY);
        }
        return new float[]{lastX, lastY};
    }

    /**
     * Only the first pair starts a new subpath, and any further pairs are drawn as lines.
     * Lowercase pairs accumulate as in setPath_L.
     */
    public static float[] setPath_M(Path path, String svgType, List<PointF> points, float lastPointX, float lastPointY) {
        float lastX = lastPointX, lastY = lastPointY;
        boolean first = true;
        for (PointF point : points) {
            if (Character.isUpperCase(svgType.charAt(0))) {
                lastX = point.x;
                lastY = point.y;

            } else {
                lastX += point.x;
                lastY += point.y;
            }
            if (first) {
                path.moveTo(lastX, lastY);
                first = false;
            } else {
                path.lineTo(lastX, lastY);
            }
        }
        return new float[]{lastX, lastY};
    }

    /**
     * Expects two points, control then end, both offset from lastPointX/Y in lowercase form. Slots
     * 2 and 3 of the result hold the control reflected through the end, which a following T
     * command uses as its control.
     */
    public static float[] setPath_Q(Path path, String svgType, List<PointF> points, float lastPointX, float lastPointY) {
        float[] findPoint;
        float lastX = lastPointX, lastY = lastPointY;
        findPoint = new float[4];

        int index = 0;
        for (PointF point : points) {
            if (Character.isUpperCase(svgType.charAt(0))) {
                lastX = point.x;
                lastY = point.y;
            } else {
                lastX = point.x + lastPointX;
                lastY = point.y + lastPointY;
            }
            findPoint[index * 2] = lastX;
            findPoint[index * 2 + 1] = lastY;
            index++;
        }
        path.quadTo(findPoint[0], findPoint[1], findPoint[2], findPoint[3]);

        return new float[]{lastX, lastY, lastX - (findPoint[0] - lastX), lastY - (findPoint[1] - lastY)};
    }

    /**
     * The first control is next_Control_x/y, used as given without the relative offset. The two
     * points read here are the second control and the end, and the return reflects that second
     * control through the end.
     */
    public static float[] setPath_S(Path path, float next_Control_x, float next_Control_y, String svgType, List<PointF> points, float lastPointX, float lastPointY) {
        float[] findPoint;
        float lastX = lastPointX, lastY = lastPointY;
        findPoint = new float[4];

        int index = 0;
        for (PointF point : points) {
            if (Character.isUpperCase(svgType.charAt(0))) {
                lastX = point.x;
                lastY = point.y;

            } else {
                lastX = lastPointX + point.x;
                lastY = lastPointY + point.y;
            }
            findPoint[index * 2] = lastX;
            findPoint[index * 2 + 1] = lastY;
            index++;
        }
        path.cubicTo(next_Control_x, next_Control_y, findPoint[0], findPoint[1], findPoint[2], findPoint[3]);

        return new float[]{lastX, lastY, lastX - (findPoint[0] - lastX), lastY - (findPoint[1] - lastY)};
    }


    /**
     * Expects one point, the end; the control is next_Control_x/y as given. The return reflects
     * that same control through the new end, so chained T commands keep reflecting: control (5, 5)
     * with end (10, 0) gives (15, -5).
     */
    public static float[] setPath_T(Path path, float next_Control_x, float next_Control_y, String svgType, List<PointF> points, float lastPointX, float lastPointY) {
        float lastX = lastPointX, lastY = lastPointY;
        float[] findPoint;
        findPoint = new float[2];

        int i = 0;
        for (PointF bean : points) {
            if (Character.isUpperCase(svgType.charAt(0))) {
                lastX = bean.x;
                lastY = bean.y;

            } else {
                lastX = bean.x + lastPointX;
                lastY = bean.y + lastPointY;
            }
            findPoint[i * 2] = lastX;
            findPoint[i * 2 + 1] = lastY;
            i++;
        }
        path.quadTo(next_Control_x, next_Control_y, findPoint[0], findPoint[1]);

        return new float[]{lastX, lastY, lastX - (next_Control_x - lastX), lastY - (next_Control_y - lastY)};
    }

    /**
     * Works like setPath_H on the y axis: x stays at currPointX, and each lowercase value is added
     * to lastPointY rather than to the previous result.
     */
    public static float[] setPath_V(Path path, String svgType, List<PointF> points, float currPointX, float lastPointY) {
        float lastX = currPointX, lastY = lastPointY;
        for (PointF bean : points) {
            if (Character.isUpperCase(svgType.charAt(0))) {
                lastY = bean.y;
            } else {
                lastY = bean.y + lastPointY;
            }
            path.lineTo(lastX, lastY);
        }
        return new float[]{lastX, lastY};
    }
}
