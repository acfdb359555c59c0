/*
 * Rectangle shape: setRectValue keeps x, y, width and height as key points and as two PointF
 * values, then builds the Path with SvgValueUtil.rectToPath.
 */
package com.zaldelia.svg.factory.model.svg;

import android.graphics.PointF;

import com.zaldelia.svg.factory.utils.svg.SvgValueUtil;

/** 矩形 */
public class SvgRectBean extends SvgBaseBean {
    private PointF mXYPointF;
    private PointF mSizePointF;

    public void setRectValue(float x, float y, float width, float height) {
        svgParserPoints = new float[]{x, y, width, height};
        mXYPointF = new PointF(x, y);
        mSizePointF = new PointF(width, height);
        // Runs after the fields above are set and receives this bean, so it sees the new values.
        path = SvgValueUtil.rectToPath(this);
    }

    public PointF getSizePointF() {
        return mSizePointF;
    }

    public PointF getXYPointF() {
        return mXYPointF;
    }

}
