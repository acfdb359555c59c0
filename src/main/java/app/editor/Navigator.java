package app.editor;

import settings.EncoderSettings;

/**
 * onNotifyItemChanged, onDownloadSvgSuccess and onNotifyItemRemoveChanged each return a boolean outcome to the caller.
 */
public interface Navigator {
    boolean onNotifyItemChanged(String svgKey, EncoderSettings svgInfo);
    void onNotifyAll();
    boolean onDownloadSvgSuccess(String svgKey, EncoderSettings svgInfo);
    boolean onNotifyItemRemoveChanged(String svgKey, String playKey);
}
