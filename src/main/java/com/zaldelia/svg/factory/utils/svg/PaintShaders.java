package com.zaldelia.svg.factory.utils.svg;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;

import app.graphics.CurveData;
import app.graphics.RadialData;
import app.graphics.ShaderStyle;
import app.util.GeometryUtil;

/**
 * All three methods branch on getPaintKind(): 0 is a solid color, 1 a linear gradient read from
 * CurveData, and 2 a radial gradient read from RadialData. Any other code leaves the paint with no
 * shader and its color unchanged. A code that does not match the object's real type throws
 * ClassCastException at the cast.
 */
public abstract class PaintShaders {
    public static void applyFill(Matrix matrix, Paint paint, ShaderStyle shaderStyle) {
        // The shader is cleared first because, on Android, a shader left by an earlier call
        // overrides the solid color set below.
        paint.setShader(null);

        if (shaderStyle.getPaintKind() == 0) {
            // 纯色填充（使用 ShaderStyle 对象内提供的颜色）
            paint.setColor(shaderStyle.getColor());
        } else if (shaderStyle.getPaintKind() == 1) {
            // 线性渐变填充

            CurveData curveData = (CurveData) shaderStyle;
            if (matrix != null) {
                // 如果外部提供了变换矩阵，需要把渐变的起点/终点也按相同变换映射到画面坐标
                // 将 (startX,startY) 和 (endX,endY) 作为点数组传给 Matrix 的 mapPoints
                float[] start_end_points = new float[]{
                        curveData.start.x, curveData.start.y,
                        curveData.end.x, curveData.end.y
                };
                // 使用矩阵映射点（in-place）
                matrix.mapPoints(start_end_points);
                // 用映射后的点构建线性渐变（LinearGradient）
                paint.setShader(new LinearGradient(
                        start_end_points[0], start_end_points[1], start_end_points[2], start_end_points[3],
                        curveData.colors, curveData.stops, curveData.getTileMode()
                ));
            } else {
                // 没有矩阵变换则直接用原始坐标构建渐变
                paint.setShader(new LinearGradient(
                        curveData.start.x, curveData.start.y, curveData.end.x, curveData.end.y,
                        curveData.colors, curveData.stops, curveData.getTileMode()
                ));
            }

        } else if (shaderStyle.getPaintKind() == 2) {
            // 径向渐变填充
            RadialData radialData = (RadialData) shaderStyle;
            // 中心点原始坐标（相对于原始 path 坐标系）
            float center_x = radialData.center.x;
            float center_y = radialData.center.y;
            // 半径为原始矢量坐标系下的半径
            float radius = radialData.radius;
            // The center and the radius both go through the matrix, so a scale moves and resizes
            // the gradient. For example, scale 2 maps center (10,10) to (20,20) and a radius of 5
            // to 10.
            if (matrix != null) {
                // 如果存在变换矩阵，把中心点映射到画布坐标
                float[] c = new float[]{center_x, center_y};
                matrix.mapPoints(c);
                // 半径同样经矩阵缩放
                paint.setShader(new RadialGradient(
                        c[0], c[1], matrix.mapRadius(radius),
                        radialData.colors, radialData.stops, radialData.getTileMode()
                ));
            } else {
                paint.setShader(new RadialGradient(
                        center_x, center_y, radius,
                        radialData.colors, radialData.stops, radialData.getTileMode()
                ));
            }

        }
    }

    /**
     * This works like applyFill, but every color is passed through withAlpha and then
     * subtractColor, in that order. minusAlpha, minusRed, minusGreen and minusBlue are handed straight to
     * subtractColor.
     */
    public static void applyFillTinted(Matrix matrix, Paint paint, ShaderStyle shaderStyle, int alpha, int minusAlpha, int minusRed, int minusGreen, int minusBlue) {
        // The shader is cleared for the same reason as in applyFill: a stale shader would hide the
        // solid color.
        paint.setShader(null);

        if (shaderStyle.getPaintKind() == 0) {
            // 纯色填充（对 ShaderStyle 对象内提供的颜色应用透明度后再做颜色处理）
            paint.setColor(
                    GeometryUtil.subtractColor(
                            GeometryUtil.withAlpha(shaderStyle.getColor(), alpha),
                            minusAlpha, minusRed, minusGreen, minusBlue
                    )
            );
        } else if (shaderStyle.getPaintKind() == 1) {
            // 线性渐变填充

            CurveData curveData = (CurveData) shaderStyle;
            // 复制并处理颜色数组：逐个颜色应用外部透明度（alpha）
            final int[] alphaColors = new int[curveData.colors.length];
            // The colors go into a new array on every call, so repeated tints never change the
            // colors stored in curveData.colors. The offsets in curveData.stops are reused as
            // they are, so the new array keeps the same length, which LinearGradient requires to
            // match the positions.
            for (int a = 0; a < alphaColors.length; a++) {
                int clr = curveData.colors[a];
                alphaColors[a] = GeometryUtil.withAlpha(clr, alpha);
                alphaColors[a] = GeometryUtil.subtractColor(alphaColors[a], minusAlpha, minusRed, minusGreen, minusBlue);
            }
            if (matrix != null) {
                // 如果外部提供了变换矩阵，需要把渐变的起点/终点也按相同变换映射到画面坐标
                // 将 (startX,startY) 和 (endX,endY) 作为点数组传给 Matrix 的 mapPoints
                float[] start_end_points = new float[]{
                        curveData.start.x, curveData.start.y,
                        curveData.end.x, curveData.end.y
                };
                // 使用矩阵映射点（in-place）
                matrix.mapPoints(start_end_points);
                // 用映射后的点构建线性渐变（LinearGradient）
                paint.setShader(new LinearGradient(
                        start_end_points[0], start_end_points[1], start_end_points[2], start_end_points[3],
                        alphaColors, curveData.stops, curveData.getTileMode()
                ));
            } else {
                // 没有矩阵变换则直接用原始坐标构建渐变
                paint.setShader(new LinearGradient(
                        curveData.start.x, curveData.start.y, curveData.end.x, curveData.end.y,
                        alphaColors, curveData.stops, curveData.getTileMode()
                ));
            }

        } else if (shaderStyle.getPaintKind() == 2) {
            // 径向渐变填充
            RadialData radialData = (RadialData) shaderStyle;
            // 中心点原始坐标（相对于原始 path 坐标系）
            float center_x = radialData.center.x;
            float center_y = radialData.center.y;
            // 半径为原始矢量坐标系下的半径
            float radius = radialData.radius;

            // As in the linear branch, the copy leaves radialData.colors untouched and keeps the
            // length of radialData.stops.
            final int[] alphaColors = new int[radialData.colors.length];
            for (int a = 0; a < alphaColors.length; a++) {
                int clr = radialData.colors[a];
                alphaColors[a] = GeometryUtil.withAlpha(clr, alpha);
                alphaColors[a] = GeometryUtil.subtractColor(alphaColors[a], minusAlpha, minusRed, minusGreen, minusBlue);
            }

            if (matrix != null) {
                // 如果存在变换矩阵，把中心点映射到画布坐标
                float[] c = new float[]{center_x, center_y};
                matrix.mapPoints(c);
                // 半径同样经矩阵缩放
                paint.setShader(new RadialGradient(
                        c[0], c[1], matrix.mapRadius(radius),
                        alphaColors, radialData.stops, radialData.getTileMode()
                ));
            } else {
                paint.setShader(new RadialGradient(
                        center_x, center_y, radius,
                        alphaColors, radialData.stops, radialData.getTileMode()
                ));
            }

        }
    }

