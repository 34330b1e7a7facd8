package se.dalrelix.coastweather.v2;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
