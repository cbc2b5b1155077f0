package com.torvifen.pumpscanner_test;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.lorentz.pumpscanner";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pumpscanner_google_play_store";
  public static final int VERSION_CODE = 365;
  public static final String VERSION_NAME = "3.65";
  public static final int MIN_SDK_VERSION = 23;
  public static final boolean GOOGLE_PLAY_STORE = true;
}
