/*
 * Holds the application context and a large-screen flag, both set by init, and answers questions
 * about display size, density and dp-to-pixel conversion from them; init must run before any
 * getter, since appContext starts out null.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;

public abstract class ScreenUtils {

    private static Context appContext;
    private static boolean largeScreen = false;

    public static boolean isLargeScreen() {
        return largeScreen;
    }

    public static int getScreenWidth() {
        return appContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return appContext.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity() {
        return appContext.getResources().getDisplayMetrics().density;
    }

    /**
     * The added 0.5 rounds to whole pixels. For example, 10 dp at density 2.75 gives 27.5 + 0.5,
     * truncated to 28.
     */
    public static float dpToPx(float dp) {
        return (int) (dp * ScreenUtils.getDensity() + 0.5f);
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        int screenSize = (appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        // Size classes are ordered, so both large and extra-large layouts set the flag.
        largeScreen = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
