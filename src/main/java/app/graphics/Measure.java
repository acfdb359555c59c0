/*
 * Plain mutable pair of a float offset and an int color.
 */
package app.graphics;

public class Measure {
    public float offset;
    public int color;
}
