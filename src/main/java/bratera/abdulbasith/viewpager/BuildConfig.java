package bratera.abdulbasith.viewpager;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "abdulbasith.bratera";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3007000;
  public static final String VERSION_NAME = "3.7.0";
}
