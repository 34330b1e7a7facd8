/*
 * Keeps the shared UserSettings singleton in step with one private SharedPreferences file, so
 * every activity that extends this class reads and writes the same settings. onResume fills the
 * settings from preferences, and onPause writes them back. On first run no setupOnce marker is
 * stored, so defaults are put into memory and the marker is saved at once. The defaults themselves
 * reach the file only at the next pause. removeSortingPoint lets subclasses clear a geo-point sort
 * in both the model and the settings.
 */
package se.dalrelix.coastweather.v2.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import se.dalrelix.coastweather.v2.Model;
import se.dalrelix.coastweather.v2.R;
import se.dalrelix.coastweather.v2.UserSettings;

/**
 * Base class in order to gather common behaviors for all activities.
 * 
 *
 */
public class BaseActivity extends Activity {
	
	/**
	 * 
	 * Save settings when the activity is paused.
	 */
	@Override
    protected void onPause() {
		// Each pause persists whatever dialogs changed in UserSettings before they finished.
		super.onPause();
		saveSettings();
    }
	
	/**
	 * Persists user settings to shared preferences.
	 */
	protected void saveSettings() {
		/*
		 * Save settings to preferences.
		 */
		SharedPreferences sp = getSharedPreferences();
		// UserSettings is read as a map of strings; each entry is written with putString.
		UserSettings us = UserSettings.getInstance();
		SharedPreferences.Editor edit = sp.edit();
		// Android's editor treats a null value as a removal, so a cleared geo point is dropped
		// from the file and reads back as null on the next resume.
		for(Map.Entry<String,String> entry: us.entrySet()) {
			edit.putString(entry.getKey(), entry.getValue());
		}
		
		// Favorites are stored as a string set under their own key; when they are null, the stored
		// set is left as it was.
		if(us.getFavorites() != null) {
			edit.putStringSet(getString(R.string.savedFavoritesKey), us.getFavorites());
		}
		// apply updates the in-memory preferences at once and writes to disk in the background.
		edit.apply();
	}
	
	/**
	 * Load user settings from shared preferences.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		SharedPreferences sp = getSharedPreferences();
		UserSettings us = UserSettings.getInstance();
		String notAvailable = getString(R.string.na);
		// The "na" string is the fallback when the key is absent, so equality here means setup has
		// never been recorded.
		String setupName = sp.getString(getString(R.string.setupOnce), notAvailable);
		if(notAvailable.equals(setupName)) {
			us.put(getString(R.string.userPreferredUnitTempKey), getString(R.string.unitCelsius));
			us.put(getString(R.string.userPreferredUnitSIKey), getString(R.string.unitCM));
			us.put(getString(R.string.userPreferredUnitWindKey),getString(R.string.unitMS));
			us.put(getString(R.string.userPreferredViewKey), getString(R.string.userViewOverview));
			// An empty set rather than null lets saveSettings store favorites from the first pause
			// on.
			us.setFavorites(new HashSet<String>());
			// A null geo point means there is no sorting point; LoadActivity restores a geo sort
			// only when this value is set.
			us.put(getString(R.string.userPreferredGeoPointKey), null);
			us.put(getString(R.string.userPreferredSortKey), getString(R.string.userSortKeyAlphabetical));
			// Only the marker is written now, through its own editor; the defaults above are saved
			// by saveSettings on the next pause.
			savePreference(getString(R.string.setupOnce), getString(R.string.done), sp);
		}
		else {
			// Each read falls back to the same default as the first-run branch, so a key missing
			// from the file still gets a value.
			String userPreferredTempValue = sp.getString(getString(R.string.userPreferredUnitTempKey), getString(R.string.unitCelsius));
			String userPreferredSIValue = sp.getString(getString(R.string.userPreferredUnitSIKey), getString(R.string.unitCM));
			String userPreferredWindValue = sp.getString(getString(R.string.userPreferredUnitWindKey), getString(R.string.unitMS));
			String userPreferredViewValue = sp.getString(getString(R.string.userPreferredViewKey), getString(R.string.userViewOverview));
			String userPreferredGeoPoint = sp.getString(getString(R.string.userPreferredGeoPointKey),null);
			String userPreferredSortKey = sp.getString(getString(R.string.userPreferredSortKey), getString(R.string.userSortKeyAlphabetical)); 
			us.put(getString(R.string.userPreferredUnitTempKey), userPreferredTempValue);
			us.put(getString(R.string.userPreferredUnitSIKey),userPreferredSIValue);
			us.put(getString(R.string.userPreferredUnitWindKey),userPreferredWindValue);
			us.put(getString(R.string.userPreferredViewKey), userPreferredViewValue);
			us.put(getString(R.string.userPreferredGeoPointKey), userPreferredGeoPoint);
			us.put(getString(R.string.userPreferredSortKey), userPreferredSortKey);
			Set<String> favs = sp.getStringSet(getString(R.string.savedFavoritesKey), new HashSet<String>());
			
			// Android asks callers not to modify the set returned by getStringSet, so UserSettings
			// gets its own copy that it can change.
			HashSet<String> favorites = new HashSet<String>();
			favorites.addAll(favs);
			us.setFavorites(favorites);
		}
		
		
	}
	
	/**
	 * Helper to fetch shared preferences.
	 * @return shared preferences.
	 */
	protected SharedPreferences getSharedPreferences() {
		// This no-argument helper delegates to Activity's two-argument overload, using the file
		// name from resources.
		return getSharedPreferences(
				getString(R.string.preferencesFileKey),
				Context.MODE_PRIVATE);
	}
	
	/**
	 * Helper for persisting data to shared preferences.
	 * @param key
	 * @param value
	 * @param sharedPrefs
	 */
	protected void savePreference(String key, String value, SharedPreferences sharedPrefs) {
		// Uses a separate editor that writes only this one key.
		SharedPreferences.Editor ed = sharedPrefs.edit();
		ed.putString(key, value);
		ed.apply();	
	}
	
	protected void removeSortingPoint(UserSettings settings,Model model) {
		// When the model has no sorting point, the stored geo point setting is left untouched.
		if(model.hasSortingPoint()) {
			model.removeSortingPoint();
			settings.put(getString(R.string.userPreferredGeoPointKey),null);
		}
	}
	
	
	
}
