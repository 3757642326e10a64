package org.gallelix.nyppatient.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.gallelix.nyppatient.android";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 393002662;
  public static final String VERSION_NAME = "4.06.0";
}
