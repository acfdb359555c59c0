package app.editor;

/**
 * Panel hooks for position, lock state, confirmation and text messages.
 */
public interface EditPanel {
    void onMove(int x, int y);
    void setLocked(boolean locked);
    void onConfirm();
    void onMessage(String message);
}
