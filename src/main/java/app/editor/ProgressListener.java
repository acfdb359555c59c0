package app.editor;

@SuppressWarnings("unused")
public interface ProgressListener {
    /**
     * Receives the list position of the clicked item.
     */
    void onClickItem(int position);
}
