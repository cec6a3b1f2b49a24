package com.qihoo.browser;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.qh.mse";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.0.9.001";
  public static final String FLAVOR = "official";
  public static final boolean LOG_ENABLE = false;
  public static final boolean DEBUG = false;
}
