package app.editor;

/**
 * Zoom, scroll and select take int deltas or view ids; onReset takes nothing.
 */
public interface ZoomController {
    void onZoom(int deltaX);
    void onScroll(int viewId, int deltaX);
    void onReset();
    void onSelect(int viewId);
}
