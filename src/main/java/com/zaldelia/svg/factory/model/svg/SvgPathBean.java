/*
 * Models an SVG path as a list of commands, each a one-letter flag with its points. setPathList
 * builds the Path by passing each command to the matching SvgValueUtil method with the current
 * point, and for S and T the last control point, then takes the current point from the array that
 * method returns. createSvgParserPoints walks a command list on its own and flattens every point
 * into absolute x, y values, resolving lower-case commands against the previous end. The two walks
 * share no state, and svgParserPoints is filled only by createSvgParserPoints.
 */
package com.zaldelia.svg.factory.model.svg;

import android.graphics.Path;
import android.graphics.PointF;

import com.zaldelia.svg.factory.utils.svg.SvgValueUtil;

import java.util.LinkedList;
import java.util.List;

public class SvgPathBean extends SvgBaseBean {
    private List<PathBean> pathList;

    /**
     * Flattens every command's points into absolute x,y pairs. Commands without points are
     * skipped; Z moves the current end back to the subpath start, the first point of the last M.
     */
    public void createSvgParserPoints(List<PathBean> pathBeans) {
        // nx, ny track the current end point; sx, sy the start of the current subpath.
        float nx, ny, sx, sy;
        List<PointF> pointFList = new LinkedList<>();
        nx = ny = sx = sy = 0;
        for (PathBean bean : pathBeans) {
            if (bean.pointFs.size() == 0) {
                if ("Z".equalsIgnoreCase(bean.flag)) {
                    nx = sx;
                    ny = sy;
                }
                continue;
            }
            if ("M".equalsIgnoreCase(bean.flag)) {
                // Only upper-case M is absolute; lower-case m offsets the subpath start by the
                // current end.
                boolean absolute = Character.isUpperCase(bean.flag.charAt(0));
                sx = bean.pointFs.get(0).x + (absolute ? 0 : nx);
                sy = bean.pointFs.get(0).y + (absolute ? 0 : ny);
            }
            if (Character.isUpperCase(bean.flag.charAt(0))) {
                pointFList.addAll(bean.pointFs);
                // 大写的话，记录尾部xy
                nx = bean.pointFs.get(bean.pointFs.size() - 1).x;
                ny = bean.pointFs.get(bean.pointFs.size() - 1).y;
            } else {
                // 小写的话，需要重新确定xy再添加（均相对于上一段的终点）
                float px = 0, py = 0;
                // Every relative point is offset from the same end point, not from the previous
                // point of the command; e.g. end (10, 10) with points (1, 1) and (2, 2) gives (11,
                // 11) and (12, 12), and the new end becomes (12, 12).
                for (PointF pointF : bean.pointFs) {
                    px = nx + pointF.x;
                    py = ny + pointF.y;
                    pointFList.add(new PointF(px, py));
                }
                nx = px;
                ny = py;
            }
        }
        // Two floats per point: point i goes to indices 2i and 2i+1, where | 1 adds one because 2i
        // is even.
        svgParserPoints = new float[pointFList.size() << 1];
        int i = 0;
        for (PointF pointF : pointFList) {
            svgParserPoints[i << 1] = pointF.x;
            svgParserPoints[(i << 1) | 1] = pointF.y;
            i++;
        }
    }

    public List<PathBean> getPathList() {
        return pathList;
    }

    public void setPathList(List<PathBean> pathList) {
        this.pathList = pathList;
        // Stays null until a recognised command runs, so leading unknown flags leave the current
        // point at 0, 0.
        float[] endPointArray = null;

        float lastPointX = 0.0f;//上次终点X
        float lastPointY = 0.0f;//上次终点Y
        float lastControlPointX = 0.0f;//上次控制点X
        float lastControlPointY = 0.0f;//上次控制点Y
        float startPointX = 0.0f;//子路径起点X
        float startPointY = 0.0f;//子路径起点Y

        // Each call replaces the Path, and the tracking values below restart at the origin.
        path = new Path();
        for (PathBean bean : pathList) {
            if ("M".equalsIgnoreCase(bean.flag)) {
                // An M without points leaves the subpath start unchanged.
                if (bean.pointFs.size() > 0) {
                    // The first point of M starts the subpath that Z returns to.
                    boolean absolute = Character.isUpperCase(bean.flag.charAt(0));
                    startPointX = bean.pointFs.get(0).x + (absolute ? 0 : lastPointX);
                    startPointY = bean.pointFs.get(0).y + (absolute ? 0 : lastPointY);
                }
                endPointArray = SvgValueUtil.setPath_M(path, bean.flag, bean.pointFs,
                        lastPointX, lastPointY);//Moveto(M/m)命令
            } else if ("L".equalsIgnoreCase(bean.flag)) {
                endPointArray = SvgValueUtil.setPath_L(path, bean.flag, bean.pointFs, lastPointX, lastPointY);//Lineto(L/l)命令
            } else if ("H".equalsIgnoreCase(bean.flag)) {
                endPointArray = SvgValueUtil.setPath_H(path, bean.flag, bean.pointFs, lastPointX, lastPointY);//Horizontal Lineto(H/h)命令
            } else if ("V".equalsIgnoreCase(bean.flag)) {
                endPointArray = SvgValueUtil.setPath_V(path, bean.flag, bean.pointFs, lastPointX, lastPointY);//Vertical Lineto(V/v)命令
            } else if ("C".equalsIgnoreCase(bean.flag)) {
                endPointArray = SvgValueUtil.setPath_C(path, bean.flag, bean.pointFs, lastPointX, lastPointY);//curveto(C/c)命令
            } else if ("S".equalsIgnoreCase(bean.flag)) {
                // S and T receive the control point left by the most recent command whose result
                // had four values.
                endPointArray = SvgValueUtil.setPath_S(path, lastControlPointX, lastControlPointY, bean.flag,
                        bean.pointFs, lastPointX, lastPointY);//scurveto(S/s)命令
            } else if ("Q".equalsIgnoreCase(bean.flag)) {
                endPointArray = SvgValueUtil.setPath_Q(path, bean.flag, bean.pointFs, lastPointX, lastPointY);//qcurveto(Q/q)命令
            } else if ("T".equalsIgnoreCase(bean.flag)) {
                endPointArray = SvgValueUtil.setPath_T(path, lastControlPointX, lastControlPointY, bean.flag,
                        bean.pointFs, lastPointX, lastPointY);//qcurveto(T/t)命令
            } else if ("A".equalsIgnoreCase(bean.flag)) {
                endPointArray = SvgValueUtil.setPath_A(path, bean.flag, bean.pointFs, lastPointX, lastPointY);//Arc(A/a)命令
            } else if ("Z".equalsIgnoreCase(bean.flag)) {
                // Z moves the current point back to the subpath start, so a relative command
                // after it is measured from there. Unknown flags leave the path unchanged.
                path.close();//Closepath(Z/z)命令
                endPointArray = new float[]{startPointX, startPointY};
            }
            // A two-value result updates only the current point; the control point keeps its last
            // four-value value across any commands in between.
            if (endPointArray != null) {
                lastPointX = endPointArray[0];
                lastPointY = endPointArray[1];
                if (endPointArray.length == 4) {
                    lastControlPointX = endPointArray[2];
                    lastControlPointY = endPointArray[3];
                }
            }
        }

    }

}
