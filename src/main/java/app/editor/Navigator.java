package app.editor;

import settings.EncoderSettings;

/**
 * onOpen, onPrepare and handleUrl each return a boolean outcome to the caller.
 */
public interface Navigator {
    boolean onOpen(String upload, EncoderSettings toolback);
    void onCancel();
    boolean onPrepare(String toolback, EncoderSettings upload);
    boolean handleUrl(String textUrl, String url);
}
