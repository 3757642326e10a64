package com.evmetia.medinav3;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.evmetia.medinav3";
  @Deprecated
  public static final String APPLICATION_ID = "com.evmetia.medinav3";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 101;
  public static final String VERSION_NAME = "3.6.6";
  // Fields from default config.
  public static final String CXT_GKEY = "QUl6YVN5Q2dvSTJ3N3pTUzBDV3B5dnVrYjJfdGNoX2lhSDdrNy1B";
  public static final String CXTADMIN_ENVIRONMENT = "PROD";
  public static final long BUILD_TIME = 1595877608822L;
  public static final String deepLinksScheme = "medinav3";
}
