package com.dradavex.singingmonsters;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dradavex.singingmonsters.full";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleProductionMsm";
  public static final int VERSION_CODE = 1000;
  public static final String VERSION_NAME = "4.6.1";
  public static final String FLAVOR_game = "msm";
  public static final String FLAVOR_platform = "google";
  public static final String FLAVOR_server = "production";
}
