package com.lorvalia.uafv1.client;

/**
 * These are compile-time constants inlined into the classes that read them. Changing one means
 * recompiling those classes.
 */
public final class BuildConfig {
  public static final boolean DEBUG_BUILD = false;
  public static final String APPLICATION_ID = "com.lorvalia.uafv1.client";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 30612;
  public static final String VERSION_NAME = "3.6.13";
  public static final boolean ENABLE_LOGGING = true;
  public static final boolean ENABLE_FIDO2 = true;
  public static final boolean ENABLE_BILLING = true;
}
