/*
 * Suppresses repeat clicks by time: a shared 150 ms window for DebouncedClickListener, and per-key
 * cooldowns for isRepeatClick.
 */
package app.util;

import android.view.View;

import java.util.Hashtable;
import java.util.Map;

public abstract class ClickGuard {

    public static abstract class DebouncedClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!isFastClick(v.getId())) {
                this.onSafeClick(v);
            }
        }

        protected abstract void onSafeClick(View view);
    }

    private static Map lastClickTimes = new Hashtable();

    /**
     * The time is stored even when a click is rejected, so with cd 500, taps at 0, 400 and 800 ms
     * give false, true, true.
     */
    public static boolean isRepeatClick(int key, long cd) {
        boolean result = lastClickTimes.containsKey(key) && Math.abs(System.currentTimeMillis() - (Long) lastClickTimes.get(key)) < cd;
        lastClickTimes.put(key, System.currentTimeMillis());
        return result;
    }

    private static long lastClickTime;

    /**
     * One timestamp serves all views and moves only on a passing click, so taps at 0, 100 and 200
     * ms pass, fail, pass.
     */
    public static boolean isFastClick(int action) {
        boolean result = Math.abs(System.currentTimeMillis() - lastClickTime) < 150;
        if (!result)
            lastClickTime = System.currentTimeMillis();
        return result;
    }
}
