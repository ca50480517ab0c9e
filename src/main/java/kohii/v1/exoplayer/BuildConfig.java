package kohii.v1.exoplayer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "kohii.v1.exoplayer";
  public static final String BUILD_TYPE = "release";
  public static final String LIB_NAME = "Kohii for ExoPlayer, v1.1.0.2011003-RC2";
  public static final int VERSION_CODE = 672;
  public static final String VERSION_NAME = "1.1.0.2011003-RC2";
}
