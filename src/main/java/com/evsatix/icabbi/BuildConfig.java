package com.evsatix.icabbi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.exampletaxi.mobile";
  public static final String BUILD_TYPE = "exampleTaxi";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 420;
  public static final String VERSION_NAME = "1.7.1";
  public static final String APPLICATION_KEY = "YOUR_APPLICATION_KEY";
  public static final String APP_NAME_FOR_STATS = "Example Taxi";
  public static final String APP_VERISION_FOR_STATS = ".5";
  public static final String CLIENT_TYPE_FOR_STATS = "Android";
}
