package com.ixtafen.color.crystal.zaldelia;

public final class BuildConfig {
  /* debug */
  public static final Boolean APP_DEBUG = BuildConfig.DEBUG;

  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.inpoly.lowpoly.polyart.puzzle";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googlePlay";
  public static final int VERSION_CODE = 33;
  public static final String VERSION_NAME = "1.0.28";
  public static final String SDKX_PLUGIN_VERSION = "1.29.17";
  public static final String FILE_PROVIDER = APPLICATION_ID + ".provider";
}
