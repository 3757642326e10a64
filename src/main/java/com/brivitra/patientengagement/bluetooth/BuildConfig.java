package com.brivitra.patientengagement.bluetooth;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.brivitra.patientengagement.bluetooth";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mmfcm";
  public static final Boolean IS_SELF_SUBMITTED_APP = Boolean.valueOf("true");
  public static final Boolean IS_EPIC_SUBMITTED_APP = Boolean.valueOf("false");
  public static final Boolean IS_INTERNAL_BUILD = Boolean.valueOf("false");
  public static final Boolean IS_STANDARD_APP = Boolean.valueOf("false");
}
