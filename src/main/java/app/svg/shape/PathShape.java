/*
 * Holds the shared state of a parsed shape: its drawable Path, the points array, style, and
 * bookkeeping such as length, offset, count, scale, origin and command index, all reached through
 * plain accessors.
 */
package app.svg.shape;

import android.graphics.Path;
import android.graphics.PointF;

import app.graphics.ShaderStyle;

/**
 * Base for parsed shapes. Subclasses fill path and points, and the layout of points depends on
 * the subclass: circle cx, cy, r; line x1, y1, x2, y2; polygon x, y pairs.
 */
public abstract class PathShape {
    private String label;
    protected Path path;
    private ShaderStyle style;
    private float length;
    private float offset;
    private int count;
    /**
     * Protected so subclasses fill it directly; getPoints returns this array itself, not a copy.
     */
    protected float[] points;
    private int commandIndex;
    private String name;
    /**
     * Defaults to 1, so an unscaled shape needs no setter call.
     */
    private float scale = 1;
    private PointF origin;

    public ShaderStyle getStyle() {
        return style;
    }

    public float getOffset() {
        return offset;
    }

    public float getLength() {
        return length;
    }

    public int getCount() {
        return count;
    }

    public void setStyle(ShaderStyle style) {
        this.style = style;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float[] getPoints() {
        return points;
    }

    public void setOrigin(PointF origin) {
        this.origin = origin;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public Path getPath() {
        return path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLength(float length) {
        this.length = length;
    }

    public int getCommandIndex() {
        return commandIndex;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public PointF getOrigin() {
        return origin;
    }

    /**
     * Setting the index also derives a one-based label, so index 0 is labelled 1; label has no
     * setter of its own.
     */
    public void setCommandIndex(int commandIndex) {
        this.commandIndex = commandIndex;
        this.label = String.valueOf(commandIndex + 1);
    }
}
