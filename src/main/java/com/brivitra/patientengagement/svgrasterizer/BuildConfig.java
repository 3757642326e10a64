package com.brivitra.patientengagement.svgrasterizer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.brivitra.patientengagement.svgrasterizer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mmfcm";
  public static final Boolean IS_EPIC_SUBMITTED_APP = false;
  public static final Boolean IS_INTERNAL_BUILD = IS_EPIC_SUBMITTED_APP;
  public static final Boolean IS_SELF_SUBMITTED_APP = true;
  public static final Boolean IS_STANDARD_APP = IS_INTERNAL_BUILD;
}
