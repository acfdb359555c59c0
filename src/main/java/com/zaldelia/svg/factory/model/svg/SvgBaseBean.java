/*
 * Common state for one parsed SVG shape: its type string, colour or gradient, the label and its
 * size limits, a centre point, and the geometry in two forms, an android Path and a flat array of
 * key points. Subclasses fill path and svgParserPoints from their own setters, and both stay null
 * until one of those runs. Setting the position also sets the label.
 */
package com.zaldelia.svg.factory.model.svg;

import android.graphics.Path;
import android.graphics.PointF;

import com.zaldelia.svg.factory.model.gradient.BaseGradient;

public class SvgBaseBean {
    private int color;
    /**
     * 该元素的svg类型
     */
    private String svgType;
    private BaseGradient mBaseGradient;
    /**
     * 显示的文字
     */
    private String tip;
    private int position;
    private PointF mGCenterPoint;
    /**
     * 显示文字可调整的最大最小程度
     */
    private float mTextMaxWidth;
    private float mTextMinSize;
    /**
     * Starts at 1, while the other text limits start at 0.
     */
    private float displayTextMinScale = 1;

    protected Path path; // 获取路径
    /** 元素的关键像素点数据 */
    protected float[] svgParserPoints;

    public BaseGradient getBaseGradient() {
        return mBaseGradient;
    }

    public void setBaseGradient(BaseGradient baseGradient) {
        mBaseGradient = baseGradient;
    }

    public void setSvgType(String svgType) {
        this.svgType = svgType;
    }


    /**
     * Stores the reference as given; the polygon and polyline beans compute it from their vertices
     * and pass it here.
     */
    public void createGCenterPoint(PointF PointF) {
        mGCenterPoint = PointF;
    }

    public PointF getGCenterPoint() {
        return mGCenterPoint;
    }

    /**
     * 返回元素的关键像素点数据
     */
    public float[] getSvgParserPoints() {
        return svgParserPoints;
    }

    public Path getPath() {
        return path;
    }

    public float getDisplayTextMinScale() {
        return displayTextMinScale;
    }

    public void setDisplayTextMinScale(float displayTextMinScale) {
        this.displayTextMinScale = displayTextMinScale;
    }

    public float getTextMaxWidth() {
        return mTextMaxWidth;
    }

    public void setTextMaxWidth(float mTextMaxWidth) {
        this.mTextMaxWidth = mTextMaxWidth;
    }

    public float getTextMinSize() {
        return mTextMinSize;
    }

    public void setTextMinSize(float textMinSize) {
        this.mTextMinSize = textMinSize;
    }

    public String getSvgType() {
        return svgType;
    }


    public void setPosition(int position) {
        this.position = position;
        // The label is one-based: position 0 gives "1" and position 4 gives "5"; it stays null
        // until this runs.
        tip = String.valueOf(position + 1);
    }

    public int getPosition() {
        return position;
    }

    public String getTip() {
        return tip;
    }


    public int getColor() {
        return color;
    }

    public void setColor(int color) {

        this.color = color;
    }

}
