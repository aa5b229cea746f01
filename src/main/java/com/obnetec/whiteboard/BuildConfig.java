package com.obnetec.whiteboard;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obnetec.umind";
  public static final String BUILD_TYPE = "release";
  public static final String SigningConfigName = "bate";
  public static final int VERSION_CODE = 136;
  public static final String VERSION_NAME = "4.2.2";
  public static final boolean isDebug = false;
}
