package com.zaldelia.svg.factory.utils.svg;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;

import app.svg.shape.CurveShape;
import app.svg.shape.ReversedCurveShape;

import java.util.List;

/**
 * Each command helper appends to the given Path and returns the new current point first. The curve
 * helpers also return a reflected control point for a following smooth command. An upper-case
 * command letter means absolute coordinates; lower-case means offsets from current_x/current_y.
 */
public abstract class SvgPathCommands {
    /**
     * 处理 Quadratic 二次贝塞尔曲线.
     */
    public static float[] quadCommand(Path path, String commandName, List<PointF> parameters, float current_x, float current_y) {
        // 存放二次贝塞尔的两个点（每个点两个坐标共 4 个 float）
        float[] points = new float[4];
        // 临时保存最后一个点的坐标，初始为当前点（若无参数时返回）
        float x = current_x;
        float y = current_y;
        // 遍历所有参数点，构建绝对坐标点
        int index = 0;
        // The list holds the control point, then the end point. The returned reflection mirrors
        // the control point about the end: control (10,0) and end (20,0) give (30,0).
        for (PointF pointF : parameters) {
            if (Character.isUpperCase(commandName.charAt(0))) {
                // 大写命令为绝对坐标
                x = pointF.x;
                y = pointF.y;
            } else {
                // 小写命令为相对坐标：基于 current_x/current_y 做偏移
                x = current_x + pointF.x;
                y = current_y + pointF.y;
            }
            // 填入 points 数组的下一个位置
            points[index * 2] = x;
            points[index * 2 + 1] = y;
            index++;
        }
        // 调用二次贝塞尔绘制（控制点 + 终点）
        path.quadTo(
                points[0], points[1], points[2], points[3]
        );
        // 返回更新后的当前点和反射控制点，供后续 S/T 命令使用
        return new float[]{x, y, x - (points[0] - x), y - (points[1] - y)};
    }

    /**
     * 处理 Cubic 贝塞尔曲线
     */
    public static float[] cubicCommand(Path path, String commandName, List<PointF> parameters, float current_x, float current_y) {
        // 存放三次贝塞尔的三个点（每个点两个坐标共 6 个 float）
        float[] points = new float[6];
        // 临时保存最后一个点的坐标，初始为当前点（若无参数时返回）
        float x = current_x;
        float y = current_y;
        // 遍历所有参数点，构建绝对坐标点
        int index = 0;
        // The list holds cp1, cp2, then the end point. The reflection is taken from cp2: cp2 (8,2)
        // and end (10,0) give (12,-2).
        for (PointF pointF : parameters) {
            if (Character.isUpperCase(commandName.charAt(0))) {
                // 大写命令为绝对坐标
                x = pointF.x;
                y = pointF.y;
            } else {
                // 小写命令为相对坐标：基于 current_x/current_y 做偏移
                x = pointF.x + current_x;
                y = pointF.y + current_y;
            }
            // 填入 points 数组的下一个位置
            points[index * 2] = x;
            points[index * 2 + 1] = y;
            index++;
        }
        // 调用三次贝塞尔绘制（两个控制点 + 终点）
        path.cubicTo(
                points[0], points[1],
                points[2], points[3],
                points[4], points[5]
        );
        // 返回更新后的当前点和反射控制点，供后续 S/T 命令使用
        return new float[]{x, y, x - (points[2] - x), y - (points[3] - y)};
    }

    /**
     * 处理 Quadratic 二次贝塞尔曲线（SMOOTH）
     * 使用调用方给出的控制点绘制二次曲线，从而实现 SVG Path 中的 T（smooth quadratic）指令
     *
     * @param path               Path 对象，用于绘制曲线
     * @param lastControlPoint_x 本段曲线使用的控制点 x 坐标
     * @param lastControlPoint_y 本段曲线使用的控制点 y 坐标
     * @param command            SVG Path 指令字符串（如 "t" 或 "T"）
     * @param points             当前指令的参数点列表，包含一个终点
     * @param current_x          当前点 x
     * @param current_y          当前点 y
     * @return float[] 返回数组 {新当前点x, 新当前点y, reflect_x, reflect_y}
     *         其中 reflect_x/reflect_y 为控制点关于新当前点的反射点，供下一条 T 指令使用
     */
    public static float[] smoothQuadCommand(Path path,float lastControlPoint_x,float lastControlPoint_y,String command,List<PointF> points,float current_x,float current_y) {
        // 用于存放二次贝塞尔的终点坐标
        float[] bezierPoints = new float[2];
        // 临时保存最后的坐标，用于更新当前点
        float x = current_x;
        float y = current_y;
        // 遍历所有参数点，转换为绝对坐标
        int index = 0;
        // The list holds only the end point. The control point comes from the caller, for example
        // the reflection returned by quadCommand.
        for (PointF point : points) {
            if (Character.isUpperCase(command.charAt(0))) {
                // 大写命令表示绝对坐标
                x = point.x;
                y = point.y;
            } else {
                // 小写命令表示相对坐标，需要加上当前点偏移
                x = point.x + current_x;
                y = point.y + current_y;
            }
            // 将点坐标存入数组，准备绘制
            bezierPoints[index * 2] = x;
            bezierPoints[index * 2 + 1] = y;
            index++;
        }
        // Android Path 的 quadTo 需要控制点和终点两个参数：
        // 控制点为传入的控制点，终点为参数中给出的点
        path.quadTo(
                lastControlPoint_x, lastControlPoint_y,
                bezierPoints[0], bezierPoints[1]
        );
        // 返回更新后的当前点以及基于当前点反射得到的控制点（供下一条 T/t 使用）
        return new float[]{x, y, x - (lastControlPoint_x - x), y - (lastControlPoint_y - y)};
    }

