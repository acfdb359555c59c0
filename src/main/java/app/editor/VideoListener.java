/*
 * Two callbacks with no arguments, one for video play and one for pause.
 */
package app.editor;

@SuppressWarnings("unused")
public interface VideoListener {
    void onVideoPlay();
    void onVideoPause();
}
