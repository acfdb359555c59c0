/*
 * Base style that carries an int paint kind fixed at construction, a mutable color and a tile
 * mode. Subclasses pass their own kind, while the no-argument and color-string constructors both
 * use kind 0.
 */
package app.graphics;

import android.graphics.Color;
import android.graphics.Shader;

public class ShaderStyle {
    private final int paintKind;
    private int color;
    /**
     * The class has no setter for this field, so every instance reports CLAMP.
     */
    private Shader.TileMode tileMode = Shader.TileMode.CLAMP;
    public ShaderStyle() {
        this(0);
    }

    public int getColor() {
        return color;
    }

    public Shader.TileMode getTileMode() {
        return tileMode;
    }

    public int getPaintKind() {
        return paintKind;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public ShaderStyle(int paintKind) {
        this.paintKind = paintKind;
    }

    public ShaderStyle(String colorString) {
        // Only the length is checked before expanding, so "#f0a" becomes "#ff00aa", while a
        // seven-character value such as "#ff00aa" is passed through unchanged.
        this(0);
        // A four-character value such as "#abc" is expanded by doubling each of its three digits.
        int color = Color.parseColor(colorString.length() == 4
                ? colorString.substring(0, 1) + colorString.charAt(1) + colorString.charAt(1)
                        + colorString.charAt(2) + colorString.charAt(2)
                        + colorString.charAt(3) + colorString.charAt(3)
                : colorString);
        // Color.parseColor throws IllegalArgumentException for an unrecognized string, and a null
        // string fails at length(), so no instance is built with an unparsed color.
        this.color = color;
    }
}
