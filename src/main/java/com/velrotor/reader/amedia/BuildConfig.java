package com.velrotor.reader.amedia;

public final class BuildConfig {
  public static final String APPLICATION_ID = "no.namdalsavisa.areader";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "namdalsavisa";
  public static final int VERSION_CODE = 43;
  public static final String VERSION_NAME = "3.2.0";
  public static final boolean DEBUG = false;
}
