package app.editor;

@SuppressWarnings("unused")
public interface ProgressListener {
    /**
     * Receives a single int progress value from the reporter.
     */
    void onClickItem(int position);
}
