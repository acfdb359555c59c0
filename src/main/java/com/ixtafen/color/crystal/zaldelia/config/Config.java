/*
 * Build-wide switches: APP_DEBUG comes from the build configuration and makes HttpConfig choose
 * its test config files. The other flags are fixed at false.
 */
package com.ixtafen.color.crystal.zaldelia.config;

import com.ixtafen.color.crystal.zaldelia.BuildConfig;

public class Config {


    public static final boolean APP_DEBUG = BuildConfig.APP_DEBUG;

    public static final boolean CHEATING_MODE = false;

    public static final boolean ALL_PLAY_MODE = false;

    public static final boolean IS_TEST_OLD_USE_SVG_MODE = false;
    public static final boolean IS_SHOW_ALL_SVG =false;
    public static final boolean IS_TEST_DONE_ALL_PLAY = false;

    public static final String FILE_PROVIDER = "com.inpoly.lowpoly.polyart.puzzle.provider";

}