    /**
     * 处理 Cubic 三次贝塞尔曲线（SMOOTH）
     * 使用调用方给出的第一个控制点绘制三次曲线，从而实现 SVG Path 中的 S（smooth cubic）指令
     *
     * @param path       Path 对象，用于绘制曲线
     * @param last_x     本段曲线第一个控制点 x 坐标
     * @param last_y     本段曲线第一个控制点 y 坐标
     * @param command    SVG Path 指令字符串（如 "s" 或 "S"）
     * @param points     当前指令的参数点列表，包含第二个控制点和终点
     * @param current_x  当前点 x
     * @param current_y  当前点 y
     * @return float[] 返回数组 {新当前点x, 新当前点y, reflect_x, reflect_y}
     *         其中 reflect_x/reflect_y 为新的反射控制点，供下一条 S 指令使用
     */
    public static float[] smoothCubicCommand(Path path, float last_x, float last_y, String command,List<PointF> points, float current_x, float current_y) {
        // 定义用于绘制三次贝塞尔的点数组（第二个控制点 + 终点）
        float[] bezierPoints = new float[4];
        // 临时保存最后的坐标，用于更新当前点
        float x = current_x;
        float y = current_y;
        // 遍历所有参数点，转换为绝对坐标
        int index = 0;
        // The list holds cp2, then the end point. cp1 is supplied by the caller as last_x/last_y.
        for (PointF point : points) {
            if (Character.isUpperCase(command.charAt(0))) {
                x = point.x;
                y = point.y;
            } else {
                x = point.x + current_x;
                y = point.y + current_y;
            }
            bezierPoints[index * 2] = x;
            bezierPoints[index * 2 + 1] = y;
            index++;
        }
        // 第一个控制点为传入的 (last_x, last_y)：
        //   cp2 = bezierPoints[0..1], end = bezierPoints[2..3]
        path.cubicTo(
                last_x, last_y,
                bezierPoints[0], bezierPoints[1],
                bezierPoints[2], bezierPoints[3]
        );
        // 返回更新后的当前点以及第二个控制点关于新当前点的反射点（供下一条 S/s 使用）
        return new float[]{x, y, x - (bezierPoints[0] - x), y - (bezierPoints[1] - y)};
    }

    /**
     * 处理 直线路径
     */
    public static float[] lineCommand(Path path, String command, List<PointF> points, float current_x, float current_y) {
        float x = current_x;
        float y = current_y;

        // 遍历所有点，逐条绘制直线
        for (PointF point : points) {
            // 判断是大写 L（绝对坐标）还是小写 l（相对坐标）
            if (Character.isUpperCase(command.charAt(0))) {
                x = point.x;
                y = point.y;
            } else {
                x = current_x + point.x;
                y = current_y + point.y;
            }
            // 调用 Android Path 的 lineTo 方法绘制直线
            path.lineTo(x, y);
        }
        // Only the last point reached is returned. With an empty list, the input point comes back
        // unchanged.
        return new float[]{x, y};
    }

    /**
     * 处理 M (MoveTo) 移动命令.
     */
    public static float[] moveCommand(Path path, String command, List<PointF> points, float current_x, float current_y) {
        float x = current_x;
        float y = current_y;

        // 遍历所有点，逐个移动画笔位置
        for (PointF point : points) {
            // 大写 M 为绝对坐标，小写 m 为相对坐标
            if (Character.isUpperCase(command.charAt(0))) {
                x = point.x;
                y = point.y;
            } else {
                x = point.x + current_x;
                y = point.y + current_y;
            }
            path.moveTo(x, y);
        }
        return new float[]{x, y};
    }

