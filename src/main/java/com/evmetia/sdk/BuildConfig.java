package com.evmetia.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.evmetia.sdk";
  public static final String LIBRARY_PACKAGE_NAME = "com.evmetia.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String CXT_LICENCE_PWD = "YOUR_LICENCE_PASSWORD";
  public static final int VERSION_CODE = 101;
  public static final String VERSION_NAME = "3.6.6";
  public static final String FLAVOR = "";
}
