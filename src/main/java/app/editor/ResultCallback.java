package app.editor;

import androidx.annotation.NonNull;

/**
 * onError's Throwable is marked non-null; onSuccess's result has no nullness annotation.
 */
public interface ResultCallback {
    void onSuccess(Object result);
    void onError(@NonNull Throwable t);
}
