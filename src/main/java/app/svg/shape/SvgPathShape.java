/*
 * Turns a list of PathSegment commands into an Android Path and a flat point array. setSegments
 * walks the segments in order and hands each command letter to the matching SvgPathCommands helper
 * with the running current point. It then carries the returned position, plus the last control
 * point for smooth curves, into the next segment. flattenToPoints separately resolves segment
 * points into absolute x, y pairs stored in points.
 */
package app.svg.shape;

import android.graphics.Path;
import android.graphics.PointF;

import com.zaldelia.svg.factory.utils.svg.SvgPathCommands;

import java.util.LinkedList;
import java.util.List;

public class SvgPathShape extends PathShape {
    private List segments;

    public List getSegments() {
        return segments;
    }

    public void setSegments(List segments) {
        this.segments = segments;
        path = new Path();
        // Current point and last control point both start at the origin; the control point feeds
        // only the S and T helpers.
        float curX = 0, curY = 0, cx = 0, cy = 0;
        float[] positions = null;
        for (Object segment0 : segments) {
            PathSegment segment = (PathSegment) segment0;
            // Matching ignores case, so relative and absolute letters reach the same helper, which
            // also receives the letter itself to tell them apart.
            if ("M".equalsIgnoreCase(segment.command)) {
                positions = SvgPathCommands.moveCommand(path, segment.command, segment.points, curX, curY);
            } else if ("L".equalsIgnoreCase(segment.command)) {
                positions = SvgPathCommands.lineCommand(path, segment.command, segment.points, curX, curY);
            } else if ("H".equalsIgnoreCase(segment.command)) {
                positions = SvgPathCommands.horizontalLineCommand(path, segment.command, segment.points, curX, curY);
            } else if ("V".equalsIgnoreCase(segment.command)) {
                positions = SvgPathCommands.verticalLineCommand(path, segment.command, segment.points, curX, curY);
            } else if ("C".equalsIgnoreCase(segment.command)) {
                positions = SvgPathCommands.cubicCommand(path, segment.command, segment.points, curX, curY);
            } else if ("S".equalsIgnoreCase(segment.command)) {
                positions = SvgPathCommands.smoothCubicCommand(path, cx, cy, segment.command, segment.points, curX, curY);
            } else if ("Q".equalsIgnoreCase(segment.command)) {
                positions = SvgPathCommands.quadCommand(path, segment.command, segment.points, curX, curY);
            } else if ("T".equalsIgnoreCase(segment.command)) {
                positions = SvgPathCommands.smoothQuadCommand(path, cx, cy, segment.command, segment.points, curX, curY);
            } else if ("A".equalsIgnoreCase(segment.command)) {
                positions = SvgPathCommands.arcCommand(path, segment.command, segment.points, curX, curY);
            } else if ("Z".equalsIgnoreCase(segment.command)) {
                path.close();
            }
            // positions is null until a helper returns, and Z or an unknown letter reuses the
            // previous result, so the current point stays where it was.
            if (positions != null) {
                curX = positions[0];
                curY = positions[1];
                // a 4-element result also carries the last control point
                if (positions.length == 4) {
                    cx = positions[2];
                    cy = positions[3];
                }
            }
        }
    }

    // Resolves relative (lower-case) segments to absolute coordinates.
    public void flattenToPoints(List segments) {
        // Reads the list passed in rather than the stored segments field, and overwrites points.
        List<PointF> points = new LinkedList<>();
        float curX = 0, curY = 0;
        float x, y;
        x = y = 0;
        for (Object segment0 : segments) {
            final PathSegment segment = (PathSegment) segment0;
            // Segments with no points are skipped and do not move the current point.
            if (segment.points.size() == 0) continue;
            // Upper-case points are taken as absolute, and the last one becomes the current point.
            if (Character.isUpperCase(segment.command.charAt(0))) {
                points.addAll(segment.points);
                curX = ((PointF) segment.points.get(segment.points.size() - 1)).x;
                curY = ((PointF) segment.points.get(segment.points.size() - 1)).y;
            } else {
                // Each relative point is offset from the current point at the segment's start, not
                // from the previous point in it: with current (10, 10), relative (1, 0) and (2, 0)
                // give (11, 10) and (12, 10).
                for (PointF point : (List<PointF>) segment.points) {
                    x = curX + point.x;
                    y = curY + point.y;
                    points.add(new PointF(x, y));
                }
                // The last resolved point becomes the new current point.
                curX = x;
                curY = y;
            }
        }
        // Two floats per collected point, written in order as x, y pairs.
        this.points = new float[points.size() << 1];
        int c = 0;
        for (PointF point : points) {
            this.points[c * 2] = point.x;
            this.points[c * 2 + 1] = point.y;
            c++;
        }
    }
}
