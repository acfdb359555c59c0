/*
 * Groups two path sources and two float opacity sources given at construction; the fields are
 * final and public, and the class has no behavior of its own.
 */
package app.animation2;

public class FourValueSet {
    public final PathKeyframeSource startPath;
    public final PathKeyframeSource endPath;
    public final FloatKeyframeSource startOpacity;
    public final FloatKeyframeSource endOpacity;

    public FourValueSet(PathKeyframeSource startPath, PathKeyframeSource endPath, FloatKeyframeSource startOpacity, FloatKeyframeSource endOpacity) {
        this.startPath = startPath;
        this.endPath = endPath;
        this.startOpacity = startOpacity;
        this.endOpacity = endOpacity;
    }
}
