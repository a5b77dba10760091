package tw.com.meldarix.wghserieslibrary;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "tw.com.meldarix.wghserieslibrary";
  public static final String BUILD_TYPE = "release";
  public static final String SECRET = "YOUR_SECRET";
  public static final String FLAVOR = "yingdong";
  @Deprecated
  public static final String APPLICATION_ID = "tw.com.meldarix.wghserieslibrary";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.01";
}
