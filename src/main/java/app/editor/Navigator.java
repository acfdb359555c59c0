package app.editor;

import settings.EncoderSettings;

/**
 * onOpen, onPrepare and handleUrl each return a boolean outcome to the caller.
 */
public interface Navigator {
    boolean onOpen(String uniqueId, EncoderSettings stamp);
    void onCancel();
    boolean onPrepare(String uniqueId, EncoderSettings stamp);
    boolean handleUrl(String uniqueId, String url);
}
