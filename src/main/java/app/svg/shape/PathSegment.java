/*
 * One path command letter with its raw, untyped list of points.
 */
package app.svg.shape;

import java.util.List;

public class PathSegment {
    public String command;
    public List points;
}
