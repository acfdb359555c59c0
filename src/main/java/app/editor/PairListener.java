/*
 * Single callback that takes an SVG key and a preview image string.
 */
package app.editor;

@SuppressWarnings("unused")
public interface PairListener {
    void onStartTimeDown(String svgKey, String preImg);
}
