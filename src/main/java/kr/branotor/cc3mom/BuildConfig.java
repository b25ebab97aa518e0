package kr.branotor.cc3mom;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "kr.branotor.cc3mom";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 2;
  public static final String versionName = "1.2";
}
