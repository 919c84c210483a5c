package hk.norlelor.lookplayer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "hk.norlelor.lookplayer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "app_prod_";
  public static final int VERSION_CODE = 9224;
  public static final String VERSION_NAME = "9.2.24";
}
