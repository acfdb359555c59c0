package app.editor;

/**
 * Item changes, inserts and downloads take list positions; onNotifyAll takes nothing.
 */
public interface ZoomController {
    void onDownloadSvgSuccess(int position);
    void onNotifyInsertItem(int positionStart, int itemCount);
    void onNotifyAll();
    void onNotifyItemChanged(int position);
}