    /**
     * 处理 H (HorizontalLine) 水平直线命令.
     */
    public static float[] horizontalLineCommand(Path path, String command, List<PointF> points, float current_x, float y) {
        // 临时保存最后一个点的位置，用于更新当前位置（初始为当前 x）
        float x = current_x;
        // y 保持不变，仅处理 x
        for (PointF point : points) {
            // Only point.x is read, so H values travel in the x field, and y stays the value
            // passed in.
            if (Character.isUpperCase(command.charAt(0))) {
                // 大写命令为绝对坐标
                x = point.x;
            } else {
                // 小写命令为相对坐标：基于 current_x 做偏移
                x = current_x + point.x;
            }
            // 使用水平直线方式添加线段到 path
            path.lineTo(x, y);
        }
        return new float[]{x, y};
    }

    /**
     * 处理 V (VerticalLine) 垂直直线命令.
     */
    public static float[] verticalLineCommand(Path path, String command, List<PointF> points, float current_x, float current_y) {
        // 临时保存最后一个点的位置，用于更新当前位置（初始为当前 y）
        float y = current_y;
        // x 保持不变，仅处理 y
        for (PointF point : points) {
            // Only point.y is read, so V values travel in the y field.
            if (Character.isUpperCase(command.charAt(0))) {
                // 大写命令为绝对坐标
                y = point.y;
            } else {
                // 小写命令为相对坐标：基于 current_y 做偏移
                y = point.y + current_y;
            }
            // 使用垂直直线方式添加线段到 path
            path.lineTo(current_x, y);
        }
        return new float[]{current_x, y};
    }

    /**
     * getEnd() is treated as a width and height added to getStart(), not as a corner. Start
     * (10,20) and end (30,40) give corners (10,20), (40,20), (40,60) and (10,60).
     */
    public static Path rectPath(ReversedCurveShape reversedCurveShape) {
        Path path = new Path();
        path.moveTo(reversedCurveShape.getStart().x, reversedCurveShape.getStart().y);
        path.lineTo(reversedCurveShape.getStart().x + reversedCurveShape.getEnd().x, reversedCurveShape.getStart().y);
        path.lineTo(reversedCurveShape.getStart().x + reversedCurveShape.getEnd().x, reversedCurveShape.getStart().y + reversedCurveShape.getEnd().y);
        path.lineTo(reversedCurveShape.getStart().x, reversedCurveShape.getStart().y + reversedCurveShape.getEnd().y);
        path.close();
        return path;
    }

    public static Path ellipsePath(CurveShape curveShape) {
        // 用 4 段三次贝塞尔近似椭圆：getStart() 为中心，getEnd() 为两个半径
        float cx = curveShape.getStart().x, cy = curveShape.getStart().y;
        float rx = curveShape.getEnd().x, ry = curveShape.getEnd().y;
        float left = cx - rx, top = cy - ry, right = cx + rx, bottom = cy + ry;
        // This is the control-arm length as a fraction of each radius for a quarter ellipse. It
        // equals the factor arcBeziers computes for a 90° segment. With rx 100 the horizontal arms
        // are about 55.2 long.
        float _rx = rx * 0.5522848f, _ry = ry * 0.5522848f;
        Path path = new Path();
        // 起点：正上 (cx, top)
        path.moveTo(cx, top);
        // top -> right
        // 右上
        path.cubicTo(cx + _rx, top, right, cy - _ry, right, cy);
        // right -> bottom
        // 右下
        path.cubicTo(right, cy + _ry, cx + _rx, bottom, cx, bottom);
        // bottom -> left
        // 左下
        path.cubicTo(cx - _rx, bottom, left, cy + _ry, left, cy);
        // left -> top
        // 左上
        path.cubicTo(left, cy - _ry, cx - _rx, top, cx, top);
        // 闭合路径，确保回到起点
        path.close();
        return path;
    }

