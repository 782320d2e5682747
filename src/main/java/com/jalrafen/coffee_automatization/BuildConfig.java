package com.jalrafen.coffee_automatization;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalrafen.naruto";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "naruto";
  public static final int VERSION_CODE = 69;
  public static final String VERSION_NAME = "1.69";
}
