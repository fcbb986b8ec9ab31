package com.ralvaren.activity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralvaren.activity";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fcm";
  public static final int VERSION_CODE = 40;
  public static final String VERSION_NAME = "2.4.2";
  public static final String SERVICE_USED = "fcm";
}
