/*
 * Bundles the seven keyframe sources of a layer transform; createTransform passes this object to
 * TransformAnimation, which reads them through the getters. The no-argument constructor fills
 * every slot with a default: point (0, 0) for position and path, size 1 by 1, floats of 0 and
 * integer 100. createContent returns null, so this factory produces no drawable content.
 */
package app.animation2;

import app.animation.TransformAnimation;
import app.content.Content;
import app.model.ContentFactory;

public class LayerProperties implements ContentFactory {
    private final PointKeyframeSource positionSource;
    private final ValueSource anchorSource;
    private final SizeKeyframeSource sizeSource;
    private final FloatKeyframeSource rotationSource;
    private final IntegerKeyframeSource cornerSource;
    private final FloatKeyframeSource scaleSource;
    private final FloatKeyframeSource opacitySource;

    /**
     * Arguments are stored by position: the fourth goes to rotationSource, the fifth to
     * cornerSource, the sixth to scaleSource and the seventh to opacitySource, whatever their
     * parameter names; the second is what getPathSource returns.
     */
    public LayerProperties(PointKeyframeSource positionSource, ValueSource anchorPointSource,
                           SizeKeyframeSource scaleSource, FloatKeyframeSource opaSource,
                           IntegerKeyframeSource aqSource, FloatKeyframeSource rotationSource, FloatKeyframeSource miscSource) {
        this.positionSource = positionSource;
        this.anchorSource = anchorPointSource;
        this.sizeSource = scaleSource;
        this.rotationSource = opaSource;
        this.cornerSource = aqSource;
        this.scaleSource = rotationSource;
        this.opacitySource = miscSource;
    }

    public LayerProperties() {
        this(new PointKeyframeSource(), new PointKeyframeSource(), new SizeKeyframeSource(),
                new FloatKeyframeSource(), new IntegerKeyframeSource(),
                new FloatKeyframeSource(), new FloatKeyframeSource());
    }

    public ValueSource getPathSource() {
        return anchorSource;
    }

    @Override
    public Content createContent(d.e_2 drawable, com.airbnb.lottie.model.layer.a_2 layer) {
        return null;
    }

    public FloatKeyframeSource getRotationSource() {
        return rotationSource;
    }

    public PointKeyframeSource getPositionSource() {
        return positionSource;
    }

    public SizeKeyframeSource getSizeSource() {
        return sizeSource;
    }

    public TransformAnimation createTransform() {
        return new TransformAnimation(this);
    }

    public FloatKeyframeSource getOpacitySource() {
        return opacitySource;
    }

    public FloatKeyframeSource getScaleSource() {
        return scaleSource;
    }

    public IntegerKeyframeSource getCornerSource() {
        return cornerSource;
    }

}
