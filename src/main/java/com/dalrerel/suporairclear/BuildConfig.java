package com.dalrerel.suporairclear;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalrerel.suporairclear";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "acproduction";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.1.0";
  public static final int AC_MODE = 1;
}