    /**
     * This is applyFillTinted without the subtractColor step. alpha is applied to the solid color
     * and to every gradient stop.
     */
    public static void applyFillAlpha(Matrix matrix, Paint paint, ShaderStyle shaderStyle, int alpha) {
        paint.setShader(null);

        if (shaderStyle.getPaintKind() == 0) {
            // 纯色填充（对 ShaderStyle 对象内提供的颜色应用透明度）
            paint.setColor(
                    GeometryUtil.withAlpha(shaderStyle.getColor(), alpha)
            );
        } else if (shaderStyle.getPaintKind() == 1) {
            // 线性渐变填充

            CurveData curveData = (CurveData) shaderStyle;
            // 复制并处理颜色数组：逐个颜色应用外部透明度（alpha）
            final int[] alphaColors = new int[curveData.colors.length];
            // Each call builds a fresh array, so the alpha is not applied on top of an earlier
            // call's result.
            for (int a = 0; a < alphaColors.length; a++) {
                int clr = curveData.colors[a];
                alphaColors[a] = GeometryUtil.withAlpha(clr, alpha);
            }
            if (matrix != null) {
                // 如果外部提供了变换矩阵，需要把渐变的起点/终点也按相同变换映射到画面坐标
                // 将 (startX,startY) 和 (endX,endY) 作为点数组传给 Matrix 的 mapPoints
                float[] start_end_points = new float[]{
                        curveData.start.x, curveData.start.y,
                        curveData.end.x, curveData.end.y
                };
                // 使用矩阵映射点（in-place）
                matrix.mapPoints(start_end_points);
                // 用映射后的点构建线性渐变（LinearGradient）
                paint.setShader(new LinearGradient(
                        start_end_points[0], start_end_points[1], start_end_points[2], start_end_points[3],
                        alphaColors, curveData.stops, curveData.getTileMode()
                ));
            } else {
                // 没有矩阵变换则直接用原始坐标构建渐变
                paint.setShader(new LinearGradient(
                        curveData.start.x, curveData.start.y, curveData.end.x, curveData.end.y,
                        alphaColors, curveData.stops, curveData.getTileMode()
                ));
            }

        } else if (shaderStyle.getPaintKind() == 2) {
            // 径向渐变填充
            RadialData radialData = (RadialData) shaderStyle;
            // 中心点原始坐标（相对于原始 path 坐标系）
            float center_x = radialData.center.x;
            float center_y = radialData.center.y;
            // 半径为原始矢量坐标系下的半径
            float radius = radialData.radius;

            // Each call builds a fresh array, so radialData.colors keeps its original alpha
            // between calls.
            final int[] alphaColors = new int[radialData.colors.length];
            for (int a = 0; a < alphaColors.length; a++) {
                int clr = radialData.colors[a];
                alphaColors[a] = GeometryUtil.withAlpha(clr, alpha);
            }

            if (matrix != null) {
                // 如果存在变换矩阵，把中心点映射到画布坐标
                float[] c = new float[]{center_x, center_y};
                matrix.mapPoints(c);
                // 半径同样经矩阵缩放
                paint.setShader(new RadialGradient(
                        c[0], c[1], matrix.mapRadius(radius),
                        alphaColors, radialData.stops, radialData.getTileMode()
                ));
            } else {
                paint.setShader(new RadialGradient(
                        center_x, center_y, radius,
                        alphaColors, radialData.stops, radialData.getTileMode()
                ));
            }

        }
    }
}
