package task;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * A background task that starts itself when it is built: the work hook runs on an io thread with
 * an emitter, and what it emits arrives on the main thread. Subclasses override one work hook and
 * the result hooks they need. The work is complete when the hook returns (or calls onComplete);
 * an exception thrown by it arrives at onError.
 */
public class FileCallback<T> implements Observer<T> {

    public FileCallback() {
        Observable.<T>create(emitter -> {
            subscribe(emitter);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this);
    }

    /**
     * The work, on the io thread. By default runs the other work hooks in turn.
     */
    public void subscribe(Emitter<T> emitter) throws Exception {
        onStart(emitter);
        execute(emitter);
        process(emitter);
        produce(emitter);
        onData(emitter);
    }

    public void onStart(Emitter<T> emitter) throws Exception {
    }

    public void execute(Emitter<T> emitter) throws Exception {
    }

    public void process(Emitter<T> emitter) throws Exception {
    }

    public void produce(Emitter<T> emitter) throws Exception {
    }

    public void onData(Emitter<T> emitter) throws Exception {
    }

    /**
     * Called on the building thread before the work starts.
     */
    public void onStart() {
    }

    @Override
    public final void onSubscribe(Disposable d) {
        onStart();
    }

    /**
     * Each emitted value, on the main thread. By default passed on to onResult.
     */
    @Override
    public void onNext(T t) {
        onResult(t);
        updateProgress(t);
        onPathParsed(t);
    }

    public void updateProgress(T value) {
    }

    public void onPathParsed(T value) {
    }

    public void onResult(Object result) {
        onSuccess(result);
    }

    public void onSuccess(Object result) {
    }

    @Override
    public void onError(Throwable e) {
        onFail(e);
    }

    public void onFail(Throwable e) {
    }

    /**
     * The work finished without error, on the main thread. By default calls onSuccess().
     */
    @Override
    public void onComplete() {
        onSuccess();
    }

    public void onSuccess() {
        onDone();
    }

    public void onDone() {
    }
}
