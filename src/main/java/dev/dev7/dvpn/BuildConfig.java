package dev.dev7.dvpn;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mousevpn.org";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "11.1813-p";
  public static final int VERSION_CODE = 19;
}
