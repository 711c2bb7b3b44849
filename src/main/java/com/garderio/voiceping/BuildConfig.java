package com.garderio.voiceping;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garderio.voiceping.us";
  public static final String BUILD_TYPE = "release";
  /*
   * Product flavor: us
   */
  public static final String FLAVOR = "us";
  public static final int VERSION_CODE = 158;
  public static final String VERSION_NAME = "2.8.2.3";
}
