/*
 * Single shared map of string settings, created on first getInstance, plus a set of favorite
 * location ids that stays null until setFavorites is called.
 */
package se.dalrelix.coastweather.v2;

import java.util.HashMap;
import java.util.Set;

public class UserSettings extends HashMap<String, String> {
  private static final long serialVersionUID = 1L;
  private static UserSettings instance;

  private Set<String> favorites;
  
  public static UserSettings getInstance() {
    if (instance == null) {
      instance = new UserSettings();
    }
    return instance;
  }

  public void setFavorites(final Set<String> favorites) {
    this.favorites = favorites;
  }
  
  public Set<String> getFavorites() {
    return favorites;
  }
}
