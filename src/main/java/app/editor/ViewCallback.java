package app.editor;

/**
 * Mine list callbacks for a removed, a changed and an added item, and for the mine page being opened.
 */
@SuppressWarnings("unused")
public interface ViewCallback {
    void onNotifyItemRemoveChanged(int position);
    void onNotifyItemChanged();
    void onNotifyItemAddChanged();
    void onClickMinePage();
}
