/*
 * Holds build constants for the library; Mfa exposes VERSION_NAME as the SDK version.
 */
package com.talrelio.mfasdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class SdkBuildInfo {
  public static final String LIBRARY_PACKAGE_NAME = "com.talrelio.mfasdk";
  /**
   * parseBoolean returns false for null, so DEBUG is always false.
   */
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 10111;
  public static final String VERSION_NAME = "1.1.11";
}
