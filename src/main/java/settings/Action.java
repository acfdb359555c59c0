package settings;

import com.ixtafen.color.crystal.zaldelia.BuildConfig;
import com.ixtafen.color.crystal.zaldelia.config.Config;

/**
 * Build-time switches of the app. All are off in a release build.
 */
public final class Action {
    /** Log output and other debug-only behaviour. */
    public static final boolean ENABLED = BuildConfig.DEBUG;
    public static final boolean isDebug = BuildConfig.DEBUG;
    /** Every picture opens as if unlocked. */
    public static final boolean skipAction = Config.ALL_PLAY_MODE;
    /** The in-game cheat button. */
    public static final boolean cheatingEnabled = Config.CHEATING_MODE;
    /** Treats the user as a fresh install when the bundled pictures are dated. */
    public static final boolean isNewUser = Config.IS_TEST_OLD_USE_SVG_MODE;
    /** A store-review build: no online picture updates are scheduled. */
    public static final boolean isReviewMode = false;
    /** Stops the daily online picture updates regardless of the server's flag. */
    public static final boolean isStopUpSvg = false;

    private Action() {
    }
}
