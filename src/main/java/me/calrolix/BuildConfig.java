package me.calrolix;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "me.calrolix.cornerstone";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cornerstone";
  public static final String KEY = "cornerstone";
  public static final String PWD = "YOUR_PASSWORD_HERE";
  public static final int VERSION_CODE = 312;
  public static final String VERSION_NAME = "2.8.2";
  public static final String AUTHORITY = "me.calrolix.cornerstone.data.CalroLixContentProvider";
}
