package com.selbelio.OVFEditor;

/** The build's constants, as the Android build writes them for a debug build of this version. */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "com.selbelio.OVFEditor";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 7000601;
  public static final String VERSION_NAME = "7.0.6";
}
