/*
 * Listener for download events; every method passes a message and a payload, and all but
 * onProgress also pass a tag.
 */
package task;

public interface DownloadCallback {
    void onComplete(String msg, String tag, Object object);

    void onStart(String msg, String tag, Object object);

    void onProgress(String msg, int percent, Object object);

    void onError(String msg, String tag, Throwable throwable, Object object);

    void onResult(String msg, String tag, Object object);

    void onCancel(String msg, String tag, Object object);
}
