package feedback.callback;

/**
 * Notified with the key when a downloaded svg file or thumbnail image is up.
 */
public interface FeedbackCallback {

    void onSvgUp(String svgKey);

    void onImageUp(String key);
}
