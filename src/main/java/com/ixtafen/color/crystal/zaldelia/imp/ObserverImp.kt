/*
 * Gives the RxJava Observer empty callbacks, so subclasses override only the events they need.
 */
package com.ixtafen.color.crystal.zaldelia.imp

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class ObserverImp<T : Any> : Observer<T> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: T) {

    }

    override fun onError(e: Throwable) {
    }

    override fun onComplete() {
    }

}
