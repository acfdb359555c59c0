/*
 * Keeps the application context behind any passed context in a static field, set by init.
 */
package app.util;

import android.content.Context;

public abstract class AppContextHolder {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