    /**
     * 处理 A (椭圆弧) 命令.
     * 参数点依次展开为 rx, ry, 旋转角, large-arc 标志, sweep 标志, 终点 x, 终点 y
     */
    public static float[] arcCommand(Path path, String command, List<PointF> points, float current_x, float current_y) {
        // 把参数点展开为 float 数组
        float[] values = new float[points.size() << 1];
        // values needs at least 7 entries, so points must hold at least four PointF, laid out as
        // (rx, ry), (angle, large-arc), (sweep, end x), (end y, unused).
        int index = 0;
        for (PointF point : points) {
            values[index * 2] = point.x;
            values[index * 2 + 1] = point.y;
            index++;
        }
        float x;
        float y;
        if (Character.isUpperCase(command.charAt(0))) {
            x = values[5];
            y = values[6];
        } else {
            x = current_x + values[5];
            y = current_y + values[6];
        }
        // Any nonzero flag value counts as set, so 0.5 behaves like 1.
        boolean largeArcFlag = values[3] != 0.0F;
        boolean sweepFlag = values[4] != 0.0F;
        arcTo(path, current_x, current_y, values[0], values[1], values[2], largeArcFlag, sweepFlag, x, y);
        return new float[]{x, y};
    }

    /**
     * 用三次贝塞尔绘制椭圆弧.
     */
    private static void arcTo(Path path, float startX, float startY, float rx, float ry, float angle, boolean largeArcFlag, boolean sweepFlag, float endX, float endY) {
        // 如果起点和终点相同，直接返回（SVG规范：无变化）
        if (startX == endX && startY == endY) return;
        // 若 rx 或 ry 为 0，则退化为直线
        if (rx == 0 || ry == 0) {
            path.lineTo(endX, endY);
            return;
        }

        // 确保半径为正（取绝对值）
        rx = Math.abs(rx);
        ry = Math.abs(ry);

        // 角度（度）转弧度
        double theta = (float) Math.toRadians(angle % 360.0);
        double cos = Math.cos(theta);
        double sin = Math.sin(theta);

        // 将椭圆变为单位圆：通过缩放 + 旋转来把椭圆坐标映射到单位圆坐标系
        // 计算起点与终点差值的一半并旋转到椭圆坐标系
        double x1p = (cos * (startX - endX) / 2.0) + (sin * (startY - endY) / 2.0);
        double y1p = (-sin * (startX - endX) / 2.0) + (cos * (startY - endY) / 2.0);
        // 如果超出椭圆则缩放半径以保证可解
        double rxSq = rx * rx;
        double rySq = ry * ry;
        double x1pSq = x1p * x1p;
        double y1pSq = y1p * y1p;
        double lambda = (x1pSq / rxSq) + (y1pSq / rySq);
        // Radii too small to span the chord are scaled up just enough to reach. rx = ry = 1 with
        // x1p -2 gives lambda 4 and s 2, so rx = ry = 2 and the center lands on the chord's
        // midpoint.
        if (lambda > 1.0) {
            float s = (float) Math.sqrt(lambda);
            rx *= s;
            ry *= s;
            rxSq = rx * rx;
            rySq = ry * ry;
        }
        // 计算中心点(cx,cy)相关量（单位圆坐标系）
        double sign = (largeArcFlag == sweepFlag) ? -1.0 : 1.0;
        // After scaling, rounding can push the numerator slightly below zero, and the clamp keeps
        // sqrt from returning NaN. The denominator is positive here: start and end differ, so x1p
        // and y1p are not both zero.
        double numerator = (rxSq * rySq) - (rxSq * y1pSq) - (rySq * x1pSq);
        if (numerator < 0.0) numerator = 0.0;
        double denominator = (rxSq * y1pSq) + (rySq * x1pSq);
        // Two centers fit the chord, and sign chooses between them. Equal large-arc and sweep
        // flags take the negative root.
        double factor = sign * Math.sqrt(numerator / denominator);
        double cxp = factor * (rx * y1p / ry);
        double cyp = factor * (-(ry * x1p / rx));
        // 还原到原始坐标系得到中心点(cx,cy)
        double cx = (cos * cxp - sin * cyp) + ((startX + endX) / 2.0);
        double cy = ((startY + endY) / 2.0) + sin * cxp + cos * cyp;
        // 计算起始角与扫过角（单位圆坐标系）
        // 计算起点向量和终点向量用于角度计算
        double ux = (x1p - cxp) / rx;
        double uy = (y1p - cyp) / ry;
        double vx = (-x1p - cxp) / rx;
        double vy = (-y1p - cyp) / ry;
        // 起始角
        double startAngle = Math.acos(ux / Math.sqrt(ux * ux + uy * uy));
        if (uy < 0) startAngle = -startAngle;
        startAngle = Math.toDegrees(startAngle);
        // 扫过角（α）
        double dot = (ux * vx) + (uy * vy);
        double len = Math.sqrt((ux * ux + uy * uy) * (vx * vx + vy * vy));
        double sweepAngle = Math.acos(dot / len);
        // The sign of the cross product gives the turn direction, so before the flag correction
        // sweepAngle lies in -180..180.
        if ((ux * vy - uy * vx) < 0) sweepAngle = -sweepAngle;
        sweepAngle = Math.toDegrees(sweepAngle);
        // 根据 sweepFlag 修正扫过角，保证方向一致
        if (!sweepFlag && sweepAngle > 0) sweepAngle -= 360;
        else if (sweepFlag && sweepAngle < 0) sweepAngle += 360;
        // After the flag correction, sweepFlag true always gives a positive sweep and false a
        // negative one; for example, 90 with sweepFlag false becomes -270. Java's % keeps the
        // sign.
        startAngle %= 360.0;
        sweepAngle %= 360.0;
        // Arc 是单位圆的相关属性 (RX = RY = 半径 = 1)
        // 计算单位圆弧的贝塞尔控制点数组
        float[] bezierPoints = arcBeziers(startAngle, sweepAngle);
        // Unit-circle points are scaled by the radii, then rotated by angle in degrees, then moved
        // to the center. Rotating before scaling would stretch along the wrong axes for a tilted
        // ellipse.
        Matrix matrix = new Matrix();
        // 变换次序：先缩放再旋转再平移
        matrix.postScale(rx, ry);
        matrix.postRotate(angle);
        matrix.postTranslate((float) cx, (float) cy);
        // 使用矩阵映射所有控制点（in-place）
        matrix.mapPoints(bezierPoints);
        // 将数组末尾的点替换为精确的终点坐标（避免数值误差）
        bezierPoints[bezierPoints.length - 2] = endX;
        // The final point is replaced with the exact end point. This keeps float drift from
        // mapping from opening a gap before the next command, which starts from x, y.
        bezierPoints[bezierPoints.length - 1] = endY;
        // 成组绘制三次贝塞尔（每组6个 float：cp1, cp2, end）
        for (int i = 0; i < bezierPoints.length; i += 6) {
            // Each 6-float group is cp1, cp2 and the end of one segment. The first segment starts
            // from the path's current point, which is the arc start.
            path.cubicTo(bezierPoints[i], bezierPoints[i + 1],
                    bezierPoints[i + 2], bezierPoints[i + 3],
                            bezierPoints[i + 4], bezierPoints[i + 5]
                    );
        }
    }

