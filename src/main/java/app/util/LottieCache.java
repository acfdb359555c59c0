/*
 * Loads Lottie animations by URL and keeps them in one of two static maps, chosen by
 * CacheStrategy. loadAnimation answers from a cache when it can. Otherwise it builds a
 * FileCallback whose produce step loads the composition synchronously, stores it and emits it, and
 * whose events go on to the caller's SimpleObserver.
 */
package app.util;

import android.content.Context;

import com.airbnb.lottie.LottieComposition;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Emitter;
import task.FileCallback;

public abstract class LottieCache {

    /**
     * How a loaded composition is kept: not at all, weakly, or for the life of the process.
     */
    public enum CacheStrategy {None, Weak, Strong}

    private static final Map<String, WeakReference<LottieComposition>> weakCache = new HashMap<>();
    private static final Map<String, LottieComposition> strongCache = new HashMap<>();

    public static void loadAnimation(Context context, final String url, final CacheStrategy cacheStrategy, final SimpleObserver callback) {

        // The weak map is checked first, and a URL found there never reaches the strong-map check;
        // if its composition has been collected, loading starts again.
        if (weakCache.containsKey(url)) {
            LottieComposition composition = weakCache.get(url).get();
            if (composition != null) {
                // A cache hit calls onNext only; the observer gets no onComplete.
                callback.onNext(composition);
                return;
            }
        } else if (strongCache.containsKey(url)) {
            callback.onNext(strongCache.get(url));
            return;
        }

        // Not cached: load the composition, cache it per strategy and pass it to the callback
        new FileCallback() {
            @Override
            public void onNext(Object value) {
                callback.onNext(value);
            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }

            @Override
            public void onComplete() {
                callback.onComplete();
            }

            @Override
            public void produce(Emitter subscriber)  {
                LottieComposition composition = LottieComposition.Factory.fromFileSync(context.getApplicationContext(), url);
                // With None nothing is stored, so each call for that URL loads the file again.
                if (cacheStrategy == CacheStrategy.Strong) {
                    strongCache.put(url, composition);
                } else if (cacheStrategy == CacheStrategy.Weak) {
                    weakCache.put(url, new WeakReference<>(composition));
                }
                subscriber.onNext(composition);
                subscriber.onComplete();
            }
        };
    }
}
