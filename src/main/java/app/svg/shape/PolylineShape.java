/*
 * Builds open polyline data from a flat x, y array. setPolyline makes an unclosed Path and a
 * vertex list. setEdges and setEdgePoints build the same wrapping edge data as the polygon,
 * including an edge from the last point back to the first.
 */
package app.svg.shape;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import geometry.Edge;

public class PolylineShape extends PathShape {
    private List vertices;
    private List edges;
    private float[] edgePoints;

    public void setPolyline(float[] points) {
        this.path = new Path();
        vertices = new ArrayList();
        for (int i = 0; i < points.length; i += 2) {
            vertices.add(new PointF(points[i], points[i + 1]));
            // The path stays open: no close call follows the loop.
            if (path.isEmpty()) path.moveTo(points[i], points[i + 1]);
            else path.lineTo(points[i], points[i + 1]);
        }
    }

    public void setEdges(float[] points) {
        edges = new ArrayList(points.length >> 1);
        for (int i = 0; i < points.length; i += 2) {
            int next;
            // On the last pair next wraps to 0, so 4 points give 4 edges, the last joining point 3
            // to point 0.
            if (i == points.length - 2) next = 0;
            else next = i + 2;
            Edge edge = new Edge();
            edge.setEndpoints(new PointF(points[i], points[i + 1]), new PointF(points[next], points[next + 1]));
            edges.add(edge);
        }
    }

    public void setPoints(float[] points) {
        // Stores the array as given, without copying.
        this.points = points;
    }

    // Each edge is stored as x1, y1, x2, y2; the last edge wraps to the first point.
    public void setEdgePoints(float[] points) {
        // Four floats per edge and one edge per point, so the array is twice the input length.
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
}