    /**
     * 根据起始角和扫过角计算一系列三次贝塞尔曲线点（单位圆）。
     */
    private static float[] arcBeziers(double startAngle, double sweepAngle) {
        // 计算需要的贝塞尔段数（每段最多覆盖 90 度）
        int n_curves = (int) Math.ceil(Math.abs(sweepAngle) / 90.0);
        // 起始角转换为弧度
        double start_angle_r = Math.toRadians(startAngle);
        // 将总扫过角分配到每段的角度（以弧度为单位）
        float increment_R = (float) (Math.toRadians(sweepAngle) / n_curves);
        // 控制点长度因子：用于构造贝塞尔控制点，公式来自弧线近似
        double cp_length_factor = 4.0 / 3.0 * Math.sin(increment_R / 2.0) / (1.0 + Math.cos(increment_R / 2.0));
        // 预分配数组（每段 6 个 float）
        float[] j_points = new float[n_curves * 6];
        // cp_length_factor equals 4/3 times tan(increment_R/4), about 0.5523 for a 90° segment. A
        // 200° sweep gives n_curves 3 of about 66.7° each, so j_points holds 18 floats.
        int i = 0;
        // 对每一段生成两个控制点和终点（均为单位圆上的坐标，后续会被缩放/旋转/平移）
        for (int j = 0; j < n_curves; ++j) {
            // The tangent at angle t on the unit circle is (-sin t, cos t). cp1 steps forward
            // along it from the segment start, and cp2 steps back along it from the segment end.
            double cur_angle_r = j * increment_R + start_angle_r;
            double arg_at_start = cur_angle_r;
            double cosArgStart = Math.cos(arg_at_start);
            double sinArgStart = Math.sin(arg_at_start);
            // 第一个控制点
            j_points[i++] = (float) (cosArgStart - cp_length_factor * sinArgStart);
            j_points[i++] = (float) (sinArgStart + cp_length_factor * cosArgStart);
            // 第二个控制点
            double arg_at_end = cur_angle_r + increment_R;
            double cosArgEnd = Math.cos(arg_at_end);
            double sinArgEnd = Math.sin(arg_at_end);
            j_points[i++] = (float) (cosArgEnd + cp_length_factor * sinArgEnd);
            j_points[i++] = (float) (sinArgEnd - cp_length_factor * cosArgEnd);
            // 终点
            j_points[i++] = (float) cosArgEnd;
            j_points[i++] = (float) sinArgEnd;
        }
        return j_points;
    }
}
