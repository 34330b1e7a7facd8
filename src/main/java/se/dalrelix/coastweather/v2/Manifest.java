/*
 * Holds the app's own MAPS_RECEIVE permission name as a constant.
 */
package se.dalrelix.coastweather.v2;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE="se.dalrelix.coastweather.v2.permission.MAPS_RECEIVE";
  }
}
