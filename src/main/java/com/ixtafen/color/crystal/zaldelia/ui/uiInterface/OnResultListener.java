/*
 * Generic callback that receives either a result of type T or a Throwable.
 */
package com.ixtafen.color.crystal.zaldelia.ui.uiInterface;

public interface OnResultListener<T> {
    void onSuccess(T obj);

    void onError(Throwable e);
}
