/*
 * Asks LottieCache for the splash animation asset with the Weak strategy. The observer stores
 * either the value or the error in one field. The test then polls, idling the main looper so the
 * delivery posted there runs, and expects a LottieComposition with a positive duration.
 */
package app.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.airbnb.lottie.LottieComposition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash animation loads off the main thread and arrives on it, as the launcher waits for it. */
@RunWith(RobolectricTestRunner.class)
public class LottieCacheTest {
    private Object loaded;

    @Test
    public void splashAnimationLoads() throws InterruptedException {
        LottieCache.loadAnimation(RuntimeEnvironment.getApplication(), "anim/start.json", LottieCache.CacheStrategy.Weak,
                new SimpleObserver() {
                    @Override
                    protected void onValue(Object value) {
                        loaded = value;
                    }

                    @Override
                    protected void onFailure(Throwable error) {
                        // Storing the failure also ends the wait, and the assertion message shows
                        // it through String.valueOf.
                        loaded = error;
                    }
                });
        // Up to 100 rounds of 20 ms, about 2 s.
        for (int i = 0; i < 100 && loaded == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(String.valueOf(loaded), loaded instanceof LottieComposition);
        assertTrue(((LottieComposition) loaded).getDuration() > 0);
    }
}
