// Stand-in for Play services Tasks (com.google.android.gms.tasks), which is not served here: only the members the app calls.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
