package com.bytedance.android.openlive.broadcast;

final public class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("true");
  public final static String LIBRARY_PACKAGE_NAME = "com.bytedance.android.openlive.broadcast";
  public final static String BUILD_TYPE = "debug";
}
