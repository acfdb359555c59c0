/*
 * Adapts an RxJava Observer to two hooks: onNext calls onValue and onError calls onFailure.
 * Subscription and completion are ignored, so the Disposable is not kept.
 */
package app.util;

import io.reactivex.disposables.Disposable;

import io.reactivex.Observer;

public abstract class SimpleObserver implements Observer<Object> {


    protected abstract void onValue(Object value);

    protected abstract void onFailure(Throwable error);

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(Object value) {
        onValue(value);
    }

    @Override
    public void onError(Throwable error) {
        onFailure(error);
    }

    @Override
    public void onComplete() {
    }
}
