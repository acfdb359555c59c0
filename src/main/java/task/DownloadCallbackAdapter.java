/*
 * Gives every DownloadCallback method an empty body, so subclasses such as the anonymous ones in
 * DownloadTasks override only the events they handle.
 */
package task;

public abstract class DownloadCallbackAdapter implements DownloadCallback {
    @Override
    public void onComplete(String msg, String tag, Object object) {

    }

    @Override
    public void onStart(String msg, String tag, Object object) {

    }

    @Override
    public void onProgress(String msg, int percent, Object object) {

    }

    @Override
    public void onError(String msg, String tag, Throwable throwable, Object object) {

    }

    @Override
    public void onResult(String msg, String tag, Object object) {

    }

    @Override
    public void onCancel(String msg, String tag, Object object) {

    }
}
