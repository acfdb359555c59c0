package app.editor;

/**
 * Theme list hooks for inserted items, the entry animation, a full refresh and a theme image update.
 */
public interface EditPanel {
    void onNotifyInsertItem(int position, int itemCount);
    void onShowAnimation(boolean isShow);
    void onNotifyAll();
    void onThemeImageUp(String theme);
}
