package com.lorvalia.mfa.authenticator;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "com.lorvalia.mfa.authenticator.consumer.lorvalia";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "lorvaliaGeneral";

  public static final int VERSION_CODE = 300000026;

  public static final String VERSION_NAME = "3.0.0.26";

  // Fields from the customer product flavor
  public static final String FLAVOR_customer = ("lorvalia");

  // Fields from the local product flavor
  public static final String FLAVOR_local = ("general");

  public static final String MY_UUID_SECURE = "900CF40D-D642-4CB3-AB17-181938AED3CA";

  public static final String MY_UUID_SECURE_PREFIX = "00006006-d642-4cb3-";

  public static final String[] Permissions = new String[]{};
}
