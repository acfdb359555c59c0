package app.editor;

/**
 * View callbacks for size change, show, hide and dismiss.
 */
@SuppressWarnings("unused")
public interface ViewCallback {
    void onSizeChanged(int size);
    void onShow();
    void onHide();
    void onDismiss();
}
