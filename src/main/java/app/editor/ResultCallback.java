/*
 * Generic outcome callback that gets a result on success or a non-null throwable on error.
 */
package app.editor;

import androidx.annotation.NonNull;

public interface ResultCallback<T> {
    void onSuccess(T result);
    void onError(@NonNull Throwable t);
}
