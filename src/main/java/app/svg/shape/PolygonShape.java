/*
 * Builds polygon data from a flat x, y coordinate array: a centroid origin, a closed Path, an Edge
 * list and a flat edge array. Each comes from its own setter, so callers choose which to fill.
 * Edges wrap around, so n vertices give n edges, the last joining back to the first.
 */
package app.svg.shape;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import geometry.Edge;
import app.util.GeometryUtil;

public class PolygonShape extends PathShape {
    private List edges;
    private float[] edgePoints;

    public List getEdges() {
        return edges;
    }

    public void setPolygon(float[] points) {
        // Vertex count, used only as the list's initial capacity.
        final int len = points.length >> 1;
        final List vertices = new ArrayList(len);
        // An odd-length array puts points[i + 1] out of range, so the input must hold whole pairs.
        for (int i = 0; i < points.length; i += 2) {
            vertices.add(new PointF(points[i], points[i + 1]));
        }
        // Only the origin is set here; points, path and edges need their own setters.
        setOrigin(GeometryUtil.polygonCentroid(vertices));
    }

    public void setClosedPath(float[] points) {
        this.path = new Path();
        for (int i = 0; i < points.length; i += 2) {
            // The first pair starts the path with moveTo and later pairs add lines; close then
            // joins back to the start.
            if (path.isEmpty()) path.moveTo(points[i], points[i + 1]);
            else path.lineTo(points[i], points[i + 1]);
        }
        path.close();
    }

    public void setPointsArray(float[] points) {
        this.points = points;
    }

    public void setEdgesList(float[] points) {
        edges = new ArrayList(points.length >> 1);
        for (int i = 0; i < points.length; i += 2) {
            int next;
            // On the last pair next wraps to 0, so 3 vertices give edges 0-1, 1-2 and 2-0.
            if (i == points.length - 2) next = 0;
            else next = i + 2;
            Edge edge = new Edge();
            edge.setEndpoints(new PointF(points[i], points[i + 1]), new PointF(points[next], points[next + 1]));
            edges.add(edge);
        }
    }

    // Each edge is stored as x1, y1, x2, y2; the last edge wraps to the first point.
    public void setEdgePointsArray(float[] points) {
        // Four floats per edge and one edge per vertex, hence twice the input length: a triangle's
        // 6 floats become 12.
        this.edgePoints = new float[points.length << 1];
        int c = 0;
        for (int i = 0; i < points.length; i += 2) {
            int next;
            if (i == points.length - 2) next = 0;
            else next = i + 2;
            edgePoints[c * 4] = points[i];
            edgePoints[c * 4 + 1] = points[i + 1];
            edgePoints[c * 4 + 2] = points[next];
            edgePoints[c * 4 + 3] = points[next + 1];
            c++;
        }
    }

    public float[] getEdgePoints() {
        return edgePoints;
    }
}
