package com.brilano.classicvegasslots;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brilano.doublehitcasino";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleplay_double_hit";
  public static final int VERSION_CODE = 65;
  public static final String VERSION_NAME = "1.4.18";
}
