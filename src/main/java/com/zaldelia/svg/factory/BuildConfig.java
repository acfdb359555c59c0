package com.zaldelia.svg.factory;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.zaldelia.svg.factory";
  public static final String BUILD_TYPE = "debug";
}
