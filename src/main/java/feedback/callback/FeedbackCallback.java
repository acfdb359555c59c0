package feedback.callback;

/**
 * Notified with the feedback id when an entry is submitted or cancelled.
 */
public interface FeedbackCallback {

    void onSubmit(String feedbackId);

    void onCancel(String feedbackId);
}
