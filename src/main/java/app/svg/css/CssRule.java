package app.svg.css;

/**
 * One class rule of an SVG's CSS style block, such as ".st0{fill:#808080;}": its selector
 * without the dot, its fill (or stroke) colour, and the id of a fill:url(#id) gradient.
 */
public class CssRule {
    public String selector;
    public String color;
    public String gradientId;
}
