/*
 * Holds a float width and height fixed at construction; the no-argument constructor gives 1 by 1,
 * and toString prints that as "1.0x1.0".
 */
package app.animation3;

/**
 * An immutable Dimension, defined by a width and height.
 */
public class Dimension {
  private final float height;
  private final float width;

  public Dimension() {
    this(1, 1);
  }

  public Dimension(float width, float height) {
    this.width = width;
    this.height = height;
  }

  public float getWidth() {
    return width;
  }

  public float getHeight() {
    return height;
  }

  @Override public String toString() {
    return getWidth() + "x" + getHeight();
  }
}
